// Stand-in for the Google Play services analytics Tracker. Analytics needs a device's Play services
// app and a network service, so it is not rebuilt; this tracker sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
	Tracker(String trackingId)
	{
	}
	
	public void send(Map<String, String> params)
	{
	}
	
	public void setScreenName(String screenName)
	{
	}
	
	public void enableExceptionReporting(boolean enable)
	{
	}
	
	public void enableAdvertisingIdCollection(boolean enable)
	{
	}
	
	public void enableAutoActivityTracking(boolean enable)
	{
	}
}
