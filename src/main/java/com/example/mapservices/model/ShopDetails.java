/*
 * Carries one shop record as text plus one flag. Each string setter swaps null for "", so every
 * getter returns a non-null string, and arShop is false until it is set. Nothing here parses,
 * validates or combines the values; they are stored exactly as the caller passes them.
 */
package com.example.mapservices.model;

/** One shop of a block, as the shop feeds describe it. Text fields are never null (callers trim them). */
public class ShopDetails {
    /**
     * All text fields start as "", so a record that is never filled in reads as empty strings,
     * never null.
     */
    private String shopName = "";
    private String address = "";
    private String businessDesc = "";
    private String operatingHours = "";
    private String telNo = "";
    private String email = "";
    private String website = "";
    /**
     * The promotion text, dates and photo are separate strings. The dates are not parsed, so
     * comparing or formatting them is left to whoever reads them.
     */
    private String promoDesc = "";
    private String promoStart = "";
    private String promoEnd = "";
    private String promoPhoto = "";
    private String shopLogo = "";
    /**
     * Level, unit, street, block number and postal code are kept apart from the full address
     * string. Nothing here builds one from the others, so a caller that changes one must update
     * both if they should match.
     */
    private String level = "";
    private String unit = "";
    private String street = "";
    private String blkNum = "";
    /**
     * Keeping the postal code as text preserves leading zeros: "050001" stays six characters,
     * where an int would give 50001.
     */
    private String postalCode = "";
    /**
     * Trade, category and POI codes are also stored as strings, so any leading zeros or letters
     * pass through unchanged.
     */
    private String subTradeCode = "";
    private String mainCategoryCode = "";
    private String poiNumber = "";
    /**
     * Reads false when it is never set, since a boolean field starts false.
     */
    private boolean arShop;

    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName == null ? "" : shopName; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address == null ? "" : address; }
    public String getBusinessDesc() { return businessDesc; }
    public void setBusinessDesc(String businessDesc) { this.businessDesc = businessDesc == null ? "" : businessDesc; }
    public String getOperatingHours() { return operatingHours; }
    public void setOperatingHours(String operatingHours) { this.operatingHours = operatingHours == null ? "" : operatingHours; }
    public String getTelNo() { return telNo; }
    public void setTelNo(String telNo) { this.telNo = telNo == null ? "" : telNo; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email == null ? "" : email; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website == null ? "" : website; }
    public String getPromoDesc() { return promoDesc; }
    public void setPromoDesc(String promoDesc) { this.promoDesc = promoDesc == null ? "" : promoDesc; }
    public String getPromoStart() { return promoStart; }
    public void setPromoStart(String promoStart) { this.promoStart = promoStart == null ? "" : promoStart; }
    public String getPromoEnd() { return promoEnd; }
    public void setPromoEnd(String promoEnd) { this.promoEnd = promoEnd == null ? "" : promoEnd; }
    public String getPromoPhoto() { return promoPhoto; }
    public void setPromoPhoto(String promoPhoto) { this.promoPhoto = promoPhoto == null ? "" : promoPhoto; }
    public void setShopLogo(String shopLogo) { this.shopLogo = shopLogo == null ? "" : shopLogo; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level == null ? "" : level; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit == null ? "" : unit; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street == null ? "" : street; }
    public String getBlkNum() { return blkNum; }
    public void setBlkNum(String blkNum) { this.blkNum = blkNum == null ? "" : blkNum; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode == null ? "" : postalCode; }
    public String getSubTradeCode() { return subTradeCode; }
    public void setSubTradeCode(String subTradeCode) { this.subTradeCode = subTradeCode == null ? "" : subTradeCode; }
    public String getMainCategoryCode() { return mainCategoryCode; }
    public void setMainCategoryCode(String mainCategoryCode) { this.mainCategoryCode = mainCategoryCode == null ? "" : mainCategoryCode; }
    public String getPoiNumber() { return poiNumber; }
    public void setPoiNumber(String poiNumber) { this.poiNumber = poiNumber == null ? "" : poiNumber; }
    public boolean isArShop() { return arShop; }
    public void setArShop(boolean arShop) { this.arShop = arShop; }
}
