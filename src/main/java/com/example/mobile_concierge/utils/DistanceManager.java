/*
 * Computes the distance in meters between two latitude/longitude points with
 * Location.distanceBetween and returns it rounded to one decimal place.
 */
package com.example.mobile_concierge.utils;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistanceManager {

	public static Double getDistance(final double lat1, final double lon1, final double lat2, final double lon2,
	       final String unit) {

		final float[] distResult = new float[1];

		Location.distanceBetween(lat1, lon1, lat2, lon2, distResult);

		// US symbols keep the decimal separator a dot, so Double.valueOf can parse the text
		// whatever the device locale. For example, 1234.56 m formats as "1234.6" and parses to
		// 1234.6.
		final DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(df.format(distResult[0]));
	}

	private static double deg2rad(final double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(final double rad) {
		return (rad * 180.0 / Math.PI);
	}
}
