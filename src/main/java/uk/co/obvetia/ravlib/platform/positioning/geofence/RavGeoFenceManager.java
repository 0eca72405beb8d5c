package uk.co.obvetia.ravlib.platform.positioning.geofence;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.LocalizedError;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.ui.AppContext;

/**
 * The one owner of the app's fences. A request replaces every active fence through
 * GeofenceRequester; only one runs at a time, and a list that arrives meanwhile is refused.
 * Transitions delivered by RavGeofenceBroadcastReceiver and the outcome of each request are passed
 * on to the listeners.
 */
public class RavGeoFenceManager {
    private static final String TAG = "RavGeoFenceHelper";
    private static RavGeoFenceManager instance = null;

    private final ArrayList<GeofenceCallback> listeners = new ArrayList<GeofenceCallback>();
    private ArrayList<GeoFenceEntry> activeFences = new ArrayList<GeoFenceEntry>();
    private ArrayList<GeoFenceEntry> requestedFences = new ArrayList<GeoFenceEntry>();
    private GeofenceRequester requester = null;
    private boolean busy = false;
    private int requestCount = 0;
    private LocalizedError lastError = null;

    public static synchronized RavGeoFenceManager getInstance() {
        if (instance == null) {
            instance = new RavGeoFenceManager();
        }
        return instance;
    }

    public synchronized void addListener(GeofenceCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private synchronized GeofenceCallback[] getListeners() {
        return listeners.toArray(new GeofenceCallback[listeners.size()]);
    }

    public synchronized ArrayList<GeoFenceEntry> getActiveFences() {
        return new ArrayList<GeoFenceEntry>(activeFences);
    }

    /**
     * Replaces the active fences with the list. Answers false, leaving everything as it was, when
     * a request is still running. A list equal to the active fences starts no request, so a
     * listener that asks again from onRequestFinished does not start another round.
     */
    public synchronized boolean requestGeofences(List<GeoFenceEntry> list) {
        if (busy) {
            RavLog.debug(TAG, "requestGeofences refused as a request is running");
            return false;
        }
        if (list.equals(activeFences)) {
            RavLog.debug(TAG, "requestGeofences same " + list.size() + " fences as active, nothing to do");
            return true;
        }
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();
        for (GeoFenceEntry entry : list) {
            geofences.add(entry.toGeofence());
        }
        busy = true;
        requestCount++;
        lastError = null;
        requestedFences = new ArrayList<GeoFenceEntry>(list);
        if (requester == null) {
            requester = new GeofenceRequester(AppContext.getContext());
        }
        requester.requestGeofences(geofences, true);
        return true;
    }

    /**
     * The request removed every earlier fence and then added ids, or failed with error. Fences
     * that were active and are not in the new list are reported as removed.
     */
    public void onGeofencesAdded(String[] ids, LocalizedError error) {
        RavLog.debug(TAG, "onGeofencesAdded " + Arrays.toString(ids) + " error " + error);
        ArrayList<String> removed = new ArrayList<String>();
        synchronized (this) {
            for (GeoFenceEntry entry : activeFences) {
                if (error != null || !requestedFences.contains(entry)) {
                    removed.add(entry.getId());
                }
            }
            lastError = error;
            activeFences = error == null ? requestedFences : new ArrayList<GeoFenceEntry>();
        }
        String[] removedIds = removed.toArray(new String[removed.size()]);
        for (GeofenceCallback listener : getListeners()) {
            if (error == null) {
                if (removedIds.length > 0) {
                    listener.onGeofencesRemoved(removedIds);
                }
            } else {
                listener.onGeofencesRemovedWithError(removedIds, error);
                listener.onGeofenceError(error);
            }
        }
    }

    /**
     * Called by GeofenceRequester as each request finishes. Listeners hear onRequestFinished after a
     * request that succeeded and may ask for a new one on the same connection. Answers true, so
     * the requester disconnects, when no new request was started.
     */
    public boolean startQueuedRequest() {
        int count;
        LocalizedError error;
        synchronized (this) {
            busy = false;
            count = requestCount;
            error = lastError;
        }
        // After a failure the listeners have had onGeofenceError; asking them again here would
        // repeat the failing request without end. The next change retries.
        if (error == null) {
            for (GeofenceCallback listener : getListeners()) {
                listener.onRequestFinished();
            }
        }
        synchronized (this) {
            return requestCount == count;
        }
    }

    public synchronized void onDisconnected() {
        RavLog.debug(TAG, "onDisconnected");
        busy = false;
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        RavLog.error(TAG, "onConnectionFailed " + connectionResult.getErrorCode());
        synchronized (this) {
            busy = false;
        }
        LocalizedError error = new LocalizedError(2, connectionResult.getErrorCode());
        for (GeofenceCallback listener : getListeners()) {
            listener.onGeofenceError(error);
        }
    }

    /**
     * A transition that Play services delivered for the fences with these request ids.
     */
    public void onGeofenceTransition(int transition, String[] ids) {
        RavLog.debug(TAG, "onGeofenceTransition " + transition + " " + Arrays.toString(ids));
        for (GeofenceCallback listener : getListeners()) {
            listener.onGeofenceStatus(transition, ids);
        }
    }

    public void onGeofenceEventError(int errorCode) {
        RavLog.error(TAG, "onGeofenceEventError " + errorCode);
        LocalizedError error = new LocalizedError(2, errorCode);
        for (GeofenceCallback listener : getListeners()) {
            listener.onGeofenceError(error);
        }
    }
}
