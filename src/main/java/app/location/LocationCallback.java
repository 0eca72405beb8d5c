/*
 * Receives either coordinates or an error from a location source.
 */
package app.location;

import app.download.LocalizedError;

public interface LocationCallback {
    void onLocationUpdate(double lat, double lon);
    void onLocationError(LocalizedError e);
    
}
