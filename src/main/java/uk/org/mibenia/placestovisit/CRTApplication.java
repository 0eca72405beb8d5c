package uk.org.mibenia.placestovisit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import app.destinations.DestinationDatabase;
import app.download.HttpDownloader;
import logging.RavLog;
import app.download.DestinationsDownloadManager;
import uk.co.obvetia.ravlib.platform.ui.RavApplication;
import uk.org.mibenia.placestovisit.positioning.geofence.GeofenceUpdater;

/**
 * Application that starts a destinations download each time the app comes back to the foreground.
 */
public class CRTApplication extends RavApplication {

	private static CRTApplication instance;
	private Handler handler;

	/**
	 * Runs on every active broadcast, which is sent whenever the started-activity count goes from
	 * zero to one.
	 */
	BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			RavLog.debug("CRTApplication", "CRTApplication notified of AppForeground - starting DestinationsDownloadManager");
			new DestinationsDownloadManager(CRTApplication.this);
		}
	};

	/**
	 * Throws a NullPointerException if it is called before onCreate has set instance.
	 */
	public static Context getInstanceContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		// The superclass must run first because it stores the app context that the receiver
		// registration below depends on.
		super.onCreate();
		instance = this;

		handler = new Handler();

		RavLog.debug("CRTApplication", "CRTApplication onCreate");
		
		HttpDownloader.setUserAgent("Acme-PlacesToVisit-Android");

		// initialise the destination database
		DestinationDatabase.getInstance();

		// initialise the geofence updater
		GeofenceUpdater.getInstance();

		// register listener so we can know when the user has started using the
		// app
		LocalBroadcastManager.getInstance(RavApplication.getAppContext()).registerReceiver(foregroundReceiver,
				new IntentFilter("com.attidomobile.onapplicationactive"));
	}
}
