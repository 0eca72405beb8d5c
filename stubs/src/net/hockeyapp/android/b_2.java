// Stand-in for the HockeyApp crash manager (b_2 is the name the app's code calls; b_2.a registers
// the crash manager for an app id). HockeyApp sends crash reports to a network service, so it is
// not rebuilt; this one does nothing.
package net.hockeyapp.android;

import android.content.Context;

public final class b_2
{
	private b_2()
	{
	}
	
	public static void a(Context context, String appIdentifier)
	{
	}
}
