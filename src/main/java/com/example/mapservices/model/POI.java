/*
 * Describes one point of interest, with its type, name, number, shop title, projected x and y,
 * latitude and longitude, and distance, plus several fields that are used only in memory. It
 * implements Parcelable so it can be passed between Android components. writeToParcel flattens
 * nine values into one string array, and the Parcel constructor, reached through CREATOR, reads
 * them back by position. poiAddress, transNum, isFocus, cpkAvail and distanceInt are not written,
 * so after parceling they come back as null, 0 or false.
 */
package com.example.mapservices.model;

import android.os.Parcel;
import android.os.Parcelable;

public class POI implements Parcelable{
    private String poiType;
    private String poiName;
    private String poiAddress;
    private String poiNumber;
    private String shopTitle;
    private Double x;
    private Double y;
    private Double lat;
    private Double lng;
    /**
     * Nullable Double reached through getDistance and setDistance; it is separate from
     * distanceInt, and no code here derives one from the other.
     */
    private Double Distance;
    private int transNum;
    boolean isFocus;
    private String cpkAvail;
    /**
     * Neither parceled nor kept in step with Distance, so a parceled copy always has 0 here.
     */
    int distanceInt;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public int getDistanceInt() {
        return distanceInt;
    }

    public void setDistanceInt(int distanceInt) {
        this.distanceInt = distanceInt;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public String getPoiNumber() {
        return poiNumber;
    }

    public void setPoiNumber(String poiNumber) {
        this.poiNumber = poiNumber;
    }

    public Double getDistance() {
        return Distance;
    }

    public void setDistance(Double distance) {
        Distance = distance;
    }

    public int getTransNum() {
        return transNum;
    }

    public void setTransNum(int transNum) {
        this.transNum = transNum;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public String getCpkAvail() {
        return cpkAvail;
    }

    public void setCpkAvail(String cpkAvail) {
        this.cpkAvail = cpkAvail;
    }

    /**
     * Every Double field stays null until set. An object with any of them still null reads back
     * from a Parcel with those fields null.
     */
    public POI() {

    }



    /**
     * The double parameters autobox, so this constructor never leaves the coordinate or distance
     * fields null. poiAddress is not a parameter and stays null.
     */
    public POI(	String poiType,
                String poiName,
                String poiNumber,
                String shopTitle,
                double x,
                double y,
                double lat,
                double lng,
                double distance){
        this.poiType = poiType;
        this.poiName = poiName;
        this.poiNumber = poiNumber;
        this.shopTitle = shopTitle;
        this.x = x;
        this.y = y;
        this.lat = lat;
        this.lng = lng;
        this.Distance = distance;
    }

    public POI(Parcel p){
        // Must match the length of the array written in writeToParcel
        String[] s=new String[9];
        p.readStringArray(s);
        // Indices 0 to 3 follow the order of the first four entries in writeToParcel. Reordering
        // either side would silently swap these fields.
        poiType = s[0];
        poiName = s[1];
        poiNumber = s[2];
        shopTitle = s[3];
        // An unset value was stored as "null" and reads back as null.
        // Double's string form parses back to the same double, e.g. "1.3521" gives 1.3521.
        x=parseNullableDouble(s[4]);
        y=parseNullableDouble(s[5]);
        lat=parseNullableDouble(s[6]);
        lng=parseNullableDouble(s[7]);
        Distance=parseNullableDouble(s[8]);
    }

    private static Double parseNullableDouble(String v) {
        // Checks both for a null reference and for the text "null". Any other non-numeric text
        // makes Double.valueOf throw NumberFormatException.
        if (v == null || "null".equals(v)) {
            return null;
        }
        return Double.valueOf(v);
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written and no file descriptors are included.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // String.valueOf turns a null Double into the text "null" rather than throwing, and
        // parseNullableDouble maps that text back to null.
        String[] s = new String[] {poiType,poiName,poiNumber,shopTitle,String.valueOf(x),String.valueOf(y),String.valueOf(lat),String.valueOf(lng),String.valueOf(Distance)};
        dest.writeStringArray(s);
    }
    /**
     * The Parcelable mechanism looks up this public static field by name to rebuild POI objects
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public POI createFromParcel(Parcel source) {
            return new POI(source);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };
}
