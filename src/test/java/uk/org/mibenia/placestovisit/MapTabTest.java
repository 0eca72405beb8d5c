/*
 * Seeds the database with one favourite (destination 3) and one check-in (destination 2), opens
 * the map tab, and checks three things: the pin icon for each of those states, the marker popup's
 * text, and the activities that the popup's buttons and body start. Later steps depend on earlier
 * ones, so order matters: the popup must be showing before any tap, and each
 * getNextStartedActivity call takes the intent started by the tap just before it. Last, the test
 * changes a favourite and checks that the pin is redrawn.
 */
package uk.org.mibenia.placestovisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.destinations.CheckIn;
import app.destinations.Destination;
import app.destinations.DestinationDatabase;

/**
 * The map tab's pins, the marker popup whose buttons get their touches through
 * MapWrapperLayout, the popup tap, and pins following "databaseUpdate".
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest
{
	@Before
	public void freshDatabase() throws Exception
	{
		// app singletons outlive a test in this JVM: start from the seeded database of a first run
		Field instance = DestinationDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so the receiver passed is null; the next getInstance call builds a
		// new database.
		instance.set(null, null);
	}

	private static Map<String, Integer> pins(MainMapFragment fragment)
	{
		Map<String, Integer> pins = new HashMap<>();
		for (Marker marker : fragment.map.getMarkers())
		{
			// Pins are keyed by title, so two markers with the same title would collapse into one
			// entry and the size check against countDestinations would fail.
			pins.put(marker.getTitle(), marker.getIcon().getResourceId());
		}
		return pins;
	}

	/** Taps the popup's view at its centre, at the place the map wrapper maps it to. */
	private static void tap(MainMapFragment fragment, Marker marker, View target)
	{
		// Starts at target's own centre, then adds the offset of each ancestor up to popupView,
		// giving the point in popup coordinates; target must be inside popupView, or the walk runs
		// past the root.
		int x = target.getWidth() / 2, y = target.getHeight() / 2;
		for (View v = target; v != fragment.popupView; v = (View) v.getParent())
		{
			x += v.getLeft();
			y += v.getTop();
		}
		View window = fragment.popupView;
		Point pin = fragment.map.getProjection().toScreenLocation(marker.getPosition());
		// The popup is drawn centred over the pin with its bottom 10 dp above it; e.g. pin.x 500,
		// popup width 200 and x 30 give sx = 500 - 100 + 30 = 430.
		float sx = pin.x - window.getWidth() / 2 + x;
		float sy = pin.y - MainMapFragment.dpToPixels(fragment.getActivity(), 10) - window.getHeight() + y;
		// Down and up share one timestamp, so the pair reads as a tap and not a long press.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
		{
			MotionEvent event = MotionEvent.obtain(t, t, action, sx, sy, 0);
			// The touches go to mapWrapper, not to the target view, so the wrapper's own routing
			// decides whether a popup button or the map receives them.
			fragment.mapWrapper.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void markersPopupButtonsAndUpdates()
	{
		DestinationDatabase db = DestinationDatabase.getInstance();
		// Destination 3 becomes a favourite and destination 2 gets a check-in, while destination 1
		// is left plain, so each of the three pin icons is present.
		Destination foxton = db.getDestination(3);
		foxton.toggleFavourite();
		db.updateFavourite(foxton);
		db.insertCheckIn(new CheckIn(2, new Date()));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onShowMapTab(null);
		// Advances the main looper so the work posted by showing the tab runs before the fragment
		// is looked up.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		MainMapFragment fragment = (MainMapFragment) activity.getSupportFragmentManager().getFragments().stream()
			.filter(f -> f instanceof MainMapFragment).findFirst().get();

		Map<String, Integer> pins = pins(fragment);
		assertEquals(db.countDestinations(), pins.size());
		assertEquals(R.drawable.mappin_fav, (int) pins.get("Foxton Locks"));
		assertEquals(R.drawable.mappin_visited, (int) pins.get("Castlefield Basin"));
		assertEquals(R.drawable.mappin, (int) pins.get("Gas Street Basin"));

		Marker gas = fragment.map.getMarkers().stream().filter(m -> m.getTitle().equals("Gas Street Basin")).findFirst().get();
		fragment.map.performMarkerClick(gas);
		ShadowLooper.idleMainLooper();
		assertTrue(gas.isInfoWindowShown());
		assertEquals("Gas Street Basin", ((TextView) fragment.popupView.findViewById(R.id.map_popup_item_title)).getText().toString());
		// The distance view holds destination 1's introduction text, which also ties the Gas
		// Street Basin marker to id 1.
		assertEquals(db.getDestination(1).getIntroduction(), ((TextView) fragment.popupView.findViewById(R.id.map_popup_item_distance)).getText().toString());

		tap(fragment, gas, fragment.popupView.findViewById(R.id.map_popup_checkin_button));
		Intent checkIn = shadowOf(activity).getNextStartedActivity();
		assertEquals(DestinationCheckInActivity.class.getName(), checkIn.getComponent().getClassName());
		assertEquals("Gas Street Basin", checkIn.getStringExtra("checkin_destination_name"));

		tap(fragment, gas, fragment.popupView.findViewById(R.id.map_popup_direction_button));
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The destination's coordinates appear to six decimals; the data string is the failure
		// message, so a mismatch shows the whole URI.
		assertTrue(directions.getDataString(), directions.getDataString().contains("daddr=52.477600,-1.908500"));

		// a touch on the popup away from its buttons reaches the map: the popup tap opens the detail
		tap(fragment, gas, fragment.popupView.findViewById(R.id.map_popup_image));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DestinationDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The default of 0 is not a valid id, so a missing extra fails the check.
		assertEquals(1, detail.getIntExtra(DestinationDetailActivity.destinationIdExtra, 0));

		Destination gasStreet = db.getDestination(1);
		gasStreet.toggleFavourite();
		db.updateFavourite(gasStreet);
		// Idling delivers the update that updateFavourite sends, so the fragment can redraw the
		// pin.
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.mappin_fav, (int) pins(fragment).get("Gas Street Basin"));
		// The marker count is unchanged, so the redrawn pin replaces the old one instead of being
		// added beside it.
		assertEquals(db.countDestinations(), fragment.map.getMarkers().size());
	}
}
