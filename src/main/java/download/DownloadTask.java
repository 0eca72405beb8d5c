/*
 * Base class for one download that a subclass runs in execute. The subclass pumps the response
 * into outputStream with copyFrom, then ends with complete or fail. Both close the stream first
 * and then report to the DownloadListener. fail turns a result code into a LocalizedError unless
 * copyFrom already stored one.
 */
package download;

import app.download.LocalizedError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import listeners.DownloadListener;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

public abstract class DownloadTask {
	
	//////////////////////////
	//
	//  V a r i a b l e
	//
	//////////////////////////

	protected boolean persistent;
	protected DownloadListener listener;
	protected int expectedSize;
	protected OutputStream outputStream;
	protected LocalizedError error;

	public String url;

	protected Vector requestHeaders;
	protected Vector responseHeaders;
	protected int bytesRead;
	protected byte[] data;

	protected int timeout;
	protected int resultCode;

	//////////////////////////
	//
	//  M e t h o d s
	//
	//////////////////////////
	
	public DownloadTask( String aUrl, int aExpectedSize, OutputStream aStream, DownloadListener aListener ) {

		requestHeaders = new Vector();
		responseHeaders = new Vector();
		timeout = 30000;
		data = null;
		
		persistent = false;
		bytesRead = 0;
		
		url = aUrl;
		listener = aListener;
		error = null;
		
		expectedSize = aExpectedSize;
		
		outputStream = aStream;
	}
	
	public DownloadTask( String aUrl, int aExpectedSize, OutputStream aStream, DownloadListener aListener, boolean usePersistence ) {
		
		this( aUrl, aExpectedSize, aStream, aListener );

		persistent = usePersistence;
		
	}
	
	/**
	 * Closing also nulls outputStream, so a second complete or fail skips it; close errors are
	 * swallowed.
	 */
	private void closeStream() {
		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException e) {
			// close failures are ignored
		}
	}
	
	public abstract void execute();
	
	/**
	 * Copies in 16 KiB chunks until end of stream and adds to bytesRead without resetting it, so
	 * 40000 bytes take at least three reads and raise bytesRead by 40000. Returns resultCode on
	 * success or the stored error's code on an I/O failure. It must run before complete or fail,
	 * which null the stream.
	 */
	protected int copyFrom(InputStream is) {
        int read;
        byte buffer[] = new byte[16 * 1024];
			
		try {
			while ((read = is.read(buffer, 0, buffer.length)) != -1) {
				bytesRead += read;
				outputStream.write(buffer, 0, read);
			}
				
			outputStream.flush();
		} catch (IOException e) {
			// I/O failure while copying
			error = new LocalizedError( 1, -2 );
			return error.getErrorCode();
		}
		return resultCode;
	}
	
	public void complete() {
		closeStream();
		if (listener != null) {
			listener.onDownloadSuccess(this);
		}
	}
	
	public void fail( Integer result ) {
		
		closeStream();
		if (listener != null) {
			Tracking.logMessage("RavDownloader", "notifyListenerOfFailure : result="+result);
			// map error codes here if no specific error has been set
			if (error == null) {
				if (result != null) {
					// A 4xx code such as 404 maps to -6 and exactly 304 maps to -10. Anything
					// else, including null or 500, falls through to -255.
					if( (400 <= result.intValue()) && (result.intValue() <= 499)) {
						error = new LocalizedError(1, -6);
					} else if( 304 == result.intValue()) {
						error = new LocalizedError(1, -10);
					} 
				}
	
				// no specific mapping found
				if (error == null) {
					error = new LocalizedError(1, -255);
				}
			}
			listener.onDownloadError(this, error);
		}
	}
	
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Appends each element in order and keeps duplicates; a null vector adds nothing.
	 */
	public void addRequestHeaders( Vector headers ) {
		
		if (headers != null) {
			for( int i=0; i<headers.size(); i++ ) {
				requestHeaders.addElement(headers.elementAt(i));
			}
		}
				
	}

	public void setData( byte[] someData ) {
		data = someData;
	}
	
	protected int getTimeout() {
		return timeout;
	}
	
	public Vector getRequestHeaders() {
		return requestHeaders;
	}

	public byte[] getData() {
		return data;
	}

	public int getBytesRead() {
		return bytesRead;
	}

	public Vector getResponseHeaders() {
		return responseHeaders;
	}

}
