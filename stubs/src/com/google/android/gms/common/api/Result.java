// Stand-in for the Google Play services Result (what a PendingResult answers with). Play services
// need a device's Play services app, so they are not rebuilt.
package com.google.android.gms.common.api;

public interface Result
{
	Status getStatus();
}
