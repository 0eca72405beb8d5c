// Stand-in for the Google Play services maps PolylineOptions (a line GoogleMap.addPolyline draws).
// The maps library needs a device's Play services app, so it is not rebuilt.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions
{
	final List<LatLng> points = new ArrayList<LatLng>();
	float width = 10;
	int color = 0xff000000;
	
	public PolylineOptions add(LatLng point)
	{
		points.add(point);
		return this;
	}
	
	public PolylineOptions width(float width)
	{
		this.width = width;
		return this;
	}
	
	public PolylineOptions color(int color)
	{
		this.color = color;
		return this;
	}
}
