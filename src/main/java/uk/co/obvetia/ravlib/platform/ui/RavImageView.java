/*
 * Image view that acts as a download callback. Delivered bytes are decoded into a bitmap, and a
 * placeholder resource is shown when decoding fails or the request completes. An optional listener
 * is told whether decoding succeeded.
 */
package uk.co.obvetia.ravlib.platform.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import listeners.DownloadCallback;
import download.DownloadRequest;

public class RavImageView extends ImageView implements DownloadCallback {

	private View placeholderView = null;
	private int placeholderResId;
	private ImageLoadListener listener = null;

	public RavImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void showPlaceholder() {
		// Zero, the default, means there is no placeholder, so the current image is left as it is.
		if (placeholderResId != 0) {
			this.setImageResource(placeholderResId);
		}
	}

	@Override
	public void onRequestDelivered(final DownloadRequest aRequest) {
		// decodeByteArray returns null for bytes it cannot decode, and that null selects the
		// placeholder branch below.
		final Bitmap bitmap = BitmapFactory.decodeByteArray(aRequest.getBytes(), 0, aRequest.getBytes().length);
		if (placeholderView != null) {
			placeholderView.setVisibility(INVISIBLE);
		}
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			showPlaceholder();
		}
		setScaleType(ScaleType.CENTER_INSIDE);
		if (listener != null) {
			if (bitmap != null) {
				listener.onImageLoaded(true);
			} else {
				listener.onImageLoaded(false);
			}
		}
	}

	@Override
	public void onRequestComplete(final DownloadRequest aRequest) {
		showPlaceholder();
	}

	public void setListener(final ImageLoadListener listener) {
		this.listener = listener;
	}
}
