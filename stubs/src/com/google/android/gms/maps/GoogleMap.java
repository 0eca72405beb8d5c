// Stand-in for the Google Play services maps GoogleMap. The maps library needs a device's Play
// services app, so it is not rebuilt. This map draws nothing: it keeps the markers, camera and
// listeners it is given and calls back as a map does. A camera change is reported on the
// main looper after the camera is set, as a map reports it once the frame is drawn. A tap on the map
// view (see onTap), or performMarkerClick/performInfoWindowClick/performMapClick, is handled as a map
// handles it.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap
{
	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}
	
	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}
	
	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}
	
	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}
	
	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);
		
		View getInfoContents(Marker marker);
	}
	
	private final SupportMapFragment fragment;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
	private boolean cameraChangePending;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	
	GoogleMap(SupportMapFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(this, markers, options);
		markers.add(marker);
		return marker;
	}
	
	public Polyline addPolyline(PolylineOptions options)
	{
		return new Polyline();
	}
	
	public void moveCamera(CameraUpdate update)
	{
		camera = update.apply(camera, width(), height(), density());
		reportCameraChange();
	}
	
	/**
	 * The camera goes straight to its end position; the change is reported as for moveCamera.
	 */
	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}
	
	public CameraPosition getCameraPosition()
	{
		return camera;
	}
	
	public Projection getProjection()
	{
		return new Projection(camera, width(), height(), density());
	}
	
	public UiSettings getUiSettings()
	{
		return uiSettings;
	}
	
	public void setMyLocationEnabled(boolean enabled)
	{
	}
	
	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		onCameraChangeListener = listener;
	}
	
	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		onMarkerClickListener = listener;
	}
	
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		onInfoWindowClickListener = listener;
	}
	
	public void setOnMapClickListener(OnMapClickListener listener)
	{
		onMapClickListener = listener;
	}
	
	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}
	
	public InfoWindowAdapter getInfoWindowAdapter()
	{
		return infoWindowAdapter;
	}
	
	/**
	 * The markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers()
	{
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}
	
	/**
	 * A marker tap: the click listener first; unless it returns true, the map opens the marker's
	 * info window and centres the camera on it.
	 */
	public void performMarkerClick(Marker marker)
	{
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
		{
			marker.showInfoWindow();
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}
	
	public void performInfoWindowClick(Marker marker)
	{
		if (onInfoWindowClickListener != null)
		{
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
	
	/**
	 * A tap on the map away from the markers closes the open info window.
	 */
	public void performMapClick(LatLng point)
	{
		for (Marker marker : markers)
		{
			marker.hideInfoWindow();
		}
		if (onMapClickListener != null)
		{
			onMapClickListener.onMapClick(point);
		}
	}
	
	/**
	 * A tap at (x, y) in the map view: on the open info window (drawn centred above its marker's
	 * pin) it is an info window click; on a pin (its image, or at least 48 x 48 dp, standing on the
	 * marker's position; the last added wins) a marker click; elsewhere a map click.
	 */
	void onTap(float x, float y)
	{
		Projection projection = getProjection();
		float dp = density();
		for (Marker marker : markers)
		{
			View window = marker.getInfoWindow();
			if (window != null)
			{
				Point pin = projection.toScreenLocation(marker.getPosition());
				int bottom = pin.y - iconSize(marker)[1];
				if (Math.abs(x - pin.x) <= window.getWidth() / 2f && y <= bottom && y >= bottom - window.getHeight())
				{
					performInfoWindowClick(marker);
					return;
				}
			}
		}
		for (int i = markers.size() - 1; i >= 0; i--)
		{
			Marker marker = markers.get(i);
			Point pin = projection.toScreenLocation(marker.getPosition());
			int[] size = iconSize(marker);
			if (Math.abs(x - pin.x) <= Math.max(size[0], 48 * dp) / 2 && y <= pin.y && y >= pin.y - Math.max(size[1], 48 * dp))
			{
				performMarkerClick(marker);
				return;
			}
		}
		performMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
	}
	
	// The width and height in pixels of the marker's image, or 0 x 0 when it has none.
	private int[] iconSize(Marker marker)
	{
		View view = fragment.getView();
		if (view != null && marker.getIcon() != null)
		{
			try
			{
				Drawable icon = view.getResources().getDrawable(marker.getIcon().getResourceId(), null);
				return new int[] { Math.max(0, icon.getIntrinsicWidth()), Math.max(0, icon.getIntrinsicHeight()) };
			}
			catch (Resources.NotFoundException e)
			{
				// no image under that id: the pin has no size
			}
		}
		return new int[] { 0, 0 };
	}
	
	private void reportCameraChange()
	{
		if (cameraChangePending)
		{
			return;
		}
		cameraChangePending = true;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				cameraChangePending = false;
				if (onCameraChangeListener != null)
				{
					onCameraChangeListener.onCameraChange(camera);
				}
			}
		});
	}
	
	// Before the map view is laid out, the screen's size stands in for it.
	private int width()
	{
		View view = fragment.getView();
		return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
	}
	
	private int height()
	{
		View view = fragment.getView();
		return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
	}
	
	private float density()
	{
		return metrics().density;
	}
	
	private DisplayMetrics metrics()
	{
		View view = fragment.getView();
		return view != null ? view.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}
}
