/*
 * Runs CheckInLauncher's rules through DestinationDetailActivity's check-in button. Before each
 * click it plants a fix in CurrentLocationProvider.lastLocation and switches providers on or off.
 * It then reads the checkin_warning extra of the started check-in intent; null means the check-in
 * went through. The database singleton is rebuilt before each test and lastLocation is cleared
 * after. The later tests open DestinationCheckInActivity directly: one checks that its warning
 * dialog does not come back after recreate, and one drives its photo dialog. In the photo test,
 * camera requests use code 102 and gallery picks 101, and answer writes a picture, returns it as
 * the result, and checks the copies placed in the external cache.
 */
package uk.org.mibenia.placestovisit.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.lang.reflect.Field;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.destinations.CheckIn;
import app.destinations.DestinationDatabase;
import uk.org.mibenia.placestovisit.DestinationCheckInActivity;
import uk.org.mibenia.placestovisit.DestinationDetailActivity;
import uk.org.mibenia.placestovisit.R;

/**
 * CheckInLauncher's rules at their edges, from the detail screen's check-in button; the
 * warning shown once on the check-in screen; its photo dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest
{
	@Before
	public void freshDatabase() throws Exception
	{
		// app singletons outlive a test in this JVM: start from the seeded database of a first run
		Field instance = DestinationDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void forgetLocation()
	{
		// Clears the planted fix after each test so it cannot reach later tests.
		CurrentLocationProvider.getInstance().lastLocation = null;
	}

	private static void providers(boolean on)
	{
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS and network are switched together, so no provider is left on when testing the
		// location-disabled rule.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** Puts the user km kilometres north of destination id (nowhere for null), checks in there, returns the warning. */
	private static String checkIn(int id, Double km)
	{
		Location location = null;
		if (km != null)
		{
			location = new Location(LocationManager.GPS_PROVIDER);
			// One degree of latitude is taken as 111.25 km, so 9.7 km adds about 0.0872 degrees
			// and 10.3 km about 0.0926; longitude is unchanged, so the distance runs due north.
			location.setLatitude(DestinationDatabase.getInstance().getDestination(id).getLatitude() + km / 111.25);
			location.setLongitude(DestinationDatabase.getInstance().getDestination(id).getLongitude());
		}
		CurrentLocationProvider.getInstance().lastLocation = location;
		Activity detail = Robolectric.buildActivity(DestinationDetailActivity.class,
			new Intent().putExtra(DestinationDetailActivity.destinationIdExtra, id)).setup().get();
		// The click starts the check-in screen even when a rule refuses, carrying the warning as
		// an extra.
		detail.findViewById(R.id.destination_detail_checkin_button).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(DestinationCheckInActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("checkin_warning");
	}

	private static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void rulesAtTheirEdges()
	{
		DestinationDatabase db = DestinationDatabase.getInstance();
		providers(false);
		// With providers off, the disabled warning wins even with a fix planted right at the
		// destination.
		assertEquals(string(R.string.error_check_in_location_disabled), checkIn(1, 0.0));
		providers(true);
		assertEquals(string(R.string.error_check_in_no_location), checkIn(1, null));
		// 10.3 km is refused and 9.7 km is allowed, so the distance limit lies between them; the
		// refused attempt stores no check-in.
		assertEquals(string(R.string.error_check_in_too_far_away), checkIn(1, 10.3));
		assertEquals(0, db.countCheckInsAt(1));
		assertNull(checkIn(1, 9.7));
		assertEquals(1, db.countCheckInsAt(1));
		// Checking in again at once at the same place is refused, and the count stays at 1.
		assertEquals(string(R.string.error_check_in_already_done), checkIn(1, 0.0));
		assertEquals(1, db.countCheckInsAt(1));

		// a check-in 29 minutes ago refuses a new one; 31 minutes ago allows it
		long minute = 60 * 1000;
		db.insertCheckIn(new CheckIn(5, new Date(System.currentTimeMillis() - 29 * minute)));
		assertEquals(string(R.string.error_check_in_already_done), checkIn(5, 0.0));
		db.insertCheckIn(new CheckIn(6, new Date(System.currentTimeMillis() - 31 * minute)));
		assertNull(checkIn(6, 0.0));
		// The count of 2 shows that the new check-in is stored alongside the one inserted 31
		// minutes back.
		assertEquals(2, db.countCheckInsAt(6));
	}

	private static ActivityController<DestinationCheckInActivity> screen(String warning)
	{
		// setup runs the screen through to resumed, so any dialog for the warning is already shown
		// on return.
		return Robolectric.buildActivity(DestinationCheckInActivity.class, new Intent()
			.putExtra("checkin_destination_name", "Gas Street Basin").putExtra("checkin_warning", warning)).setup();
	}

	@Test
	public void warningIsShownOnce()
	{
		String warning = string(R.string.error_check_in_too_far_away);
		ActivityController<DestinationCheckInActivity> controller = screen(warning);
		assertEquals(warning, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clears the remembered dialog, so the check after recreate sees only a dialog made by the
		// new instance.
		ShadowAlertDialog.reset();
		controller.recreate();
		// No dialog after recreate: the warning is shown once per screen, not once per activity
		// instance.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Writes a w x h picture to out and hands it back as the result of the request in hand. */
	private static File answer(DestinationCheckInActivity activity, ShadowActivity.IntentForResult request, File out,
		Intent data, int w) throws Exception
	{
		// The camera's output folder may not exist yet.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out))
		{
			// Each call passes a different width (40, 50, 60), so each result is a different
			// picture.
			Bitmap.createBitmap(w, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		// Delivers the result to the activity right away, so its copy and thumbnail exist by the
		// next line.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
		File image = new File(activity.getExternalCacheDir(), "CheckInImage.jpg");
		// Equal lengths show that CheckInImage.jpg holds the returned bytes as written, PNG
		// despite the name.
		assertEquals(out.length(), image.length());
		assertTrue(new File(activity.getExternalCacheDir(), "CheckInImageThumb.jpg").length() > 0);
		return image;
	}

	/** The camera's request names its output file; the picture written there comes back. */
	private static File camera(DestinationCheckInActivity activity, int w) throws Exception
	{
		ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(102, shot.requestCode);
		// The camera writes to the path named in EXTRA_OUTPUT, so the picture is written there and
		// the result carries no data.
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		return answer(activity, shot, new File(output.getPath()), null, w);
	}

	@Test
	public void photoDialogCopiesThePictureAndBackClearsIt() throws Exception
	{
		DestinationCheckInActivity activity = screen(null).get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.findViewById(R.id.check_in_activity_photo).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no photo yet, the dialog hides the remove option.
		assertEquals(View.GONE, dialog.findViewById(R.id.remove_photo).getVisibility());
		dialog.findViewById(R.id.take_photo).performClick();
		// Choosing an option closes the dialog before the camera request starts.
		assertFalse(dialog.isShowing());
		camera(activity, 40);

		activity.findViewById(R.id.check_in_activity_photo).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Once a photo exists, the gallery option is hidden and remove is shown.
		assertEquals(View.GONE, dialog.findViewById(R.id.add_gallery).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.remove_photo).getVisibility());
		dialog.findViewById(R.id.retake_photo).performClick();
		camera(activity, 50);

		activity.findViewById(R.id.check_in_activity_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.swap_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(101, pick.requestCode);
		// The pick intent is wrapped inside another intent under EXTRA_INTENT, so the test unwraps
		// it before checking the action.
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File picture = new File(activity.getCacheDir(), "picked.png");
		// A gallery result carries the picture's URI as its data, unlike the camera's.
		File image = answer(activity, pick, picture, new Intent().setData(Uri.fromFile(picture)), 60);

		activity.onBackPressed();
		// Leaving with back deletes both the copied image and its thumbnail.
		assertFalse(image.exists() || new File(activity.getExternalCacheDir(), "CheckInImageThumb.jpg").exists());
	}
}
