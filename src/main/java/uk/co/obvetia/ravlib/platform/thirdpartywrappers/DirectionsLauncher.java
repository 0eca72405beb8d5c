/*
 * Builds a Google Maps directions URL to a coordinate for a chosen travel method, then opens it
 * through BrowserLauncher.
 */
package uk.co.obvetia.ravlib.platform.thirdpartywrappers;

import android.app.Activity;

import java.util.Locale;

import logging.BrowserLauncher;
import geo.GeoCoordinates;

public class DirectionsLauncher {


    private static String getDirectionsFlag(int dir) {
        String flag = null;
        // Methods 0 and 2 add their own dirflg parameter; 1 adds an empty string because driving
        // needs no flag.
        switch (dir) {
            case 0: // walking
                flag = "&dirflg=w"; //note extra & for concatenation
                break;
            case 1: // driving
                flag = ""; //default is driving
                break;
            case 2: // cycling
                flag = "&dirflg=r"; //note extra & for concatenation
                break;
            default:
                break;
        }

        return flag;
    }


    public static void openDirections(int travelMethod, GeoCoordinates position, Activity activity) {
        // Locale.US keeps the decimal separator a dot so it cannot clash with the comma between
        // the values; e.g. 51.5, -0.12 with method 0 gives daddr=51.500000,-0.120000&dirflg=w.
        String url = String.format(Locale.US, "http://maps.google.com/maps?f=d&daddr=%1.6f,%1.6f", position.getLatitude(), position.getLongitude());
        url += getDirectionsFlag(travelMethod);
        openUrl(url, activity);
    }


    private static void openUrl(String url, Activity activity) {
        BrowserLauncher.openUrl(url, activity);
    }
}
