// Stand-in for the Google Play services location Geofence (a circle watched for enter and exit).
// Play services need a device's Play services app, so they are not rebuilt; this plain value class,
// made by its Builder, takes its place and keeps the fence's request id, all that is read of it.
package com.google.android.gms.location;

public final class Geofence
{
	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	
	public static final class Builder
	{
		private String requestId;
		
		public Builder setRequestId(String requestId)
		{
			this.requestId = requestId;
			return this;
		}
		
		public Builder setCircularRegion(double latitude, double longitude, float radius)
		{
			return this;
		}
		
		public Builder setExpirationDuration(long durationMillis)
		{
			return this;
		}
		
		public Builder setTransitionTypes(int transitionTypes)
		{
			return this;
		}
		
		public Geofence build()
		{
			return new Geofence(this);
		}
	}
	
	private final String requestId;
	
	private Geofence(Builder builder)
	{
		requestId = builder.requestId;
	}
	
	public String getRequestId()
	{
		return requestId;
	}
}
