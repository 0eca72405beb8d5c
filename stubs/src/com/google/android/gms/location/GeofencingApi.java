// Stand-in for the Google Play services location GeofencingApi (LocationServices.GeofencingApi).
// Play services need a device's Play services app, so they are not rebuilt. This one watches
// nothing: it keeps the fences it is given per PendingIntent, readable through getGeofences, and
// answers each call with a success Status.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi
{
	private static final Map<PendingIntent, List<Geofence>> fences = new LinkedHashMap<PendingIntent, List<Geofence>>();
	
	/**
	 * A fence whose request id is already kept for the intent replaces the kept one.
	 */
	public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent)
	{
		synchronized (fences)
		{
			List<Geofence> kept = fences.get(pendingIntent);
			if (kept == null)
			{
				kept = new ArrayList<Geofence>();
				fences.put(pendingIntent, kept);
			}
			for (Geofence geofence : request.getGeofences())
			{
				removeById(kept, geofence.getRequestId());
				kept.add(geofence);
			}
		}
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
	
	/**
	 * Removes every fence added with this PendingIntent.
	 */
	public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent)
	{
		synchronized (fences)
		{
			fences.remove(pendingIntent);
		}
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
	
	/**
	 * The fences kept for this PendingIntent, in the order they were added.
	 */
	public static List<Geofence> getGeofences(PendingIntent pendingIntent)
	{
		synchronized (fences)
		{
			List<Geofence> kept = fences.get(pendingIntent);
			return kept == null ? new ArrayList<Geofence>() : new ArrayList<Geofence>(kept);
		}
	}
	
	private static void removeById(List<Geofence> kept, String requestId)
	{
		for (int i = kept.size() - 1; i >= 0; i--)
		{
			String id = kept.get(i).getRequestId();
			if (id == null ? requestId == null : id.equals(requestId))
			{
				kept.remove(i);
			}
		}
	}
}
