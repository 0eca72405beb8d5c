// Stand-in for the Google Play services PendingResult. Play services need a device's Play services
// app, so they are not rebuilt. The result is known at once and handed to the callback on the main
// looper, as Play services answer.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
	private final R result;
	
	public PendingResult(R result)
	{
		this.result = result;
	}
	
	public void setResultCallback(final ResultCallback<? super R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(result);
			}
		});
	}
}
