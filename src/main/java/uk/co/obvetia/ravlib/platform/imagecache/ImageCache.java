package uk.co.obvetia.ravlib.platform.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.hash.Md5Hasher;
import config.AppConfig;

/**
 * The bitmap cache an ImageWorker holds: a memory cache of the params' size, then a disk cache of
 * one file per key, named by the key's MD5, in the params' folder.
 */
public class ImageCache {
    private final ImageCacheParams params;
    private final LruCache<String, Bitmap> memoryCache;
    private final Object diskLock = new Object();
    private boolean diskClosed = false;

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static ImageCache create(ImageCacheParams params) {
        return new ImageCache(params);
    }

    public void initDiskCache() {
        synchronized (diskLock) {
            params.diskCacheDir.mkdirs();
            diskClosed = false;
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        synchronized (diskLock) {
            final File file = diskFile(key);
            if (diskClosed || !file.exists()) {
                return null;
            }
            if (AppConfig.enabled) {
                Log.d("ImageCache", "disk cache hit for " + key);
            }
            try (InputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Stores the bitmap in memory, and on disk unless a file for the key is already there.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        if (memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
        synchronized (diskLock) {
            final File file = diskFile(key);
            if (diskClosed || file.exists()) {
                return;
            }
            params.diskCacheDir.mkdirs();
            // Written under another name first, so a write cut short leaves no half file for the key.
            final File part = new File(file.getPath() + ".part");
            boolean written = false;
            try (OutputStream out = new FileOutputStream(part)) {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("ImageCache", "addBitmapToCache - " + e);
            }
            if (!written || !part.renameTo(file)) {
                part.delete();
            }
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
        synchronized (diskLock) {
            final File[] files = params.diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Every file is complete once addBitmapToCache returns, so there is nothing left to write.
     */
    public void flush() {
    }

    public void close() {
        synchronized (diskLock) {
            diskClosed = true;
        }
    }

    private File diskFile(String key) {
        return new File(params.diskCacheDir, Md5Hasher.md5(key));
    }
}
