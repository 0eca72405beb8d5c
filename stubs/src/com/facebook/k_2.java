// Stand-in for the Facebook SDK's set-up call (k_2 is the name the app's code calls; k_2.a
// initialises the SDK with the application context). Facebook sharing needs a sign-in/share service,
// so the SDK is not rebuilt; this one does nothing.
package com.facebook;

import android.content.Context;

public final class k_2
{
	private k_2()
	{
	}
	
	public static void a(Context context)
	{
	}
}
