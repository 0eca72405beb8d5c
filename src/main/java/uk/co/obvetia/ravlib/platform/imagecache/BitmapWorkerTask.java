package uk.co.obvetia.ravlib.platform.imagecache;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import config.AppConfig;

/**
 * Loads one bitmap. When built with a view, it shows the result only if that view still points at
 * this task.
 */
class BitmapWorkerTask extends JellybeanAsyncTask<Object, Object, Bitmap> {
    Object key;
    final ImageWorker imageWorker;
    private final WeakReference<ImageView> imageViewReference;
    private final Bitmap errorBitmap;
    
    /**
     * Form used by getBitmap. With no view attached, the result is only cached.
     */
    public BitmapWorkerTask(ImageWorker arg) {
        super();
        imageWorker = arg;
        imageViewReference = null;
        errorBitmap = null;
    }

    public BitmapWorkerTask(ImageWorker arg, ImageView imageView, Bitmap errb) {
        super();
        imageWorker = arg;
        imageViewReference = new WeakReference<ImageView>(imageView);
        errorBitmap = errb;
    }

    protected Bitmap processBitmap(Object... params) {
        if (AppConfig.enabled) {
            Log.d("ImageWorker", "doInBackground - starting work");
        }
        
        key = params[0];
        final String dataString = String.valueOf(key);
        Bitmap bitmap = null;
        
        // Wait here if work is paused and the task is not cancelled
        synchronized (imageWorker.pauseWorkLock) {
            // Blocks while pauseWork is set. completeTask's notifyAll wakes it on cancel, so the
            // loop can leave.
            while (imageWorker.pauseWork && !isCancelled()) {
                try {
                    imageWorker.pauseWorkLock.wait();
                } catch (InterruptedException e) {}
            }
        }

        // Look in the disk cache unless the task's ImageView has been reused for other data
        if (imageWorker.cache != null) {
            if (!isCancelled() && (imageViewReference == null || getAttachedImageView() != null) && !imageWorker.exitTasksEarly) {
                bitmap = imageWorker.cache.getBitmapFromDiskCache(dataString);
            }
        }

        // If the bitmap was not found in the cache, the task has not been cancelled
        // and the "exit early" flag is not set, fetch the bitmap from the source
        if (bitmap == null && !isCancelled() && !imageWorker.exitTasksEarly) {
            bitmap = imageWorker.processBitmap(params[0]);
        }

        // The key is released on the main thread once the task ends (displayBitmap or
        // completeTask), after the bitmap is stored, so getBitmap does not queue it again in between.
        if (bitmap != null && imageWorker.cache != null) {
            imageWorker.cache.addBitmapToCache(dataString, bitmap);
        }

        if (AppConfig.enabled) {
            Log.d("ImageWorker", "doInBackground - finished work");
        }
        
        // Any failure returns errorBitmap, which may itself be null.
        return bitmap == null ? errorBitmap : bitmap;
    }

    /**
     * Returns null once the view has been reused for other data, so a stale result is dropped
     * rather than shown.
     */
    private ImageView getAttachedImageView() {
        final ImageView imageView = imageViewReference == null ? null : imageViewReference.get();
        final BitmapWorkerTask bitmapWorkerTask = ImageWorker.getBitmapWorkerTask(imageView);
        if (this == bitmapWorkerTask) {
            return imageView;
        }
        return null;
    }

    protected void displayBitmap(Bitmap bitmap) {
        // Cancelled or early-exiting tasks still notify the listener but show nothing.
        if (isCancelled() || imageWorker.exitTasksEarly) {
            bitmap = null;
        }

        imageWorker.notifyLoadFinished();
        // Released whatever the outcome, after the listener has asked again, so a failed load is
        // queued again by a later getBitmap but not by the listener's own refresh.
        imageWorker.pendingKeys.remove(String.valueOf(key));
        
        final ImageView imageView = getAttachedImageView();
        if (bitmap != null && imageView != null) {
            if (AppConfig.enabled) {
                Log.d("ImageWorker", "onPostExecute - setting bitmap");
            }
            imageWorker.setImageWithFade(imageView, bitmap);
        }
    }

    @Override
    protected void onCancelled(Bitmap value) {
        completeTask(value);
        
    }

    @Override
    protected Bitmap doInBackground(Object... args) {
        return processBitmap(args);
    }
    
    /**
     * Releases the task's key and wakes any task waiting in the pause loop, so cancelled tasks do
     * not stay blocked.
     */
    protected void completeTask(Bitmap value) {
        super.onCancelled(value);
        imageWorker.pendingKeys.remove(String.valueOf(key));
        synchronized (imageWorker.pauseWorkLock) {
            imageWorker.pauseWorkLock.notifyAll();
        }
    }
    
    @Override
    protected void onPostExecute(Bitmap value) {
        displayBitmap(value);
    }

}
