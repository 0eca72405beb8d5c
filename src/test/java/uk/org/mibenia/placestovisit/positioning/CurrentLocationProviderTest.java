/*
 * Grants fine location, enables GPS, and listens for "userLocationChanged" local broadcasts before
 * starting MainActivity. It then simulates GPS fixes and reads each destination's
 * distanceFromCurrentLocation back from the database. Each pause-stop-restart-resume cycle makes
 * the screen take a new fix: the first is checked by a second fix at destination 2, and the second
 * by turning GPS off while waiting, which must show the location error toast.
 * FeedRefreshTest.idleUntil does the waiting at each step.
 */
package uk.org.mibenia.placestovisit.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.destinations.DestinationDatabase;
import uk.org.mibenia.placestovisit.FeedRefreshTest;
import uk.org.mibenia.placestovisit.MainActivity;

/**
 * MainActivity starts CurrentLocationProvider; a GPS fix at Gas Street Basin (destination 1)
 * stores every destination's distance in miles and broadcasts the location; started again, the
 * main screen takes a new fix far from the first; the GPS turned off shows the location error.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationProviderTest
{
	@Test
	public void aFixStoresEveryDistanceInMilesAndIsBroadcast() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final List<double[]> broadcasts = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A missing extra reads as 0, which would fail the latitude and longitude checks
				// below.
				broadcasts.add(new double[] {intent.getDoubleExtra("userLocationLatitude", 0), intent.getDoubleExtra("userLocationLongitude", 0)});
			}
		}, new IntentFilter("userLocationChanged"));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.4776);
		fix.setLongitude(-1.9085);
		shadowOf(locationManager).simulateLocation(fix);
		FeedRefreshTest.idleUntil(() -> !broadcasts.isEmpty());

		assertEquals(52.4776, broadcasts.get(0)[0], 1e-9);
		assertEquals(-1.9085, broadcasts.get(0)[1], 1e-9);
		Map<Integer, Double> miles = distances();
		assertEquals(6, miles.size());
		// The first fix is at destination 1's coordinates, so its stored distance is exactly 0.
		assertEquals(0.0, miles.get(1), 0);
		// Distances are stored in miles (70.3 miles is about 113 km), within 0.2.
		assertEquals(70.3, miles.get(2), 0.2);
		assertEquals(77.8, miles.get(4), 0.2);

		// back to the main screen after travelling to Castlefield Basin (destination 2)
		main.pause().stop().restart().resume();
		Location later = new Location(LocationManager.GPS_PROVIDER);
		later.setLatitude(53.4740);
		later.setLongitude(-2.2540);
		// Dated an hour after the first fix, so the two fixes differ in time as well as place.
		later.setTime(fix.getTime() + 3600000);
		shadowOf(locationManager).simulateLocation(later);
		// Waits for both the second broadcast and the stored distances, which now put destination
		// 2 at 0.
		FeedRefreshTest.idleUntil(() -> broadcasts.size() == 2 && distances().get(2) == 0.0);
		// Seen from destination 2, destination 1 lies 70.3 miles away, the same distance as in the
		// other direction.
		assertEquals(70.3, distances().get(1), 0.2);

		// started again, the GPS is turned off while the screen waits for a fix
		main.pause().stop().restart().resume();
		// No toast has been shown before GPS is turned off.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		FeedRefreshTest.idleUntil(() -> "Error getting location".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Map<Integer, Double> distances()
	{
		Map<Integer, Double> miles = new HashMap<>();
		Cursor c = DestinationDatabase.getInstance().getDestinationsCursor(1);
		// The loop reads a row before moving, so it relies on the cursor already standing on its
		// first row and holding at least one row.
		do
		{
			miles.put(c.getInt(c.getColumnIndex("_id")), c.getDouble(c.getColumnIndex("distanceFromCurrentLocation")));
		} while (c.moveToNext());
		c.close();
		return miles;
	}
}
