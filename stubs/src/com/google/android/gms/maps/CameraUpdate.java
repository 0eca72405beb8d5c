// Stand-in for the Google Play services maps CameraUpdate (a camera move made by
// CameraUpdateFactory). The maps library needs a device's Play services app, so it is not rebuilt.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;
	
	private final LatLng target;
	// NaN keeps the current zoom
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;
	
	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding)
	{
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
	
	/**
	 * The camera after this update on a map view of width x height pixels. Bounds are fitted at the
	 * largest zoom that shows them inside the padding.
	 */
	CameraPosition apply(CameraPosition current, int width, int height, float density)
	{
		if (bounds != null)
		{
			double latSpan = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
			double lonSpan = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
			int w = Math.max(1, width - 2 * padding);
			int h = Math.max(1, height - 2 * padding);
			double scale = Math.min(w / Math.max(lonSpan, 1e-9), h / Math.max(latSpan, 1e-9));
			float fitZoom = (float) (Math.log(scale / Projection.pixelsPerDegree(0, density)) / Math.log(2));
			return new CameraPosition(bounds.getCenter(), clamp(fitZoom));
		}
		return new CameraPosition(target != null ? target : current.target,
				Float.isNaN(zoom) ? current.zoom : clamp(zoom));
	}
	
	private static float clamp(float zoom)
	{
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
