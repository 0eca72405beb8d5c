/*
 * Fragment that inflates the tab bar layout and makes its selected-tab indicator ignore the user's
 * touches.
 */
package uk.org.mibenia.placestovisit.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import uk.org.mibenia.placestovisit.R;

public class CRTTabBar extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View fragView = inflater.inflate(R.layout.fragment_tabbar, container,
				false);

		HorizontalScrollView selectedTabIndicator = (HorizontalScrollView) fragView
				.findViewById(R.id.selected_tab_indicator);
		// Returning true consumes every touch event, so the user cannot tap or drag-scroll the
		// indicator, though code can still scroll it.
		selectedTabIndicator.setOnTouchListener(new View.OnTouchListener() {
			//return true to disable taps and scrolls
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		return fragView;
	}
}
