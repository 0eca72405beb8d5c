// Stand-in for the Google Play services LocationServices (the location API and its geofencing).
// Play services need a device's Play services app, so they are not rebuilt.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices
{
	public static final Api API = new Api();
	
	public static final GeofencingApi GeofencingApi = new GeofencingApi();
	
	private LocationServices()
	{
	}
}
