package uk.co.obvetia.ravlib.platform.imagecache;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;

/**
 * Settings for an ImageCache: the folder of its disk cache, named uniqueName in the app's cache
 * folder, and the size of its memory cache in kilobytes.
 */
public class ImageCacheParams {
    final File diskCacheDir;
    int memCacheSize = 5 * 1024;

    public ImageCacheParams(Context context, String uniqueName) {
        diskCacheDir = new File(context.getCacheDir(), uniqueName);
    }

    /**
     * Gives the memory cache this share (0.1 is a tenth) of the memory the app may use.
     */
    public void setMemCacheSizePercent(Context context, float percent) {
        final int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        memCacheSize = Math.round(percent * memoryClass * 1024);
    }
}
