// Stand-in for the Google Play services maps UiSettings. The maps library needs a device's Play
// services app, so it is not rebuilt; this one keeps the settings it is given.
package com.google.android.gms.maps;

public final class UiSettings
{
	private boolean gesturesEnabled = true;
	private boolean zoomControlsEnabled = true;
	
	public void setAllGesturesEnabled(boolean enabled)
	{
		gesturesEnabled = enabled;
	}
	
	public void setZoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
	}
	
	public boolean isScrollGesturesEnabled()
	{
		return gesturesEnabled;
	}
	
	public boolean isZoomControlsEnabled()
	{
		return zoomControlsEnabled;
	}
}
