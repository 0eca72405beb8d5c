// Stand-in for the Google Play services ResultCallback. Play services need a device's Play services
// app, so they are not rebuilt.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result>
{
	void onResult(R result);
}
