// Stand-in for the Google Play services GoogleAnalytics. Analytics needs a device's Play services
// app and a network service, so it is not rebuilt; this one hands out Trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics
{
	private static GoogleAnalytics instance;
	
	private GoogleAnalytics()
	{
	}
	
	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GoogleAnalytics();
		}
		return instance;
	}
	
	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
