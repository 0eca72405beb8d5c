/*
 * Base activity that opens a tracking session and logs a page view when started, reports start and
 * stop to RavApplication, and sets the screen name on the Google Analytics tracker.
 */
package uk.co.obvetia.ravlib.platform.thirdpartywrappers;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.google.android.gms.analytics.Tracker;

import uk.co.obvetia.ravlib.platform.ui.RavApplication;
import uk.org.mibenia.placestovisit.CRTApplication;

@SuppressLint("Registered")
public class RavTrackedActivity extends Activity {
    protected String screenName = "RavTrackedActivity";


    /**
     * Uses the runtime subclass's simple name, so a subclass named MapActivity reports
     * MapActivity.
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
            // getTracker builds the tracker if startSession has not already done so.
            Tracker tracker = Tracking.getTracker(CRTApplication.getInstanceContext());
            tracker.setScreenName(name);
        }
    }

    
    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart by ending the session it opened and reporting the stop.
        Tracking.endSession(this);
        RavApplication.onActivityStopped();
    }
}
