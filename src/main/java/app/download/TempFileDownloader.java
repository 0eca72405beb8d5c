/*
 * Downloads a URL into an app-private temp file, handing the base DownloadRequest that file's
 * buffered stream through getBuffer. The code treats setListener as the point where writing is
 * done. It closes the stream and moves the temp file to destPath, trying a rename first and a byte
 * copy second. Only once the file is in place does it pass the listener on to the base class. If
 * both moves fail, finish closes the stream, deletes the temp file and runs the base finish
 * instead.
 */
package app.download;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.hash.Md5Hasher;
import listeners.DownloadCallback;
import listeners.RequestListener;
import download.DownloadRequest;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;
import uk.co.obvetia.ravlib.platform.ui.RavApplication;

public class TempFileDownloader extends DownloadRequest {
	private BufferedOutputStream output = null;
	private String tempName;
	private String destPath;

	/**
	 * The name depends only on the URL, so two downloaders for the same URL open the same private
	 * file.
	 */
	private static String tempFileName(String url) {
		return "temp-" + Md5Hasher.md5(url);
	}

	public TempFileDownloader(String url, String path, DownloadCallback callback) {
		this(url, path, callback, false);
	}
	
	public TempFileDownloader(String url, String path,
			DownloadCallback callback, boolean withBuffer) {
		super(url, callback, withBuffer);

		tempName = tempFileName(url);
		try {
			// If opening fails, output stays null and getBuffer then returns null; the failure is
			// only logged.
			FileOutputStream fileOutputStream = RavApplication.getAppContext()
					.openFileOutput(tempName, Context.MODE_PRIVATE);
			output = new BufferedOutputStream(fileOutputStream);
		} catch (FileNotFoundException e) {
			Tracking.logMessage("RavFileDownloader",
					"Failed to open stream:" + e);
		}
		destPath = path;
	}

	private void closeOutput() {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
			/* Don't care */
		}
		// Nulling makes closeOutput safe to call again; setListener and then finish can both reach
		// it.
		output = null;
	}

	@Override
	public void setListener(RequestListener listener) {
		closeOutput();

		File tmpFile = RavApplication.getAppContext().getFileStreamPath(
				tempName);
		RavLog.info("RavFileDownloader", "downloadLocation = " + destPath);
		File dest = new File(destPath);
		RavLog.info("RavFileDownloader", "destinationFile = " + dest);
		// renameTo only changes a directory entry, so it can fail when dest is on another
		// filesystem; the copy below covers that case.
		boolean renameOK = tmpFile.renameTo(dest);
		if (renameOK) {
			super.setListener(listener);
		} else {
			/*
			 * Fall back to copying the file when the rename fails
			 */
			boolean copyOK = copyFile(tmpFile, dest);
			if (copyOK) {
				super.setListener(listener);
			} else {
				Tracking.logMessage("RavFileDownloader",
						"Failed to rename file.....");
				// The listener is never registered on this path, and finish removes any temp file
				// left behind.
				finish();
			}
		}
	}

	/**
	 * Returns true only when the copy ends without an IOException and dst exists afterwards; only
	 * then is src deleted, and the result of that delete is ignored.
	 */
	public boolean copyFile(File src, File dst) {
		boolean success = false;
		// Both streams are closed however the copy ends.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; buffers of up to 1024 bytes
			// are written as read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return success;
		}
		if (dst.exists()) {
			src.delete();
			success = true;
		}
		return success;
	}

	@Override
	public OutputStream getBuffer() {
		return output;
	}

	@Override
	public void finish() {
		closeOutput();
		// After a successful rename or copy the temp file is already gone, so this only matters on
		// failure or early finish.
		RavApplication.getAppContext().deleteFile(tempName);
		super.finish();
	}
}
