/*
 * Shows one destination on a full-screen map with a single pin. onCreate looks the destination up
 * from the "map_destination_id" extra and puts its title in the nav bar. Each onResume calls
 * initMap, which asks the map fragment for its map asynchronously until the map field is set. Once
 * the map arrives, updateMapCamera places the pin through addMarker and centres the camera on the
 * destination at zoom 8. Both steps do nothing while the destination or the map is null.
 */
package uk.org.mibenia.placestovisit;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.destinations.Destination;
import app.destinations.DestinationDatabase;
import uk.org.mibenia.placestovisit.view.CRTNavBar;

public class DetailFullMapActivity
		extends GoogleAnalyticsTrackedFragmentActivity
{
	
	{
		screenName = "DetailFullMapActivity";
	}
	
	GoogleMap map;
	private Marker marker;
	private Destination destination;
	
	/**
	 * The map field is only set by the ready callback, so resumes after it has arrived skip the
	 * fragment lookup.
	 */
	private void initMap()
	{
		if (map == null)
		{
			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.detail_full_map);
			
			mapFrag.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(final GoogleMap map)
				{
					DetailFullMapActivity.this.map = map;
					updateMapCamera();
				}
			});
			
			// Updates at once if the field was already set by the time getMapAsync returns;
			// otherwise the callback does the update.
			if (map != null)
			{
				updateMapCamera();
			}
		}
	}
	
	final void updateMapCamera()
	{
		if (destination != null && map != null)
		{
			addMarker();
		}
		
		if (destination != null && map != null)
		{
			map.moveCamera(
					CameraUpdateFactory.newLatLngZoom(destination.getLatLng(), 8.0f));
			
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
			{
				@Override
				public boolean onMarkerClick(final Marker marker)
				{
					// consume the click so the default marker behaviour does not run
					return true;
				}
			});
		}
		
	}
	
	/**
	 * Removing the previous pin first keeps a single marker on the map however often this runs.
	 */
	private void addMarker()
	{
		if (marker != null)
		{
			marker.remove();
		}
		
		int markerResource;
		
		final boolean destinationIsCheckedInTo =
				(DestinationDatabase.getInstance().countCheckInsAt(
						destination.getId()) > 0);
		
		// Favourite outranks visited: a favourite with two check-ins still gets the favourite pin,
		// and a non-favourite with zero check-ins gets the plain one.
		if (destinationIsCheckedInTo)
		{
			markerResource = R.drawable.mappin_visited;
		} else
		{
			markerResource = R.drawable.mappin;
		}
		
		// favourite destinations use the favourite pin
		if (destination.isFavourite())
		{
			markerResource = R.drawable.mappin_fav;
		}
		
		marker = map.addMarker(
				new MarkerOptions().position(destination.getLatLng())
						.title(destination.getTitle())
						.icon(BitmapDescriptorFactory.fromResource(markerResource)));
	}
	
	@Override
	protected String getScreenName()
	{
		return "Map";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination_full_map);
		
		int destinationId =
				getIntent().getIntExtra("map_destination_id", 0);
		
		destination =
				DestinationDatabase.getInstance().getDestination(destinationId);
		
		CRTNavBar crtNavBar = (CRTNavBar) findViewById(R.id.navbar);
		crtNavBar.setTitle(destination.getTitle());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		initMap();
	}
}
