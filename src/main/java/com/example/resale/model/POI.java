package com.example.resale.model;

/**
 * A nearby place of the resale screens: a block with resale or rental transactions, or an
 * amenity. X and Y hold the SVY21 coordinates, latitudeValue and longitudeValue the WGS84 ones;
 * poiName holds the postal code for blocks (the amenity name for amenities), poiNumber the block
 * number. Resale blocks carry the server's whole-metre distance, rental blocks a distance worked
 * out on the device (marketDistance).
 */
public class POI {
    private double x, y;
    private double latitudeValue, longitudeValue;
    private String poiName = "";
    private String poiNumber = "";
    private String poiAddress = "";
    private String poiType = "";
    private int distance;
    private Double marketDistance = 0.0;
    private int transNum;

    public double getX() { return x; }
    public void setX(double x) { this.x = x; }
    public double getY() { return y; }
    public void setY(double y) { this.y = y; }
    public double getLatitudeValue() { return latitudeValue; }
    public void setLatitudeValue(double latitudeValue) { this.latitudeValue = latitudeValue; }
    public double getLongitudeValue() { return longitudeValue; }
    public void setLongitudeValue(double longitudeValue) { this.longitudeValue = longitudeValue; }
    public String getPoiName() { return poiName; }
    public void setPoiName(String poiName) { this.poiName = poiName; }
    public String getPoiNumber() { return poiNumber; }
    public void setPoiNumber(String poiNumber) { this.poiNumber = poiNumber; }
    public String getPoiAddress() { return poiAddress; }
    public void setPoiAddress(String poiAddress) { this.poiAddress = poiAddress; }
    public String getPoiType() { return poiType; }
    public void setPoiType(String poiType) { this.poiType = poiType; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public Double getMarketDistance() { return marketDistance; }
    public void setMarketDistance(Double marketDistance) { this.marketDistance = marketDistance; }
    public int getTransNum() { return transNum; }
    public void setTransNum(int transNum) { this.transNum = transNum; }
}
