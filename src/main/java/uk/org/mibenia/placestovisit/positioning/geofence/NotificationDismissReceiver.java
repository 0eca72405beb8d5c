package uk.org.mibenia.placestovisit.positioning.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delete intent of a destination's notification when the user dismisses it.
 */
public class NotificationDismissReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		GeofenceUpdater.getInstance().handleDismissIntent(intent);
	}
}
