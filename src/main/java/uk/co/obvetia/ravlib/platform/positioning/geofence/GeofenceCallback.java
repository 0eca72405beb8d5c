/*
 * Declares callbacks that report geofence status with request ids, errors, request completion, and
 * removals with or without an error.
 */
package uk.co.obvetia.ravlib.platform.positioning.geofence;

import app.download.LocalizedError;

public interface GeofenceCallback {
    void onGeofenceStatus(int status, String[] ids);
    void onGeofenceError(LocalizedError error);
    void onRequestFinished();

    void onGeofencesRemoved(String[] ids);
    void onGeofencesRemovedWithError(String[] ids, LocalizedError error);
}
