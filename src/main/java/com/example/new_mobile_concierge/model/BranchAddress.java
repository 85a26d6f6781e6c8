/*
 * Holds one branch office as plain fields with no checks. Any setter may store null, unset strings
 * read as null, and unset coordinates read as 0.0.
 */
package com.example.new_mobile_concierge.model;

/** A branch office, from the branch office list ({"branchoffice":{"branch":[...]}}). */
public class BranchAddress {
    private String address;
    private String mail;
    private String name;
    private String telNumber;
    private String faxNumber;
    /**
     * The office id is kept as text, so it is stored and returned as given and any leading zeros
     * survive.
     */
    private String branch_office_id;
    /**
     * The x and y values are stored exactly as set, with no conversion between coordinate systems.
     */
    private double xValue;
    private double yValue;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getBranch_office_id() {
        return branch_office_id;
    }

    public void setBranch_office_id(String branch_office_id) {
        this.branch_office_id = branch_office_id;
    }

    public double getxValue() {
        return xValue;
    }

    public void setxValue(double xValue) {
        this.xValue = xValue;
    }

    public double getyValue() {
        return yValue;
    }

    public void setyValue(double yValue) {
        this.yValue = yValue;
    }
}
