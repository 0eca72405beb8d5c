package uk.org.mibenia.placestovisit.positioning.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.destinations.DatabaseBroadcasts;
import app.destinations.DestinationDatabase;
import app.destinations.DestinationTransaction;
import uk.co.obvetia.ravlib.platform.positioning.geofence.RavGeoFenceManager;
import uk.co.obvetia.ravlib.platform.positioning.geofence.RavGeofenceBroadcastReceiver;
import uk.org.mibenia.placestovisit.Constants;
import uk.org.mibenia.placestovisit.DestinationDetailActivity;
import uk.org.mibenia.placestovisit.MainActivity;
import uk.org.mibenia.placestovisit.NotificationSettings;
import uk.org.mibenia.placestovisit.R;

/**
 * Fences follow the destinations with notifications on; transitions sent to the registered
 * PendingIntent as Play services send them post and cancel the destinations' notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class ProximityNotificationTest
{
	private Application app;
	private MainActivity main;

	@Before
	public void startWithNotificationsOff() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// The singletons outlive the application Robolectric builds for each test; work an earlier
		// test left running ends first, so none of it reaches the cleared client.
		settle();
		clear(GeofenceUpdater.class, "instance");
		clear(RavGeoFenceManager.class, "instance");
		clear(Class.forName("uk.co.obvetia.ravlib.platform.positioning.geofence.GeofenceRequester"), "googleApiClient");
		clear(NotificationSettings.class, "instance");
		clear(DestinationDatabase.class, "instance");
		DestinationDatabase.getInstance();
		GeofenceUpdater.getInstance();
		app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("AppNotifications", false).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
	}

	@Test
	public void enterPostsTheDestinationsNotificationWhoseTapOpensItsDetail() throws Exception
	{
		toggle();
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), fenceIds());

		transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
		Notification notification = notification(1);
		assertNotNull(notification);
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("near"));
		assertEquals("Gas Street Basin", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

		notification.contentIntent.send();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DestinationDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra(DestinationDetailActivity.destinationIdExtra, 0));
	}

	@Test
	public void dismissalHoldsUntilExitAndExitOrRemovalCancels() throws Exception
	{
		toggle();
		transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
		Notification notification = notification(1);
		// The user swipes it away: the tray drops it and sends its delete intent.
		app.getSystemService(NotificationManager.class).cancel(1);
		notification.deleteIntent.send();
		settle();
		transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
		assertNull(notification(1));
		transition(Geofence.GEOFENCE_TRANSITION_EXIT, "1");
		transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
		assertNotNull(notification(1));
		transition(Geofence.GEOFENCE_TRANSITION_EXIT, "1");
		assertNull(notification(1));

		// A destination the feed deletes loses its fence, and the removal cancels its notification.
		transition(Geofence.GEOFENCE_TRANSITION_ENTER, "5");
		DestinationTransaction transaction = new DestinationTransaction();
		transaction.deleteDestination(5);
		transaction.finish();
		DatabaseBroadcasts.broadcastReset();
		for (int i = 0; i < 50 && fenceIds().contains("5"); i++)
		{
			settle();
		}
		assertEquals(List.of("1", "2", "3", "4", "6"), fenceIds());
		assertNull(notification(5));

		// Turning notifications off removes every fence and cancels what is shown.
		transition(Geofence.GEOFENCE_TRANSITION_ENTER, "2");
		assertNotNull(notification(2));
		toggle();
		assertFalse(NotificationSettings.getInstance().isNotificationsEnabled());
		assertEquals(List.of(), fenceIds());
		assertNull(notification(2));
	}

	@Test
	public void detailCheckboxRemovesAndAddsTheDestinationsFence() throws Exception
	{
		toggle();
		transition(Geofence.GEOFENCE_TRANSITION_ENTER, "3");
		Intent intent = new Intent(app, DestinationDetailActivity.class).putExtra(DestinationDetailActivity.destinationIdExtra, 3);
		DestinationDetailActivity detail = Robolectric.buildActivity(DestinationDetailActivity.class, intent).setup().get();
		TextView checkBox = detail.findViewById(R.id.destination_detail_notification_checkbox);

		checkBox.performClick();
		settle();
		assertEquals(List.of("1", "2", "4", "5", "6"), fenceIds());
		assertNull(notification(3));
		assertFalse(DestinationDatabase.getInstance().getDestination(3).isNotifications());

		checkBox.performClick();
		settle();
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), fenceIds());
	}

	@Test
	public void toggleRefusedWhileARequestRunsGoesBackAndSameFencesStartNoRequest() throws Exception
	{
		TextView toggle = main.findViewById(R.id.notifications_toggle);
		toggle.performClick();
		// The first request is still running, so the updater refuses and the switch stays on.
		toggle.performClick();
		assertTrue(NotificationSettings.getInstance().isNotificationsEnabled());
		assertEquals(app.getString(R.string.notifications_hide), toggle.getText().toString());
		settle();
		assertEquals(6, fenceIds().size());

		// A database change that leaves the list as it is asks for the same fences again; settle
		// fails if that starts a round of requests.
		Intent update = new Intent(Constants.DATABASE_UPDATE_ACTION).putExtra("operation", 1).putExtra("destination", 2);
		LocalBroadcastManager.getInstance(app).sendBroadcast(update);
		settle();
		assertEquals(6, fenceIds().size());
	}

	@Test
	public void withoutLocationPermissionTheRequestFailsAndEnds() throws Exception
	{
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		toggle();
		assertTrue(NotificationSettings.getInstance().isNotificationsEnabled());
		assertEquals(List.of(), fenceIds());
		// The failed request has ended, so turning notifications off is not refused as busy.
		toggle();
		assertFalse(NotificationSettings.getInstance().isNotificationsEnabled());
	}

	private void toggle() throws Exception
	{
		main.findViewById(R.id.notifications_toggle).performClick();
		settle();
	}

	private void transition(int transition, String id) throws Exception
	{
		Intent event = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
			.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] {id});
		registeredIntent().send(app, 0, event);
		settle();
	}

	/** The intent the fences were added with, which names the app's own receiver. */
	private PendingIntent registeredIntent()
	{
		return PendingIntent.getBroadcast(app, 0,
			new Intent("uk.co.obvetia.ravlib.platform.positioning.geofence.RavGeofenceBroadcastReceiver.ACTION_RECEIVE_GEOFENCE")
				.setClass(app, RavGeofenceBroadcastReceiver.class),
			PendingIntent.FLAG_NO_CREATE);
	}

	private List<String> fenceIds()
	{
		List<String> ids = new ArrayList<String>();
		for (Geofence geofence : GeofencingApi.getGeofences(registeredIntent()))
		{
			ids.add(geofence.getRequestId());
		}
		return ids;
	}

	private Notification notification(int id)
	{
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	/**
	 * Runs the main looper and waits for background tasks until both are quiet; a round of
	 * requests that never ends fails here.
	 */
	public static void settle() throws InterruptedException
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int tasks = 0;
		for (int quiet = 0; quiet < 5;)
		{
			if (looper.isIdle())
			{
				quiet++;
				Thread.sleep(20);
			}
			else
			{
				quiet = 0;
				looper.runOneTask();
				assertTrue("requests do not stop", ++tasks < 300);
			}
		}
	}

	public static void clear(Class<?> owner, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
