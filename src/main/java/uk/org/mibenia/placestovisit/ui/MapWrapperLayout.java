package uk.org.mibenia.placestovisit.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map that passes touches to the open info window. The map draws an info window
 * as a picture, so its buttons never see touches; here each touch is moved into the window's own
 * coordinates, the window being centred above the marker and bottomOffsetPixels above its point.
 */
public class MapWrapperLayout extends RelativeLayout
{
	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMapAndOffset(GoogleMap map, int bottomOffsetPixels)
	{
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow)
	{
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean handled = false;
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null)
		{
			Point point = map.getProjection().toScreenLocation(marker.getPosition());

			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
					-point.y + infoWindow.getHeight() + bottomOffsetPixels);
			handled = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		return handled || super.dispatchTouchEvent(ev);
	}
}
