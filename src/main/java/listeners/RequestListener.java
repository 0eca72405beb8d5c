package listeners;

import download.DownloadRequest;

/**
 * Told when a DownloadRequest has been delivered.
 */
public interface RequestListener {

	void onRequestDone(DownloadRequest request);
}
