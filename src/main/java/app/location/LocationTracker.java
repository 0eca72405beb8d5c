/*
 * Wraps the platform LocationManager for one provider and forwards fixes and provider-disabled
 * errors to a LocationCallback. start registers the listener, for a single fix or for updates at
 * most every 60 seconds, when the provider is enabled and fine-location permission is granted;
 * stop removes it. The listener records lastLocation, stops itself after the first fix in one-shot
 * mode, and calls start again when a provider it reported disabled comes back. isBetterLocation is
 * a standalone comparison of two fixes by age, accuracy and provider.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import app.download.LocalizedError;

public class LocationTracker {
    private Context context;
    LocationCallback callback;
    private String provider;
    private int updateIntervalMs;
    private LocationManager locationManager;
    Location lastLocation;
    private LocationListener locationListener;
    /**
     * When true, the listener stops after its first fix; stop() also leaves it true.
     */
    boolean oneShot = false;
    /**
     * Set once a disabled provider has been reported, so the error is not sent twice and
     * onProviderEnabled knows to call start.
     */
    boolean providerDisabled = false;
    private final int timeoutMs = 60 * 1000;
    /**
     * Prevents registering or removing the listener twice.
     */
    private boolean listening = false;
    
    /**
     * Null-safe string equality: two null providers count as equal.
     */
    private static boolean equalProviders(String p1, String p2) {
        if (p1 == null) {
            return p2 == null;
        }
        return p1.equals(p2);
    }
    
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        
        // A new location is always better than no location
        boolean result = true;
        
        boolean isSignificantlyNewer,isNewer,isSignificantlyOlder,isLessAccurate,isMoreAccurate,isSignificantlyLessAccurate,isFromSameProvider ;
        
        if (currentBestLocation != null) {
            
            // Consider a significantly newer location to be better than a significantly older one
            // Consider a newer location better than an older one but with roughly the same quality
            
            final int twoMinutes = 1000 * 60 * 2;
            
            // Fix times are wall-clock milliseconds, so a positive delta means the new fix is
            // later.
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            
            isSignificantlyNewer = timeDelta > twoMinutes;
            isNewer = timeDelta > 0;
            isSignificantlyOlder = timeDelta < -1 * twoMinutes;
            
            if (isSignificantlyNewer) {
                
                result = true;
            } else if (isSignificantlyOlder) {
                
                result = false;
            } else {
                // Consider a more accurate location to be better
                // even if it's a bit older
                
                // Accuracy is in metres from 1 std deviation
                
                final int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
                
                // The cast to int drops fractions, so accuracies 10.7 and 10.2 give delta 0 and
                // count as equal.
                isLessAccurate = accuracyDelta > 0;
                isMoreAccurate = accuracyDelta < 0 ;
                isSignificantlyLessAccurate = accuracyDelta > 200;
                
                // A newer location that is not much less accurate from the same provider is also accepted
                
                isFromSameProvider = equalProviders(location.getProvider(),currentBestLocation.getProvider());
                
                // Example: a fix 30 s newer with accuracy 150 against 100 has delta 50, so it is
                // less accurate but not significantly so, and it wins only if both come from the
                // same provider. The location argument must be non-null.
                result = isMoreAccurate || (isNewer && (!isLessAccurate || (!isSignificantlyLessAccurate && isFromSameProvider))) ;
            }
        }
        return result;
    }
    
    public LocationTracker(LocationCallback callback, Context context, String provider) {
        
        this.context = context;
        this.callback = callback;
        this.provider = provider;
        // This interval is the minTime for repeating updates; one-shot mode uses 0 instead.
        this.updateIntervalMs = timeoutMs;
        
        this.locationManager = 
        (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        
        this.locationListener = new LocationListener() {
            
            @Override
            public void onLocationChanged(Location location) {
                
                // Stopping before the callback lets a callback that calls start() register again
                // instead of being removed.
                if (oneShot) {
                    stop();
                }
                LocationTracker.this.lastLocation =  location;
                LocationTracker.this.callback.onLocationUpdate(location.getLatitude(), location.getLongitude());
            }
            
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                
            }
            
            @Override
            public void onProviderEnabled(String provider) {
                
                // Restarts only when the provider was found or turned off. The earlier one-shot
                // choice is kept.
                if (providerDisabled) {
                    // start clears providerDisabled and registers only when listening is false.
                    start(oneShot);
                }
            }
            
            @Override
            public void onProviderDisabled(String provider) {
                // Reported once, and recorded so that onProviderEnabled starts again.
                if (!providerDisabled) {
                    providerDisabled = true;
                    // The same error that start sends when the provider is off.
                    LocationTracker.this.callback.onLocationError(new LocalizedError(2,-1));
                }
                
            }
        };
        
    }
    
    private void startListening() {
        // Without fine-location permission nothing is registered and listening stays false.
        if (!this.listening && ContextCompat.checkSelfPermission(this.context,
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            
            // minDistance 0 means updates are not filtered by movement.
            this.locationManager.requestLocationUpdates(this.provider,
            this.oneShot == true ? 0 : this.updateIntervalMs,
            0,
            this.locationListener);
            this.listening = true;
        }
        
    }
    
    private void stopListening() {
        // Removal uses the same permission check; if it fails, nothing changes.
        if (this.listening && ContextCompat.checkSelfPermission(this.context,
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.locationManager.removeUpdates(locationListener);
            this.listening = false;
        }
    }
    
    public String getProvider() {
        return this.provider;
    }

    /**
     * Affects later start, isProviderEnabled and getLastKnownLocation calls; an active
     * registration keeps its old provider.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }
    
    public void start(boolean oneShot) {
        
        // Stored before the checks, so a call while already listening changes oneShot but not the
        // registered interval.
        this.oneShot = oneShot;
        
        this.providerDisabled = false;
        
        if (this.locationManager.isProviderEnabled(this.provider)) {
            if (!this.listening) {
                startListening();
            }
        } else {
            // Reported at once, and the flag is set so the listener does not report it again.
            this.callback.onLocationError(new LocalizedError(2, -1));
            this.providerDisabled = true;
        }
    }
    
    public void stop() {
        stopListening();
        // Also sets oneShot to true, so any fix that arrives later stops the listener again.
        this.providerDisabled = false;
        this.oneShot = true;
    }
    
    /**
     * Null until this tracker's listener gets its first fix.
     */
    public Location getLastLocation() {
        return this.lastLocation;
    }
    
    @SuppressWarnings("all")
    public Location getLastKnownLocation() {
        
        Location result = null;
        
        if (ContextCompat.checkSelfPermission(this.context,
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // May be null when the provider has no cached fix; the method also returns null
            // without permission.
            result = this.locationManager.getLastKnownLocation(this.provider);
        }
        
        return result;
        
    }

}
