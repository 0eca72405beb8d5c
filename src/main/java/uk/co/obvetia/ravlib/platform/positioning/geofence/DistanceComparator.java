/*
 * Orders DistanceEntry objects by ascending distance for sorting, and hands each comparison to
 * DistanceEntry.compareDistance.
 */
package uk.co.obvetia.ravlib.platform.positioning.geofence;

import java.util.Comparator;

class DistanceComparator implements Comparator {

    public DistanceComparator() {
    }

    public int compareDistances(DistanceEntry geofenceEntry1,
                                DistanceEntry geofenceEntry2) {
        return geofenceEntry1.compareDistance(geofenceEntry2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be DistanceEntry instances; any other type throws
        // ClassCastException.
        return compareDistances((DistanceEntry) o1, (DistanceEntry) o2);
    }
}
