/*
 * Sends in-app broadcasts with action "databaseUpdate" through LocalBroadcastManager on the
 * application context. Each carries an integer "operation" extra, and per-destination events also
 * carry a "destination" id extra. Receivers must match the same action and codes.
 */
package app.destinations;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import uk.co.obvetia.ravlib.platform.ui.RavApplication;

public class DatabaseBroadcasts
{

	public static void broadcastReset()
	{
		// Operation codes sent here are 1 for a destination update, 3 for a check-in, 4 for
		// destinations changed and 5 for a reset.
		broadcastOperation(5);
	}

	public static void broadcastDestinationUpdate(int destinationId)
	{
		sendUpdate(1, destinationId);
	}

	private static void sendUpdate(int type, int destinationId)
	{
		Intent intent = new Intent("databaseUpdate");
		intent.putExtra("operation", type);
		intent.putExtra("destination", destinationId);
		send(intent);
	}

	private static void send(Intent intent) 
	{
		LocalBroadcastManager.getInstance(RavApplication.getAppContext()).sendBroadcast(intent);
	}

	public static void broadcastDestinationsChanged() {
		broadcastOperation(4);
	}

	public static void broadcastCheckIn(int destinationId) {
		sendUpdate(3, destinationId);
	}

	/**
	 * Whole-table events add no "destination" extra, so a receiver reading it gets whatever
	 * default it asks for.
	 */
	private static void broadcastOperation(int operation) {
		Intent intent = new Intent("databaseUpdate");
		intent.putExtra("operation", operation);
		send(intent);
	}

}
