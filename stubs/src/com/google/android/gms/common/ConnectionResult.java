// Stand-in for the Google Play services ConnectionResult (why a GoogleApiClient could not connect).
// Play services need a device's Play services app, so they are not rebuilt.
package com.google.android.gms.common;

public final class ConnectionResult
{
	private final int errorCode;
	
	public ConnectionResult(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}
}
