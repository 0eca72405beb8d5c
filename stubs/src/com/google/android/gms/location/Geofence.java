// Stand-in for the Google Play services location Geofence (a circle watched for enter and exit).
// Play services need a device's Play services app, so they are not rebuilt; this plain value class,
// made by its Builder, takes its place.
package com.google.android.gms.location;

public final class Geofence
{
	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final long NEVER_EXPIRE = -1;
	
	public static final class Builder
	{
		private String requestId;
		private double latitude;
		private double longitude;
		private float radius;
		private long expirationDuration = NEVER_EXPIRE;
		private int transitionTypes;
		
		public Builder setRequestId(String requestId)
		{
			this.requestId = requestId;
			return this;
		}
		
		public Builder setCircularRegion(double latitude, double longitude, float radius)
		{
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}
		
		public Builder setExpirationDuration(long durationMillis)
		{
			this.expirationDuration = durationMillis;
			return this;
		}
		
		public Builder setTransitionTypes(int transitionTypes)
		{
			this.transitionTypes = transitionTypes;
			return this;
		}
		
		public Geofence build()
		{
			return new Geofence(this);
		}
	}
	
	private final String requestId;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final long expirationDuration;
	private final int transitionTypes;
	
	private Geofence(Builder builder)
	{
		requestId = builder.requestId;
		latitude = builder.latitude;
		longitude = builder.longitude;
		radius = builder.radius;
		expirationDuration = builder.expirationDuration;
		transitionTypes = builder.transitionTypes;
	}
	
	public String getRequestId()
	{
		return requestId;
	}
	
	public double getLatitude()
	{
		return latitude;
	}
	
	public double getLongitude()
	{
		return longitude;
	}
	
	public float getRadius()
	{
		return radius;
	}
	
	public long getExpirationDuration()
	{
		return expirationDuration;
	}
	
	public int getTransitionTypes()
	{
		return transitionTypes;
	}
	
	@Override
	public String toString()
	{
		return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + " transitions=" + transitionTypes + "]";
	}
}
