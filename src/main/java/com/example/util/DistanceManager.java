/*
 * Computes the straight-line distance in metres between two coordinates using
 * `Location.distanceBetween`. The three public methods differ only in how they round the result.
 */
package com.example.util;

import android.location.Location;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistanceManager
{

	public static Double getDistance(double startLat, double startLng, double endLat, double endLng, String activityName)
	{
		float[] result=new float[1];
		Location.distanceBetween(startLat,startLng,endLat,endLng,result);
		// "#.0" keeps one decimal, and US symbols guarantee a '.' that `parseDouble` accepts, e.g.
		// 1234.56 gives "1234.6", which gives 1234.6.
		return Double.parseDouble(new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(result[0]));
	}

	public static double getWholeDistance(double startLat, double startLng, double endLat, double endLng, String activityName)
	{
		float[] result=new float[1];
		Location.distanceBetween(startLat,startLng,endLat,endLng,result);
		Double distance=null;
		// no grouping separators, so the text can be parsed back
		distance=Double.parseDouble(new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US)).format(result[0]));
		// Rounds again to two decimals, half up, e.g. 1234.5678 gives "1234.568", which gives
		// 1234.57.
		distance = new BigDecimal(distance).setScale(2, RoundingMode.HALF_UP).doubleValue();
		return distance;
	}

	public static int getDistanceInt(double startLat, double startLng, double endLat, double endLng, String activityName)
	{
		float[] result=new float[1];
		Location.distanceBetween(startLat,startLng,endLat,endLng,result);
		// Pattern "0" rounds to a whole number, e.g. 1234.6 gives "1235", which gives 1235.
		return Integer.parseInt(new DecimalFormat("0").format(result[0]));
	}

	/*
	 * This function converts decimal degrees to radians
	 */
	private static double deg2rad(double deg)
	{
		return(deg * Math.PI / 180.0);
	}

	/*
	 * This function converts radians to decimal degrees
	 */
	private static double rad2deg(double rad)
	{
		return(rad * 180.0 / Math.PI);
	}
}
