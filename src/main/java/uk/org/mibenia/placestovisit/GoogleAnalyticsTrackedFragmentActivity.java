package uk.org.mibenia.placestovisit;

import uk.co.obvetia.ravlib.platform.thirdpartywrappers.RavTrackedFragmentActivity;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;

public abstract class GoogleAnalyticsTrackedFragmentActivity
		extends RavTrackedFragmentActivity
{
	
	// screen name reported to analytics when the activity starts
	protected abstract String getScreenName();
	
	public void setScreenName(String screenName)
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
		Tracking.logEvent(category);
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
			.setScreenName(getScreenName());
	}
	
	/**
	 * The name is re-read from getScreenName on each start, so a subclass that changes it reports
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
