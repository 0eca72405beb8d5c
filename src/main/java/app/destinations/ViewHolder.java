/*
 * Holds one row's views so binding skips repeated view lookups.
 */
package app.destinations;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	TextView titleView;
	TextView distanceView;
	ImageView thumbnailView;

}
