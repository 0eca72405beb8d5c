/*
 * Wraps one destination's id, title, coordinates and flags around the JSON document that describes
 * it, and reads display fields out of that JSON on demand. An object is built either from a stored
 * row, which parses the saved data string, or from a downloaded JSON object, which goes through
 * loadFromJson. Each JSON reader catches JSONException and returns a default (an empty string, an
 * empty array or null), most of them printing the stack trace. The static helpers parse the same
 * fields from a raw JSON string without building a Destination.
 */
package app.destinations;

import com.google.android.gms.maps.model.LatLng;

import logging.RavLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Destination {

	private int id;
	private String title;
	private double latitude;
	private double longitude;
	/**
	 * Full JSON document for the destination; the row constructor leaves it null when the stored
	 * string fails to parse.
	 */
	private JSONObject data;
	private boolean favourite = false;
	private boolean inactive;
	private int boundary = 1000;
	private boolean notifications = true;

	/**
	 * Used for rows read back from storage. A data string that fails to parse leaves data null,
	 * while every other field is still set.
	 */
	public Destination(int id, String title, double latitude, double longitude, boolean favourite, boolean inactive, boolean notifications, String dataString) {
		super();
		this.id = id;
		this.title = title;
		this.latitude = latitude;
		this.longitude = longitude;
		this.favourite = favourite;
		this.inactive = inactive;
		this.notifications = notifications;
		try {
			this.data = new JSONObject(dataString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id is read first. If "id" is missing, the JSONException skips loadFromJson entirely and
	 * leaves id 0 with no title, coordinates or data.
	 */
	public Destination(JSONObject f) {
		super();
		try {
			id = f.getInt("id");
			loadFromJson(f);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" both for text that is not JSON and for JSON without an "introduction" key.
	 */
	public static String parseIntroductionText(String data) {
		String introTitle = "";
		try {
			JSONObject dataMap = new JSONObject(data);
			introTitle = readIntroduction(dataMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return introTitle;
	}

	/**
	 * Returns null when the string is not JSON, but "" when it parses and lacks
	 * generalInfo.fullAddress, because readTown then returns its own default.
	 */
	public static String parseTown(String data) {
		String town = null;
		try {
			JSONObject json = new JSONObject(data);
			town = readTown(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return town;
	}

	public static String readIntroduction(JSONObject json) {
		String intro = "";
		try {
			intro = json.getString("introduction");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return intro;
	}

	/**
	 * Returns an empty array for text that is not JSON.
	 */
	public static String[] parseImageUrls(String data) {
		String[] urls = new String[0];
		try {
			JSONObject json = new JSONObject(data);
			urls = readThumbnailUrls(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return urls;
	}


	/**
	 * All or nothing: if any image entry lacks "thumbnail", the partly filled array is thrown
	 * away. For example, three images with the second missing its thumbnail give an empty array.
	 */
	public static String[] readThumbnailUrls(JSONObject json) {
		String[] thumbnails = new String[0];
		try {
			JSONArray imageData = json.getJSONArray("images");
			thumbnails = new String[imageData.length()];
			for (int i = 0; i < imageData.length(); i++) {
				JSONObject url = imageData.getJSONObject(i);

				thumbnails[i] = url.getString("thumbnail");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			thumbnails = new String[0];
		}
		return thumbnails;
	}


	/**
	 * Takes the second-to-last comma-separated part of the address. For example, "Quay Street,
	 * Lowtown, Shire" splits into 3 parts, and index 1 gives " Lowtown", trimmed to "Lowtown".
	 */
	private static String readTown(JSONObject json) {
		String town = "";
		try {
			JSONObject generalInfo = json.getJSONObject("generalInfo");
			town = generalInfo.getString("fullAddress");
			String[] addressBits = town.split(",");
			// With no comma there is one part, so the whole address is kept and only trimmed.
			if (addressBits.length > 1) {
				town = addressBits[addressBits.length - 2];
			}
			town = town.trim();
			// returning town
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return town;
	}


	/**
	 * Expects "lat,lng", so "52.1,-1.5" sets 52.1 and -1.5. Any other number of parts leaves the
	 * coordinates unchanged. A non-numeric part throws NumberFormatException, which neither this
	 * method nor loadFromJson catches.
	 */
	private void setCoordinates(String coords) {
		String[] coordinates = coords.split(",");
		if (coordinates.length == 2) {
			latitude = Double.valueOf(coordinates[0]);
			longitude = Double.valueOf(coordinates[1]);
		}
	}

	public String getBoatSpottingDescription() {
		String boatSpottingDescription = "";
		try {
			JSONObject seeAndDo = data.getJSONObject("seeAndDo");
			boatSpottingDescription = seeAndDo.getString("boatSpotting");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return boatSpottingDescription;
	}

	/**
	 * Returns null rather than an empty array when seeAndDo or tripBoat is missing, so callers
	 * must check for null. getTrails and getRefreshments behave the same way.
	 */
	public JSONArray getTripBoats() {
		JSONArray tripBoats = null;
		try {
			JSONObject seeAndDo = data.getJSONObject("seeAndDo");
			tripBoats = seeAndDo.getJSONArray("tripBoat");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tripBoats;
	}


	public JSONArray getTrails() {
		JSONArray trails = null;
		try {
			JSONObject seeAndDo = data.getJSONObject("seeAndDo");
			trails = seeAndDo.getJSONArray("trails");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return trails;
	}

	/**
	 * All or nothing, like readThumbnailUrls: one entry without "large" gives an empty array.
	 */
	public String[] getLargeImageUrls() {
		String[] largeImages = new String[0];
		try {
			JSONArray imageData = data.getJSONArray("images");
			largeImages = new String[imageData.length()];
			for (int i = 0; i < imageData.length(); i++) {
				JSONObject url = imageData.getJSONObject(i);
				largeImages[i] = url.getString("large");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			largeImages = new String[0];
		}

		return largeImages;
	}

	/**
	 * A missing key and an empty link both give "".
	 */
	public String getPdfLink() {
		try {
			JSONObject other = data.getJSONObject("other");
			String pdfLink = other.getString("pdfLink");
			if (pdfLink != null && pdfLink.length() > 0) {
				return pdfLink;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Changes only this object. Persisting it needs a separate database write such as
	 * DestinationDatabase.updateFavourite.
	 */
	public void toggleFavourite() {
		favourite = !favourite;
	}

	/**
	 * Null when getLargeImageUrls is empty, which includes the case where any image entry lacks
	 * "large".
	 */
	public String getFirstImageUrl() {
		String[] images = getLargeImageUrls();
		return images.length > 0 ? images[0] : null;
	}

	/**
	 * @return facebook place id for this destination.
	 */
	public String getFacebookPlaceId() {
		// Stays "" when the social block or key is missing. The exception is swallowed without a
		// stack trace, as in the two hashtag readers.
		String placeId = "";
		try {
			placeId = data.getJSONObject("social").getString("facebookPlaceId");
		} catch (JSONException e) {

		}
		return placeId;
	}

	/**
	 * Reads social.hashtags.twitter; a missing level at any depth leaves "".
	 */
	public String getTwitterHashtag() {
		String twitterHashtag = "";
		try {
			twitterHashtag = data.getJSONObject("social").getJSONObject("hashtags").getString("twitter");
		} catch (JSONException e) {

		}
		return twitterHashtag;
	}

	public String getFacebookHashtag() {
		String facebookHashtag = "";
		try {
			facebookHashtag = data.getJSONObject("social").getJSONObject("hashtags").getString("facebook");
		} catch (JSONException e) {

		}
		return facebookHashtag;
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	/**
	 * Favourite is never touched here, so reloading downloaded JSON keeps the user's choice. Data
	 * is assigned last, so if "name" or generalInfo.coordinates is missing, the JSONException
	 * leaves data and the flags at their previous values, though title may already be replaced.
	 * Only the first coordinates element is used, and it is cast to String.
	 */
	public void loadFromJson(JSONObject json) {
		try {
			title = json.getString("name");
			JSONArray coordinates = json.getJSONObject("generalInfo").getJSONArray("coordinates");
			if (coordinates.length() > 0) {
				setCoordinates((String) coordinates.get(0));
			} else {
				// An empty coordinates array keeps the previous coordinates, which are 0,0 for a
				// new object.
				RavLog.error("Destination", "Destination " + title + " has no coordinates");
			}
			// Any reload marks the destination active and switches notifications back on,
			// overriding earlier values.
			inactive = false;
			notifications = true;
			data = json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setNotifications(boolean notifications) {
		this.notifications = notifications;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	/**
	 * This serialised JSON is what gets stored in the data column and later parsed by the row
	 * constructor.
	 */
	public String getData() {
		return data.toString();
	}

	public boolean isInactive() {
		return inactive;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public boolean isNotifications() {
		return notifications;
	}

	public String getIntroduction() {
		return Destination.readIntroduction(data);
	}

	public String getDwellTime() {
		String dwellTime = "";
		try {
			JSONObject generalInfo = data.getJSONObject("generalInfo");
			dwellTime = generalInfo.getString("dwellTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dwellTime;
	}

	/**
	 * Reads boundaryDistance as a string and parses it as an integer. A missing key or non-integer
	 * text falls back to 1000: "250" gives 250, while "250m" or "250.0" gives 1000.
	 */
	public int getBoundaryDistance() {
		int boundaryDistance = 1000;
		try {
			JSONObject generalInfo = data.getJSONObject("generalInfo");
			boundaryDistance = Integer.parseInt(generalInfo.getString("boundaryDistance"));

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boundaryDistance;
	}

	public String getStepsAndSlopes() {
		String stepsAndSlopes = "";
		try {
			JSONObject generalInfo = data.getJSONObject("generalInfo");
			stepsAndSlopes = generalInfo.getString("stepsAndSlopes");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return stepsAndSlopes;
	}

	public String getStepsAndSlopesCondition() {
		String stepsAndSlopesCondition = "";
		try {
			JSONObject generalInfo = data.getJSONObject("generalInfo");
			stepsAndSlopesCondition = generalInfo.getString("stepsAndSlopesCondition");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stepsAndSlopesCondition;
	}

	/**
	 * Newlines become spaces, so "Quay Street\nLowtown" becomes "Quay Street Lowtown".
	 */
	public String getFullAddress() {
		String fullAddress = "";
		try {
			JSONObject generalInfo = data.getJSONObject("generalInfo");
			fullAddress = generalInfo.getString("fullAddress");
			if (fullAddress != null) {
				fullAddress = fullAddress.replace("\n", " ");
			} else {
				fullAddress = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return fullAddress;
	}

	public String getParking() {
		String parking = "";
		try {
			JSONObject facilities = data.getJSONObject("facilities");
			parking = facilities.getString("parking");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parking;
	}

	public String getToilets() {
		String toilets = "";
		try {
			JSONObject facilities = data.getJSONObject("facilities");
			toilets = facilities.getString("toilets");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toilets;
	}

	public String getPicnicSpot() {
		String picnicSpot = "";
		try {
			JSONObject facilities = data.getJSONObject("facilities");
			picnicSpot = facilities.getString("picnicSpot");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picnicSpot;
	}

	public JSONArray getRefreshments() {
		JSONArray refreshments = null;
		try {
			JSONObject facilities = data.getJSONObject("facilities");
			refreshments = facilities.getJSONArray("refreshments");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return refreshments;
	}

	public String getWildlifeDescription() {
		String wildlifeDescription = "";
		try {
			JSONObject seeAndDo = data.getJSONObject("seeAndDo");
			wildlifeDescription = seeAndDo.getString("wildlifeDescription");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wildlifeDescription;
	}

	/**
	 * Each wildlife entry is read with getString. A missing list or a bad entry gives an empty
	 * array, never a partial one. getHistoricFeatures and getActivities work the same way.
	 */
	public String[] getWildlife() {
		String[] wildlife = new String[0];
		try {
			JSONArray wildlifeData = data.getJSONObject("seeAndDo").getJSONArray("wildlife");
			wildlife = new String[wildlifeData.length()];
			for (int i = 0; i < wildlifeData.length(); i++) {
				String wildlifeString = wildlifeData.getString(i);
				wildlife[i] = wildlifeString;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			wildlife = new String[0];
		}

		return wildlife;
	}

	public String getHistoricDescription() {
		String historicDescription = "";
		try {
			JSONObject seeAndDo = data.getJSONObject("seeAndDo");
			historicDescription = seeAndDo.getString("historicDescription");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return historicDescription;
	}

	public String[] getHistoricFeatures() {
		String[] historicFeatures = new String[0];
		try {
			JSONArray historicData = data.getJSONObject("seeAndDo").getJSONArray("historicFeatures");
			historicFeatures = new String[historicData.length()];
			for (int i = 0; i < historicData.length(); i++) {
				String featureString = historicData.getString(i);
				historicFeatures[i] = featureString;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			historicFeatures = new String[0];
		}

		return historicFeatures;
	}

	public String getActivitiesDescription() {
		String activitiesDescription = "";
		try {
			JSONObject seeAndDo = data.getJSONObject("seeAndDo");
			activitiesDescription = seeAndDo.getString("activitiesDescription");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activitiesDescription;
	}

	public String[] getActivities() {
		String[] activities = new String[0];
		try {
			JSONArray activityData = data.getJSONObject("seeAndDo").getJSONArray("activities");
			activities = new String[activityData.length()];
			for (int i = 0; i < activityData.length(); i++) {
				String activityString = activityData.getString(i);
				activities[i] = activityString;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activities = new String[0];
		}

		return activities;
	}

	/**
	 * Returns the "nearby" text as one string, or "" when seeAndDo or the key is missing.
	 */
	public String getNearby() {
		String nearbyDestinations = "";
		try {
			JSONObject seeAndDo = data.getJSONObject("seeAndDo");
			nearbyDestinations = seeAndDo.getString("nearby");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return nearbyDestinations;
	}
}
