/*
 * PreferenceActivity counterpart of the tracked activities: on start it opens a tracking session,
 * logs a page view, notifies RavApplication and sets the screen name on the tracker, and on stop
 * it ends the session.
 */
package uk.co.obvetia.ravlib.platform.thirdpartywrappers;

import android.annotation.SuppressLint;
import android.preference.PreferenceActivity;

import com.google.android.gms.analytics.Tracker;

import uk.co.obvetia.ravlib.platform.ui.RavApplication;
import uk.org.mibenia.placestovisit.CRTApplication;

@SuppressLint("Registered")
public class RavTrackedPreferenceActivity extends PreferenceActivity {
    protected String screenName = "RavTrackedPreferenceActivity";


    /**
     * Returns the runtime class's simple name, so each subclass reports its own name.
     */
    protected String getScreenName(){
        return this.getClass().getSimpleName();
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        Tracking.startSession(this);
        Tracking.logPageView();

        RavApplication.onActivityStarted();
        if ( Tracking.isGoogleAnalyticsEnabled() ) {
            String name = getScreenName();
            Tracker tracker = Tracking.getTracker(CRTApplication.getInstanceContext());
            tracker.setScreenName(name);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        Tracking.endSession(this);
        RavApplication.onActivityStopped();
    }
}
