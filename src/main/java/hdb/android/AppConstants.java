/*
 * Integer request codes, 1000 and 1001, kept distinct to match results.
 */
package hdb.android;

public class AppConstants {
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;
}
