/*
 * Tests crash reporting through a real screen start, and RavLog through Robolectric's captured
 * log. The first test replaces the JVM's default uncaught-exception handler with a recording
 * lambda before building the activity. That way the handler installed during setup has the lambda
 * as the handler it passes crashes on to, and the original is restored in finally.
 */
package crashreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.RavLog;
import uk.org.mibenia.placestovisit.FactFileActivity;

/**
 * A started screen's Tracking.startSession installs CrashHandler, which reports a crash to
 * the analytics stand-in, writes the crash file and then hands it to the previous handler; RavLog logs each level.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest
{
	@Test
	public void aStartedScreenInstallsTheHandlerThatReportsThenPassesTheCrashOn()
	{
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> passedOn = new ArrayList<>();
		// Set before the activity is built, so CrashHandler records this lambda as the previous
		// handler; passedOn shows that it was called.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		try
		{
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FactFileActivity.class)
				.putExtra("fact_file_url", "http://media.destinations.example/factfiles/gas-street.pdf")
				.putExtra("destination_title", "Gas Street Basin");
			// setup runs the activity lifecycle through to resumed, which is where the handler
			// gets installed.
			Robolectric.buildActivity(FactFileActivity.class, intent).setup();
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(handler instanceof CrashHandler);

			IllegalStateException crash = new IllegalStateException("boom");
			// The handler is called directly rather than by throwing, so the test thread keeps
			// running to make its assertions.
			handler.uncaughtException(Thread.currentThread(), crash);
			assertEquals(Arrays.asList(crash), passedOn);
			List<String> errors = FlurryAgent.getErrors();
			// The last reported error must begin with the thread name followed by the exception's
			// toString.
			assertTrue(errors.get(errors.size() - 1).startsWith(Thread.currentThread().getName() + ": java.lang.IllegalStateException: boom"));
			// Exactly one file ending in .crash is expected in the external storage directory.
			File[] crashFiles = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".crash"));
			assertEquals(1, crashFiles.length);
		} finally
		{
			// Restored even on failure, so later tests see the JVM's original handler.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void ravLogWritesEachLevelUnderTheAppTag()
	{
		ShadowLog.clear();
		RavLog.error("Test", "e");
		RavLog.warning("Test", "w");
		RavLog.info("Test", "i");
		RavLog.debug("Test", "d");
		RavLog.verbose("Test", "v");
		// Each call logs under "Rav[" + tag + "]"; the levels must appear in call order, from
		// ERROR down to VERBOSE.
		int[] levels = ShadowLog.getLogsForTag("Rav[Test]").stream().mapToInt(item -> item.type).toArray();
		assertArrayEquals(new int[] {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE}, levels);
	}
}
