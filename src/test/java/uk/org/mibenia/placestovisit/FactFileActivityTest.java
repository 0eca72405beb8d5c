package uk.org.mibenia.placestovisit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import testsupport.StubServers;

/**
 * The fact file is downloaded to Downloads/FactFile.pdf, opened in the PDF viewer and deleted
 * when it returns; a failed download falls back to the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class FactFileActivityTest
{
	private static final String FACT_FILES = "http://media.destinations.example/factfiles/";

	@BeforeClass
	public static void servers()
	{
		StubServers.start();
	}

	@Before
	public void pdfViewerAndDownloads() throws Exception
	{
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Without an activity matching ACTION_VIEW, CATEGORY_DEFAULT and application/pdf, a view
		// intent for the downloaded PDF would find no handler.
		ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.View");
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		pm.addIntentFilterForActivity(viewer, filter);
		// The download target directory may not yet exist in the test file system, so it is
		// created.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
	}

	private static Activity start(String url)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FactFileActivity.class)
			.putExtra("fact_file_url", url).putExtra("destination_title", "Caen Hill Locks");
		return Robolectric.buildActivity(FactFileActivity.class, intent).setup().get();
	}

	@Test
	public void downloadsThePdfOpensItAndDeletesItWhenTheViewerReturns() throws Exception
	{
		Activity activity = start(FACT_FILES + "caen-hill.pdf");
		ShadowActivity shadow = shadowOf(activity);
		// The download does not finish during setup, so the test polls until the viewer has been
		// started for a result.
		FeedRefreshTest.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);

		Intent view = shadow.getNextStartedActivityForResult().intent;
		assertEquals("application/pdf", view.getType());
		File pdf = new File(view.getData().getPath());
		assertEquals("FactFile.pdf", pdf.getName());
		// The downloaded bytes must equal the stub server's file, read from the working
		// directory's stubs folder.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/factfiles/caen-hill.pdf")), Files.readAllBytes(pdf.toPath()));

		// Hands the activity a RESULT_OK as if the viewer had returned. The activity then deletes
		// the PDF and finishes.
		shadow.receiveResult(view, Activity.RESULT_OK, null);
		assertFalse(pdf.exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedDownloadFallsBackToTheWebView() throws Exception
	{
		// The stub server has no missing.pdf, so this download fails.
		Activity activity = start(FACT_FILES + "missing.pdf");
		WebView webView = activity.findViewById(R.id.factfile_web_view);
		FeedRefreshTest.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

		// The fallback loads the Google Docs viewer with the fact-file URL percent-encoded as its
		// url parameter, ":" becoming %3A and "/" becoming %2F.
		assertEquals("https://docs.google.com/viewer?url=http%3A%2F%2Fmedia.destinations.example%2Ffactfiles%2Fmissing.pdf",
			shadowOf(webView).getLastLoadedUrl());
		// On failure no PDF viewer is started.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
	}
}
