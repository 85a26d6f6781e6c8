/*
 * Holds one sale appointment as mutable fields. There is a Date value, a free-form address,
 * customer type, contract and index strings, and a group of "comm"-prefixed strings. That group
 * covers an error code and message, identity and registration numbers, appointment date, time and
 * type code, buyer role, queue number and location parts. Each setter overwrites one field and
 * each getter returns it, with no checks. No field is computed from another, so, for example, the
 * address and the separate building, block, street and postal parts can disagree unless the caller
 * fills them consistently.
 */
package com.example.new_mobile_concierge.model;

import java.util.Date;

public class SaleAppointment {
    /**
     * Null until setDate_time is called, while every string field starts as "". A caller that
     * reads this before setting it gets null.
     */
    private Date date_time;
    /**
     * Stored independently of the comm name, block, level, street and postal fields. Writing one
     * does not update the others.
     */
    private String address = "";
    private String customerTypeAppointment = "";
    private String contraAppointment = "";
    private String cdeIndex = "";
    /**
     * The error code and message are kept as plain text alongside the appointment data. Nothing
     * here clears the other fields when an error is set.
     */
    private String commErrorCode = "";
    private String commErrorMessage = "";
    private String commNRIC = "";
    private String commRegNo = "";
    private String commDateAppointment = "";
    private String commTimeAppointment = "";
    private String commCdeAppointmentType = "";
    private String commRoleBuyer = "";
    /**
     * The queue number is text, so a value such as "007" keeps its leading zeros.
     */
    private String commNumQueue = "";
    private String commNameLocation = "";
    private String commNameBuilding = "";
    private String commNumBlock = "";
    private String commCdeLevel = "";
    private String commNameStreet = "";
    /**
     * Text, so a postal number that begins with zero keeps that digit instead of losing it, as a
     * numeric type would.
     */
    private String commNumPostal = "";

    public String getContraAppointment() {
        return contraAppointment;
    }

    public void setContraAppointment(String contraAppointment) {
        this.contraAppointment = contraAppointment;
    }

    public String getCustomerTypeAppointment() {
        return customerTypeAppointment;
    }

    public void setCustomerTypeAppointment(String customerTypeAppointment) {
        this.customerTypeAppointment = customerTypeAppointment;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * Returns the stored Date object itself. Because java.util.Date is mutable, changing the
     * result changes this appointment's value.
     */
    public Date getDate_time() {
        return date_time;
    }

    public void setDate_time(Date date_time) {
        this.date_time = date_time;
    }

    public String getCdeIndex() {
        return cdeIndex;
    }

    public void setCdeIndex(String cdeIndex) {
        this.cdeIndex = cdeIndex;
    }

    public String getCommErrorCode() {
        return commErrorCode;
    }

    public void setCommErrorCode(String commErrorCode) {
        this.commErrorCode = commErrorCode;
    }

    public String getCommErrorMessage() {
        return commErrorMessage;
    }

    public void setCommErrorMessage(String commErrorMessage) {
        this.commErrorMessage = commErrorMessage;
    }

    public String getCommNRIC() {
        return commNRIC;
    }

    public void setCommNRIC(String commNRIC) {
        this.commNRIC = commNRIC;
    }

    public String getCommRegNo() {
        return commRegNo;
    }

    public void setCommRegNo(String commRegNo) {
        this.commRegNo = commRegNo;
    }

    public String getCommDateAppointment() {
        return commDateAppointment;
    }

    public void setCommDateAppointment(String commDateAppointment) {
        this.commDateAppointment = commDateAppointment;
    }

    public String getCommTimeAppointment() {
        return commTimeAppointment;
    }

    public void setCommTimeAppointment(String commTimeAppointment) {
        this.commTimeAppointment = commTimeAppointment;
    }

    public String getCommCdeAppointmentType() {
        return commCdeAppointmentType;
    }

    public void setCommCdeAppointmentType(String commCdeAppointmentType) {
        this.commCdeAppointmentType = commCdeAppointmentType;
    }

    public String getCommRoleBuyer() {
        return commRoleBuyer;
    }

    public void setCommRoleBuyer(String commRoleBuyer) {
        this.commRoleBuyer = commRoleBuyer;
    }

    public String getCommNumQueue() {
        return commNumQueue;
    }

    public void setCommNumQueue(String commNumQueue) {
        this.commNumQueue = commNumQueue;
    }

    public String getCommNameLocation() {
        return commNameLocation;
    }

    public void setCommNameLocation(String commNameLocation) {
        this.commNameLocation = commNameLocation;
    }

    public String getCommNameBuilding() {
        return commNameBuilding;
    }

    public void setCommNameBuilding(String commNameBuilding) {
        this.commNameBuilding = commNameBuilding;
    }

    public String getCommNumBlock() {
        return commNumBlock;
    }

    public void setCommNumBlock(String commNumBlock) {
        this.commNumBlock = commNumBlock;
    }

    public String getCommCdeLevel() {
        return commCdeLevel;
    }

    public void setCommCdeLevel(String commCdeLevel) {
        this.commCdeLevel = commCdeLevel;
    }

    public String getCommNameStreet() {
        return commNameStreet;
    }

    public void setCommNameStreet(String commNameStreet) {
        this.commNameStreet = commNameStreet;
    }

    public String getCommNumPostal() {
        return commNumPostal;
    }

    public void setCommNumPostal(String commNumPostal) {
        this.commNumPostal = commNumPostal;
    }
}
