package app.destinations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

import app.download.DestinationsDownloadManager;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.ui.RavApplication;

/**
 * Single SQLite helper for the destinations and checkins tables, at schema version 2. Writes that
 * change rows send local broadcasts through DatabaseBroadcasts.
 */
public class DestinationDatabase extends SQLiteOpenHelper {

	private static DestinationDatabase instance;
	private boolean seeded = false;

	public DestinationDatabase(Context context) {
		super(context, "database", null, 2);
	}

	/**
	 * The first call opens the database once so onCreate runs if the file is new. Only then are
	 * the bundled destinations loaded into the empty tables.
	 */
	public static DestinationDatabase getInstance() {
		if (instance == null) {
			instance = new DestinationDatabase(RavApplication.getAppContext());
			// opening the database runs onCreate when it does not exist yet
			instance.getReadableDatabase().close();
			// Only onCreate sets seeded. An upgrade that drops and recreates the tables does not
			// trigger this load.
			if (instance.seeded) {
				DestinationsDownloadManager.loadBundledDestinations(instance);
			}
		}
		return instance;
	}

	private static Destination cursorToDestination(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
		// The column is spelled "lontitude" in createTables and in DestinationTransaction too.
		// Renaming it in one place alone breaks reads and writes.
		double longitude = cursor.getDouble(cursor.getColumnIndex("lontitude"));
		// Only a stored active value of 1 reads as active. Any other value makes the destination
		// inactive.
		boolean inactive = cursor.getInt(cursor.getColumnIndex("active")) == 1 ? false : true;
		boolean isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1 ? true : false;
		boolean notifications = cursor.getInt(cursor.getColumnIndex("notifications")) == 1 ? true : false;
		String data = cursor.getString(cursor.getColumnIndex("data"));
		return new Destination(id, title, latitude, longitude, isFavourite, inactive, notifications, data);
	}

	/**
	 * IF NOT EXISTS lets dropTables call this to rebuild. Check-ins refer to a destination by id
	 * only, so deleting a destination leaves its check-ins in place.
	 */
	private static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS destinations (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "title TEXT NOT NULL, latitude DOUBLE, lontitude DOUBLE,data TEXT,active BOOLEAN,isFavourite BOOLEAN,distanceFromCurrentLocation DOUBLE,notifications BOOLEAN);");

