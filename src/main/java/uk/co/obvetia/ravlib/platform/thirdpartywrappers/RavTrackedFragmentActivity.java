/*
 * FragmentActivity counterpart with the same tracking: a session and page view on start, start and
 * stop reported to RavApplication, and the screen name set on the tracker.
 */
package uk.co.obvetia.ravlib.platform.thirdpartywrappers;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;

import uk.co.obvetia.ravlib.platform.ui.RavApplication;
import uk.org.mibenia.placestovisit.CRTApplication;

public class RavTrackedFragmentActivity extends FragmentActivity{
    protected String screenName = "RavTrackedActivity";


    protected String getScreenName(){
        return this.getClass().getSimpleName();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // startSession runs before the screen name is set; with Google Analytics enabled it
        // rebuilds the shared tracker that getTracker then returns.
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
