/*
 * Before each test, starts MainActivity, opens the map tab and shows its search bar; each search
 * then types a postcode and fires the keyboard search action. Answers come from the stub servers
 * started once for the class. await polls up to 100 times, sleeping 100 ms and idling the main
 * looper each round, so a lookup has roughly 10 seconds to show its effect. latestAlert reads the
 * message of the newest alert dialog.
 */
package uk.org.mibenia.placestovisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.StubServers;

/**
 * The map tab's postcode search, answered by the postcode lookup of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostcodeSearchTest
{
	private MainActivity activity;
	private EditText field;

	@BeforeClass
	public static void servers()
	{
		// Runs once before every test in the class, so both tests share the same running servers.
		StubServers.start();
	}

	@Before
	public void openSearch()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onShowMapTab(null);
		// Lets work posted by showing the tab run, so the map fragment exists before the search
		// bar is opened.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		activity.onMapSearch(null);
		field = (EditText) activity.findViewById(R.id.map_search_field);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_search_layout).getVisibility());
	}

	private void search(String postcode)
	{
		field.setText(postcode);
		// Takes the same path as pressing the keyboard's search key.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Stops early once the condition holds; the final assert fails if it still does not hold
		// after 100 rounds.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(100);
			// The sleep gives the lookup's own thread time to run, and idling then runs whatever
			// result it posted to the main looper.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String latestAlert()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void knownPostcodeMovesTheCamera() throws Exception
	{
		MainMapFragment map = (MainMapFragment) activity.getSupportFragmentManager().getFragments().stream()
			.filter(f -> f instanceof MainMapFragment).findFirst().get();
		assertNotNull(map.map);
		search("b1 2jb");
		// Waits on the latitude only; the longitude and zoom are checked once the camera has
		// moved.
		await(() -> Math.abs(map.map.getCameraPosition().target.latitude - 52.4780) < 1e-6);
		CameraPosition camera = map.map.getCameraPosition();
		assertEquals(-1.9110, camera.target.longitude, 1e-6);
		assertEquals(12, camera.zoom, 0.01);
	}

	@Test
	public void invalidAndUnknownPostcodesShowTheirAlerts() throws Exception
	{
		search("not a postcode");
		// Checked after a single idle with no await, so the malformed-postcode alert must appear
		// without waiting on a server answer.
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.error_not_valid_postcode), latestAlert());

		// well formed, but not in the server's table: the server answers 404
		search("SW1A 1AA");
		String failed = activity.getString(R.string.error_postcode_lookup_failed);
		await(() -> failed.equals(latestAlert()));
	}
}
