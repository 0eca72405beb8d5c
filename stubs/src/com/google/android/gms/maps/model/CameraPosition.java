// Stand-in for the Google Play services maps CameraPosition (where the map looks and how close).
// The maps library needs a device's Play services app, so it is not rebuilt.
package com.google.android.gms.maps.model;

public final class CameraPosition
{
	public final LatLng target;
	public final float zoom;
	
	public CameraPosition(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}
