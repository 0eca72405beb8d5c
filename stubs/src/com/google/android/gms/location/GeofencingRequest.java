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
		private int initialTrigger = INITIAL_TRIGGER_ENTER;
		
		public Builder setInitialTrigger(int initialTrigger)
		{
			this.initialTrigger = initialTrigger;
			return this;
		}
		
		public Builder addGeofences(List<Geofence> geofences)
		{
			this.geofences.addAll(geofences);
			return this;
		}
		
		public GeofencingRequest build()
		{
			return new GeofencingRequest(geofences, initialTrigger);
		}
	}
	
	private final List<Geofence> geofences;
	private final int initialTrigger;
	
	private GeofencingRequest(List<Geofence> geofences, int initialTrigger)
	{
		this.geofences = Collections.unmodifiableList(new ArrayList<Geofence>(geofences));
		this.initialTrigger = initialTrigger;
	}
	
	public List<Geofence> getGeofences()
	{
		return geofences;
	}
	
	public int getInitialTrigger()
	{
		return initialTrigger;
	}
}
