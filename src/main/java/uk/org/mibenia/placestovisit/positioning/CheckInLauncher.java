/*
 * Opens the check-in screen for a destination after checking whether a check-in is possible. Any
 * failed check becomes a warning string passed to the screen, and the screen is opened whatever
 * the outcome.
 */
package uk.org.mibenia.placestovisit.positioning;

import android.app.Activity;
import android.content.Intent;

import app.destinations.Destination;
import app.destinations.DestinationDatabase;

import uk.org.mibenia.placestovisit.DestinationCheckInActivity;
import uk.org.mibenia.placestovisit.R;

public class CheckInLauncher {

    /**
     * Looks the destination up by id in the destination database, then runs the same checks as
     * startCheckInActivity.
     */
    public static void startCheckInForDestination(Activity a, int destinationId) {
        Destination destination = DestinationDatabase.getInstance().getDestination(destinationId);
        startCheckInActivity(a, destination);
    }

    public static void startCheckInActivity(Activity a, Destination destination) {
        // Perform checks to see if user is near the destination.
        String errorString = null;

        // Checks run in order: location disabled, more than 10 km away, no fix yet, then already
        // checked in. Only the first failure is reported. The no-fix case is the -1 returned by
        // distanceFromCurrent; -1 is not greater than 10, so it reaches the second test.
        if (!CurrentLocationProvider.getInstance().isLocationEnabled()) {
            errorString = a.getResources().getString(R.string.error_check_in_location_disabled);
        } else {
            double distanceKm = CurrentLocationProvider.getInstance().distanceFromCurrent(destination.getLatitude(), destination.getLongitude());
            if (distanceKm > 10) {
                errorString = a.getResources().getString(R.string.error_check_in_too_far_away);
            } else if (distanceKm == -1) {
                errorString = a.getResources().getString(R.string.error_check_in_no_location);
            } else {
                DestinationDatabase db = DestinationDatabase.getInstance();
                // The check-in is recorded only when every earlier check passed. A false result is
                // reported as already checked in.
                if (!db.checkIn(destination.getId()))
                {
                    errorString = a.getResources().getString(R.string.error_check_in_already_done);
                }
            }
        }

        // The activity starts even when a check failed. In that case the failure text travels in
        // the checkin_warning extra.
        Intent intent = new Intent(a, DestinationCheckInActivity.class);
        intent.putExtra("checkin_facebook_place", destination.getFacebookPlaceId());
        intent.putExtra("checkin_facebook_hashtag", destination.getFacebookHashtag());
        intent.putExtra("checkin_twitter_hashtag", destination.getTwitterHashtag());
        intent.putExtra("checkin_destination_name", destination.getTitle());
        intent.putExtra("checkin_destination_lat", destination.getLatitude());
        intent.putExtra("checkin_destination_lon", destination.getLongitude());
        // Share-only, Facebook and Twitter are always passed as false from here.
        intent.putExtra("checkin_share_only", false);
        intent.putExtra("checkin_enable_facebook", false);
        intent.putExtra("checkin_enable_twitter", false);
        if (null != errorString) {
            intent.putExtra("checkin_warning", errorString);
        }
        a.startActivity(intent);
    }
}
