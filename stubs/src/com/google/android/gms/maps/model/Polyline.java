// Stand-in for the Google Play services maps Polyline (a line on the map). The maps library needs a
// device's Play services app, so it is not rebuilt; this one keeps the points, width and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline
{
	private final List<LatLng> points;
	private final float width;
	private final int color;
	
	public Polyline(PolylineOptions options)
	{
		points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
		width = options.width;
		color = options.color;
	}
	
	public List<LatLng> getPoints()
	{
		return points;
	}
	
	public float getWidth()
	{
		return width;
	}
	
	public int getColor()
	{
		return color;
	}
}
