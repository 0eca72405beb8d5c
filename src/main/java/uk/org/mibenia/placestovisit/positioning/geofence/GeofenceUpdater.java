/*
 * Keeps the platform's geofences in step with the destinations that have notifications turned on,
 * and shows or clears a notification when the device enters or leaves a fence. Database-change
 * broadcasts and geofence-manager callbacks both end in refreshGeofences, which rebuilds the whole
 * fence list. Crossing events go through notifyForTransition into sendNotification. These share
 * two persisted id lists: shownIds holds notifications currently posted, and clearedIds holds ones
 * the user dismissed, which stay hidden until an exit or fence removal. Each notification id is
 * the destination id, so one destination has at most one notification.
 */
package uk.org.mibenia.placestovisit.positioning.geofence;

import app.destinations.Destination;
import app.destinations.DestinationDatabase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import logging.RavLog;
import app.download.LocalizedError;
import uk.co.obvetia.ravlib.platform.positioning.geofence.GeoFenceEntry;
import uk.co.obvetia.ravlib.platform.positioning.geofence.GeofenceCallback;
import uk.co.obvetia.ravlib.platform.positioning.geofence.RavGeoFenceManager;
import uk.co.obvetia.ravlib.platform.porting.BackgroundTask;
import uk.co.obvetia.ravlib.platform.thirdpartywrappers.Tracking;
import uk.co.obvetia.ravlib.platform.ui.AppContext;
import uk.org.mibenia.placestovisit.DestinationDetailActivity;
import uk.org.mibenia.placestovisit.NotificationSettings;
import uk.org.mibenia.placestovisit.R;

public class GeofenceUpdater implements GeofenceCallback
{
	private final static String TAG = "CrtGeofenceUpdater";
	private static GeofenceUpdater instance = null;
	private BroadcastReceiver databaseReceiver;
	/**
	 * Ids are kept as decimal strings so they match fence request ids and the dismiss-intent
	 * extra; additions check contains first, so entries stay unique.
	 */
	private ArrayList<String> shownIds = new ArrayList<String>();
	/**
	 * Destinations whose notification the user swiped away; an enter transition for one of these
	 * posts nothing.
	 */
	private ArrayList<String> clearedIds = new ArrayList<String>();

