package listeners;

import download.DownloadRequest;

/**
 * Told by DownloadRequest how a request ended: delivered with its result, or finished without
 * delivery.
 */
public interface DownloadCallback {

	void onRequestDelivered(DownloadRequest request);

	void onRequestComplete(DownloadRequest request);
}
