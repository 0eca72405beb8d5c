// Stand-in for the Google Play services analytics Tracker. Analytics needs a device's Play services
// app and a network service, so it is not rebuilt; this tracker sends nothing and keeps the screen
// name, settings and hits it is given.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;
	private boolean exceptionReporting;
	private boolean advertisingIdCollection;
	private boolean autoActivityTracking;
	
	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}
	
	public String getTrackingId()
	{
		return trackingId;
	}
	
	public synchronized void send(Map<String, String> params)
	{
		hits.add(new HashMap<String, String>(params));
	}
	
	/**
	 * The hits sent, oldest first.
	 */
	public synchronized List<Map<String, String>> getHits()
	{
		return new ArrayList<Map<String, String>>(hits);
	}
	
	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}
	
	public String getScreenName()
	{
		return screenName;
	}
	
	public void enableExceptionReporting(boolean enable)
	{
		exceptionReporting = enable;
	}
	
	public void enableAdvertisingIdCollection(boolean enable)
	{
		advertisingIdCollection = enable;
	}
	
	public void enableAutoActivityTracking(boolean enable)
	{
		autoActivityTracking = enable;
	}
	
	public boolean isExceptionReportingEnabled()
	{
		return exceptionReporting;
	}
	
	public boolean isAdvertisingIdCollectionEnabled()
	{
		return advertisingIdCollection;
	}
	
	public boolean isAutoActivityTrackingEnabled()
	{
		return autoActivityTracking;
	}
}
