// Stand-in for the Google Play services maps Marker. The maps library needs a device's Play
// services app, so it is not rebuilt. This marker keeps what it was given; showInfoWindow asks the
// map's InfoWindowAdapter for the window's view (getInfoWindow, then getInfoContents) and keeps it,
// measured and laid out as a map would before drawing it; remove() takes it off the map.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker
{
	private final GoogleMap map;
	// the map's own list of markers, shared so remove() takes this marker off the map
	private final List<Marker> mapMarkers;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;
	private View infoWindow;
	
	public Marker(GoogleMap map, List<Marker> mapMarkers, MarkerOptions options)
	{
		this.map = map;
		this.mapMarkers = mapMarkers;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}
	
	public LatLng getPosition()
	{
		return position;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getSnippet()
	{
		return snippet;
	}
	
	public BitmapDescriptor getIcon()
	{
		return icon;
	}
	
	/**
	 * Only one window is open at a time, so any other marker's window closes. A removed marker
	 * shows nothing.
	 */
	public void showInfoWindow()
	{
		if (!mapMarkers.contains(this))
		{
			return;
		}
		for (Marker other : mapMarkers)
		{
			if (other != this)
			{
				other.hideInfoWindow();
			}
		}
		View view = null;
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null)
		{
			view = adapter.getInfoWindow(this);
			if (view == null)
			{
				view = adapter.getInfoContents(this);
			}
		}
		if (view != null)
		{
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		infoWindow = view;
		// Without an adapter view the map's own window shows the title, so a marker without
		// either shows no window.
		infoWindowShown = view != null || title != null;
	}
	
	public void hideInfoWindow()
	{
		infoWindowShown = false;
		infoWindow = null;
	}
	
	public boolean isInfoWindowShown()
	{
		return infoWindowShown;
	}
	
	/**
	 * The view the adapter gave for the open window, or null when none is open.
	 */
	public View getInfoWindow()
	{
		return infoWindow;
	}
	
	public void remove()
	{
		hideInfoWindow();
		mapMarkers.remove(this);
	}
}
