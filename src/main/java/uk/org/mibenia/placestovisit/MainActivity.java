/*
 * Hosts the main screen: a three-page ViewPager (home, map, destination list) with a scrolling tab
 * indicator, a slide-out sidebar, and nav buttons that change with the page. pageChangeListener is
 * the hub: on each selection it scrolls the indicator, reports the screen name and shows either
 * the map search button or the list search and sort buttons. onCreate also calls it directly once,
 * after layout, with the saved tab. Button handlers log events, forward search and sort to the
 * adapter's fragments when present, and launch external links and apps. The activity also requests
 * location permission, toggles geofence notifications with rollback, and asks for location on each
 * start.
 */
package uk.org.mibenia.placestovisit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import logging.RavLog;

import net.hockeyapp.android.CrashManager;

import org.syrono.widget.AnimationLayout;
import org.syrono.widget.SidebarListener;

import uk.co.obvetia.ravlib.platform.thirdpartywrappers.RavAppLauncher;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;
import uk.co.obvetia.ravlib.platform.ui.ShareHelper;
import uk.org.mibenia.placestovisit.positioning.CurrentLocationProvider;
import uk.org.mibenia.placestovisit.positioning.geofence.GeofenceUpdater;
import uk.org.mibenia.placestovisit.view.CRTNavBar;

