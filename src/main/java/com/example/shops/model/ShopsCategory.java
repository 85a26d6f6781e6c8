package com.example.shops.model;

/** One block with shops of one category (or a block with its shops) near the user. */
public class ShopsCategory {
    private double latitude, longitude;
    private String blkNum, street, postalCode, bldgNum, categoryCode, shopTitle;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getBlkNum() { return blkNum; }
    public void setBlkNum(String blkNum) { this.blkNum = blkNum; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public void setBldgNum(String bldgNum) { this.bldgNum = bldgNum; }
    public String getCategoryCode() { return categoryCode; }
    public void setCategoryCode(String categoryCode) { this.categoryCode = categoryCode; }
    public String getShopTitle() { return shopTitle; }
    public void setShopTitle(String shopTitle) { this.shopTitle = shopTitle; }
}
