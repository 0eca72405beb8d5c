// Stand-in for the Google Play services maps PolylineOptions (a line GoogleMap.addPolyline draws).
// The maps library needs a device's Play services app, so it is not rebuilt; the stand-in map
// draws nothing, so the options keep nothing.
package com.google.android.gms.maps.model;

public final class PolylineOptions
{
	public PolylineOptions add(LatLng point)
	{
		return this;
	}
	
	public PolylineOptions width(float width)
	{
		return this;
	}
	
	public PolylineOptions color(int color)
	{
		return this;
	}
}
