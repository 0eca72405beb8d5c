// Stand-in for the Google Play services maps BitmapDescriptorFactory. The maps library needs a
// device's Play services app, so it is not rebuilt.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
	private BitmapDescriptorFactory()
	{
	}
	
	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(resourceId);
	}
}
