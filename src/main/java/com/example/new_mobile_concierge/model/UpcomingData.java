/*
 * Holds one upcoming appointment's details as strings: location name and level, building, block,
 * street and postal number, case number, customer type, code, date, time and contract number. Each
 * setter stores its argument and each getter returns it unchanged. No validation or formatting
 * happens here, so values come back exactly as they were set.
 */
package com.example.new_mobile_concierge.model;

public class UpcomingData {
    /**
     * No string field here has an initializer, so each getter returns null until its setter runs,
     * unlike the other models, which default to "".
     */
    private String Location;
    /**
     * Kept separately from Location; setting one does not change the other.
     */
    private String nmeLocation;
    private String cdeLevel;
    private String nmeBuilding;
    private String numBlk;
    private String nmeStreet;
    private String numPostal;
    private String numCase;
    private String custType;
    private String codeApptm;
    private String dateApptm;
    private String timeApptm;
    private String numContra;

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        // Assigns without "this." because Java is case-sensitive, so the lowercase parameter
        // "location" is a different name from the field "Location".
        Location = location;
    }

    public String getNmeLocation() {
        return nmeLocation;
    }

    public void setNmeLocation(String nmeLocation) {
        this.nmeLocation = nmeLocation;
    }

    public String getCdeLevel() {
        return cdeLevel;
    }

    public void setCdeLevel(String cdeLevel) {
        this.cdeLevel = cdeLevel;
    }

    public String getNmeBuilding() {
        return nmeBuilding;
    }

    public void setNmeBuilding(String nmeBuilding) {
        this.nmeBuilding = nmeBuilding;
    }

    public String getNumBlk() {
        return numBlk;
    }

    public void setNumBlk(String numBlk) {
        this.numBlk = numBlk;
    }

    public String getNmeStreet() {
        return nmeStreet;
    }

    public void setNmeStreet(String nmeStreet) {
        this.nmeStreet = nmeStreet;
    }

    public String getNumPostal() {
        return numPostal;
    }

    public void setNumPostal(String numPostal) {
        this.numPostal = numPostal;
    }

    public String getNumCase() {
        return numCase;
    }

    public void setNumCase(String numCase) {
        this.numCase = numCase;
    }

    public String getCustType() {
        return custType;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public String getCodeApptm() {
        return codeApptm;
    }

    public void setCodeApptm(String codeApptm) {
        this.codeApptm = codeApptm;
    }

    public String getDateApptm() {
        // The date and time are kept as separate strings, and nothing here parses or combines
        // them.
        return dateApptm;
    }

    public void setDateApptm(String dateApptm) {
        this.dateApptm = dateApptm;
    }

    public String getTimeApptm() {
        return timeApptm;
    }

    public void setTimeApptm(String timeApptm) {
        this.timeApptm = timeApptm;
    }

    public String getNumContra() {
        return numContra;
    }

    public void setNumContra(String numContra) {
        this.numContra = numContra;
    }
}
