// Stand-in for the Google Play services maps Projection. The maps library needs a device's Play
// services app, so it is not rebuilt. This one maps positions linearly to pixels of the map view:
// the camera target sits at the view's centre and one degree spans 256 dp * 2^zoom / 360.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection
{
	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double pixelsPerDegree;
	
	Projection(CameraPosition camera, int width, int height, float density)
	{
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.pixelsPerDegree = pixelsPerDegree(camera.zoom, density);
	}
	
	static double pixelsPerDegree(float zoom, float density)
	{
		return 256 * density * Math.pow(2, zoom) / 360;
	}
	
	public Point toScreenLocation(LatLng location)
	{
		double x = width / 2.0 + (location.longitude - camera.target.longitude) * pixelsPerDegree;
		double y = height / 2.0 - (location.latitude - camera.target.latitude) * pixelsPerDegree;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}
	
	public LatLng fromScreenLocation(Point point)
	{
		return new LatLng(camera.target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
				camera.target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
	}
}
