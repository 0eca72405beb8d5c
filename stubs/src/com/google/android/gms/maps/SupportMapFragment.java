// Stand-in for the Google Play services maps SupportMapFragment, as a support-library Fragment. The
// maps library needs a device's Play services app, so it is not rebuilt. Its view is a plain
// FrameLayout that draws no map; a tap on it goes to the GoogleMap as a tap on a map does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment
{
	private GoogleMap map;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout view = new FrameLayout(inflater.getContext());
		final int slop = ViewConfiguration.get(inflater.getContext()).getScaledTouchSlop();
		view.setOnTouchListener(new View.OnTouchListener()
		{
			private float downX;
			private float downY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					downX = event.getX();
					downY = event.getY();
				}
				else if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop)
				{
					getMap().onTap(event.getX(), event.getY());
				}
				return true;
			}
		});
		return view;
	}
	
	/**
	 * Delivers the fragment's one map on the main looper.
	 */
	public void getMapAsync(final OnMapReadyCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onMapReady(getMap());
			}
		});
	}
	
	private GoogleMap getMap()
	{
		if (map == null)
		{
			map = new GoogleMap(this);
		}
		return map;
	}
}
