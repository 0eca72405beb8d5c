/*
 * Runs HTTP downloads for DownloadRequest objects through one lazily created instance. enqueue
 * starts an HttpDownloader that writes into the request's buffer, and records the task and the
 * request at the same index of two parallel vectors. When the task reports back, a 2xx result
 * copies the code and headers onto the request and delivers it, which ends in onRequestDone. Any
 * other result finishes the request with a LocalizedError. Both paths drop the pair.
 */
package download;

import app.download.HttpDownloader;
import app.download.LocalizedError;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import listeners.DownloadListener;
import listeners.RequestListener;
import uk.co.obvetia.ravlib.platform.porting.FileHandle;

public class DownloadManager implements DownloadListener,RequestListener {

	private static DownloadManager instance = null;
	/**
	 * Index i of downloads and index i of requests belong to the same download, so entries are
	 * only added or removed in pairs.
	 */
	Vector downloads = new Vector();
	Vector requests = new Vector();

	public static DownloadManager getInstance() {
		if( instance == null ) {
			instance = new DownloadManager();
		}
		return instance;
	}
	
	private void removeRequest( DownloadRequest request ) {
		int idx = requests.indexOf(request);
		if( idx != -1 ) {
			downloads.removeElementAt(idx);
			requests.removeElementAt(idx);
		}
	}

//////////////////////////////
//
//  D o w n l o a d L i s t e n e r
//
//////////////////////////////

public void onDownloadSuccess( DownloadTask task ) {

	// Integer division keeps the hundreds digit: 204 gives 2 and is handled here, while 304 gives
	// 3 and goes to onDownloadError.
	if( (task.getResultCode()/100) == 2 ) {
        
		int idx = downloads.indexOf(task);
		DownloadRequest request = (DownloadRequest)requests.elementAt(idx);

		request.setCode(task.getResultCode());
		request.setHeaders(task.getResponseHeaders());

		if( (request.getTempPath()!=null) && (request.getDestPath()!=null) ) {
			FileHandle from = new FileHandle(request.getTempPath());
			FileHandle to = new FileHandle(request.getDestPath());
			try {
				from.renameTo(to);
			} catch( IOException e ) {
				e.printStackTrace();
			}
			to.release();
			from.release();
		}
		// setListener calls deliver, which notifies the callback and then calls onRequestDone
		// here, removing the pair, so the code and headers must be set before it.
		request.setListener(this);

	} else {
        // result code was error
		onDownloadError(task, new LocalizedError(1, task.getResultCode()));
    }
	
}

public void onDownloadError( DownloadTask task, LocalizedError error ) {
	int idx = downloads.indexOf(task);
	DownloadRequest request = (DownloadRequest)requests.elementAt(idx);
	request.setCode(task.getResultCode());
	request.setResult(error);
	request.finish();
	removeRequest(request);

}

//////////////////////////////
//
//  M e t h o d s
//
//////////////////////////////

	public void enqueue(DownloadRequest request) {
		OutputStream os = request.getBuffer();
		if( os == null ) {
			// no output stream to download into
			request.notifyCallback();
			request.setResult(new LocalizedError(1, -5));
			request.finish();
		} else {
			DownloadTask task = new HttpDownloader( request.getUrl(), request.getMethod(), os, this, request.isBuffered() );
			task.addRequestHeaders(request.getRequestHeaders());
			task.setData(request.getPostData());
			downloads.addElement(task);
			requests.addElement(request);
			task.execute();
		}
	}

//////////////////////////////
//
//  R e q u e s t L i s t e n e r
//
//////////////////////////////

public void onRequestDone( DownloadRequest request ) {
	removeRequest(request);
}

}
