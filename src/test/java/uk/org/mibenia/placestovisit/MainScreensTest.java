/*
 * Drives MainActivity's tabs, side menu, Home and List pages, and DestinationListActivity, under
 * Robolectric against the shared DestinationDatabase instance. setUp clears check-ins and
 * favourites so each test builds its own state. setNearest writes distances in one
 * DestinationTransaction and broadcasts the change so open screens query again. Activities go
 * through full setup, and the main looper is run for fixed spans of virtual time so posted work
 * and animations complete before views are read. Tests pick destinations by index into the list
 * captured in setUp.
 */
package uk.org.mibenia.placestovisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.destinations.CheckIn;
import app.destinations.DatabaseBroadcasts;
import app.destinations.Destination;
import app.destinations.DestinationDatabase;
import app.destinations.DestinationTransaction;
import org.syrono.widget.AnimationLayout;
import uk.co.obvetia.ravlib.platform.positioning.geofence.RavGeoFenceManager;
import uk.org.mibenia.placestovisit.positioning.geofence.GeofenceUpdater;

import static uk.org.mibenia.placestovisit.positioning.geofence.ProximityNotificationTest.clear;
import static uk.org.mibenia.placestovisit.positioning.geofence.ProximityNotificationTest.settle;

/**
 * The main screen, its side menu, the Home and List pages and
 * DestinationListActivity, started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest
{
	private DestinationDatabase db;
	/**
	 * Destinations as read at the end of setUp, all with favourites off. Tests refer to
	 * destinations by their index here.
	 */
	private List<Destination> all;
	
	@Before
	public void setUp()
	{
		db = DestinationDatabase.getInstance();
		// The database outlives a test here (one process runs them all): start without check-ins
		// and favourites.
		db.getWritableDatabase().delete("checkins", null, null);
		for (Destination destination : db.getDestinations(1))
		{
			if (destination.isFavourite())
			{
				// Only current favourites are toggled, so every destination ends up not a
				// favourite.
				destination.toggleFavourite();
				db.updateFavourite(destination);
			}
		}
		// Read after the favourites were cleared, so the snapshot's favourite flags match the
		// database.
		all = db.getDestinations(1);
	}
	
	private static void idle(long ms)
	{
		// Runs the main looper's tasks due within the given span of virtual time.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
	
	private MainActivity startMain()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
		return activity;
	}
	
	/** Makes all[near] 1 mile away and every other destination 30 or more. */
	private void setNearest(int near)
	{
		DestinationTransaction transaction = new DestinationTransaction();
		for (int i = 0; i < all.size(); i++)
		{
			// all[near] gets 1 and every other index i gets 30 + i, so with near 4 the distances
			// run 30, 31, 32, 33, 1, 35 and so on. With near -1 no index matches and nothing is
			// closer than 30.
			transaction.updateDistance(all.get(i).getId(), i == near ? 1 : 30 + i);
		}
		// finish writes the distances, and the broadcast tells listening screens to query again.
		transaction.finish();
		DatabaseBroadcasts.broadcastDestinationsChanged();
	}
	
	/** Drawing runs the indicator's scroll to its end, as a frame does on a device. */
	private static int indicatorScroll(MainActivity activity)
	{
		// Lets the tab change settle before the frame is drawn.
		idle(500);
		View root = activity.getWindow().getDecorView();
		// Draws the whole window onto a bitmap of its size so the indicator's scroll advances as
		// it would on a frame.
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(),
			root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		return activity.tabIndicator.getScrollX();
	}
	
	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}
	
	private static Intent nextStarted(android.app.Activity activity)
	{
		// Takes the next started intent off the shadow's queue, or returns null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
	
	@Test
	public void startTabsPermissionAndLastTab()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		idle(100);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Three pages: Home at 0, Map at 1 and List at 2.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		View rationale = activity.findViewById(R.id.location_permission_rationale_layout);
		assertEquals(View.VISIBLE, rationale.getVisibility());
		// Without the location permission, the rationale is shown and a permission request with
		// code 4 has been made.
		assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
		
		int homeScroll = indicatorScroll(activity);
		activity.onShowMapTab(null);
		// Each tab puts the indicator at a different scroll position.
		assertNotEquals(homeScroll, indicatorScroll(activity));
		assertEquals(1, pager.getCurrentItem());
		// The search button shows only on the Map tab, the sort button only on the List tab.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_search_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.list_sort_button).getVisibility());
		int mapScroll = indicatorScroll(activity);
		activity.onShowListTab(null);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, activity.findViewById(R.id.map_search_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_sort_button).getVisibility());
		assertNotEquals(mapScroll, indicatorScroll(activity));
		
		// A denial keeps the rationale; a tap on it asks again and, once granted, hides it.
		activity.onRequestPermissionsResult(4, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
			new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
		assertEquals(View.VISIBLE, rationale.getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION);
		// After permission is granted, a tap on the rationale hides it.
		activity.onLocationClick(rationale);
		assertEquals(View.GONE, rationale.getVisibility());
		
		// A new start from the saved state comes back on the List tab, whose sort still works.
		controller.recreate();
		activity = controller.get();
		idle(500);
		pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_sort_button).getVisibility());
		activity.onListSort(activity.findViewById(R.id.list_sort_button));
		// Sorting marks the sort button selected.
		assertTrue(activity.findViewById(R.id.list_sort_button).isSelected());
	}
	
	@Test
	public void sideMenuOpensClosesAndItemsStartTheirIntents() throws Exception
	{
		// A request still running from an earlier test refuses the notifications toggle as busy:
		// a new updater, with the permission granted, once work an earlier test left running ends
		settle();
		clear(GeofenceUpdater.class, "instance");
		clear(RavGeoFenceManager.class, "instance");
		clear(Class.forName("uk.co.obvetia.ravlib.platform.positioning.geofence.GeofenceRequester"), "googleApiClient");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = startMain();
		AnimationLayout layout = (AnimationLayout) activity.findViewById(R.id.animation_layout);
		activity.onShowSideMenu(null);
		// Gives the menu's opening animation time to finish.
		idle(1000);
		assertTrue(layout.isOpened());
		View content = activity.findViewById(R.id.animation_layout_content);
		// A down and an up event at the centre of the content area, 50 ms apart, count as a tap
		// there and close the open menu.
		float x = (content.getLeft() + content.getRight()) / 2f;
		float y = (content.getTop() + content.getBottom()) / 2f;
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1000);
		assertFalse(layout.isOpened());
		
		// Every item of the menu, tapped in turn.
		List<View> items = new ArrayList<View>();
		// Gathers every view in the sidebar that is clickable and has a click listener.
		collectClickable(activity.findViewById(R.id.animation_layout_sidebar), items);
		TextView toggle = (TextView) activity.findViewById(R.id.notifications_toggle);
		Set<String> started = new HashSet<String>();
		// The setting may be left either way by an earlier test, so its starting value is read
		// first.
		boolean notificationsWereEnabled = NotificationSettings.getInstance().isNotificationsEnabled();
		for (View item : items)
		{
			item.performClick();
			// Drains every intent the tap started, keyed by action and data. The chooser has no
			// data, so its key ends in "null".
			for (Intent intent; (intent = nextStarted(activity)) != null;)
			{
				started.add(intent.getAction() + " " + intent.getDataString());
			}
		}
		// The toggle flips the setting and its label.
		assertEquals(!notificationsWereEnabled, NotificationSettings.getInstance().isNotificationsEnabled());
		// The label now offers the opposite action, showing when the setting is off and hiding
		// when it is on.
		assertEquals(activity.getString(notificationsWereEnabled
			? R.string.notifications_show : R.string.notifications_hide), toggle.getText().toString());
		assertTrue(started.contains(Intent.ACTION_VIEW + " http://examplewaterways.example/"));
		assertTrue(started.contains(Intent.ACTION_VIEW + " https://examplewaterways.example/donate/become-a-friend"));
		assertTrue(started.contains(Intent.ACTION_VIEW + " http://www.examplestudio.example/?source=app"));
		assertTrue(started.contains(Intent.ACTION_VIEW + " http://www.youtube.com/user/examplewaterways"));
		assertTrue(started.contains(Intent.ACTION_CHOOSER + " null"));
	}
	
	private static void collectClickable(View view, List<View> out)
	{
		// A clickable group with clickable children contributes itself and each of them, in
		// depth-first order.
		if (view.isClickable() && view.hasOnClickListeners())
		{
			out.add(view);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collectClickable(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
	
	@Test
	public void homeCountsAndNearestDestination()
	{
		// Makes all[4] the only destination within 20 miles.
		setNearest(4);
		// Each write tells the listeners what it changed: 3 a check-in, 1 a destination.
		final List<String> operations = new ArrayList<String>();
		android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
			new android.content.BroadcastReceiver()
			{
				@Override
				public void onReceive(android.content.Context context, Intent intent)
				{
					// Records each update's operation and destination extras, with -1 when no
					// destination is given.
					operations.add(intent.getIntExtra("operation", 0) + " " + intent.getIntExtra("destination", -1));
				}
			}, new android.content.IntentFilter(Constants.DATABASE_UPDATE_ACTION));
		int visited = all.get(0).getId();
		// Two check-ins at one destination give 1 visited and 2 check-ins.
		db.insertCheckIn(new CheckIn(visited, new Date(0)));
		db.insertCheckIn(new CheckIn(visited, new Date()));
		// Three favourites, all[1] to all[3].
		for (int i = 1; i <= 3; i++)
		{
			Destination favourite = all.get(i);
			favourite.toggleFavourite();
			db.updateFavourite(favourite);
		}
		MainActivity activity = startMain();
		// The first five broadcasts follow the writes in order, 3 for each check-in and 1 for each
		// favourite. Any later broadcasts are ignored.
		assertEquals(List.of("3 " + visited, "3 " + visited, "1 " + all.get(1).getId(), "1 " + all.get(2).getId(),
			"1 " + all.get(3).getId()), operations.subList(0, 5));
		assertEquals("1", text(activity.getWindow().getDecorView(), R.id.user_visited_count));
		assertEquals("2", text(activity.getWindow().getDecorView(), R.id.user_checkins_count));
		assertEquals("3", text(activity.getWindow().getDecorView(), R.id.user_favourites_count));
		// The nearest destination offered is all[4], at 1 mile.
		assertEquals(all.get(4).getTitle(), text(activity.getWindow().getDecorView(), R.id.user_destination_title));
		activity.findViewById(R.id.user_destination).performClick();
		Intent detail = nextStarted(activity);
		assertEquals(DestinationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(all.get(4).getId(), detail.getIntExtra(DestinationDetailActivity.destinationIdExtra, 0));
		
		// Tapping an entry opens its list; a new check-in refreshes the counts.
		activity.findViewById(R.id.user_checkins).performClick();
		// The check-ins entry opens its list with type 2.
		assertEquals(2, nextStarted(activity).getIntExtra("type", 0));
		// A check-in at a new destination raises visited to 2 and check-ins to 3 once the looper
		// has run.
		assertTrue(db.checkIn(all.get(5).getId()));
		idle(100);
		assertEquals("2", text(activity.getWindow().getDecorView(), R.id.user_visited_count));
		assertEquals("3", text(activity.getWindow().getDecorView(), R.id.user_checkins_count));
		
		// With nothing within 20 miles, a random destination is offered instead.
		setNearest(-1);
		idle(100);
		assertEquals(activity.getString(R.string.user_random_destination),
			text(activity.getWindow().getDecorView(), R.id.user_destination_header));
		
		// With no destinations at all there is none to offer, and the entry is hidden.
		android.database.sqlite.SQLiteDatabase writable = db.getWritableDatabase();
		// The transaction is ended without being marked successful, so the deletion is rolled back
		// and later tests still find every destination.
		writable.beginTransaction();
		try
		{
			writable.delete("destinations", null, null);
			DatabaseBroadcasts.broadcastDestinationsChanged();
			idle(100);
			assertEquals(View.GONE, activity.findViewById(R.id.user_destination).getVisibility());
		} finally
		{
			writable.endTransaction();
		}
	}
	
	@Test
	public void listSortSearchTapAndRequery()
	{
		setNearest(4);
		MainActivity activity = startMain();
		activity.onShowListTab(null);
		idle(500);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Unsorted, the list shows every destination with all[0] first.
		assertEquals(all.size(), list.getAdapter().getCount());
		assertEquals(all.get(0).getId(), list.getAdapter().getItemId(0));
		
		View sort = activity.findViewById(R.id.list_sort_button);
		activity.onListSort(sort);
		// Sorting by distance puts all[4], at 1 mile, first, and its row shows the distance as ",
		// 1 ".
		assertEquals(all.get(4).getId(), list.getAdapter().getItemId(0));
		String row = text(list.getAdapter().getView(0, null, list), R.id.destination_list_item_distance);
		assertTrue(row, row.contains(", 1 "));
		// While the list is sorted, changed distances reorder it after the broadcast.
		setNearest(5);
		idle(100);
		assertEquals(all.get(5).getId(), list.getAdapter().getItemId(0));
		// A second tap on sort returns to the unsorted order.
		activity.onListSort(sort);
		assertEquals(all.get(0).getId(), list.getAdapter().getItemId(0));
		
		String title = all.get(3).getTitle();
		activity.onListSearch(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_search_layout).getVisibility());
		((EditText) activity.findViewById(R.id.list_search_field)).setText(title);
		// Typing a title filters the list to fewer rows, with the matching destination first.
		assertTrue(list.getAdapter().getCount() < all.size());
		assertEquals(all.get(3).getId(), list.getAdapter().getItemId(0));
		
		// Tapping a row opens the detail screen for that row's destination id.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent detail = nextStarted(activity);
		assertEquals(DestinationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(all.get(3).getId(), detail.getIntExtra(DestinationDetailActivity.destinationIdExtra, 0));
		
		activity.onCloseListSearch(null);
		assertEquals(View.GONE, activity.findViewById(R.id.list_search_layout).getVisibility());
		// Closing the search restores the full list.
		assertEquals(all.size(), list.getAdapter().getCount());
	}
	
	@Test
	public void destinationListTypesWithTitlesAndDates()
	{
		Date date = new Date();
		// Two check-ins at all[2] and one favourite give the expected counts: 1 visited, 2
		// check-ins and 1 favourite, listed as types 1, 2 and 3.
		db.insertCheckIn(new CheckIn(all.get(2).getId(), new Date(0)));
		db.insertCheckIn(new CheckIn(all.get(2).getId(), date));
		Destination favourite = all.get(5);
		favourite.toggleFavourite();
		db.updateFavourite(favourite);
		int[] titles = {R.string.destination_list_visited_title, R.string.destination_list_checkedin_title,
			R.string.destination_list_favourites_title};
		int[] counts = {1, 2, 1};
		for (int type = 1; type <= 3; type++)
		{
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DestinationListActivity.class);
			intent.putExtra("type", type);
			DestinationListActivity activity =
				Robolectric.buildActivity(DestinationListActivity.class, intent).setup().get();
			idle(100);
			// Titles and counts are indexed by type - 1.
			assertEquals(activity.getString(titles[type - 1]), text(activity.findViewById(R.id.navbar), R.id.navbar_title));
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			assertEquals(counts[type - 1], list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			String subtitle = text(row, R.id.destination_list_item_distance);
			if (type == 2)
			{
				// The first check-in row ends with the newer check-in's date in dd/MM/yyyy, UK
				// style, so the newer check-in comes before the one at Date(0).
				assertTrue(subtitle, subtitle.endsWith(new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(date)));
			}
		}
		
		// Started with no extras at all, it shows the visited list.
		DestinationListActivity plain = Robolectric.buildActivity(DestinationListActivity.class,
			new Intent(RuntimeEnvironment.getApplication(), DestinationListActivity.class)).setup().get();
		// Without a type extra, the activity shows the visited list.
		assertEquals(plain.getString(R.string.destination_list_visited_title), text(plain.findViewById(R.id.navbar), R.id.navbar_title));
	}
}
