// Stand-in for the Google Play services location GeofencingRequest (the fences to add and the
// initial trigger). Play services need a device's Play services app, so they are not rebuilt.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeofencingRequest
{
	public static final int INITIAL_TRIGGER_ENTER = 1;
	
	public static final class Builder
	{
		private final List<Geofence> geofences = new ArrayList<Geofence>();
		public Builder setInitialTrigger(int initialTrigger)
		{
			return this;
		}
		
		public Builder addGeofences(List<Geofence> geofences)
		{
			this.geofences.addAll(geofences);
			return this;
		}
		
		public GeofencingRequest build()
		{
			return new GeofencingRequest(geofences);
		}
	}
	
	private final List<Geofence> geofences;
	private GeofencingRequest(List<Geofence> geofences)
	{
		this.geofences = Collections.unmodifiableList(new ArrayList<Geofence>(geofences));
	}
	
	public List<Geofence> getGeofences()
	{
		return geofences;
	}
}
