/*
 * Exercises ImageWorker through CountingWorker, whose processBitmap counts its calls, can be held
 * on a latch and can return null. This lets each test tell a disk hit from a source load. Results
 * are posted back to the main looper, so the tests idle it by hand in bounded sleep loops. Every
 * worker uses the cache name "TestCache", which is how a new worker finds files written by an
 * earlier one.
 */
package uk.co.obvetia.ravlib.platform.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cache's rules: a load finds the disk file before the source, with a view or without one (the
 * map popup's getBitmap); a cancelled task shows nothing; a failed getBitmap is asked again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWorkerCacheTest {
    /** Makes a 40x30 bitmap of one colour per load, or none while failing, and counts its loads. */
    static class CountingWorker extends ImageWorker {
        /**
         * Counts source loads only; a bitmap read from the disk cache leaves this at 0.
         */
        final AtomicInteger loads = new AtomicInteger();
        boolean failing;
        /**
         * A count of 0 lets await return at once; cancelledTaskShowsNothing swaps in a latch of 1
         * to hold the load until released.
         */
        CountDownLatch release = new CountDownLatch(0);
        /**
         * Counted down once the bitmap is built, even when failing, so a test can wait for the
         * background work to end.
         */
        final CountDownLatch done = new CountDownLatch(1);

        CountingWorker(Context context) {
            super(context);
            setImageCacheParams(new ImageCacheParams(context, "TestCache"));
        }

        @Override
        protected Bitmap processBitmap(Object data) {
            loads.incrementAndGet();
            // An interrupt from cancel(true) only repeats the wait, so the load still finishes
            // after release.
            while (true) {
                try {
                    release.await();
                    break;
                } catch (InterruptedException e) {
                    // cancel(true) interrupts; the load still runs to its end
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            done.countDown();
            // When failing, the bitmap is built but discarded, so the worker sees a failed load.
            return failing ? null : bitmap;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    static Drawable waitForImage(ImageView view) throws InterruptedException {
        // Waits while the view is empty or still shows the loading AsyncDrawable, for at most 200
        // * 25ms = 5s.
        for (int i = 0; i < 200 && (view.getDrawable() == null || view.getDrawable() instanceof AsyncDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return view.getDrawable();
    }

    @Test
    public void aWorkerWithAnEmptyMemoryReadsTheDiskForAViewAndForGetBitmap() throws Exception {
        CountingWorker first = new CountingWorker(context);
        // With fade-in off, the view ends on a plain BitmapDrawable, which the cast below relies
        // on.
        first.setImageFadeIn(false);
        waitForImage(loading(first, "a"));
        // One source load, whose result is also written to disk under "a".
        assertEquals(1, first.loads.get());

        // A new worker has an empty memory cache, but the file written under the same name
        CountingWorker second = new CountingWorker(context);
        second.setImageFadeIn(false);
        Bitmap bitmap = ((BitmapDrawable) waitForImage(loading(second, "a"))).getBitmap();
        // (20, 15) is the centre of the 40x30 bitmap; blue shows the image came through intact.
        assertEquals(Color.BLUE, bitmap.getPixel(20, 15));

        // getBitmap, as the map popup asks, loads with no view and reads the file too
        CountingWorker third = new CountingWorker(context);
        // getBitmap returns null at once and queues a load; isPending stays true until that load
        // ends.
        assertNull(third.getBitmap("a"));
        for (int i = 0; i < 200 && third.isPending("a"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertNotNull(third.getBitmap("a"));
        // Neither later worker called processBitmap, so both images came from the disk file.
        assertEquals(0, second.loads.get() + third.loads.get());
    }

    @Test
    public void aFailedGetBitmapIsQueuedAgainByALaterCallNotByTheListener() throws Exception {
        final CountingWorker worker = new CountingWorker(context);
        worker.failing = true;
        final AtomicInteger finished = new AtomicInteger();
        worker.setLoadFinishedListener(new LoadFinishedListener() {
            @Override
            public void onLoadFinished() {
                // as the map popup does when a load ends
                worker.getBitmap("gone");
                finished.incrementAndGet();
            }
        });
        // The first call queues a load that fails. The listener's own getBitmap call is expected
        // not to queue another one: loads stays 1 and nothing is pending.
        assertNull(worker.getBitmap("gone"));
        for (int i = 0; i < 200 && finished.get() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Ten extra looper rounds give any load queued by the listener time to show up in the
        // count.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(1, worker.loads.get());
        assertFalse(worker.isPending("gone"));

        // A call made outside the listener queues the failed key again. The wait only sleeps,
        // because loads is incremented on the worker's background thread.
        assertNull(worker.getBitmap("gone"));
        for (int i = 0; i < 200 && worker.loads.get() < 2; i++) {
            Thread.sleep(25);
        }
        assertEquals(2, worker.loads.get());
    }

    private ImageView loading(ImageWorker worker, String key) {
        ImageView view = new ImageView(context);
        worker.loadImage(key, view);
        return view;
    }

    @Test
    public void cancelledTaskShowsNothing() throws Exception {
        CountingWorker worker = new CountingWorker(context);
        // A latch of 1 holds processBitmap until the test releases it.
        worker.release = new CountDownLatch(1);
        final AtomicInteger finished = new AtomicInteger();
        worker.setLoadFinishedListener(new LoadFinishedListener() {
            @Override
            public void onLoadFinished() {
                finished.incrementAndGet();
            }
        });
        ImageView view = new ImageView(context);
        worker.loadImage("slow", view);
        Drawable placeholder = view.getDrawable();
        // Waits until the load has started, so the cancellation hits a task that is already
        // running.
        for (int i = 0; i < 200 && worker.loads.get() == 0; i++) {
            Thread.sleep(25);
        }
        // Loading a different key into the same view cancels the running "slow" task and returns
        // true.
        assertTrue(ImageWorker.cancelPotentialWork("other", view));

        worker.release.countDown();
        assertTrue(worker.done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // After the held load finishes, the view keeps its original placeholder and the finish
        // listener never fires.
        assertTrue(view.getDrawable() == placeholder);
        assertEquals(0, finished.get());
    }
}
