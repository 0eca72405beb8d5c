// Stand-in for the Flurry analytics FlurryAgent. Flurry reports to a network service, so it is not
// rebuilt; this one sends nothing and keeps only the errors it is given.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	private static final List<String> errors = new ArrayList<String>();
	
	private FlurryAgent()
	{
	}
	
	public static void onStartSession(Context context, String key)
	{
	}
	
	public static void onEndSession(Context context)
	{
	}
	
	public static void onPageView()
	{
	}
	
	public static void logEvent(String eventName)
	{
	}
	
	public static void logEvent(String eventName, Map<String, String> parameters)
	{
	}
	
	public static synchronized void onError(String errorId, String message, String errorClass)
	{
		errors.add(errorId + ": " + message + " (" + errorClass + ")");
	}
	
	public static void setLogEnabled(boolean enabled)
	{
	}
	
	public static void setCaptureUncaughtExceptions(boolean capture)
	{
	}
	
	public static void setReportLocation(boolean report)
	{
	}
	
	public static synchronized List<String> getErrors()
	{
		return new ArrayList<String>(errors);
	}
}
