/*
 * Receives database-update broadcasts for the location provider. When a fix exists, operation 5
 * recomputes all destination distances from it.
 */
package uk.org.mibenia.placestovisit.positioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.org.mibenia.placestovisit.Constants;

class OperationReceiver extends BroadcastReceiver {
    final CurrentLocationProvider provider;

    OperationReceiver(CurrentLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0. Any value other than 5 is ignored.
        int operation = intent.getIntExtra(Constants.DATABASE_UPDATE_OPERATION, 0);
        switch (operation) {
            case 5:
                if (provider.lastLocation != null) {
                    provider.updateDestinationDistances(provider.lastLocation.getLatitude(), provider.lastLocation.getLongitude());
                }
                break;
        }
    }
}
