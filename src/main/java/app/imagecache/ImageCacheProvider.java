/*
 * Lazily builds one ImageLoader and hands the same instance to every caller. The loader's cache
 * params are named "CRTImageCache" and set a memory-cache share of 0.1. It also shows loading and
 * failure placeholder images and fades images in.
 */
package app.imagecache;

import android.content.Context;

import uk.co.obvetia.ravlib.platform.imagecache.ImageCacheParams;
import uk.co.obvetia.ravlib.platform.imagecache.ImageLoader;
import uk.org.mibenia.placestovisit.R;

public class ImageCacheProvider {
	private static ImageLoader cache;
	private static int cacheSize = 600;

	/**
	 * Only the first caller's context configures the loader; contexts passed later are ignored.
	 */
	public static ImageLoader getCache(Context context) {
		if (cache == null)
			cache = createCache(context);

		return cache;
	}

	private static ImageLoader createCache(Context context) {
		ImageCacheParams cacheParams = new ImageCacheParams(context, "CRTImageCache");
		cacheParams.setMemCacheSizePercent(context, 0.1f);
		// cacheSize starts at 600, so the 250 fallback applies only when the field is zero.
		cache = new ImageLoader(context, cacheSize == 0 ? 250 : cacheSize);
		cache.setImageCacheParams(cacheParams);
		cache.setLoadingImage(R.drawable.loading_photos);
		cache.setLoadingFailedImage(R.drawable.loading_photos_failed);
		cache.setImageFadeIn(true);
		return cache;
	}

}
