/*
 * Singleton that tracks the user's position through a GPS-based LocationTracker and keeps
 * destination distances up to date. An accepted fix is stored in lastLocation and starts a
 * background thread that rewrites every destination's distance, then broadcasts the new position.
 * A registered local receiver reruns that update when a database-update broadcast asks for it. The
 * class also offers distance helpers that round to one decimal place, and a check that opens the
 * location settings screen when no provider is on.
 */
package uk.org.mibenia.placestovisit.positioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import java.text.DecimalFormat;

import app.location.LocationCallback;
import app.location.LocationTracker;
import app.download.LocalizedError;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.porting.BackgroundTask;
import uk.co.obvetia.ravlib.platform.ui.AppContext;
import uk.co.obvetia.ravlib.platform.ui.RavApplication;
import uk.org.mibenia.placestovisit.Constants;

public class CurrentLocationProvider  implements LocationCallback {

    private final double KM_TO_MILES = 0.621371192;

    /**
     * Created on first getInstance. The constructor registers a broadcast receiver and creates the
     * location tracker.
     */
    private static CurrentLocationProvider instance = null;

    private BroadcastReceiver locationReceiver = null;

    /**
     * lastLocation is read by DestinationDistanceUpdater and OperationReceiver, and it stays null
     * until a fix is known.
     */
    Location lastLocation ;

    /**
     * This pattern rounds values to one decimal place for the truncating distance methods.
     */
    private DecimalFormat formatter = new DecimalFormat("#.#");

    private LocationTracker locationSource;

    LocationClientHelper locationClientHelper;

    /**
     * The constructor seeds lastLocation from the tracker's last known fix. A non-null fix already
     * starts a distance update here, before the database-update receiver is registered.
     */
    private CurrentLocationProvider() {

        locationClientHelper = new LocationClientHelper(AppContext.getContext());

        locationReceiver = new OperationReceiver(this);

        locationSource = new LocationTracker(this, RavApplication.getAppContext(), LocationManager.GPS_PROVIDER);

        setLocation(locationSource.getLastKnownLocation());

        LocalBroadcastManager.getInstance(RavApplication.getAppContext()).registerReceiver(locationReceiver, new IntentFilter(Constants.DATABASE_UPDATE_ACTION));
    }

    /**
     * A null location clears lastLocation without any update. A non-null location starts a
     * distance recompute on a new thread.
     */
    private void setLocation(Location loc)
    {
        lastLocation = loc;
        if(lastLocation != null) {
            updateDestinationDistances(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

    }

    /**
     * A fix qualifies if LocationTracker judges it better or its provider is "fused". Once a
     * previous fix exists, it must also be more than 500 m from that fix. For example, a better
     * fix 300 m from the last one is dropped. The first fix needs only to qualify.
     */
    private void handleLocationUpdate(Location location)
    {
        boolean update = false;

        if (location != null) {
            String provider = location.getProvider();
            boolean isFused = false;
            if(provider != null)
            {
                isFused = provider.contentEquals("fused");
            }

            if(LocationTracker.isBetterLocation(location, lastLocation) || isFused)
            {
                update = true;
            }

            if(update && lastLocation != null)
            {
                float distance = location.distanceTo(lastLocation);
                RavLog.debug("CurrentLocationProvider", " handleUpdatedLocation " + distance + " m");
                if(distance > 500)
                {
                    update = true;
                }
                else
                {
                    update = false;
                }
            }

            if(update)
            {
                setLocation(location);
            }
        }
    }
	
	public static CurrentLocationProvider getInstance() {
		if (instance == null)
			instance = new CurrentLocationProvider();
		return instance;
	}

    /**
     * Sends the position as a local "userLocationChanged" broadcast, with latitude and longitude
     * extras.
     */
    static void broadcastLocation(double latitude, double longitude) {
        RavLog.info("CurrentLocationProvider","broadcast new best user location " + latitude + "," + longitude);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RavApplication.getAppContext());
        Intent locationIntent = new Intent("userLocationChanged");
        locationIntent.putExtra("userLocationLatitude", latitude);
        locationIntent.putExtra("userLocationLongitude", longitude);
        manager.sendBroadcast(locationIntent);
    }

    /**
     * Prefers GPS, then network, and otherwise falls back to passive. An exception from
     * isProviderEnabled counts as disabled.
     */
    private static String getBestProvider()
    {
        LocationManager locationManager = (LocationManager) RavApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {ex.printStackTrace();}

        if(gps_enabled)
        {
            return LocationManager.GPS_PROVIDER;
        }
        else {
            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) { ex.printStackTrace(); }
            if(network_enabled)
            {
                return LocationManager.NETWORK_PROVIDER;
            }
            else
            {
                return LocationManager.PASSIVE_PROVIDER;
            }
        }
    }

