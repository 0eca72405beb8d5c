/*
 * Base for activities that report to analytics. Each onStart turns on automatic activity tracking
 * and sets the tracker's screen name from the subclass's getScreenName. sendEvent passes only its
 * category to Tracking.logEvent, and the action argument is not used.
 */
package uk.org.mibenia.placestovisit;

import uk.co.obvetia.ravlib.platform.thirdpartywrappers.RavTrackedActivity;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

public abstract class GoogleAnalyticsTrackedActivity
		extends RavTrackedActivity
{
	
	// screen name reported to analytics when the activity starts
	protected abstract String getScreenName();
	
	public void sendEvent(String category, String action)
	{
		Tracking.logEvent(category);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		Tracking
				.getTracker(CRTApplication.getInstanceContext())
				.enableAutoActivityTracking(true);
		
		Tracking
				.getTracker(
						CRTApplication.getInstanceContext())
				.setScreenName(getScreenName());
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
}
