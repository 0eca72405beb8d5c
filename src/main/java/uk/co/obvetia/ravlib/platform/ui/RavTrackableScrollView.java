/*
 * Scroll view that forwards each scroll change to one optional listener as new and old x/y
 * offsets, after the superclass has handled the change.
 */
package uk.co.obvetia.ravlib.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RavTrackableScrollView extends ScrollView {

	private OnScrollListener scrollListener;

	public RavTrackableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RavTrackableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) {
			scrollListener.onScrolled(l, t, oldl, oldt);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops the forwarding.
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}
}
