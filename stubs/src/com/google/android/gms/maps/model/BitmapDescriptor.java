// Stand-in for the Google Play services maps BitmapDescriptor (a marker's image). The maps library
// needs a device's Play services app, so it is not rebuilt; this one keeps the drawable's resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
	private final int resourceId;
	
	BitmapDescriptor(int resourceId)
	{
		this.resourceId = resourceId;
	}
	
	public int getResourceId()
	{
		return resourceId;
	}
}
