package uk.co.obvetia.ravlib.platform.positioning.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Receives the PendingIntent that GeofenceRequester registers, reads the transition and the ids
 * of the fences Play services put in it and hands them to RavGeoFenceManager.
 */
public class RavGeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) {
            RavGeoFenceManager.getInstance().onGeofenceEventError(event.getErrorCode());
            return;
        }
        List<Geofence> geofences = event.getTriggeringGeofences();
        String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
        }
        RavGeoFenceManager.getInstance().onGeofenceTransition(event.getGeofenceTransition(), ids);
    }
}
