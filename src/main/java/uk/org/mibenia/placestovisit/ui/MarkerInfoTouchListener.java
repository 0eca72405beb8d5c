package uk.org.mibenia.placestovisit.ui;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch handling for a button inside a map info window. The window is a picture drawn by the map,
 * so a press shows by swapping the button's background and redrawing the window; a release inside
 * the button calls onActivated with the marker the window belongs to.
 */
public abstract class MarkerInfoTouchListener implements View.OnTouchListener
{
	private final View view;
	private final int normalResource;
	private final int pressedResource;
	private Marker marker;
	private boolean pressed = false;

	public MarkerInfoTouchListener(View view, int normalResource, int pressedResource)
	{
		this.view = view;
		this.normalResource = normalResource;
		this.pressedResource = pressedResource;
	}

	public void setMarker(Marker marker)
	{
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight())
		{
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					startPress();
					break;
				case MotionEvent.ACTION_UP:
					if (endPress())
					{
						onActivated(view, marker);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					endPress();
					break;
				default:
					break;
			}
		}
		else
		{
			// Moved off the button: the press is dropped without activating.
			endPress();
		}
		return false;
	}

	private void startPress()
	{
		if (!pressed)
		{
			pressed = true;
			view.setBackgroundResource(pressedResource);
			marker.showInfoWindow();
		}
	}

	private boolean endPress()
	{
		if (pressed)
		{
			pressed = false;
			view.setBackgroundResource(normalResource);
			marker.showInfoWindow();
			return true;
		}
		return false;
	}

	protected abstract void onActivated(View touchedView, Marker underlyingMarker);
}
