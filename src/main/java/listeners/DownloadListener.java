package listeners;

import app.download.LocalizedError;
import download.DownloadTask;

/**
 * Told by a DownloadTask how its transfer ended.
 */
public interface DownloadListener {

	void onDownloadSuccess(DownloadTask task);

	void onDownloadError(DownloadTask task, LocalizedError error);
}