    /**
     * Each call starts its own thread, so close updates can run at the same time.
     */
    final void updateDestinationDistances(double latitude, double longitude) {
        Thread t = new Thread(new DestinationDistanceUpdater(this, latitude, longitude));
        t.start();
    }

    public double distanceTo(double latitude1, double longitude1, double latitude2, double longitude2, boolean miles)
    {
        return distanceBetween(latitude1, longitude1, latitude2, longitude2, miles, true);
    }

    /**
     * Converts metres to km, and to miles when asked. With truncate, the value is formatted to one
     * decimal and parsed back. For example, 1234 m gives 1.234 km, then "1.2" and 1.2, while in
     * miles 0.7668 becomes 0.8. If the parse fails, for example where the decimal separator is a
     * comma, the unrounded value is returned.
     */
    public double distanceBetween(double latitude1, double longitude1, double latitude2, double longitude2, boolean miles, boolean truncate)
    {
        float[] result = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, result);
        double resultInKm = result[0] / 1000;
        double returnValue = resultInKm;
        if (miles) {
            returnValue = resultInKm * KM_TO_MILES;
        }

        if(truncate) {
            try {
                String text = formatter.format(returnValue);
                returnValue = Double.valueOf(text);
            } catch (NumberFormatException nfe) {

            }
        }
        return returnValue;
    }

    /**
     * Switches the tracker to the best enabled provider when it differs, then restarts the tracker
     * in every case.
     */
    public void refreshLocation() {
        String best = getBestProvider();

        if(best == null)
        {
            RavLog.debug("CurrentLocationProvider", "refreshLocation NULL best provider");
        }
        else if(locationSource.getProvider().equals(best))
        {
            RavLog.debug("CurrentLocationProvider", "refreshLocation already using best provider " + best);
        }
        else
        {
            RavLog.debug("CurrentLocationProvider", "refreshLocation changing provider from " + locationSource.getProvider() + " to " + best);
            locationSource.setProvider(best);
        }
        locationSource.start(true);
    }

    @Override
    public void onLocationUpdate(double lat, double lon) {
        handleLocationUpdate(locationSource.getLastLocation());
    }

    @Override
    public void onLocationError(LocalizedError err) {
        RavLog.debug("CurrentLocationProvider", "Error getting location");
        BackgroundTask.post(new ErrorToastRunnable(this));
    }

    /**
     * Returns the distance in km to one decimal, or -1 when no fix exists. CheckInLauncher relies
     * on that -1.
     */
    public double distanceFromCurrent(double latitude, double longitude) {
        double distance;
        if (lastLocation == null) {
            distance = -1;
        } else {
            distance = distanceTo(lastLocation.getLatitude(), lastLocation.getLongitude(), latitude, longitude, false);
        }
        return distance;
    }

    public void requestLocation() {
        locationClientHelper.requestLastKnownLocation();
    }

    /**
     * This method has a side effect: when GPS and network are both off, it opens the location
     * settings screen. FLAG_ACTIVITY_NEW_TASK is required because the screen is started from the
     * application context rather than an activity.
     */
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) RavApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {ex.printStackTrace();}

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {ex.printStackTrace();}

        if(!gps_enabled && !network_enabled) {

            // notify user
            Intent gpsOptionsIntent = new  Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RavApplication.getAppContext().startActivity(gpsOptionsIntent);
        }
        return gps_enabled || network_enabled;
    }
}
