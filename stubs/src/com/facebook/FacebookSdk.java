// Stand-in for the Facebook SDK's set-up call (FacebookSdk.sdkInitialize initialises the SDK with
// the application context). Facebook sharing needs a sign-in/share service, so the SDK is not
// rebuilt; this one does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private FacebookSdk()
	{
	}
	
	public static void sdkInitialize(Context context)
	{
	}
}
