// Stand-in for HockeyApp's CrashManager (register registers the crash manager for an app id).
// HockeyApp sends crash reports to a network service, so it is not rebuilt; this one does nothing.
package net.hockeyapp.android;

import android.content.Context;

public final class CrashManager
{
	private CrashManager()
	{
	}
	
	public static void register(Context context, String appIdentifier)
	{
	}
}
