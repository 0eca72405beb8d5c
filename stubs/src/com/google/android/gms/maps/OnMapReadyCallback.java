// Stand-in for the Google Play services maps OnMapReadyCallback. The maps library needs a device's
// Play services app, so it is not rebuilt.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
	void onMapReady(GoogleMap googleMap);
}
