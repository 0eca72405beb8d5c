package app.imagecache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import testsupport.StubServers;
import uk.co.obvetia.ravlib.platform.imagecache.ImageLoader;
import uk.co.obvetia.ravlib.platform.imagecache.LoadFinishedListener;
import uk.org.mibenia.placestovisit.R;

/**
 * The app's shared ImageLoader against the media server of stubs/ (URLs as in
 * assets/destinationsData.json; the query, which the server ignores, keeps them apart from the
 * keys other tests put in the shared cache).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheProviderTest {
    private static final String MEDIA = "http://media.destinations.example/images/";

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The bitmap a load ended with: faded in from transparent, or set at once from memory. */
    private static Bitmap shown(ImageView view) {
        if (view.getDrawable() instanceof TransitionDrawable) {
            return ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void loadsCachesFailsAndFillsThePopup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader loader = ImageCacheProvider.getCache(context);
        Bitmap loading = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_photos);
        Bitmap failed = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_photos_failed);

        // A thumbnail shows the loading placeholder, then fades in from the server
        ImageView thumb = new ImageView(context);
        loader.loadImage(MEDIA + "foxton-1-thumb.png?j15", thumb);
        assertTrue(shown(thumb).sameAs(loading));
        idleUntil(() -> thumb.getDrawable() instanceof TransitionDrawable);
        Bitmap image = shown(thumb);
        assertTrue(!image.sameAs(loading) && !image.sameAs(failed));

        // A second load is set at once from the memory cache
        ImageView again = new ImageView(context);
        loader.loadImage(MEDIA + "foxton-1-thumb.png?j15", again);
        assertTrue(shown(again) == image);

        // A URL the server does not have ends on the failed placeholder
        ImageView missing = new ImageView(context);
        loader.loadImage(MEDIA + "no-such-image.png", missing);
        idleUntil(() -> missing.getDrawable() instanceof TransitionDrawable);
        assertTrue(shown(missing).sameAs(failed));

        // The map popup asks getBitmap, which never waits; when a load finishes it asks again
        final String popup = MEDIA + "coventry-1-thumb.png?j15";
        final AtomicBoolean filled = new AtomicBoolean();
        loader.setLoadFinishedListener(new LoadFinishedListener() {
            @Override
            public void onLoadFinished() {
                filled.compareAndSet(false, loader.getBitmap(popup) != null);
            }
        });
        try {
            assertNull(loader.getBitmap(popup));
            idleUntil(filled::get);
        } finally {
            loader.setLoadFinishedListener(null);
        }
    }
}
