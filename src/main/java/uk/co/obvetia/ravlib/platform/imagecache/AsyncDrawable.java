/*
 * Placeholder drawable that shows the loading bitmap and holds a weak reference to the task
 * filling its view, so the view can find and cancel that task without keeping it alive.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<BitmapWorkerTask> workerReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        workerReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        return workerReference.get();
    }
}
