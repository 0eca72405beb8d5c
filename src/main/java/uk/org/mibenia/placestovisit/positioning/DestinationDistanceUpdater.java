/*
 * Runnable, started on its own thread by CurrentLocationProvider, that writes every destination's
 * distance from a given position in one database transaction. When the transaction succeeds, it
 * announces that the destinations changed. It then broadcasts the provider's current position.
 */
package uk.org.mibenia.placestovisit.positioning;

import android.database.Cursor;

import app.destinations.DatabaseBroadcasts;
import app.destinations.DestinationDatabase;
import app.destinations.DestinationTransaction;
import logging.RavLog;

class DestinationDistanceUpdater implements Runnable{

    final CurrentLocationProvider provider;
    final double latitude;
    final double longitude;

    DestinationDistanceUpdater(CurrentLocationProvider provider, double latitude, double longitude) {
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        Cursor c = DestinationDatabase.getInstance().getDestinationsCursor(0);
        if (c != null) {
            if (c.getCount() > 0) {
                int latColumn = c.getColumnIndex("latitude");
                int lonColumn = c.getColumnIndex("lontitude");
                int idColumn = c.getColumnIndex("_id");
                DestinationTransaction transaction = new DestinationTransaction();
                do {
                    double destLatitude = c.getDouble(latColumn);
                    double destLongitude = c.getDouble(lonColumn);
                    int id = c.getInt(idColumn);
                    // Distances are stored in miles, rounded to one decimal place, because the
                    // miles flag is true.
                    double distance = provider.distanceTo(latitude, longitude, destLatitude, destLongitude, true);
                    transaction.updateDistance(id, distance);
                } while (c.moveToNext());
                // The transaction is finished before its result is checked. A failure is only
                // logged, and no change broadcast is sent.
                transaction.finish();
                if (!transaction.isSuccessful()) {
                    RavLog.info("CurrentLocationProvider", "unable to update destinations with current location");
                } else {
                    DatabaseBroadcasts.broadcastDestinationsChanged();
                }
            }
            c.close();
        }
        // This broadcast goes out even when the cursor was null or empty. It reads
        // provider.lastLocation at this moment, which may be newer than the position used above.
        CurrentLocationProvider.broadcastLocation(provider.lastLocation.getLatitude(), provider.lastLocation.getLongitude());
    }
}
