// Stand-in for the Flurry analytics FlurryAgent. Flurry reports to a network service, so it is not
// rebuilt; this one sends nothing and keeps the sessions, page views, events and errors it is given.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	private static final List<String> events = new ArrayList<String>();
	private static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();
	private static final List<String> errors = new ArrayList<String>();
	private static String apiKey;
	private static int openSessions;
	private static int pageViews;
	private static boolean logEnabled = true;
	private static boolean captureUncaughtExceptions = true;
	private static boolean reportLocation = true;
	
	private FlurryAgent()
	{
	}
	
	public static synchronized void onStartSession(Context context, String key)
	{
		apiKey = key;
		openSessions++;
	}
	
	public static synchronized void onEndSession(Context context)
	{
		if (openSessions > 0)
		{
			openSessions--;
		}
	}
	
	public static synchronized void onPageView()
	{
		pageViews++;
	}
	
	public static void logEvent(String eventName)
	{
		logEvent(eventName, new HashMap<String, String>());
	}
	
	public static synchronized void logEvent(String eventName, Map<String, String> parameters)
	{
		events.add(eventName);
		eventParams.add(new HashMap<String, String>(parameters));
	}
	
	public static synchronized void onError(String errorId, String message, String errorClass)
	{
		errors.add(errorId + ": " + message + " (" + errorClass + ")");
	}
	
	public static synchronized void setLogEnabled(boolean enabled)
	{
		logEnabled = enabled;
	}
	
	public static synchronized void setCaptureUncaughtExceptions(boolean capture)
	{
		captureUncaughtExceptions = capture;
	}
	
	public static synchronized void setReportLocation(boolean report)
	{
		reportLocation = report;
	}
	
	public static synchronized String getApiKey()
	{
		return apiKey;
	}
	
	public static synchronized int getOpenSessions()
	{
		return openSessions;
	}
	
	public static synchronized int getPageViews()
	{
		return pageViews;
	}
	
	/**
	 * The event names logged, oldest first; getEventParams holds their parameters at the same index.
	 */
	public static synchronized List<String> getEvents()
	{
		return new ArrayList<String>(events);
	}
	
	public static synchronized List<Map<String, String>> getEventParams()
	{
		return new ArrayList<Map<String, String>>(eventParams);
	}
	
	public static synchronized List<String> getErrors()
	{
		return new ArrayList<String>(errors);
	}
	
	public static synchronized boolean isLogEnabled()
	{
		return logEnabled;
	}
	
	public static synchronized boolean isCaptureUncaughtExceptions()
	{
		return captureUncaughtExceptions;
	}
	
	public static synchronized boolean isReportLocation()
	{
		return reportLocation;
	}
}
