package geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a waterway's geometry as assets/new_waterways.json holds it: a WKT line string,
 * "LINESTRING(lon lat, lon lat, ...)", longitude first, in decimal degrees.
 */
public class LineStringParser {

	/**
	 * Gives the points in order, e.g. "LINESTRING(-1.89 52.48, -1.90 52.49)" gives
	 * (52.48,-1.89), (52.49,-1.90). A string without parentheses is read as the bare point list.
	 */
	public static List<LatLng> parse(String lineString) {
		List<LatLng> points = new ArrayList<LatLng>();
		String coordinates = lineString;
		int open = coordinates.indexOf('(');
		int close = coordinates.lastIndexOf(')');
		if (open >= 0 && close > open) {
			coordinates = coordinates.substring(open + 1, close);
		}
		for (String point : coordinates.split(",")) {
			String[] xy = point.trim().split("\\s+");
			if (xy.length >= 2) {
				points.add(new LatLng(Double.parseDouble(xy[1]), Double.parseDouble(xy[0])));
			}
		}
		return points;
	}
}