public class MainActivity
	extends GoogleAnalyticsTrackedFragmentActivity
	implements SidebarListener
{
	
	{
		screenName = "MainActivity";
	}
	
	ShareDialog shareDialog;
	private AnimationLayout animationLayout;
	private ViewPager pager;
	private MainPagerAdapter pagerAdapter;
	HorizontalScrollView tabIndicator;
	private ImageButton mapSearchButton;
	private ImageButton listSearchButton;
	private ImageButton listSortButton;
	/**
	 * Starts as "Home" to match the first page.
	 */
	String currentScreenName = "Home";
	
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		// The first selection jumps the indicator into place; later ones animate.
		private boolean initialScroll = true;
		// Width of the indicator image, measured on first use. A value of 0 means not yet
		// measured, so a width still 0 is measured again next time.
		private int imageViewWidth = 0;
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			
		}
		
		@Override
		public void onPageSelected(int pageNum)
		{
			
			if (this.imageViewWidth == 0)
			{
				ImageView imageView = (ImageView) findViewById(R.id.imageView2);
				this.imageViewWidth = imageView.getWidth();
			}
			
			int width = tabIndicator.getWidth();
			// Centres the indicator image in its scroll view, then shifts it by a third of the
			// view width per page. With a 900 px view and a 2700 px image, the offset is 900, so
			// pages 0, 1 and 2 scroll to 1200, 900 and 600.
			int offset = ((this.imageViewWidth - width) / 2);
			
			int position = ((width / 3) * (1 - pageNum)) + offset;
			
			if (this.initialScroll)
			{
				tabIndicator.scrollTo(position, 0);
				this.initialScroll = false;
			} else
			{
				tabIndicator.smoothScrollTo(position, 0);
			}
			
			// currentScreenName is kept in step so getScreenName reports the current tab on the next
			// start. Page numbers outside 0 to 2 change neither the name nor the buttons.
			switch (pageNum)
			{
				case 0:
					setScreenName("Home");
					currentScreenName = "Home";
					setNavButtonsVisible(false, false);
					break;
				case 1:
					setScreenName("Map");
					currentScreenName = "Map";
					setNavButtonsVisible(true, false);
					break;
				case 2:
					setNavButtonsVisible(false, true);
					currentScreenName = "Destination List";
					setScreenName("Destination List");
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
			
		}
		
	};
	
	/**
	 * Callers pass 1 for visited, 2 for checked-in and 3 for favourite destinations, sent as the
	 * "type" extra.
	 */
	private void openDestinationList(int dataSetId)
	{
		Intent intent = new Intent(this, DestinationListActivity.class);
		intent.putExtra("type", dataSetId);
		startActivity(intent);
	}
	
	@Override
	protected String getScreenName()
	{
		return currentScreenName;
	}
	
	/**
	 * The list search and sort buttons always share one visibility.
	 */
	protected void setNavButtonsVisible(
		boolean mapNavButtonsAreVisible,
		boolean listNavButtonsAreVisible)
	{
		if (mapNavButtonsAreVisible)
		{
			mapSearchButton.setVisibility(View.VISIBLE);
		} else
		{
			mapSearchButton.setVisibility(View.GONE);
		}
		
		if (listNavButtonsAreVisible)
		{
			listSearchButton.setVisibility(View.VISIBLE);
			listSortButton.setVisibility(View.VISIBLE);
		} else
		{
			listSearchButton.setVisibility(View.GONE);
			listSortButton.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onShown()
	{
		
	}
	
	/**
	 * Closes the sidebar if it is open and returns true in every case.
	 */
	@Override
	public boolean onContentTap()
	{
		animationLayout.closeIfOpened();
		return true;
	}
	
	@Override
	public void onHidden()
	{
		
	}
	
	public void onBecomeAFriend(View view)
	{
		// Sidebar - Become a friend
		this.trackEvent("Sidebar - Become a friend");
		Intent intent =
			new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://examplewaterways.example/donate/become-a-friend"));
		this.startActivity(intent);
	}
	
	public void onCloseListSearch(View view)
	{
		// Forwards to the list fragment only once the adapter holds one; otherwise the tap does
		// nothing.
		if (this.pagerAdapter != null
			&& this.pagerAdapter.destinationsListFragment != null)
		{
			this.pagerAdapter.destinationsListFragment
				.closeListSearch(view);
		}
	}
	
	public void onCloseMapSearch(View view)
	{
		if (this.pagerAdapter != null
			&& this.pagerAdapter.mapFragment != null)
		{
			this.pagerAdapter.mapFragment
				.closeMapSearch(view);
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		animationLayout = (AnimationLayout) findViewById(R.id.animation_layout);
		animationLayout.setListener(this);
		
		mapSearchButton = (ImageButton) findViewById(R.id.map_search_button);
		listSearchButton = (ImageButton) findViewById(R.id.list_search_button);
		listSortButton = (ImageButton) findViewById(R.id.list_sort_button);
		
		CRTNavBar crtNavBar = (CRTNavBar) findViewById(R.id.navbar);
		crtNavBar.setTitle(getString(R.string.app_name));
		
		this.tabIndicator =
			(HorizontalScrollView) this
				.findViewById(R.id.selected_tab_indicator);
		
		this.pager = (ViewPager) this.findViewById(R.id.pager);
		
		pagerAdapter =
			new MainPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		pager.setOnPageChangeListener(this.pageChangeListener);
		// With three pages, a limit of 2 keeps every page alive whichever one is showing.
		pager.setOffscreenPageLimit(2);
		
		// Posted so it runs after layout, when the widths the listener reads are normally
		// measured. The listener is called directly because the pager does not report its first
		// page as a selection. The saved tab, or 0 when there is none, sets the indicator and
		// buttons.
		pager.post(new Runnable()
		{
			@Override
			public void run()
			{
				int lastTab = 0;
				
				if (null != savedInstanceState)
				{
					lastTab =
						savedInstanceState.getInt(STATE_KEY_LAST_OPEN_TAB, 0);
				}
				
				pageChangeListener.onPageSelected(lastTab);
			}
		});
		
		// Runs on every creation and shows the rationale panel while either location permission is
		// missing.
		requestLocationPermission();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onFindOnFacebook(View view)
	{
		// Sidebar - Find us on facebook
		this.trackEvent("Sidebar - Find us on Facebook");
		RavAppLauncher.launchFacebook("https://www.facebook.com/examplewaterways", this);
	}
	
	public void onFollowOnTwitter(View view)
	{
		// Sidebar - Follow us on Twitter
		this.trackEvent("Sidebar - Follow us on Twitter");
		
		RavAppLauncher.launchTwitter("ExampleWaterways", this);
	}
	
	public void onListSearch(View view)
	{
		// Places - Search
		this.trackEvent("Places - Search");
		if (this.pagerAdapter != null
			&& this.pagerAdapter.destinationsListFragment != null)
		{
			this.pagerAdapter.destinationsListFragment
				.onListSearch(view);
		}
	}
	
	public void onListSort(View view)
	{
		// Places - Sort
		this.trackEvent("Places - Sort");
		if (this.pagerAdapter != null
			&& this.pagerAdapter.destinationsListFragment != null)
		{
			this.pagerAdapter.destinationsListFragment
				.onListSort((ImageButton) view);
		}
	}
	
	public void onLocationClick(View view)
	{
		this.requestLocationPermission();
	}
	
	/**
	 * Matched in onRequestPermissionsResult to recognise this activity's own request.
	 */
	private int permissionRequestCode = 4;
	
	public void onMapSearch(View view)
	{
		// Map - Postcode Search
		this.trackEvent("Map - Postcode Search");
		if (this.pagerAdapter != null
			&& this.pagerAdapter.mapFragment != null)
		{
			this.pagerAdapter.mapFragment
				.onMapSearch(view);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	public void onRateThisApp(View view)
	{
		// Sidebar - Rate this app
		this.trackEvent("Sidebar - Rate this app");
		RavAppLauncher.launchStoreListing(this);
	}
	
	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults)
	{
		// Only the first result, fine location, is checked, so a denial leaves the rationale panel
		// visible.
		if (requestCode == this.permissionRequestCode
			&& grantResults.length > 0
			&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			findViewById(R.id.location_permission_rationale_layout).setVisibility(
				View.GONE);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Registered on every resume, using the app id from resources.
		CrashManager.register(this, this.getString(R.string.hockey_app_id));
		
		this.updateNotificationsToggle();
	}
	
	private static final String STATE_KEY_LAST_OPEN_TAB = "lasttab";
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Read back in onCreate's posted runnable to restore the indicator and the buttons.
		outState.putInt(STATE_KEY_LAST_OPEN_TAB, pager.getCurrentItem());
	}
	
	public void onSeeOnFlickr(View view)
	{
		// Sidebar - See us on Flickr
		this.trackEvent("Sidebar - See us on Flickr");
		
		String flickrUserId = "00000000@N00";
		
		RavAppLauncher.launchFlickr(flickrUserId, this);
	}
	
	public void onShareByFacebook(View view)
	{
		Log.e("onShareByFacebook", "onShareByFacebook");
		
		shareDialog = new ShareDialog(this);
		
		new ShareLinkContent.Builder().setContentUrl(
			Uri.parse("https://developers.facebook.com"))
			.build();
		
		// The feed share dialog is shown only when the dialog reports that it can show link
		// content.
		if (ShareDialog.canShow(ShareLinkContent.class))
		{
			ShareFeedContent content =
				new ShareFeedContent.Builder().setToId("FACEBOOK_PAGE_ID")
					.build();
			shareDialog.show(content);
		}
	}
	
	/**
	 * Form-encodes with UTF-8, so "Tweet text" becomes "Tweet+text". UTF-8 is always available, so
	 * the checked exception is rethrown as an unchecked one.
	 */
	public static String encodeUrl(String param)
	{
		try
		{
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			Log.wtf(
				"MainActivity",
				"UTF-8 should always be supported",
				e);
			throw new RuntimeException(
				"URLEncoder.encode() failed for " + param);
		}
	}
	
	public void onShareByTwitter(View view)
	{
		final String tweetUrl =
			String.format(
				"https://twitter.com/intent/tweet?text=%s&url=%s",
				encodeUrl("Tweet text"),
				encodeUrl("https://www.google.fi/"));
		
		Intent tweetIntent =
			new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
		
		PackageManager pm = getPackageManager();
		List<ResolveInfo> matches =
			pm.queryIntentActivities(tweetIntent, 0);
		// Targets an installed app whose package starts with com.twitter. If several match, the
		// last one wins; if none match, the intent goes to whatever handles the URL.
		for (ResolveInfo info : matches)
		{
			if (info.activityInfo.packageName.toLowerCase()
				.startsWith("com.twitter"))
			{
				tweetIntent.setPackage(info.activityInfo.packageName);
			}
		}
		startActivity(tweetIntent);
	}
	
	public void onShareThisApp(View view)
	{
		// Sidebar - Share this app
		this.trackEvent("Sidebar - Share this app");
		
		String shareText =
				String.format(getString(R.string.share_text),
						getString(R.string.android_app_store_link),
						getString(R.string.ios_app_store_link));
		
		ShareHelper.shareText(shareText, this);
	}
	
	public void onShowAttido(View view)
	{
		this.trackEvent("Sidebar - Example Studio");
		Intent riverTrustApp =
			new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.examplestudio.example/?source=app"));
		startActivity(riverTrustApp);
	}
	
	public void onShowCheckedInDestinations(View view)
	{
		// Home - Check Ins
		this.trackEvent("Home - Check Ins");
		openDestinationList(2);
	}
	
	public void onShowFavouriteDestinations(View view)
	{
		// Home - Favourites
		this.trackEvent("Home - Favourites");
		openDestinationList(3);
	}
	
	public void onShowHomeTab(View view)
	{
		// The home and list tabs ask for a new location before switching; the map tab does not.
		this.resetPositioning();
		pager.setCurrentItem(0);
	}
	
	public void onShowListTab(View view)
	{
		this.resetPositioning();
		pager.setCurrentItem(2);
	}
	
	public void onShowMapTab(View view)
	{
		pager.setCurrentItem(1);
	}
	
	public void onShowSideMenu(View view)
	{
		InputMethodManager manager =
			(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before sliding, but only when a view holds focus, since the
		// window token comes from that view.
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		animationLayout.animateSlide();
	}
	
	public void onShowVisitedDestinations(View view)
	{
		// Home - Places Visited
		this.trackEvent("Home - Places Visted");
		openDestinationList(1);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Location failures are logged to analytics and do not stop the activity from starting;
		// both catches do the same thing.
		try
		{
			CurrentLocationProvider.getInstance().requestLocation();
			CurrentLocationProvider.getInstance().refreshLocation();
		} catch (UnsupportedOperationException e)
		{
			Tracking.logException(
				"MainActivity",
				e);
		} catch (Exception e)
		{
			Tracking.logException(
				"MainActivity",
				e);
		}
	}
	
	public void onToggleNotifications(View view)
	{
		NotificationSettings settings = NotificationSettings.getInstance();
		
		// The setting flips before the geofence updater is asked, so a refusal can revert it. For
		// example, enabled true becomes false, the updater is busy, and the setting goes back to
		// true with the label unchanged.
		boolean showNotifications = !settings.isNotificationsEnabled();
		
		settings.setNotificationsEnabled(showNotifications);
		
		GeofenceUpdater geofenceUpdater = GeofenceUpdater.getInstance();
		
		if (geofenceUpdater.setAllNotificationsShown(showNotifications))
		{
			this.updateNotificationsToggle();
		} else
		{
			// the updater is busy, undo the toggle
			settings.setNotificationsEnabled(!showNotifications);
			RavLog.error("MainActivity", "onToggleNotifications ignored as busy");
		}
	}
	
	private void updateNotificationsToggle()
	{
		// The label names what the next tap does: hide when notifications are on, show when they
		// are off. A layout without this view leaves nothing to update.
		TextView toggleLabel = (TextView) findViewById(R.id.notifications_toggle);
		if (toggleLabel != null)
		{
			
			if (NotificationSettings.getInstance()
				.isNotificationsEnabled())
			{
				toggleLabel.setText(this.getString(R.string.notifications_hide));
				toggleLabel.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.menu_notifications,
					0,
					0,
					0);
			} else
			{
				toggleLabel.setText(this.getString(R.string.notifications_show));
				toggleLabel.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.menu_notifications_disabled,
					0,
					0,
					0);
			}
		}
	}
	
	public void onVisitWebsite(View view)
	{
		// Sidebar - Visit our website
		this.trackEvent("Sidebar - Visit our website");
		Intent rivertrustweb =
			new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://examplewaterways.example/"));
		
		startActivity(rivertrustweb);
	}
	
	public void onWatchOnYouTube(View view)
	{
		// Sidebar - Watch us on Youtube
		this.trackEvent("Sidebar - Watch us on Youtube");
		
		RavAppLauncher.launchYouTube("examplewaterways", this);
	}
	
	private void requestLocationPermission()
	{
		// If either location permission is missing, both are requested together and the rationale
		// panel is shown; otherwise the panel is hidden.
		if (ContextCompat.checkSelfPermission(
			this,
			Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			|| ContextCompat.checkSelfPermission(
				this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			findViewById(R.id.location_permission_rationale_layout).setVisibility(
				View.VISIBLE);
			ActivityCompat.requestPermissions(
				this,
				new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION},
				this.permissionRequestCode);
		} else
		{
			findViewById(R.id.location_permission_rationale_layout).setVisibility(
				View.GONE);
		}
	}
	
	private boolean pendingFlag = false;
	
	private void resetPositioning()
	{
		try
		{
			// Only UnsupportedOperationException is caught here, whereas onStart also catches any
			// other exception.
			CurrentLocationProvider.getInstance().requestLocation();
		} catch (UnsupportedOperationException e)
		{
			Tracking.logException(
				"MainActivity",
				e);
		}
	}
	
}
