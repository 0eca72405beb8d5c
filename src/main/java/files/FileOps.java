/*
 * Static file helpers built on FileHandle, each releasing the handles it creates before returning.
 * Recursive delete works depth-first: children are removed before their directory, so the
 * directory is empty when its own delete runs. The result is true only when every delete succeeds.
 * A missing path is logged and returns false.
 */
package files;

import logging.RavLog;
import uk.co.obvetia.ravlib.platform.porting.FileHandle;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

public abstract class FileOps {
	/**
	 * Recursively deletes a directory or file.
	 */
	public static boolean deleteRecursively(String path) {
		FileHandle file = new FileHandle(path);

		boolean deleted = deleteRecursively(file);

		file.release();

		return deleted;
	}

	/** Recursively delete a file or directory */
	public static boolean deleteRecursively(FileHandle file) {
		boolean deleted = false;

		if (!file.exists()) {
			Tracking.logMessage(
					"RavFile",
					"File not found : "
							+ (file.exists() ? file.getAbsolutePath() : ""));
		} else {
			boolean childrenDeleted = true;

			if (file.isDirectory()) {
				FileHandle[] children = file.listFileHandles();
				for (int i = 0; i < children.length; i++) {
					FileHandle child = children[i];

					// Because && short-circuits, after one child fails the remaining children are
					// not deleted, though each is still released.
					childrenDeleted = childrenDeleted && deleteRecursively(child);

					child.release();
				}
			}
			// The directory's own delete is still attempted after a child fails, and then it
			// usually fails because the directory is not empty.
			boolean thisDeleted = file.delete();

			if (!thisDeleted) {
				RavLog.warning("RavFile", "Recursive delete failed for: "
						+ file.getAbsolutePath());
			}

			deleted = childrenDeleted && thisDeleted;
		}

		return deleted;
	}

	/**
	 * Deletes a file, but only if it's not actually a directory.
	 */
	public static boolean deleteIfPlainFile(String path) {
		// Returns true for an existing directory without deleting it, false for a missing path,
		// otherwise the result of delete().
		boolean deleted = true;

		FileHandle h = new FileHandle(path);
		if (!h.exists()) {
			Tracking.logMessage(
					"RavFile",
					"File not found : "
							+ (h.exists() ? h.getAbsolutePath() : ""));
			deleted = false;
		} else {
			if (!h.isDirectory()) {
				deleted = h.delete();
			}
		}
		h.release();

		return deleted;
	}

	public static boolean fileExists(String path) {
		FileHandle file = new FileHandle(path);
		boolean exists = file.exists();
		file.release();
		return exists;
	}
}
