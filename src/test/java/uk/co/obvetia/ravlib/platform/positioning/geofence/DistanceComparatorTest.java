/*
 * Checks that DistanceComparator sorts distance entries in ascending order even when their
 * distances differ by less than one. It sorts four entries and then compares their distances in
 * order.
 */
package uk.co.obvetia.ravlib.platform.positioning.geofence;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The order of fence entries by distance, however close two distances are.
 */
public class DistanceComparatorTest
{
	@Test
	@SuppressWarnings("unchecked")
	public void entriesLessThanOneApartSortByDistance()
	{
		List<DistanceEntry> entries = new ArrayList<>();
		for (double distance : new double[] {10.9, 10.2, 10.5, 3.0})
		{
			// The entries carry a null first argument and only a distance. 10.2, 10.5 and 10.9 are
			// all less than one apart, so an ordering that truncated their differences to whole
			// numbers would rank them equal.
			entries.add(new DistanceEntry(null, distance));
		}
		Collections.sort(entries, new DistanceComparator());
		List<Double> sorted = new ArrayList<>();
		for (DistanceEntry entry : entries)
		{
			sorted.add(entry.distance);
		}
		assertEquals(List.of(3.0, 10.2, 10.5, 10.9), sorted);
	}
}
