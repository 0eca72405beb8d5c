/*
 * Loads bitmaps for arbitrary data keys on LOAD_EXECUTOR through BitmapWorkerTask. Each load tries
 * the memory cache first, then the disk cache, then the subclass's processBitmap. loadImage binds
 * a task to an ImageView through an AsyncDrawable placeholder, so a later request on the same view
 * can find the older task and cancel it. getBitmap returns a cached bitmap or queues a load that
 * is only cached. Running tasks read pendingKeys, pauseWork and exitTasksEarly, which this class
 * shares with them, while CacheCommandTask runs cache lifecycle commands off the calling thread.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import config.AppConfig;

public abstract class ImageWorker {    
    ImageCache cache;

    private boolean fadeIn = true;
    private ImageCacheParams cacheParams;
    private Bitmap loadingBitmap;
    private Bitmap errorBitmap;
    private LoadFinishedListener loadListener;
    protected Context context;
    protected Resources resources;
    
    /**
     * Tasks check this before the disk lookup, before fetching and before display, and when it is
     * set they skip the remaining steps and show nothing.
     */
    boolean exitTasksEarly = false;
    /**
     * While this is true, tasks that are not cancelled wait on pauseWorkLock in a loop, so whoever
     * clears it must call notifyAll on the lock to wake them.
     */
    protected boolean pauseWork = false;
    final Object pauseWorkLock = new Object();
    
    /**
     * Holds keys, as String.valueOf(data), that have a load queued, one entry a task. getBitmap
     * will not queue a key that is already here. Read and changed on the main thread only: a task
     * removes its entry there when it ends, whether its load succeeded, failed or was cancelled.
     */
    ArrayList<String> pendingKeys = new ArrayList<String>();
    
    protected ImageWorker(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    /**
     * Called on a worker thread with the raw data object when the disk cache has no bitmap. A null
     * return makes the task yield its error bitmap, if one was given.
     */
    protected abstract Bitmap processBitmap(Object data);
    
    /**
     * Run in the background as command 1, queued by setImageCacheParams.
     */
    protected void initCache() {
        if (cache != null) {
            cache.initDiskCache();
        }
    }
    
    public void loadImage(Object data, ImageView imageView) {
        loadImage(data, imageView, loadingBitmap, errorBitmap);
    }

    public void loadImage(Object data, ImageView imageView, int loadingBitmap, int errorBitmap) {
        // The loading resource is always decoded, but an errorBitmap of 0 means there is no error
        // image, so a failed load leaves the placeholder showing.
        loadImage(data, imageView, BitmapFactory.decodeResource(resources, loadingBitmap), errorBitmap == 0 ? null : BitmapFactory.decodeResource(resources, errorBitmap));
    }

    public void loadImage(Object data, ImageView imageView, Bitmap loadingBitmap, Bitmap errorBitmap) {
        // Null data returns without touching the view.
        if (data == null) {
            return;
        }
        
        boolean loaded = false;
        
        /**
         * Android resource special case.
         */
        if (data instanceof Uri) {
            Uri uri = (Uri)data;
            if ("android.resource".equals(uri.getScheme())) {
                imageView.setImageURI(uri);
                loaded = true;
            }
        }
        
        Bitmap value = null;
        if (cache != null) {
            value = cache.getBitmapFromMemCache(String.valueOf(data));
        }

        // android.resource URIs are already shown by the view, so no cached bitmap or task
        // replaces them.
        if (!loaded) {
            if (value != null) {
                imageView.setImageBitmap(value);
            } else if (cancelPotentialWork(data, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView, errorBitmap);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
                // The placeholder's weak task reference is how getAttachedImageView and
                // cancelPotentialWork find the task that currently owns this view.
                imageView.setImageDrawable(asyncDrawable);
                // Known before the task starts, so a task cancelled before it runs releases it.
                task.key = data;
                pendingKeys.add(String.valueOf(data));
                // data becomes params[0], and the task uses String.valueOf(data) as its cache key.
                task.executeOnExecutor(JellybeanAsyncTask.LOAD_EXECUTOR, data);
            }
        }
    }

    public void setImageCache(ImageCache cache) {
        this.cache = cache;
    }

    public void setImageCacheParams(ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        setImageCache(ImageCache.create(this.cacheParams));
        // command 1 initialises the cache in the background
        new CacheCommandTask(this).execute(1);
    }

    public void setLoadFinishedListener(LoadFinishedListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * With fade enabled, the image cross-fades from transparent to the bitmap over 200 ms, and the
     * background is set to transparent first; otherwise the bitmap is set directly.
     */
    void setImageWithFade(final ImageView imageView, final Bitmap bitmap) {
        if (fadeIn) {
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(resources, bitmap) });
            imageView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable, or when the task
     * has already been garbage collected.
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable)drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * True tells the caller to start a new task. Example: a view whose task loads "a", asked for
     * "b", has that task cancelled and gets true; asked for "a" again, it gets false. A view with
     * no task, or whose task has a null key, also gets true.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.key;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                if (AppConfig.enabled) {
                    Log.d("ImageWorker", "cancelPotentialWork - cancelled work for " + data);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * displayBitmap calls this before releasing the key, so a listener that calls getBitmap for
     * the same key finds it still pending and does not queue it again.
     */
    void notifyLoadFinished() {
        if (loadListener != null) {
            loadListener.onLoadFinished();
        }
    }

    /**
     * Never blocks on a load. android.resource URIs are decoded synchronously, giving null on
     * IOException. Otherwise the result is a memory-cache hit or null. Example: the first call for
     * "x" returns null and queues "x"; a second call before that task ends returns null without
     * queuing. Once the listener fires, a call can return the bitmap if the cache kept it in
     * memory.
     */
    public Bitmap getBitmap(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof Uri) {
            Uri uri = (Uri)data;
            if ("android.resource".equals(uri.getScheme())) {
                try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(stream);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } 
        }
        
        Bitmap result = null;
        if (cache != null) {
            result = cache.getBitmapFromMemCache(String.valueOf(data));
        }
        
        if (result == null && !isPending(data)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(this);
            task.key = data;
            pendingKeys.add(String.valueOf(data));
            task.executeOnExecutor(JellybeanAsyncTask.LOAD_EXECUTOR, data);
        }
        return result;
    }
    
    protected void clearCache() {
        if (cache != null) {
            cache.clearCache();
        }
    }

    protected void flushCache() {
        if (cache != null) {
            cache.flush();
        }
    }

    /**
     * Sets cache to null, so later loads skip every cache step and tasks go straight to
     * processBitmap.
     */
    protected void closeCache() {
        if (cache != null) {
            cache.close();
            cache = null;
        }
    }
    
    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setLoadingFailedImage(int errorImage) {
        errorBitmap = BitmapFactory.decodeResource(resources, errorImage);
    }

    /**
     * Keys are compared by their string form, so distinct objects with the same String.valueOf
     * share one pending slot.
     */
    public boolean isPending(Object data) {
        if (pendingKeys.size()>0 && pendingKeys.contains(String.valueOf(data))) {
            return true;
        } else {
            return false;
        }
    }

}
