// Stand-in for the Google Play services Status (the outcome of a Play services call). Play services
// need a device's Play services app, so they are not rebuilt.
package com.google.android.gms.common.api;

public final class Status implements Result
{
	public static final int SUCCESS = 0;
	
	private final int statusCode;
	
	public Status(int statusCode)
	{
		this.statusCode = statusCode;
	}
	
	public int getStatusCode()
	{
		return statusCode;
	}
	
	public boolean isSuccess()
	{
		return statusCode <= SUCCESS;
	}
	
	@Override
	public Status getStatus()
	{
		return this;
	}
}
