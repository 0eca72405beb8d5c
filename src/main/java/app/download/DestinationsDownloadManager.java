/*
 * Keeps the local destination database in step with a remote feed. Building the manager schedules
 * one request thirty seconds later unless a download has already begun. The reply is imported on a
 * background thread, and each entry is applied through one DestinationTransaction. The version of
 * the last committed reply is kept in shared preferences and sent back as last_updated, and a
 * reply repeating that version is ignored. A bundled asset in the same format can seed the
 * database through the same import.
 */
package app.download;

import app.destinations.DatabaseBroadcasts;
import app.destinations.Destination;
import app.destinations.DestinationDatabase;
import app.destinations.DestinationTransaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import download.DownloadRequest;
import download.DownloadManager;

import logging.RavLog;

import listeners.DownloadCallback;

import uk.co.obvetia.ravlib.platform.ui.RavApplication;

public class DestinationsDownloadManager implements DownloadCallback {

	private Context context;
	/**
	 * Shared by all instances and set only when startDownload runs, so instances built after a
	 * request has gone out schedule nothing.
	 */
	private static boolean downloadStarted = false;
	
	private static final String KEY_DESTINATIONS_LAST_UPDATE_STRING = "destinationUrlLastUpdateString";
	private static final String DESTINATIONS_LOG_ID = "DestinationsDownloadManager";
	private static final String DESTINATIONS_DATA_FILE = "destinationsData.json";
	
	public DestinationsDownloadManager(Context context) {
		this.context = context;
		
		if (downloadStarted == false) {
			// A Handler built with no arguments posts to the constructing thread's Looper, so the
			// delayed startDownload runs on that thread.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	startDownload();
			    }
			}, 30 * 1000);
		}
	}
	
	/**
	 * Builds the destinations URL, adding the stored last update version if there is one,
	 * and queues a download request for it.
	 */
	void startDownload() {
		RavLog.info(DESTINATIONS_LOG_ID, "start download at " + new Date().toGMTString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String lastUpdatedString = prefs.getString(KEY_DESTINATIONS_LAST_UPDATE_STRING, "");
		// With no stored version the URL has no query and asks for the full set; a stored "v7"
		// would give ...visitor_destinations?last_updated=v7.
		String urlString = "https://api.destinations.example/visitor_destinations" + (lastUpdatedString.length() > 0 ? "?last_updated=" + lastUpdatedString : "");
								
		downloadStarted = true;
		DownloadRequest request = new DownloadRequest(urlString, this);
		DownloadManager.getInstance().enqueue(request);
	}
	
	/**
	 * Imports the destinations file bundled in the app's assets.
	 */
	public static void loadBundledDestinations(DestinationDatabase db) {
		InputStream in = null;
		try {
			in = RavApplication.getAppContext().getAssets().open(DESTINATIONS_DATA_FILE);
			// available() is taken as the whole asset size and filled by a single read, whose
			// count is passed on.
			byte[] jsonBytes = new byte[in.available()];		
			int length = in.read(jsonBytes);
			importDestinations(jsonBytes, length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// If open threw, in is still null here and the resulting exception is swallowed by
				// the catch-all.
				in.close();
			} catch (Exception ignore) {
			}
		}		
	}
	
	/**
	 * Chooses one step by id and status: an unknown id not marked deleted is inserted, a known
	 * deleted id is removed, any other known id is reloaded from the JSON and updated, and an
	 * unknown deleted id is skipped; a missing id or status throws to the caller.
	 */
	private static void applyDestination(JSONObject jsonObj, DestinationTransaction transaction) throws JSONException {
		int id = jsonObj.getInt("id");
		boolean isDeleted = jsonObj.getString("status").equals("deleted");
		
		DestinationDatabase db = DestinationDatabase.getInstance();
		Destination destination = db.getDestination(id);
		
		if (destination == null && isDeleted == false) {
			destination = new Destination(jsonObj);
			transaction.insertDestination(destination);
		} else if (isDeleted == true && destination != null) {
			transaction.deleteDestination(id);
		} else if (destination != null) {
			destination.loadFromJson(jsonObj);
			transaction.updateDestination(destination);
		}
	}
	
	/**
	 * Returns whether the destinations array was walked to its end and held at least one entry.
	 */
	static boolean importDestinations(byte[] jsonBytes, int length) {
		boolean hasReceivedDestinations = false;
		JSONObject jsonMainObject = null;
		String updateVersion = "";
		
		try {
			String jsonString = new String(jsonBytes);
			jsonMainObject = new JSONObject(jsonString);
			updateVersion = jsonMainObject.getString("version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RavApplication.getAppContext());
		// A reply whose version equals the stored one leaves the database untouched, so repeated
		// downloads of an unchanged feed do no work.
		if (updateVersion.equals(prefs.getString(KEY_DESTINATIONS_LAST_UPDATE_STRING, ""))) {
			RavLog.info(DESTINATIONS_LOG_ID, "destination update received, isn't new");
		} else {
			DestinationTransaction transaction = new DestinationTransaction();
			
			if (jsonMainObject != null) {
				try {
					JSONArray jsonDestinationArray = jsonMainObject.getJSONArray("destinations");			

					for (int i = 0; i < jsonDestinationArray.length(); i++) {
						JSONObject jsonObj = jsonDestinationArray.getJSONObject(i);
						applyDestination(jsonObj, transaction);
					}
					hasReceivedDestinations = jsonDestinationArray.length() > 0;
				} catch (JSONException e) {
					// A bad entry fails the whole reply: the transaction is rolled back and the
					// version is not stored, so the next request asks for the same changes.
					e.printStackTrace();
					transaction.fail();
				}
			}		
			
			// finish is reached on every path past the version check, including after fail.
			transaction.finish();

			if (transaction.isSuccessful()) {
				RavLog.info(DESTINATIONS_LOG_ID, "destination last update version = " + updateVersion);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(KEY_DESTINATIONS_LAST_UPDATE_STRING, updateVersion);
				editor.commit();
				if (hasReceivedDestinations) {
					// Listeners are told to reset only when the reply carried entries, not for an
					// empty array.
					DatabaseBroadcasts.broadcastReset();
				}						
			}			
		}
		return hasReceivedDestinations;
	}

	@Override
	public void onRequestDelivered(DownloadRequest request) {
		final byte[] bytes = request.getBytes();

		// Parsing and database writes run on a new thread rather than on the thread delivering the
		// callback.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run(){
				DestinationsDownloadManager.importDestinations(bytes, bytes.length);							
	        }
	    });
		thread.start();		
	}

	@Override
	public void onRequestComplete(DownloadRequest request) {
		// Only logs; nothing is retried and downloadStarted stays true, so later instances won't
		// request again.
		RavLog.error(DESTINATIONS_LOG_ID, "Destinations Download failed, " + request.getResult());				
	}

}
