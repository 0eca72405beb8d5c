package uk.co.obvetia.ravlib.platform.positioning.geofence;

import com.google.android.gms.location.Geofence;

/**
 * One circular fence as the app asks for it: an expiry of -1 never expires, and transitions is
 * the Play services bit mask (1 = enter, 2 = exit, 3 = both).
 */
public class GeoFenceEntry {
    private final String id;
    private final double latitude;
    private final double longitude;
    private final int radius;
    private final long expiry;
    private final int transitions;

    public GeoFenceEntry(String id, double latitude, double longitude, int radius, long expiry, int transitions) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiry = expiry;
        this.transitions = transitions;
    }

    public String getId() {
        return id;
    }

    /**
     * The Play services fence that GeofenceRequester registers for this entry.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expiry)
                .setTransitionTypes(transitions)
                .build();
    }

    /**
     * Equal entries describe the same fence, so the manager can tell a list it already has.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoFenceEntry)) {
            return false;
        }
        GeoFenceEntry other = (GeoFenceEntry) o;
        return id.equals(other.id) && latitude == other.latitude && longitude == other.longitude
                && radius == other.radius && expiry == other.expiry && transitions == other.transitions;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
