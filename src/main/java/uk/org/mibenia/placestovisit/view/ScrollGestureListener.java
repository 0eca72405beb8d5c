/*
 * Scroll listener that claims a drag only when it moves more vertically than horizontally;
 * DestinationDetailScrollView uses it to decide interception.
 */
package uk.org.mibenia.placestovisit.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	final DestinationDetailScrollView scrollView;

	ScrollGestureListener(DestinationDetailScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// For example, distanceY 10 and distanceX 4 returns true; equal distances return false.
		return Math.abs(distanceY) > Math.abs(distanceX);
	}
}
