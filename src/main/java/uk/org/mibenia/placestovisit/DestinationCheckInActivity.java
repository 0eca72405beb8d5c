/*
 * Check-in screen for a destination. It reads the destination's name, coordinates, share hashtags
 * and place from the launching intent, shows an optional warning once, and offers Facebook and
 * Twitter sharing. A photo can be attached from the gallery or the camera: the image is copied to
 * a fixed cache file, a thumbnail is saved beside it, and imageFile and imageThumbFile record the
 * result. Those paths, the pending camera path and the warning flag survive recreation through
 * onSaveInstanceState and restoreState.
 */
package uk.org.mibenia.placestovisit;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import logging.RavLog;
import uk.co.obvetia.ravlib.platform.porting.BitmapSaver;
import uk.co.obvetia.ravlib.platform.porting.FileHandle;
import uk.co.obvetia.ravlib.platform.ui.AppContext;

public class DestinationCheckInActivity extends GoogleAnalyticsTrackedActivity {

	private TextView facebookView;
	private TextView twitterView;

	private String destinationName;
	private String facebookPlace;
	private String twitterHashtag;
	private String facebookHashtag;

	/**
	 * Path of the cached full-size photo. Together with imageThumbFile, a non-null value means a
	 * photo is attached, and the photo dialog chooses its rows from it.
	 */
	String imageFile = null;
	private String imageThumbFile = null;
	/**
	 * Uri string of the file the camera was asked to write, used when the camera result carries no
	 * Uri.
	 */
	private String tempImagePath = null;

	private Bitmap pendingBitmap = null;

	private boolean shareOnly = false;

	private double destinationLat = 0;
	private double destinationLon = 0;

	/**
	 * Set in onCreate when the warning text equals the too-far-away string resource.
	 */
	private boolean tooFarAway = false;
	/**
	 * Keeps the warning dialog to a single showing, even when the activity is recreated.
	 */
	private boolean shownWarning = false;
	private boolean visible = false;

	private boolean flagOne = false;
	private boolean flagTwo = false;

	int checkInCount = 0;

	ShareDialog shareDialog;

	public DestinationCheckInActivity() {
		super();
		this.screenName = "DestinationCheckInActivity";
	}

	/**
	 * Returns the clockwise rotation in degrees needed to show the image upright, or -1 when it
	 * cannot be found. Content Uris read the MediaStore orientation column, file Uris read the
	 * EXIF orientation tag, and any other or missing scheme yields -1.
	 */
	public static int getExifRotation(Context context, Uri selectedImage) {
		int orientation = -1;
		String scheme = selectedImage.getScheme();
		if (scheme != null) {
			if (scheme.equalsIgnoreCase("content")) {
				String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
				Cursor c = context.getContentResolver().query(selectedImage, projection, null, null, null);
				if (c != null) {
					// Only a single matching row is trusted; zero rows or several rows leave -1.
					if (c.getCount() == 1) {
						c.moveToFirst();
						orientation = c.getInt(0);
					}
					c.close();
				}
			} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
				FileHandle fileHandle = new FileHandle(selectedImage.toString());
				// map the EXIF orientation tag to degrees of rotation

				ExifInterface exif;
				try {
					exif = new ExifInterface(fileHandle.getAbsolutePath());
					int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					// Each line overrides the previous one only for its own tag. So ROTATE_90
					// gives 90, NORMAL or a missing tag gives 0, and mirrored or transposed tags
					// give -1.
					orientation = (exifOrientation == ExifInterface.ORIENTATION_NORMAL) ? 0 : -1;
					orientation = (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) ? 90 : orientation;
					orientation = (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) ? 180 : orientation;
					orientation = (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) ? 270 : orientation;

				} catch (IOException e) {
					// A read failure leaves -1, which loadScaledBitmap treats as no rotation.
					e.printStackTrace();
				}
			}
		}

