/*
 * ScrollView that intercepts a touch only when its own rule and a gesture detector both agree. The
 * detector reports true for a drag that is more vertical than horizontal, so horizontal drags are
 * left to child views.
 */
package uk.org.mibenia.placestovisit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DestinationDetailScrollView extends ScrollView {
	private GestureDetector gestureDetector;

	public DestinationDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor, no detector is created and the fading edge keeps its default.
		if (!isInEditMode()) {
			this.gestureDetector = new GestureDetector(context,
					new ScrollGestureListener(this));
			this.setFadingEdgeLength(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// With &&, the detector only sees events for which super has already returned true.
		return super.onInterceptTouchEvent(e)
				&& this.gestureDetector.onTouchEvent(e);
	}

}
