/*
 * Wraps a java.io.File built from a plain path or a URI-like string and forwards existence,
 * rename, delete and listing calls to it. It also offers a static query of free space for a path.
 */
package uk.co.obvetia.ravlib.platform.porting;

import android.net.Uri;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

import files.FileOps;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

public class FileHandle extends FileOps {
    private File file = null;

    @SuppressWarnings("unused")
    private FileHandle() {}

    public FileHandle(String _fileName) {
        String filename = Uri.parse(_fileName).getPath();

        /* If no path can be parsed, strip the file scheme and escape
         * colons before parsing again
         */
        if (filename == null) {
            // Escaping the colons removes any scheme, so the string parses as a plain path, and
            // getPath decodes "%3a" back to ":". Example: "name:x" becomes "name%3ax", which gives
            // the path "name:x".
            filename = Uri.parse(stripFileScheme(_fileName).replace(":", "%3a")).getPath();
        }

        file = new File(filename);
    }
    
    /**
     * Walks up through parent directories to the first one that exists and queries StatFs there,
     * returning 0 when no ancestor exists. Example: for "/sdcard/new/f" where only "/sdcard"
     * exists, the space on "/sdcard" is reported.
     */
    public static long getAvailableSpace(String fileName) {
        String strippedFileName = stripFileScheme(fileName);
        File file = new File(strippedFileName); 

        StatFs stat = null;

        while(file != null) {
            if(file.exists() == true) {
                stat = new StatFs(file.getPath());
                break;
            } 
            file = file.getParentFile();
            if (file == null) {
                stat = null;
            }
        } 

        long available = 0; 
        if (stat != null) {
            // Note: we can have ints overflow here if filesize exceeds 2Gb.
            available = (long)stat.getBlockSize()*(long)stat.getAvailableBlocks();
        } 
        return available;
    }

    private static String stripFileScheme(String fileName) {
        if (fileName.regionMatches(true, 0, "file://", 0, "file://".length())) {
            return fileName.substring("file://".length());
        } else {
            return fileName;
        }
    }

    /**
     * Holds nothing to release, so this does nothing.
     */
    public void release() {}

    public boolean exists() {
        if (file != null)
            return file.exists();
        else
            return false;
    }

    public boolean renameTo(FileHandle toFile) throws IOException {
        if (file != null) {
            File newFileHandle = toFile.file;
            return file.renameTo(newFileHandle);
        } else
            return false;
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /**
     * Returns an empty array when the listing fails, for example for a non-directory or when an
     * OutOfMemoryError is logged. Entries with a null path, or whose FileHandle constructor throws
     * NullPointerException, are skipped.
     */
    public FileHandle[] listFileHandles() {
        File[] entries = null;
        try {
            entries = file.listFiles();
        } catch (OutOfMemoryError e) {
            RavLog.error("RavFile", "OutOfMemoryError reading contents of '" + file.getAbsolutePath() + "'");
            Tracking.logException("RavFile", e);
            entries = null;
        }

        int nullCount = 0;
        FileHandle[] result;
        if (entries != null) {
            result = new FileHandle[entries.length];
            for (int i = 0; i < entries.length; i++) {
                String path = entries[i].getAbsolutePath();
                if (path != null) {
                    try {
                        // Subtracting nullCount shifts later entries down over skipped ones.
                        // Example: with 3 entries where the middle one fails, slots 0 and 1 are
                        // filled and the array is trimmed to a length of 2.
                        result[i-nullCount] = new FileHandle(path);
                    } catch (NullPointerException e) {
                        // skip this entry
                        nullCount++;
                    }
                } else {
                    nullCount++;
                }
            }
        } else {
            result = new FileHandle[0];
        }

        // if any entries are null remove them
        if (nullCount > 0) {
            FileHandle[] newResult = new FileHandle[entries.length-nullCount];
            System.arraycopy(result, 0, newResult, 0, newResult.length);
            result = newResult;
        }
        return result;
    }

    public File getFile() {
        return file;
    }
}
