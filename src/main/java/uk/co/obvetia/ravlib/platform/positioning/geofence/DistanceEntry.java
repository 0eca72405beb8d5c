/*
 * Holds a geofence and a distance so that DistanceComparator can order entries by distance.
 */
package uk.co.obvetia.ravlib.platform.positioning.geofence;

class DistanceEntry {
    public GeoFenceEntry geofence;
    public double distance;

    public DistanceEntry(GeoFenceEntry geofenceEntry, double distance) {
        this.geofence = geofenceEntry;
        this.distance = distance;
    }

    /**
     * Negative when this distance is smaller, zero when equal, positive when larger.
     */
    public int compareDistance(DistanceEntry distanceEntry2) {
        // Compares the distances themselves, so 10.2 sorts before 10.9.
        return Double.compare(distance, distanceEntry2.distance);
    }
}
