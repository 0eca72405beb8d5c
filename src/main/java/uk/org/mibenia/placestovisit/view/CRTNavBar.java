/*
 * Navigation bar layout that sets its own background drawable. setTitle finds the child
 * navbar_title and sets its text in a font loaded from the app's assets, with the font's file name
 * taken from a string resource.
 */
package uk.org.mibenia.placestovisit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.obvetia.ravlib.platform.ui.RavApplication;
import uk.org.mibenia.placestovisit.R;

public class CRTNavBar extends RelativeLayout {
	public CRTNavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundResource(R.drawable.nav_background);
	}

	public void setTitle(String title) {
		TextView titleText = (TextView) this.findViewById(R.id.navbar_title);
		// If the navbar_title child is not present, such as before the layout's children are
		// added, the call does nothing.
		if (titleText != null) {
			titleText.setTypeface(Typeface.createFromAsset(
					RavApplication.getAppContext().getAssets(),
					RavApplication.getAppContext().getString(R.string.font_name)));
			titleText.setText(title);
		}
	}
}
