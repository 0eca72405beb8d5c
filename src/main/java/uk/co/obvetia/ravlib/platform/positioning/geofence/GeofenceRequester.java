package uk.co.obvetia.ravlib.platform.positioning.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.LocalizedError;
import logging.RavLog;
import uk.co.obvetia.ravlib.platform.ui.AppContext;

/**
 * Drives one geofence request at a time: connect, optionally remove every fence sent to the shared
 * PendingIntent, add the new list, then report to RavGeoFenceManager and finish.
 */
public class GeofenceRequester implements
        OnConnectionFailedListener {
    // Play services' status code for a geofence request made without location permission
    private static final int GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION = 1004;
    // Stores the PendingIntent used to send geofence transitions back to the
    // app
    PendingIntent pendingIntent;
    // The connection to Google Play services
    static GoogleApiClient googleApiClient;
    // Stores the context of the requesting activity
    private final Context context;
    // Stores the list of geofences
    private ArrayList<Geofence> geofences;

    /*
     * Set to true when a request starts and set to false when the request
     * finishes, the client disconnects or the connection fails.
     */
    private boolean inProgress;
    /**
     * When true, processPending removes existing geofences before adding. onRemoveResult clears it
     * so the next pass adds.
     */
    private boolean replaceAll;

    /**
     * Instantiate a new geofence requester and set the context.
     */
    public GeofenceRequester(Context context) {
        // Save the context
        this.context = context;

        // Created on the first processPending and then reused, so removals and adds target the
        // same PendingIntent.
        pendingIntent = null;
        // No request in progress yet
        inProgress = false;
        // Do we wipe or replace existing geofences
        replaceAll = false;
    }

    /**
     * Callbacks are registered before connect() so the connection event is not missed. Each
     * callback unregisters itself after acting so later connects do not repeat it.
     */
    private void runWhenConnected(ConnectionCallbacks connectionCallbacks) {
        Log.v("GeofenceRequester", "attemptGoogleApiRequest ");
        // The client is static and shared by all requesters; it is built once, on first use.
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
        googleApiClient.registerConnectionCallbacks(connectionCallbacks);
        googleApiClient.connect();
    }

    /**
     * Add the specified list of Geofence objects to monitoring once connected.
     * The result is reported through onAddResult().
     *
     * @param list the geofences to add
     */
    private void addGeofences(final ArrayList<Geofence> list) {
        Log.v("GeofenceRequester", "addGeofences ");
        ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                googleApiClient.unregisterConnectionCallbacks(this);
                // Without ACCESS_FINE_LOCATION, granted or revoked since the request started, the
                // add fails and the request finishes.
                if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.GeofencingApi
                            .addGeofences(googleApiClient, buildGeofencingRequest(list), pendingIntent)
                            .setResultCallback(
                                    new ResultCallback() {
                                        // Create an interface instance and assign it to the
                                        // result callback.
                                        public void handleStatus(Status status) {
                                            // Ids are collected in list order and reported whether
                                            // or not the add succeeded.
                                            String[] ids = new String[list.size()];
                                            for (int i = 0; i < list.size(); i++) {
                                                Geofence geofence = list.get(i);
                                                ids[i] = geofence.getRequestId();
                                            }
                                            onAddResult(status.isSuccess(), status.getStatusCode(), ids);
                                        }

                                        @Override
                                        public void onResult(Result result) {
                                            // addGeofences yields a Status result, so this cast
                                            // holds.
                                            handleStatus((Status)result);
                                        }
                                    }
                            );
                } else {
                    onAddResult(false, GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION, new String[0]);
                }
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };
        runWhenConnected(connectionCallbacks);
    }

    /**
     * Build the geofencing request
     *
     * @param list the geofences to include
     * @return the request, triggering on entry
     */
    final GeofencingRequest buildGeofencingRequest(ArrayList<Geofence> list) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside a fence fires an enter transition as
        // soon as the fence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(list);
        return builder.build();
    }

    private GoogleApiClient getClient() {
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
        return googleApiClient;
    }

    /**
     * Runs once connected, and again after removal completes with replaceAll cleared. An empty
     * list reports an empty id array with no error and finishes without calling the add API.
     */
    final void processPending() {
        pendingIntent = getPendingIntent();
        if (replaceAll) {
            RavLog.debug("RavGeoFenceHelper", "GeofenceRequester asking to remove all");
            removeAllGeofences();
        } else if (geofences.size() > 0) {
            RavLog.debug("RavGeoFenceHelper", "GeofenceRequester asking to add " + geofences.size());
            addGeofences(geofences);
        } else {
            RavLog.debug("RavGeoFenceHelper", "GeofenceRequester add none complete ");
            RavGeoFenceManager.getInstance().onGeofencesAdded(new String[0], null);
            finishRequest();
        }
    }

    /**
     * Wrap up a request. Reset the request flag and, if the manager asks for
     * it, disconnect from Google Play services.
     */
    private void finishRequest() {
        inProgress = false;
        // The client is disconnected only when the manager's startQueuedRequest returns true;
        // otherwise it is left connected.
        if ( RavGeoFenceManager.getInstance().startQueuedRequest() ) {
            // A failing disconnect is printed and ignored, so onDisconnected still runs and clears
            // inProgress.
            try {
                getClient().disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onDisconnected();
        }
    }

    /**
     * Get a PendingIntent to send with the request to add Geofences. Location
     * Services issues the Intent inside this PendingIntent whenever a geofence
     * transition occurs for the current list of geofences.
     *
     * @return A PendingIntent for the BroadcastReceiver that handles geofence
     * transitions.
     */
    private PendingIntent getPendingIntent() {
        PendingIntent pending;
        if (pendingIntent != null) {
            pending = pendingIntent;
        } else {
            // Request code 0, the fixed action and this app's receiver give every instance the
            // same PendingIntent, and FLAG_UPDATE_CURRENT keeps that existing one. Removing by this
            // intent therefore also removes fences added by earlier instances. Naming the receiver
            // keeps the transitions inside this app.
            Intent intent = new Intent(
                    "uk.co.obvetia.ravlib.platform.positioning.geofence." +
                    "RavGeofenceBroadcastReceiver.ACTION_RECEIVE_GEOFENCE");
            intent.setClass(context, RavGeofenceBroadcastReceiver.class);
            /*
            * Return the PendingIntent
            */
            pending = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pending;
    }

    /**
     * Build the shared client for the location services API.
     */
    protected synchronized void buildGoogleApiClient() {
        // This instance becomes the client's connection-failure listener. Since the client is
        // static, only the requester that first builds it receives onConnectionFailed.
        Log.v("GeofenceRequester", "buildGoogleApiClient ");
        // Create a new GoogleApiClient
        googleApiClient = new GoogleApiClient.Builder(AppContext.getContext())
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Request the creation of a list of Geofences.
     * <p>
     * Set the internal flag that indicates a request is in process, then
     * connect to Google Play services and continue once connected.
     *
     * @param geofences  the geofences to add
     * @param replaceAll whether existing geofences are removed first
     */
    public void requestGeofences(List<Geofence> geofences, boolean replaceAll) {
        RavLog.debug("RavGeoFenceHelper", "GeofenceRequester addGeofences " + geofences.size() + " replace all " + replaceAll);
        // Only one request may run at a time. Calling again before finishRequest, onDisconnected
        // or onConnectionFailed resets inProgress throws, leaving the running request's list.
        if (inProgress) {
            throw new UnsupportedOperationException();
        }
        // The list must be an ArrayList; any other List type throws ClassCastException here.
        this.geofences = (ArrayList<Geofence>) geofences;
        inProgress = true;
        this.replaceAll = replaceAll;
        ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                googleApiClient.unregisterConnectionCallbacks(this);
                // Without ACCESS_FINE_LOCATION granted, no fence can be added: the request fails
                // and finishes, so a later request can start.
                if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    processPending();
                } else {
                    onAddResult(false, GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION, new String[0]);
                }
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };
        runWhenConnected(connectionCallbacks);
    }

    /**
     * Called when the add geofences request completes.
     *
     * @param success     whether the request succeeded
     * @param statusCode  the status code of the request
     * @param geofenceIds the request ids of the geofences
     */
    public void onAddResult(boolean success, int statusCode, String[] geofenceIds) {
        if (success) {
            RavLog.debug("RavGeoFenceHelper", "GeofenceRequester add success" + Arrays.toString(geofenceIds));
            RavGeoFenceManager.getInstance().onGeofencesAdded(geofenceIds, null);
        } else {
            RavLog.error("RavGeoFenceHelper", "GeofenceRequester add failure " + statusCode + " " + Arrays.toString(geofenceIds));
            // Failure still reports the ids, with the status code carried in the LocalizedError.
            RavGeoFenceManager.getInstance().onGeofencesAdded(geofenceIds, new LocalizedError(2, statusCode));
        }
        finishRequest();
    }

    public void removeAllGeofences() {
        ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // Removes every geofence registered with this PendingIntent, not only those in the
                // current list. Success and failure both continue to onRemoveResult.
                LocationServices.GeofencingApi
                        .removeGeofences(googleApiClient, pendingIntent)
                        .setResultCallback(
                                new ResultCallback() {
                                    // Create an interface instance and assign it to the
                                    // result callback.
                                    public void handleStatus(Status status) {
                                        onRemoveResult();
                                    }

                                    @Override
                                    public void onResult(Result result) {
                                        handleStatus((Status)result);
                                    }
                                }
                        )
                ;

                googleApiClient.unregisterConnectionCallbacks(this);
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };
        runWhenConnected(connectionCallbacks);
    }

    public void onDisconnected() {
        inProgress = false;
        RavLog.debug("RavGeoFenceHelper", "GeofenceRequester disconnected");
        RavGeoFenceManager.getInstance().onDisconnected();
    }

    public void onRemoveResult() {
        RavLog.debug("RavGeoFenceHelper", "GeofenceRequester - onRemoveGeofencesByRequestIdsResult");
        // Cleared before processPending so the next pass adds the list instead of removing again.
        replaceAll = false;
        processPending();
    }

    /**
     * Called when connecting to Google Play services fails.
     *
     * @param connectionResult The result of the connection attempt.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clears the flag so a new request can start after a failed connection.
        inProgress = false;
        RavGeoFenceManager.getInstance().onConnectionFailed(connectionResult);
    }
}
