// Stand-in for the Google Play services location GeofencingEvent: reads a geofence transition from
// the Intent that the location service sends to a registered PendingIntent. Play services need a
// device's Play services app, so they are not rebuilt; the service's side of this stand-in puts the
// transition, the triggering fences' request ids and, on failure, an error code into the Intent
// under the EXTRA_ names below.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent
{
	public static final String EXTRA_TRANSITION = "com.google.android.gms.location.GEOFENCE_TRANSITION";
	public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.GEOFENCE_REQUEST_IDS";
	public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.GEOFENCE_ERROR_CODE";
	
	private final int errorCode;
	private final int transition;
	private final List<Geofence> triggeringGeofences;
	
	private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences)
	{
		this.errorCode = errorCode;
		this.transition = transition;
		this.triggeringGeofences = triggeringGeofences;
	}
	
	public static GeofencingEvent fromIntent(Intent intent)
	{
		if (intent == null)
		{
			return null;
		}
		List<Geofence> geofences = new ArrayList<Geofence>();
		String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
		if (ids != null)
		{
			for (String id : ids)
			{
				geofences.add(new Geofence.Builder().setRequestId(id).build());
			}
		}
		return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
				intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
	}
	
	public boolean hasError()
	{
		return errorCode != -1;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	public int getGeofenceTransition()
	{
		return transition;
	}
	
	public List<Geofence> getTriggeringGeofences()
	{
		return triggeringGeofences;
	}
}
