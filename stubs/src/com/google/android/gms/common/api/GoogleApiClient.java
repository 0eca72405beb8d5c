// Stand-in for the Google Play services GoogleApiClient (the connection to the device's Play
// services app, which is not rebuilt). connect() always succeeds: the registered ConnectionCallbacks
// hear onConnected on the main looper, and a callback registered while connected hears it too.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		
		void onConnectionSuspended(int cause);
	}
	
	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}
	
	public static final class Builder
	{
		public Builder(Context context)
		{
		}
		
		public Builder addApi(Api api)
		{
			return this;
		}
		
		// this stand-in's connection never fails
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}
		
		public GoogleApiClient build()
		{
			return new GoogleApiClient();
		}
	}
	
	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;
	
	public void registerConnectionCallbacks(final ConnectionCallbacks listener)
	{
		callbacks.add(listener);
		if (connected)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (connected && callbacks.contains(listener))
					{
						listener.onConnected(null);
					}
				}
			});
		}
	}
	
	public void unregisterConnectionCallbacks(ConnectionCallbacks listener)
	{
		callbacks.remove(listener);
	}
	
	/**
	 * Does nothing while connected or connecting.
	 */
	public void connect()
	{
		if (connected || connecting)
		{
			return;
		}
		connecting = true;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!connecting)
				{
					return;
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks listener : new ArrayList<ConnectionCallbacks>(callbacks))
				{
					if (connected && callbacks.contains(listener))
					{
						listener.onConnected(null);
					}
				}
			}
		});
	}
	
	public void disconnect()
	{
		connecting = false;
		connected = false;
	}
}