		return orientation;
	}

	/**
	 * Percent-encodes text for a URL query; for example, a space becomes '+' and '#' becomes %23.
	 * Every Java platform must support UTF-8, so the catch only logs and rethrows.
	 */
	public static String encodeUtf8(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.wtf("DestinationCheckIn", "UTF-8 should always be supported", e);
			throw new RuntimeException("URLEncoder.encode() failed for " + s);
		}
	}

	/**
	 * Gallery results carry the picked Uri in data. A camera capture written to EXTRA_OUTPUT may
	 * return no data, so the path recorded by createCameraImageUri is used instead. With neither,
	 * nothing happens.
	 */
	private void handleResultIntent(Intent data) {
		if ((data != null) && (data.getData() != null)) {
			handleImageUri(data.getData());
		} else if (tempImagePath != null) {
			handleImageUri(Uri.parse(tempImagePath));
		}
	}

	/**
	 * Replaces any attached photo: the old cache files are deleted first, the image is copied to
	 * the cache path, and then the thumbnail is built from the source Uri. Any failure deletes
	 * both files and clears the paths, so no half-attached photo remains, and the stream is closed
	 * in every case.
	 */
	private void handleImageUri(Uri ivImageUri) {
		InputStream is = null;
		String scheme = ivImageUri.getScheme();

		try {
			clearCacheFiles();

			if ((scheme != null) && scheme.equalsIgnoreCase("content")) {
				is = new BufferedInputStream(AppContext.getContext().getContentResolver().openInputStream(ivImageUri));
				copyStreamToCache(is);
			} else if ((scheme == null) || scheme.equals(ContentResolver.SCHEME_FILE)) {

				// A missing scheme is handled like a file Uri, so bare paths are read too.
				FileHandle fileHandle = new FileHandle(ivImageUri.toString());

				is = new BufferedInputStream(new FileInputStream(fileHandle.getFile()));
				copyStreamToCache(is);

				fileHandle.release();
			}
			// Runs after either branch, and any exception it throws also clears the files in the
			// catch below.
			createThumbnail(ivImageUri);
		} catch (Exception e) {
			e.printStackTrace();
			clearImageFiles();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * Streams the input into the fixed cache path in 4096-byte chunks. imageFile is set only after
	 * the whole copy has been flushed, so a failed copy does not set it.
	 */
	private void copyStreamToCache(InputStream inputStream) throws IOException {
		FileOutputStream writer;
		writer = new FileOutputStream(new File(getImageCachePath()));
		BufferedOutputStream bos = new BufferedOutputStream(writer);
		try {
			byte[] buffer = new byte[4096];
			int n = 0;
			while (-1 != (n = inputStream.read(buffer))) {
				bos.write(buffer, 0, n);
			}

			bos.flush();
			imageFile = getImageCachePath();
		} catch (IOException e) {
			e.printStackTrace();
			if (bos != null) {
				bos.close();
			}
			throw e;
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
	}

	/**
	 * Decodes the image at roughly screen size and upright. A bounds-only pass reads the size, and
	 * the longer screen side becomes the target. The integer part of the larger side ratio becomes
	 * inSampleSize; for example, a 4032x3024 photo on a 1080x1920 screen gives max(2.1, 1.575),
	 * which truncates to 2, so it decodes at 2016x1512. Any EXIF rotation is then applied with a
	 * matrix.
	 */
	public static Bitmap loadScaledBitmap(Context ctx, Uri uri) throws IOException {
		Bitmap bitmap = null;
		int idealDimenPixels;
		InputStream in = null;
		int sampleSize;
		Matrix m = null;
		int rotation;
		int width, height;

		in = ctx.getContentResolver().openInputStream(uri);

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated. The stream is used up by this pass, so it is reopened below.
		BitmapFactory.decodeStream(in, null, o);
		in.close();

		// if we are going to display the bitmap the way it is saved we need
		// to rotate it
		rotation = getExifRotation(ctx, uri);

		// A quarter turn swaps the axes, so the sizes are compared as they will be shown.
		if ((rotation == 90) || (rotation == 270)) {
			width = o.outHeight;
			height = o.outWidth;
		} else {
			width = o.outWidth;
			height = o.outHeight;
		}
		WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		idealDimenPixels = Math.max(d.getWidth(), d.getHeight());

		in = ctx.getContentResolver().openInputStream(uri);
		if ((width > idealDimenPixels) || (height > idealDimenPixels)) {

			float sampleSizeReal = Math.max(((float) width) / idealDimenPixels, ((float) height) / idealDimenPixels);
			// Truncation means any ratio below 2 gives 1, which is no subsampling; for example,
			// 2800 against 1920 gives 1.46, which becomes 1.
			sampleSize = (int) sampleSizeReal;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeStream(in, null, options);

		} else {
			bitmap = BitmapFactory.decodeStream(in);
		}
		RavLog.debug("DestinationCheckIn", "Got bitmap size " + bitmap.getWidth() + " " + bitmap.getHeight() + " or " + rotation);

		in.close();

		// Only positive angles rotate; 0 and the -1 unknown value keep the bitmap as decoded.
		if (rotation > 0) {
			m = new Matrix();
			m.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	/**
	 * Saves a screen-size copy of the image to the thumbnail cache path and frees its pixels, and
	 * only then records imageThumbFile, so an exception leaves the field unset.
	 */
	private void createThumbnail(Uri imageUri) throws IOException {
		Bitmap bitmap = loadScaledBitmap(this, imageUri);
		BitmapSaver.saveBitmap(2, 90, this.getThumbCachePath(), bitmap);
		bitmap.recycle();
		imageThumbFile = getThumbCachePath();
	}

	/**
	 * Names the capture file after the current time in milliseconds, under DCIM on external
	 * storage, and records its Uri in tempImagePath for handleResultIntent.
	 */
	private Uri createCameraImageUri() {
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".jpg");
		Uri imageUri = Uri.fromFile(file);
		tempImagePath = imageUri.toString();
		RavLog.debug("DestinationCheckIn", "asking for " + file.getAbsolutePath());

		return imageUri;
	}

	/**
	 * Uses a fixed name, so each new photo overwrites the previous one and only one image is held
	 * at a time.
	 */
	private static String getImageCachePath() {
		return AppContext.getContext().getExternalCacheDir().getAbsolutePath() + "/CheckInImage.jpg";
	}

	private static String getThumbCachePath() {
		return AppContext.getContext().getExternalCacheDir().getAbsolutePath() + "/CheckInImageThumb.jpg";
	}

	/**
	 * Removes both cache files before a new copy, then makes sure the cache directory exists so
	 * FileOutputStream can create the file.
	 */
	private static void clearCacheFiles() {
		FileHandle.deleteIfPlainFile(getImageCachePath());
		FileHandle.deleteIfPlainFile(getThumbCachePath());
		File innerFolder = new File(AppContext.getContext().getExternalCacheDir().getAbsolutePath());
		innerFolder.mkdirs();
	}

	/**
	 * Builds a link share with the optional place id and hashtag from the intent. If the share
	 * dialog cannot show link content, nothing happens.
	 */
	final void shareToFacebook() {
		shareDialog = new ShareDialog(this);
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();

			if (this.facebookPlace != null) {
				contentBuilder.setPlaceId(facebookPlace);
			}
			if (facebookHashtag != null) {
				contentBuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(facebookHashtag).build());
			}

			shareDialog.show(contentBuilder.build());
		}
	}

	final void shareToTwitter() {
		Log.i("DestinationCheckIn", "sendToTwitter");

		// The hashtag becomes the prefilled tweet text, URL-encoded for the query string.
		String twitterUrl = String.format("https://twitter.com/intent/tweet?text=%s", encodeUtf8(twitterHashtag));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));

		// Pins the intent to an installed package whose name starts with com.twitter, so it opens
		// in that app. When several packages match, the last one wins; with none, the view intent
		// goes to whatever handles the URL.
		for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
				intent.setPackage(info.activityInfo.packageName);
			}
		}

		startActivity(intent);
	}

	/**
	 * Deletes whichever photo files are recorded and resets all three paths, leaving the activity
	 * with no photo.
	 */
	private void clearImageFiles() {
		if (imageFile != null) {
			FileHandle.deleteIfPlainFile(imageFile);
			imageFile = null;
		}
		if (imageThumbFile != null) {
			FileHandle.deleteIfPlainFile(imageThumbFile);
			imageThumbFile = null;
		}
		tempImagePath = null;
	}

	View.OnClickListener facebookClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			shareToFacebook();
		}

	};

	View.OnClickListener twitterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			shareToTwitter();

		}
	};

	View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog layout holds every row. With no photo, only the take and gallery rows
			// remain; with a photo, only remove, retake and swap remain, each with its divider.
			View cusView = LayoutInflater.from(DestinationCheckInActivity.this).inflate(R.layout.destination_imagesrc_dialog, null);
			if (imageFile == null) {
				cusView.findViewById(R.id.remove_photo).setVisibility(View.GONE);
				cusView.findViewById(R.id.retake_photo).setVisibility(View.GONE);
				cusView.findViewById(R.id.swap_photo).setVisibility(View.GONE);

				cusView.findViewById(R.id.remove_photo_div).setVisibility(View.GONE);
				cusView.findViewById(R.id.retake_photo_div).setVisibility(View.GONE);
				cusView.findViewById(R.id.swap_photo_div).setVisibility(View.GONE);
			} else {
				cusView.findViewById(R.id.take_photo).setVisibility(View.GONE);
				cusView.findViewById(R.id.add_gallery).setVisibility(View.GONE);

				cusView.findViewById(R.id.take_photo_div).setVisibility(View.GONE);
				cusView.findViewById(R.id.add_gallery_div).setVisibility(View.GONE);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(DestinationCheckInActivity.this);
			builder.setView(cusView).setCancelable(true);

			// Kept so the dialog's row handlers can dismiss it.
			photoDialog = builder.create();
			photoDialog.show();
		}
	};

	AlertDialog photoDialog = null;

	/**
	 * Nulling the field makes a second dismiss do nothing.
	 */
	private void dismissPhotoDialog() {
		if (photoDialog != null) {
			photoDialog.dismiss();
			photoDialog = null;
		}
	}

	private void pickFromGallery() {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		// Request code 101 marks gallery results in onActivityResult, and takePhoto uses 102 for
		// camera results.
		startActivityForResult(Intent.createChooser(i, "Select Picture"), 101);
	}

	private void takePhoto() {
		// create Intent to take a picture and return control to the calling
		// application
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// create a file to save the image
		Uri fileUri = createCameraImageUri();
		// set the image file name
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// start the image capture Intent
		startActivityForResult(intent, 102);
	}

	/**
	 * Reinstates the saved photo only if both paths were saved and both files still exist;
	 * otherwise all paths are cleared. tempImagePath is restored afterwards, so a camera result
	 * that arrives after recreation can still be found.
	 */
	protected void restoreState(Bundle savedInstanceState) {
		// restore internal Activity state
		if (savedInstanceState != null) {
			imageFile = savedInstanceState.getString("ImageFile");
			imageThumbFile = savedInstanceState.getString("ImageThumbFile");

			if ((imageThumbFile == null) || (imageFile == null) || !FileHandle.fileExists(imageThumbFile) || !FileHandle.fileExists(imageFile)) {
				clearImageFiles();
			}
			tempImagePath = savedInstanceState.getString("TempImagePath");
			RavLog.debug("DestinationCheckIn", "Restored temp path " + tempImagePath);
			shownWarning = savedInstanceState.getBoolean("ShownWarning");
		}
	}

	// =========== android ============================

	@Override
	protected String getScreenName() {
		return "CheckIn";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		RavLog.debug("DestinationCheckIn", "intent " + data);
		// Both request codes are handled the same way, and cancelled or failed results leave the
		// current photo untouched.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				handleResultIntent(data);
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				handleResultIntent(data);
			}
		}

	}

	public void onAddGallery(View v) {
		dismissPhotoDialog();
		pickFromGallery();
	}

	@Override
	public void onBackPressed() {
		// The cache files are deleted before leaving, so a later check-in starts without a photo.
		clearImageFiles();
		super.onBackPressed();
	}

	public void onCancel(View v) {
		dismissPhotoDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		FacebookSdk.sdkInitialize(this
				.getApplicationContext());
		Intent intent = getIntent();
		// getExtras() must be non-null, because every field here is read from the launching
		// intent's extras.
		final String warning = intent.getExtras().getString("checkin_warning");

		destinationName = intent.getExtras().getString("checkin_destination_name");
		destinationLat = intent.getExtras().getDouble("checkin_destination_lat", 0);
		destinationLon = intent.getExtras().getDouble("checkin_destination_lon", 0);

		facebookPlace = intent.getExtras().getString("checkin_facebook_place");
		twitterHashtag = intent.getExtras().getString("checkin_twitter_hashtag");
		facebookHashtag = intent.getExtras().getString("checkin_facebook_hashtag");

		shareOnly = intent.getExtras().getBoolean("checkin_share_only");

		if (destinationName != null) {
			((TextView) findViewById(R.id.check_in_activity_destination_name)).setText(destinationName);
		}

		if ((warning != null) && (warning.equals(getResources().getString(R.string.error_check_in_too_far_away)))) {
			tooFarAway = true;
		}

		facebookView = (TextView) findViewById(R.id.check_in_activity_facebook);
		twitterView = (TextView) findViewById(R.id.check_in_activity_twitter);

		facebookView.setOnClickListener(facebookClickListener);
		twitterView.setOnClickListener(twitterClickListener);
		findViewById(R.id.check_in_activity_photo).setOnClickListener(photoClickListener);

		// Read before the warning check, so a recreated activity does not show the warning again.
		if (savedInstanceState != null) {
			shownWarning = savedInstanceState.getBoolean("ShownWarning");
		}

		if ((warning != null) && !shownWarning) {
			shownWarning = true;
			new AlertDialog.Builder(this).setMessage(warning).setPositiveButton(android.R.string.ok, null).show();
		}

		// Restores the photo paths after the warning logic; it reads ShownWarning again and gets
		// the same value.
		restoreState(savedInstanceState);
		this.sendEvent(this.getScreenName(), destinationName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onRemovePhoto(View v) {
		clearImageFiles();
		dismissPhotoDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// checkInCount restarts at zero each time the activity returns to the foreground.
		checkInCount = 0;
	}

	public void onRetakePhoto(View v) {
		dismissPhotoDialog();
		takePhoto();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("ImageFile", imageFile);
		}
		if (imageThumbFile != null) {
			outState.putString("ImageThumbFile", imageThumbFile);
		}
		if (tempImagePath != null) {
			outState.putString("TempImagePath", tempImagePath);
		}
		outState.putBoolean("ShownWarning", shownWarning);
		RavLog.debug("DestinationCheckIn", "Saving temp path " + tempImagePath);
	}

	@Override
	public void onStart() {
		super.onStart();
		visible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		visible = false;
	}

	/**
	 * Swapping reuses the gallery pick, and handleImageUri deletes the old files before it copies
	 * the new image.
	 */
	public void onSwapPhoto(View v) {
		dismissPhotoDialog();
		pickFromGallery();
	}

	public void onTakePhoto(View v) {
		dismissPhotoDialog();
		takePhoto();
	}

	public void onUserClose(View view) {
		finish();
	}

	// ================ handlers ========================

	Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {

		}
	};
}
