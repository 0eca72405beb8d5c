/*
 * Drives the destination detail, full-gallery and full-map activities under Robolectric against
 * the app's seeded destination database. Each check starts an activity with a destination id in an
 * intent extra and runs the main looper so posted work has finished. It then inspects the
 * activity's views, the intents it started and its map markers. A @Before step resets the database
 * singleton by reflection, so state written by one test, such as the favourite set in the detail
 * test, does not carry into the next.
 */
package uk.org.mibenia.placestovisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.destinations.Destination;
import app.destinations.DestinationDatabase;
import uk.org.mibenia.placestovisit.view.CirclePageIndicator;

/**
 * The destination detail screen, its full gallery and full map.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest
{
	@Before
	public void freshDatabase() throws Exception
	{
		// app singletons outlive a test in this JVM: start from the seeded database of a first run
		Field instance = DestinationDatabase.class.getDeclaredField("instance");
		// setAccessible lets the reflective write go through whatever the field's declared access.
		instance.setAccessible(true);
		// The field is static, so it is set with a null receiver.
		instance.set(null, null);
	}

	/**
	 * Builds the activity through its full create, start and resume sequence with a single int
	 * extra, then runs the main looper so work queued during setup has run before any assertion
	 * reads a view.
	 */
	private static <T extends Activity> T start(Class<T> type, String extra, int id)
	{
		T activity = Robolectric.buildActivity(type, new Intent().putExtra(extra, id)).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTogglesAndShares()
	{
		// Expected address, introduction and share link come from the same database the activity
		// reads. Only the name is fixed text.
		DestinationDatabase db = DestinationDatabase.getInstance();
		Destination gas = db.getDestination(1);
		DestinationDetailActivity activity = start(DestinationDetailActivity.class, DestinationDetailActivity.destinationIdExtra, 1);
		assertEquals("Gas Street Basin", text(activity, R.id.destination_detail_destination_name));
		assertEquals(gas.getFullAddress(), text(activity, R.id.destination_detail_destination_address));
		assertEquals(gas.getIntroduction(), text(activity, R.id.destination_detail_description));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.destination_detail_image_pager);
		// Destination 1 has two images, so the pager holds two pages.
		assertEquals(2, pager.getAdapter().getCount());
		// Tapping the first page opens the full gallery, and the destination id travels under the
		// "gallery_destination_id" key, the same key fullGalleryAndFullMap starts the gallery
		// with.
		pager.getChildAt(0).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailFullGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("gallery_destination_id", 0));
		// Any map tap opens the full map, so the tapped coordinates play no part in the assertion.
		activity.googleMap.performMapClick(new LatLng(0, 0));
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("map_destination_id", 0));

		View wildlife = activity.findViewById(R.id.destination_detail_wildlife_data);
		// Two taps on the header show and then hide the wildlife data.
		activity.findViewById(R.id.destination_detail_wildlife_header).performClick();
		assertEquals(View.VISIBLE, wildlife.getVisibility());
		activity.findViewById(R.id.destination_detail_wildlife_header).performClick();
		assertEquals(View.GONE, wildlife.getVisibility());

		ImageView favourite = (ImageView) activity.findViewById(R.id.destination_detail_favourite_button);
		favourite.performClick();
		// The looper is run before the database is read, so work the tap posted has taken effect.
		ShadowLooper.idleMainLooper();
		assertTrue(db.getDestination(1).isFavourite());
		// Once the destination is a favourite, the button shows the favourite drawable and the map
		// pin switches to the favourite pin icon.
		assertEquals(R.drawable.favourite_2_button, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		Marker pin = activity.googleMap.getMarkers().get(0);
		assertEquals(R.drawable.mappin_fav, pin.getIcon().getResourceId());

		// onShare is called directly with no view. The share intent is wrapped in a chooser, so
		// the ACTION_SEND intent is read from the chooser's EXTRA_INTENT.
		activity.onShare(null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Take a look at Gas Street Basin: " + gas.getPdfLink(), share.getStringExtra(Intent.EXTRA_TEXT));

		// Foxton Locks has no fact file
		DestinationDetailActivity foxton = start(DestinationDetailActivity.class, DestinationDetailActivity.destinationIdExtra, 3);
		// With no fact file to open, the button shows an alert carrying the error_no_fact_file
		// text.
		foxton.findViewById(R.id.destination_detail_factfile_button).performClick();
		assertEquals(foxton.getString(R.string.error_no_fact_file),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Caen Hill Locks has no images: no gallery box above its name
		DestinationDetailActivity caen = start(DestinationDetailActivity.class, DestinationDetailActivity.destinationIdExtra, 4);
		// A destination without images has its pager container collapsed to zero height.
		assertEquals(0, ((View) caen.findViewById(R.id.destination_detail_image_pager).getParent()).getHeight());
	}

	@Test
	public void fullGalleryAndFullMap()
	{
		// Built with gallery_index 1, so the pager must open on the second image.
		DetailFullGalleryActivity gallery = Robolectric.buildActivity(DetailFullGalleryActivity.class,
			new Intent().putExtra("gallery_destination_id", 1).putExtra("gallery_index", 1)).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.destination_full_gallery)).getCurrentItem());

		// one dot a page, the current page's filled
		CirclePageIndicator indicator = (CirclePageIndicator) gallery.findViewById(R.id.destination_detail_full_gallery_indicator);
		// The Canvas subclass records the paint style of each circle the indicator draws instead
		// of rendering it.
		final List<Paint.Style> dots = new ArrayList<>();
		indicator.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint)
			{
				dots.add(paint.getStyle());
			}
		});
		// Two dots for destination 1's two images: the first outlined, the second filled because
		// page 1 is current.
		assertEquals(List.of(Paint.Style.STROKE, Paint.Style.FILL), dots);

		// Closing from the gallery's own control finishes the activity.
		gallery.onUserClose(null);
		assertTrue(gallery.isFinishing());

		DetailFullMapActivity map = start(DetailFullMapActivity.class, "map_destination_id", 4);
		Marker pin = map.map.getMarkers().get(0);
		// Destination 4's pin sits at its stored coordinates and uses the plain pin, since nothing
		// made it a favourite after the database reset.
		assertEquals(new LatLng(51.3535, -2.0280), pin.getPosition());
		assertEquals(R.drawable.mappin, pin.getIcon().getResourceId());
	}
}
