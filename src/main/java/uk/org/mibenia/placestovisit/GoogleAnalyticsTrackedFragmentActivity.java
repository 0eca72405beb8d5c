package uk.org.mibenia.placestovisit;

import uk.co.obvetia.ravlib.platform.thirdpartywrappers.RavTrackedFragmentActivity;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

public abstract class GoogleAnalyticsTrackedFragmentActivity
		extends RavTrackedFragmentActivity
{
	
	// screen name reported to analytics when the activity starts
	protected abstract String getScreenName3();
	
	public void setScreenName2(String screenName)
	{
		Tracking
			.getTracker(CRTApplication.getInstanceContext())
			.setScreenName(screenName);
	}
	
	/**
	 * Only the category is logged. The action argument is dropped.
	 */
	public void sendEvent(String category, String action)
	{
		Tracking.logEvent2(category);
	}
	
	public void trackEvent(String eventName)
	{
		// The action is empty because only a single event name exists here.
		this.sendEvent(eventName, "");
	}
	
	public void updateScreenName()
	{
		Tracking
			.getTracker(CRTApplication.getInstanceContext())
			.setScreenName(getScreenName3());
	}
	
	/**
	 * The name is re-read from getScreenName3 on each start, so a subclass that changes it reports
	 * the current value.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		this.updateScreenName();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
