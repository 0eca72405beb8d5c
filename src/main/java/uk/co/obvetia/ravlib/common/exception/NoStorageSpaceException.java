package uk.co.obvetia.ravlib.common.exception;

import java.io.IOException;

import uk.co.obvetia.ravlib.platform.porting.FileHandle;

/**
 * A failed write where the storage holds less free space than the write needed.
 */
public class NoStorageSpaceException extends IOException {

	public NoStorageSpaceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Throws when the write to path failed with cause and the free space there
	 * (FileHandle.getAvailableSpace) is below bytesNeeded; otherwise returns.
	 */
	public static void checkAndThrow(IOException cause, boolean writing, String path, long bytesNeeded) throws NoStorageSpaceException {
		if (writing) {
			long available = FileHandle.getAvailableSpace(path);
			if (available < bytesNeeded) {
				throw new NoStorageSpaceException("No storage space at " + path + ": " + bytesNeeded + " bytes needed, " + available + " available", cause);
			}
		}
	}
}
