// Stand-in for the Google Play services maps LatLngBounds (a box of positions). The maps library
// needs a device's Play services app, so it is not rebuilt; this plain value class takes its place.
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;
	
	public LatLngBounds(LatLng southwest, LatLng northeast)
	{
		this.southwest = southwest;
		this.northeast = northeast;
	}
	
	public LatLng getCenter()
	{
		return new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
	}
}
