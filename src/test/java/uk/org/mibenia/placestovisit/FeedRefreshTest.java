/*
 * Checks the destination feed refresh. MainActivity is started and the main looper's clock is
 * advanced 30 seconds to trigger the refresh. The test then polls until the feed version stored in
 * default shared preferences becomes "2". A second test passes a crafted reply straight into the
 * private DestinationsDownloadManager.importDestinations by reflection and checks that neither the
 * database nor the stored version changes. idleUntil is public because FactFileActivityTest polls
 * with it too.
 */
package uk.org.mibenia.placestovisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.destinations.DestinationDatabase;
import app.download.DestinationsDownloadManager;
import testsupport.StubServers;
import uk.co.obvetia.ravlib.platform.ui.RavApplication;

/**
 * 30 s after the app comes to the foreground the feed's changes since the bundled version 1
 * (stubs/server: 2 changed, 6 deleted, 7 added) are applied; a reply with a bad entry changes
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRefreshTest
{
	@BeforeClass
	public static void servers()
	{
		StubServers.start();
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException
	{
		// Tries up to 400 times, each time running the main looper and then sleeping 25 ms, which
		// gives background threads about 10 seconds of real time in all.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		// Checks once more after the loop, so a timeout fails the test instead of falling through.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void foregroundRefreshAppliesTheChangesSinceTheStoredVersion() throws Exception
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		DestinationDatabase db = DestinationDatabase.getInstance();
		// Before the refresh, destination 6 still exists and 7 does not.
		assertNotNull(db.getDestination(6));
		assertNull(db.getDestination(7));

		// Advances the looper's virtual clock so the refresh posted for 30 s runs without a real
		// wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		idleUntil(() -> "2".equals(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
			.getString("destinationUrlLastUpdateString", "")));

		assertNull(db.getDestination(6));
		assertEquals("Standedge Tunnel", db.getDestination(7).getTitle());
		assertTrue(db.getDestination(2).getIntroduction().endsWith("Now with a new visitor trail."));
		assertEquals(6, db.countDestinations());
	}

	@Test
	public void aReplyWithABadEntryIsNotAppliedAndItsVersionNotStored() throws Exception
	{
		DestinationDatabase db = DestinationDatabase.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RavApplication.getAppContext());
		String version = prefs.getString("destinationUrlLastUpdateString", "");
		// The deletion targets an existing destination, so it would show in the database if it
		// were applied.
		int id = db.getDestinations(1).get(0).getId();
		// A deletion, then an entry with no status
		byte[] reply = ("{\"version\":\"9\",\"destinations\":[{\"id\":" + id + ",\"status\":\"deleted\"},{\"id\":99}]}").getBytes();
		Method importDestinations = DestinationsDownloadManager.class.getDeclaredMethod("importDestinations", byte[].class, int.class);
		importDestinations.setAccessible(true);
		// importDestinations is static, so it is invoked with a null receiver, and reply.length is
		// passed as the byte count.
		importDestinations.invoke(null, reply, reply.length);

		assertNotNull(db.getDestination(id));
		// The stored version stays as it was rather than becoming "9".
		assertEquals(version, prefs.getString("destinationUrlLastUpdateString", ""));
	}
}
