/*
 * Wraps one SQLite transaction on the shared DestinationDatabase connection. The constructor
 * begins it, the insert, update and delete methods run inside it, and finish() either commits or
 * rolls back. A failed flag collects problems from insertDestination, updateDestination or a
 * caller's fail(); finish() commits only if that flag was never set. Android binds the transaction
 * to the constructing thread, so every step and finish() belong on that thread, with finish()
 * called once after the last step.
 */
package app.destinations;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 
 * Helper class to execute a database transaction comprising multiple steps. Records
 * failed inserts and updates so we don't commit the transaction if there are any problems.
 * 
 */
public class DestinationTransaction
{

	private SQLiteDatabase database;
	private boolean failed = false;

	public DestinationTransaction() {
		database = DestinationDatabase.getInstance().getWritableDatabase();
		database.beginTransaction();
	}

	/**
	 * Does not affect the failed flag; returns the number of rows changed, which is 0 for an
	 * unknown id.
	 */
	public int updateDistance(int id, double distance) {
		ContentValues cv = new ContentValues();
		cv.put("distanceFromCurrentLocation", distance);
		return database.update("destinations", cv, "_id=?", new String[] { "" + id });
	}

	/**
	 * Stores the destination id as _id, so the row key matches the JSON id. A duplicate id makes
	 * insert return -1, which marks the whole transaction failed. The distance starts at 0, and
	 * active is stored as the negation of inactive.
	 */
	public long insertDestination(final Destination destination) {

		ContentValues cv = new ContentValues();
		cv.put("_id", destination.getId());
		cv.put("title", destination.getTitle());
		cv.put("latitude", destination.getLatitude());
		cv.put("lontitude", destination.getLongitude());
		cv.put("isFavourite", destination.isFavourite());
		cv.put("active", !destination.isInactive());
		cv.put("distanceFromCurrentLocation", 0);
		cv.put("data", destination.getData());
		cv.put("notifications", destination.isNotifications());

		long success = database.insert("destinations", null, cv);
		if (success == -1L)
			failed = true;
		return success;
	}

	/**
	 * Never marks failure, even when no row matched.
	 */
	public void deleteDestination(int destinationId) {
		database.delete("destinations", "_id=?", new String[] { "" + destinationId });
	}

	public boolean isSuccessful()
	{
		return !failed;
	}

	/**
	 * Marks the transaction failed, so finish() rolls back every step.
	 */
	public void fail()
	{
		failed = true;
	}

	/**
	 * Leaves isFavourite and distanceFromCurrentLocation untouched, so a content refresh keeps the
	 * user's favourite. An id that matches no row returns 0 and marks the transaction failed.
	 */
	public int updateDestination(Destination dest) {
		ContentValues cv = new ContentValues();
		cv.put("title", dest.getTitle());
		cv.put("latitude", dest.getLatitude());
		cv.put("lontitude", dest.getLongitude());
		cv.put("active", !dest.isInactive());
		cv.put("data", dest.getData());
		cv.put("notifications", dest.isNotifications());

		int success = database.update("destinations", cv, "_id=?", new String[] { "" + dest.getId() });

		if (success <= 0)
			failed = true;

		return success;
	}

	/**
	 * Without setTransactionSuccessful, endTransaction rolls back every step made since the
	 * constructor.
	 */
	public void finish()
	{
		if (!failed)
		{
			database.setTransactionSuccessful();
		}
		else
		{
			Log.e("CRTDatabase", "Our database transaction was not succesfull!");
		}
		database.endTransaction();
	}
}
