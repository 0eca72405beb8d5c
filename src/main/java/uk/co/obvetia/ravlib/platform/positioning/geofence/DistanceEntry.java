package uk.co.obvetia.ravlib.platform.positioning.geofence;

class DistanceEntry {
    public GeoFenceEntry geofence;
    public double distance;

    public DistanceEntry(GeoFenceEntry geofenceEntry, double distance) {
        this.geofence = geofenceEntry;
        this.distance = distance;
    }

    public int compareDistance(DistanceEntry distanceEntry2) {
        // The cast truncates toward zero: distances 10.9 and 10.2 differ by 0.7, give 0, and
        // compare as equal.
        return (int) (distance - distanceEntry2.distance);
    }
}
