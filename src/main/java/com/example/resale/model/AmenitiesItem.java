package com.example.resale.model;

/**
 * An amenity near a block (child care, community centre, kindergarten, market, MRT/LRT station).
 * The distance is whole metres: rows show "150m away" and the ArcGIS screen reads it back from a
 * graphic attribute as an Integer.
 */
public class AmenitiesItem {
    private double latitude, longitude;
    private String amenitiesName = "";
    private String amenitiesAddress = "";
    private String amenitiesType = "";
    private int distance;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getAmenitiesName() { return amenitiesName; }
    public void setAmenitiesName(String amenitiesName) { this.amenitiesName = amenitiesName; }
    public String getAmenitiesAddress() { return amenitiesAddress; }
    public void setAmenitiesAddress(String amenitiesAddress) { this.amenitiesAddress = amenitiesAddress; }
    public String getAmenitiesType() { return amenitiesType; }
    public void setAmenitiesType(String amenitiesType) { this.amenitiesType = amenitiesType; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
}
