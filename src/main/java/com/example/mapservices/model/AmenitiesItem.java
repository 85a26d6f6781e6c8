/*
 * Holds one nearby amenity: its name, type, address, a distance and coordinates, plus free-text
 * details about parking terms, the provider, enforcement contacts and physical limits such as
 * clearance height and number of decks. The getters and setters copy values in and out with no
 * checks or conversion. No method computes one field from another, so distance is kept as given
 * rather than worked out from latitude and longitude. Any field left unset reads back as null for
 * strings and 0.0 for doubles.
 */
package com.example.mapservices.model;

public class AmenitiesItem {
    private String amenitiesType;
    private String amenitiesName;
    private String amenitiesAddress;
    /**
     * Stored exactly as supplied; nothing here ties it to latitude and longitude, so callers must
     * keep the three consistent.
     */
    private double distance;
    /**
     * Package-private, unlike the four fields above, so classes in the same package can read or
     * write it directly without going through the setter.
     */
    double latitude;
    double longitude;
    /**
     * Kept separately from amenitiesType; nothing here links the two, so they can disagree.
     */
    String type;

    /**
     * The parking, provider and enforcement fields below are all Strings, including
     * clearanceHeight and numOfDecks, so no unit, number format or allowed value is enforced.
     */
    String shortTerm;
    String freeParking;
    String nightParking;
    String parkingSystem;
    String parkAndRideScheme;
    String providerName;
    String providerContactNum;
    String providerEmail;
    String enforcementOffice;
    String enforcementHotline;
    String enforcementEmail;
    String clearanceHeight;
    String numOfDecks;


    public String getEnforcementHotline() {
        return enforcementHotline;
    }

    public void setEnforcementHotline(String enforcementHotline) {
        this.enforcementHotline = enforcementHotline;
    }

    public String getEnforcementEmail() {
        return enforcementEmail;
    }

    public String getClearanceHeight() {
        return clearanceHeight;
    }

    public void setClearanceHeight(String clearanceHeight) {
        this.clearanceHeight = clearanceHeight;
    }

    public String getNumOfDecks() {
        return numOfDecks;
    }

    public void setNumOfDecks(String numOfDecks) {
        this.numOfDecks = numOfDecks;
    }

    public void setEnforcementEmail(String enforcementEmail) {
        this.enforcementEmail = enforcementEmail;
    }

    public String getProviderEmail() {
        return providerEmail;
    }

    public void setProviderEmail(String providerEmail) {
        this.providerEmail = providerEmail;
    }

    public String getEnforcementOffice() {
        return enforcementOffice;
    }

    public void setEnforcementOffice(String enforcementOffice) {
        this.enforcementOffice = enforcementOffice;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderContactNum() {
        return providerContactNum;
    }

    public void setProviderContactNum(String providerContactNum) {
        this.providerContactNum = providerContactNum;
    }

    public String getAmenitiesType() {
        return amenitiesType;
    }

    public void setAmenitiesType(String amenitiesType) {
        this.amenitiesType = amenitiesType;
    }

    public String getAmenitiesName() {
        return amenitiesName;
    }

    public void setAmenitiesName(String amenitiesName) {
        this.amenitiesName = amenitiesName;
    }

    public String getAmenitiesAddress() {
        return amenitiesAddress;
    }

    public void setAmenitiesAddress(String amenitiesAddress) {
        this.amenitiesAddress = amenitiesAddress;
    }

    /**
     * Returns 0.0 when never set, which cannot be told apart from an amenity at zero distance.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * An unset coordinate also reads as 0.0, which is a valid position, so a missing location
     * looks like a real one.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShortTerm() {
        return shortTerm;
    }

    public void setShortTerm(String shortTerm) {
        this.shortTerm = shortTerm;
    }

    public String getFreeParking() {
        return freeParking;
    }

    public void setFreeParking(String freeParking) {
        this.freeParking = freeParking;
    }

    public String getNightParking() {
        return nightParking;
    }

    public void setNightParking(String nightParking) {
        this.nightParking = nightParking;
    }

    public String getParkingSystem() {
        return parkingSystem;
    }

    public void setParkingSystem(String parkingSystem) {
        this.parkingSystem = parkingSystem;
    }

    public String getParkAndRideScheme() {
        return parkAndRideScheme;
    }

    public void setParkAndRideScheme(String parkAndRideScheme) {
        this.parkAndRideScheme = parkAndRideScheme;
    }
}
