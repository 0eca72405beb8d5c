// Stand-in for the Google Play services maps UiSettings. The maps library needs a device's Play
// services app, so it is not rebuilt; the stand-in map has no gestures or controls to set.
package com.google.android.gms.maps;

public final class UiSettings
{
	public void setAllGesturesEnabled(boolean enabled)
	{
	}
	
	public void setZoomControlsEnabled(boolean enabled)
	{
	}
}
