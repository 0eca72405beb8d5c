/*
 * Application subclass that publishes its context through AppContext, gives BackgroundTask a
 * Handler, and counts started activities so it can send app-active and app-inactive events
 * locally. Activities report starts and stops through the static methods. The broadcasts go
 * through LocalBroadcastManager with the context set in onCreate, so onCreate must have run before
 * any start or stop is reported.
 */
package uk.co.obvetia.ravlib.platform.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import uk.co.obvetia.ravlib.platform.porting.BackgroundTask;

public class RavApplication extends Application {
	
	private static RavApplication instance = null;
	public RavApplication() {
        super();
        instance = this;
    }

	/**
	 * Number of started activities. The active broadcast fires when it goes from 0 to 1, and the
	 * inactive one when it goes from 1 to 0.
	 */
	private static int activityCount = 0;
    public static Context getAppContext() {
        return AppContext.getContext();
    }

    public static void onActivityStopped() {
    	// A stop with no matching start is ignored, so the count never goes below zero.
    	if (activityCount > 0) {
    		activityCount--;
    		if (activityCount < 1) {
    			sendInactiveBroadcast();
    		}
    	}
    }
    
    public static void onActivityStarted() {
    	activityCount++;
    	if (activityCount == 1) {
    		sendActiveBroadcast();
    	}
    }
    
    private static void sendInactiveBroadcast() {
    	LocalBroadcastManager.getInstance(RavApplication.getAppContext()).sendBroadcast(new Intent("com.attidomobile.onapplicationinactive"));
    }

    private static void sendActiveBroadcast() {
    	LocalBroadcastManager.getInstance(RavApplication.getAppContext()).sendBroadcast(new Intent("com.attidomobile.onapplicationactive"));
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // make the application context available to the rest of the library
        AppContext.setContext(RavApplication.instance.getApplicationContext());

        BackgroundTask.setHandler(new Handler());
    }
}