		// history table
		db.execSQL("CREATE TABLE IF NOT EXISTS checkins (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "destination INTEGER, date LONG);");
	}

	private static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS destinations");
		db.execSQL("DROP TABLE IF EXISTS checkins");
		createTables(db);
	}

	public int updateFavourite(Destination destination) {
		ContentValues contentValues = new ContentValues();
		// ContentValues stores the boolean as 1 or 0, which is why queries compare against "1".
		contentValues.put("isFavourite", destination.isFavourite());
		SQLiteDatabase db = getWritableDatabase();
		int success = db.update("destinations", contentValues, "_id=?", new String[]{"" + destination.getId()});
		if (success > 0) {
			DatabaseBroadcasts.broadcastDestinationUpdate(destination.getId());
		}

		return success;
	}

	public long insertCheckIn(CheckIn checkIn) {
		ContentValues values = new ContentValues();
		values.put("destination", checkIn.getDestinationId());
		values.put("date", checkIn.getDate().getTime());

		SQLiteDatabase db = getWritableDatabase();
		long rowId = db.insert("checkins", null, values);
		if (rowId != -1) {
			// no problems adding to database, so send update notification
			DatabaseBroadcasts.broadcastCheckIn(checkIn.getDestinationId());
		}

		return rowId;
	}

	/**
	 * 
	 * Finds the destination for a given id
	 * 
	 * @param id
	 * @return Destination if we have it, null otherwise
	 */
	public Destination getDestination(int id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM destinations WHERE _id=?", new String[]{"" + id});
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		Destination dest = null;
		if (cursor.moveToFirst()) {
			dest = cursorToDestination(cursor);
		}

		cursor.close();
		return dest;
	}

	/**
	 * Finds destinations whose title contains the search phrase.
	 * 
	 * @param sort
	 *            the sort order.
	 * @param search
	 *            the search phrase.
	 * @return a cursor containing the destination search.
	 */
	public Cursor searchDestinations(int sort, String search) {
		String order = getSortOrder(sort);

		SQLiteDatabase db = getReadableDatabase();
		// The phrase is wrapped in % so it matches anywhere in the title. A % or _ typed in the
		// search also acts as a wildcard. The caller owns the returned cursor and must close it.
		Cursor cursor = db.query("destinations", null, "title LIKE ?", new String[]{"%" + search + "%"}, null, null, order);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Finds the destination nearest to the current location if its distance
	 * is below 20.
	 * 
	 * @return a Destination.
	 */
	public Destination getNearestDestination() {
		Destination destination = null;
		String order = getSortOrder(2);

		SQLiteDatabase db = getReadableDatabase();
		// Sort 2 gives ascending distanceFromCurrentLocation. With a limit of 1, only the nearest
		// row is fetched.
		Cursor cursor = db.query("destinations", null, null, null, null, null, order, "1");

		if (cursor != null) {
			// An empty table gives null.
			if (cursor.moveToFirst()) {
				double distance = cursor.getDouble(cursor.getColumnIndex("distanceFromCurrentLocation"));
				// Only the nearest row is tested. If it is 20 or more away, null is returned even when
				// other rows exist.
				if (distance < 20) {
					destination = cursorToDestination(cursor);
				}
			}
			cursor.close();
		}
		return destination;
	}

	/**
	 * Gets a list of all destinations.
	 * 
	 * @param sort
	 *            the sort order of the destinations.
	 * @return the destinations in a list.
	 */
	public ArrayList<Destination> getDestinations(int sort) {
		String order = getSortOrder(sort);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("destinations", null, null, null, null, null, order);

		ArrayList<Destination> destinations = new ArrayList<Destination>();
		// An empty table gives an empty list, never null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Destination dest = cursorToDestination(cursor);
				destinations.add(dest);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		return destinations;
	}

	/**
	 * Get the number of check ins for all destinations
	 * 
	 * @return a cursor containing a '_id' column and 'count' column.
	 */
	public Cursor getCheckInCounts() {
		SQLiteDatabase db = getReadableDatabase();
		// This is an inner join, so destinations with no check-ins do not appear. Check-ins whose
		// destination was deleted are dropped too.
		String query = "SELECT destTable._id, COUNT(*) AS count FROM checkins checkinTable, destinations destTable "
			+ "WHERE destTable._id = checkinTable.destination  GROUP BY destTable._id ORDER BY destTable._id";
		Cursor cursor = db.rawQuery(query, null);

		return cursor;
	}

	/**
	 * Check in for a destination, assuming it is over 1/2 an hour since last
	 * check in.
	 * 
	 * @param destinationID
	 *            the destinationID.
	 * @return True if the user has checked in. False otherwise.
	 */
	public boolean checkIn(int destinationID) {
		Date date = new Date();
		long now = date.getTime();

		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query("checkins", null, "destination=?", new String[]{"" + destinationID}, null, null,
			"date DESC");

		boolean doCheckIn = false;
		// A first check-in at a destination is always accepted.
		if (cursor.getCount() == 0) {
			doCheckIn = true;
		} else {
			cursor.moveToFirst();
			long lastDateTime = cursor.getLong(cursor.getColumnIndex("date"));

			RavLog.info("CRTDatabase", "lastDateTime = " + new Date(lastDateTime).toGMTString());
			RavLog.info("CRTDatabase", "nowTime = " + date.toGMTString());
			// 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes and fits in an int. A check-in
			// exactly 30 minutes later is refused, because the test is strictly greater than.
			if (now - lastDateTime > 1000 * 60 * 30) {
				doCheckIn = true;
			}
		}

		cursor.close();

		if (doCheckIn) {
			RavLog.info("CRTDatabase", "checking in to Destination with id " + destinationID + " at = "
				+ date.toLocaleString());
			insertCheckIn(new CheckIn(destinationID, date));
		}
		return doCheckIn;
	}

	public int countCheckIns() {
		SQLiteDatabase db = getReadableDatabase();
		// Grouping by destination makes this the number of distinct destinations checked in.
		// countAllCheckIns gives the total.
		Cursor cursor = db.query("checkins", null, null, null, "destination", null, null);
		int count = cursor.getCount();
		cursor.close();
		RavLog.info("CRTDatabase", "Number of checked in Destinations = " + count);
		return count;
	}

	public int countCheckInsAt(int destinationID) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("checkins", null, "destination=?", new String[]{"" + destinationID}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		RavLog.info("CRTDatabase", "Number of check ins at destination " + destinationID + " = " + count);
		return count;
	}

	public int countAllCheckIns() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("checkins", null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		RavLog.info("CRTDatabase", "Number of total check ins = " + count);
		return count;
	}

	/**
	 * Finds a destination in the database for a given id.
	 * 
	 * @param destinationId
	 * @return a cursor containing a result matching the destination id.
	 */
	public Cursor getDestinationCursor(int destinationId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("destinations", null, "_id=?", new String[]{"" + destinationId}, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public int countDestinations() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("destinations", null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		RavLog.info("CRTDatabase", "Number of destinations = " + count);
		return count;
	}

	/**
	 * Gets all destinations from the database.
	 * 
	 * @param sort
	 *            sort order.
	 * @return a cursor containing the destinations.
	 */
	public Cursor getDestinationsCursor(int sort) {
		String order = getSortOrder(sort);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("destinations", null, null, null, null, null, order);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public int countFavourites() {
		SQLiteDatabase db = getReadableDatabase();
		// Only active favourites are counted, while getFavouritesCursor also returns inactive
		// ones.
		Cursor cursor = db.query("destinations", null, "isFavourite=? AND active=?", new String[]{"1", "1"}, null,
			null, null);
		int count = cursor.getCount();
		cursor.close();
		RavLog.info("CRTDatabase", "Number of favourite destinations = " + count);
		return count;
	}

	/**
	 * Gets a selection of favourite destinations.
	 * 
	 * @return the sorted cursor.
	 */
	public Cursor getFavouritesCursor() {
		String order = getSortOrder(1);
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query("destinations", null, "isFavourite=?", new String[]{"1"}, null, null, order);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Gets all destinations that have been visited by this user.
	 * 
	 * @return a selection of distinct destinations the user has visited.
	 */
	public Cursor getVisitedCursor() {
		// GROUP BY collapses repeat check-ins into one row per destination. getSortOrder(1)
		// appends "title ASC".
		String query = "select destinations.* from destinations, checkins where destinations._id=checkins.destination group by destinations._id order by "
			+ getSortOrder(1);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Gets back a random destination, as long as it is active.
	 * 
	 * @return a destination from the database, or null when none is active.
	 */
	public Destination getRandomDestination() {
		Destination destination = null;

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("destinations", null, "active=?", new String[]{"1"}, null, null, "RANDOM()", "1");

		if (cursor != null) {
			// With no active destination there is no row, and null is returned.
			if (cursor.moveToFirst()) {
				destination = cursorToDestination(cursor);
			}
			cursor.close();
		}

		return destination;
	}

	/**
	 * Gets the check in history.
	 * 
	 * @return the check ins made.
	 */
	public Cursor getCheckInHistory() {
		// This returns one row per check-in. The "date DESC" from sort 3 orders by checkins.date,
		// because destinations has no date column.
		String query = "select destinations.*, checkins.date from destinations, checkins where destinations._id=checkins.destination order by "
			+ getSortOrder(3);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * 1 sorts by title, 2 by distance and 3 by date. Any other value gives null, which query()
	 * treats as no ORDER BY.
	 */
	private static String getSortOrder(int sort) {
		String order = null;
		switch (sort) {
			case 1:
				order = "title ASC";
				break;
			case 2:
				order = "distanceFromCurrentLocation ASC";
				break;
			case 3:
				order = "date DESC";
				break;
		}

		return order;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		RavLog.info("CRTDatabase", "on database create");
		createTables(db);
		// getInstance reads this right after its first open to decide whether to seed the bundled
		// data.
		seeded = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		RavLog.info("CRTDatabase", "on database upgrade");
		// Only the step from version 1 to 2 is migrated in place. Any other version change drops
		// both tables, losing favourites and check-ins.
		if (oldVersion != 1 || newVersion != 2) {
			dropTables(db);
		} else {
			try {
				// Existing rows get notifications = 1, matching Destination's default of true. If
				// the ALTER fails, the tables are dropped and rebuilt.
				db.execSQL("ALTER TABLE destinations ADD COLUMN notifications INTEGER DEFAULT 1");
			} catch (Exception e) {
				e.printStackTrace();
				dropTables(db);
			}
		}
	}

}