	public GeofenceUpdater()
	{
		// The receiver only hands the intent to a BackgroundTask, whose doInBackground does the
		// database read and fence request.
		databaseReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				RavLog.info(TAG, "database update received");
				BackgroundTask task = new BackgroundTask()
				{
					@Override
					public void onPreExecute()
					{
					}
					
					@Override
					public void onPostExecute(final Object result)
					{
					}
					
					@Override
					public Object doInBackground()
					{
						GeofenceUpdater.handleUpdateIntent(intent);
						return null;
					}
				};
				task.start();
			}
		};
		
		/* Register for database update notifications */
		LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(databaseReceiver, new IntentFilter("databaseUpdate"));
		// State is loaded before registering as a listener, so geofence callbacks work on the
		// persisted shown and cleared sets rather than empty ones.
		loadState();
		RavGeoFenceManager.getInstance().addListener(this);
	}

	static void handleUpdateIntent(final Intent intent)
	{
		// Missing extras default to operation 0 and destination -1. For example, operation 5 or
		// destination 12 each trigger a full refresh, and an intent with neither only refreshes
		// when no fence is active.
		int operation = intent.getIntExtra("operation", 0);
		int destinationId = intent.getIntExtra("destination", -1);
		
		if (operation == 5)
		{
			RavLog.info(TAG, "database update received - BULK");
			refreshGeofences();
		}
		else if (destinationId > -1)
		{
			RavLog.info(TAG, "database update received - SINGLE");
			refreshGeofences();
		}
		else
		{
			/* No fences active yet, so refresh anyway */
			if (RavGeoFenceManager.getInstance().getActiveFences().size() == 0)
			{
				refreshGeofences();
			}
		}
	}

	/**
	 * Rebuilds the complete fence list on every call rather than patching it. It returns the
	 * manager's request result, or true without touching fences when notifications are disabled.
	 */
	private static boolean refreshGeofences()
	{
		boolean ret = true;
		
		if (NotificationSettings.getInstance().isNotificationsEnabled())
		{
			ArrayList<GeoFenceEntry> list = new ArrayList<GeoFenceEntry>();
			
			for (Destination destination : DestinationDatabase.getInstance().getDestinations(2))
			{
				if (destination.isNotifications())
				{
					RavLog.verbose(TAG, "refreshGeofences  (" + destination.getId() + ")" + destination.getTitle() + " " + destination.getLatitude() + " " +
									destination.getLongitude() + " " + destination.getBoundaryDistance() + " tw: " + destination.getTwitterHashtag() +
									" fb: " + destination.getFacebookHashtag());
					/* transition types: enter (1) | exit (2) */
					list.add(new GeoFenceEntry(destination.getId() + "", destination.getLatitude(), destination.getLongitude(), destination.getBoundaryDistance(),
									-1L, 3));
				}
				else
				{
					RavLog.verbose(TAG, "refreshGeofences  (" + destination.getId() + ")" + destination.getTitle() + " " + destination.getLatitude() + " " +
									destination.getLongitude() + " " + destination.getBoundaryDistance() + " EXCLUDED ");
				}
			}
			
			ret = RavGeoFenceManager.getInstance().requestGeofences(list);
		}
		else
		{
			RavLog.debug(TAG, "Updater setGeofences DO NOTHING as disabled");
			ret = true;
		}

		return ret;
	}

	/**
	 * Entries that are JSON null or the text "null" become empty strings. On a JSONException, the
	 * entries read before the error are still returned.
	 */
	public static ArrayList<String> parseIdList(final String jsonString)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		try
		{
			JSONArray jsonArray = new JSONArray(jsonString);
			
			for (int nextIndex = 0; nextIndex < jsonArray.length(); nextIndex++)
			{
				String entry = jsonArray.getString(nextIndex);
				if (entry == null || entry.contentEquals("null"))
				{
					entry = "";
				}
				
				list.add(entry);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return list;
	}

	public boolean setAllNotificationsShown(final boolean shown)
	{
		RavLog.debug(TAG, "setNotificationsShown " + shown);
		boolean success = true;
		
		if (shown)
		{
			success = refreshGeofences();
		}
		else
		{
			// Hiding everything replaces the fence set with an empty list; posted notifications
			// are cleared only if that request succeeds.
			success = RavGeoFenceManager.getInstance().requestGeofences(new ArrayList<GeoFenceEntry>());
			if (success)
			{
				// Walks backwards because sendNotification with a null destination removes the id
				// from shownIds. With ["4","9"], index 1 removes "9", then index 0 removes "4",
				// and none are skipped.
				for (int i = shownIds.size() - 1; i >= 0; i--)
				{
					try
					{
						// A non-numeric entry, such as an empty string from parseIdList, throws
						// here and is skipped without stopping the loop.
						sendNotification(null, Integer.parseInt(shownIds.get(i)));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				RavLog.error(TAG, "Remove all failed (as was busy) so leaving notifications where they were");
			}
		}
		
		return success;
	}

	public boolean setNotificationShown(final Destination destination, final boolean shown)
	{
		RavLog.debug(TAG, "setNotificationsShown " + destination.getTitle() + " " + shown);
		boolean success = true;
		
		if (shown)
		{
			success = refreshGeofences();
		}
		else
		{
			// Both branches refresh, since the destination's own notifications flag decides its
			// inclusion. On success the hide branch also acts as an exit, so any posted
			// notification for it is cancelled and its id leaves both sets.
			success = refreshGeofences();
			if (success)
			{
				/* 2 = exit transition */
				notifyForTransition(null, 2, destination.getId());
			}
			else
			{
				RavLog.error(TAG, "updater.setNotificationsShown failed as busy");
			}
		}
		
		return success;
	}
	
	private void loadState()
	{
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("uk.org.mibenia.placestovisit.positioning.geofence.CrtGeofenceUpdater", Context.MODE_PRIVATE);
		// A missing key leaves the matching list empty, as on first run.
		String lastNotifications = prefs.getString("NotificationList", null);
		if (lastNotifications != null)
		{
			shownIds = parseIdList(lastNotifications);
			RavLog.debug(TAG, "Loaded notification set " + shownIds);
		}

		String deletedList = prefs.getString("ClearedNotificationList", null);
		if (deletedList != null)
		{
			clearedIds = parseIdList(deletedList);
			RavLog.debug(TAG, "Loaded cleared set " + clearedIds);
		}
	}

	private void saveState()
	{
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("uk.org.mibenia.placestovisit.positioning.geofence.CrtGeofenceUpdater", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("NotificationList", toJsonString(shownIds));
		RavLog.debug(TAG, "Saved notification set " + shownIds);
		edit.putString("ClearedNotificationList", toJsonString(clearedIds));
		RavLog.debug(TAG, "Saved cleared set " + clearedIds);
		// commit writes synchronously, so the lists are on disk when this returns.
		edit.commit();
	}
	
	/**
	 * Keeps list order; parseIdList reverses it.
	 */
	protected String toJsonString(final ArrayList<String> set)
	{
		JSONArray array = new JSONArray();
		for (int i = 0; i < set.size(); i++)
		{
			array.put(set.get(i));
		}
		
		return array.toString();
	}

	/**
	 * Created lazily on first call; construction registers the database receiver, loads state and
	 * subscribes to the geofence manager.
	 */
	public static GeofenceUpdater getInstance()
	{
		if (instance == null)
		{
			instance = new GeofenceUpdater();
		}
		
		return instance;
	}

	@Override
	public void onGeofencesRemovedWithError(final String[] requestIDs, final LocalizedError error)
	{
	}

	@Override
	public void onRequestFinished()
	{
		RavLog.debug(TAG, "geofenceCrossed+ dataRequest ");
		// Every finished manager request triggers a new full fence request.
		refreshGeofences();
		RavLog.debug(TAG, "geofenceCrossed- dataRequest ");
	}

	@Override
	public void onGeofenceStatus(final int transition, final String[] ids)
	{
		RavLog.debug(TAG, "geofenceCrossed+ updating notifications ");
		handleGeofenceCrossed(transition, ids);
		RavLog.debug(TAG, "geofenceCrossed-");
	}

	private void handleGeofenceCrossed(final int transition, final String[] ids)
	{
		RavLog.verbose(TAG, "handleGeofenceCrossed " + transition + " " + Arrays.toString(ids));
		
		for (int i=0;i<ids.length;i++)
		{
			try
			{
				// Per-id failures are caught so one bad id or missing destination does not stop
				// the rest. State is saved once after the loop.
				int intid = parseId(ids[i]);
				if (intid != -1)
				{
					Destination destination = DestinationDatabase.getInstance().getDestination(intid);
					notifyForTransition(destination, transition, intid);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		saveState();
	}
	
	/**
	 * Returns -1 for text that is not an integer, and callers skip that value.
	 */
	private static int parseId(final String id)
	{
		int ret = -1;
		
		try
		{
			ret = Integer.parseInt(id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}

	/* transition: 1 = enter, 2 = exit */
	private void notifyForTransition(final Destination destination, final int transition, final int id)
	{
		if (transition == 1)
		{
			if (!clearedIds.contains(destination.getId() + ""))
			{
				sendNotification(destination, id);
			}
			else
			{
				RavLog.verbose(TAG, "sendNotification " + destination.getTitle() + " " + destination.getId() + " BUT - it's been deleted so DONT show it");
			}
		}
		else if (transition == 2)
		{
			sendNotification(null, id);
		}
	}

	/**
	 * A null destination means clear. Otherwise it posts or replaces notification notificationid
	 * and records it in shownIds.
	 */
	private void sendNotification(final Destination destination, final int notificationid)
	{
		NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (destination != null)
		{
			RavLog.verbose(TAG, "sendNotification " + destination.getTitle() + " " + notificationid);
			/* This is the intent to start the details view when the user clicks it: */
			Intent notificationIntent = new Intent(AppContext.getContext(), DestinationDetailActivity.class);
			notificationIntent.putExtra(DestinationDetailActivity.destinationIdExtra, destination.getId());
			// The notification id is the request code, so each destination gets its own
			// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
			PendingIntent contentIntent = PendingIntent.getActivity(AppContext.getContext(), notificationid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Intent deleteIntent = new Intent(AppContext.getContext(), NotificationDismissReceiver.class);
			deleteIntent.setAction("uk.org.mibenia.placestovisit.positioning.geofence.NOTIFICATION_DISMISSED");
			// The id goes in as a string because handleDismissIntent reads it with getStringExtra
			// and stores it directly in clearedIds.
			deleteIntent.putExtra(DestinationDetailActivity.destinationIdExtra, destination.getId() + "");
			PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(AppContext.getContext(), notificationid, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification notif;
			// Jelly Bean and later use the builder; older releases get a hand-built RemoteViews
			// layout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				notif = createNotification(destination, contentIntent, pendingDeleteIntent);
			}
			else
			{
				notif = createLegacyNotification(destination, contentIntent, pendingDeleteIntent);
			}
			
			notificationManager.notify(notificationid, notif);
			if (!shownIds.contains(notificationid + ""))
			{
				shownIds.add(notificationid + "");
			}
		}
		else
		{
			RavLog.verbose(TAG, "sendNotification CLEAR " + notificationid + " from Shown/Deleted ID sets");
			// Cancels only notifications this class recorded as shown; the cleared mark is dropped
			// either way.
			if (shownIds.contains(notificationid + ""))
			{
				notificationManager.cancel(notificationid);
				shownIds.remove(notificationid + "");
			}
			
			if (clearedIds.contains(notificationid + ""))
			{
				clearedIds.remove(notificationid + "");
			}
		}
	}
	
	static Notification createNotification(final Destination destination, final PendingIntent contentIntent, PendingIntent deleteIntent)
	{
		Notification notif;
		Context context = AppContext.getContext();
		
		Resources res = AppContext.getContext().getResources();
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// The sub text carries the destination title under the generic "near location" text, and
		// the timestamp is the moment of posting.
		builder.setContentTitle(res.getString(R.string.app_name)).setContentText(res.getString(R.string.user_near_location)).setSmallIcon(R.drawable.ic_launcher)
						.setSubText(destination.getTitle()).setContentIntent(contentIntent).setDeleteIntent(deleteIntent).setWhen(System.currentTimeMillis());
		notif = builder.build();
		return notif;
	}
	
	static Notification createLegacyNotification(final Destination destination, final PendingIntent contentIntent, PendingIntent deleteIntent)
	{
		Notification notif;
		long when = System.currentTimeMillis();
		String tickerText = "";
		int icon = 0;
		Context context = AppContext.getContext();
		
		Resources res = AppContext.getContext().getResources();
		icon = R.drawable.ic_launcher;
		
		tickerText = res.getString(R.string.user_near_location) + " " + "<extra text here>" + destination.getTitle();
		notif = new Notification(icon, tickerText, when);
		RemoteViews view = new RemoteViews(AppContext.getContext().getPackageName(), R.layout.destination_notification_legacy);
		view.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		view.setTextViewText(R.id.title, res.getString(R.string.app_name));
		view.setTextViewText(R.id.text1, res.getString(R.string.user_near_location));
		
		view.setTextViewText(R.id.text2, destination.getTitle());
		// The legacy layout has no automatic time field, so the post time is formatted in the
		// locale's short time style and set by hand.
		String timeText = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(when));
		view.setTextViewText(R.id.when, timeText);
		
		// The fields are set directly on the Notification, as the old constructor offers no
		// builder.
		notif.contentView = view;
		notif.contentIntent = contentIntent;
		notif.deleteIntent = deleteIntent;
		return notif;
	}

	@Override
	public void onGeofencesRemoved(final String[] requestIDs)
	{
		RavLog.debug(TAG, "geofenceOutOfBounds " + Arrays.toString(requestIDs) + " so removing any notifications for those");
		
		// For each removed fence, a posted notification is cleared, and the dismissed mark is
		// dropped even when nothing was shown. For example, removing "7" with clearedIds ["7"]
		// leaves it empty, so a later fence for 7 can notify again.
		for (String idString : requestIDs)
		{
			try
			{
				int id = Integer.parseInt(idString);
				if (shownIds.contains(idString))
				{
					sendNotification(null, id);
				}
				
				if (clearedIds.contains(idString))
				{
					clearedIds.remove(idString);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		saveState();
	}

	/**
	 * Runs when the user swipes a notification away. The id goes into clearedIds so later enters
	 * stay silent, and leaves shownIds because the notification is already gone.
	 */
	public void handleDismissIntent(final Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null)
			{
				if (action.equals("uk.org.mibenia.placestovisit.positioning.geofence.NOTIFICATION_DISMISSED"))
				{
					String id = intent.getStringExtra(DestinationDetailActivity.destinationIdExtra);
					if (id != null)
					{
						if (!clearedIds.contains(id))
						{
							clearedIds.add(id);
						}
						shownIds.remove(id);
						saveState();
					}
				}
			}
		}
	}

	@Override
	public void onGeofenceError(LocalizedError error)
	{
		// A null error is logged as the text "null" instead of failing.
		Tracking.logMessage(TAG, "geofenceError - " + (error != null ? error.toString() : "null"));
	}
}
