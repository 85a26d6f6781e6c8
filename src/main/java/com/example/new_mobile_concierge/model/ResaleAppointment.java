/*
 * Holds one resale appointment's details as text: error code and message, location, level,
 * address, case, customer type, code, date, time, contract number and reference number, plus a
 * Date value. A static instance is created when the class loads, so callers can share one object.
 * A static list is provided to hold several appointments. Getters and setters pass values through
 * unchanged, and no field is derived from another.
 */
package com.example.new_mobile_concierge.model;

import java.util.ArrayList;
import java.util.Date;

public class ResaleAppointment {
    /**
     * Created eagerly when the class initializes. Every caller that uses it reads and writes the
     * same mutable object.
     */
    public static ResaleAppointment sale_app_obj = new ResaleAppointment();
    /**
     * Null until setDate_time runs. The getter returns the stored Date object itself, and
     * java.util.Date is mutable, so changing the returned value changes this appointment.
     */
    private Date date_time;

    private String errorCode = "";
    private String errorMsg = "";
    private String locationApptm = "";
    private String levelApptm = "";
    private String addressApptm = "";
    private String caseApptm = "";
    private String customerTypeApptm = "";
    private String codeApptm = "";
    private String dateApptm = "";
    private String timeApptm = "";
    private String numContra = "";
    /**
     * This field has no initializer, so it is null by default, unlike the other strings here,
     * which start as "".
     */
    private String appointmentRefNo;

    /**
     * Null until assigned. Code that adds appointments must create the list first, or the call
     * throws a NullPointerException.
     */
    public static ArrayList<ResaleAppointment> caseAppointmentsList = null;


    public String getAppointmentRefNo() {
        return appointmentRefNo;
    }

    public void setAppointmentRefNo(String appointmentRefNo) {
        this.appointmentRefNo = appointmentRefNo;
    }

    public Date getDate_time() {
        // The text date and time fields are stored separately from this Date, and nothing here
        // keeps the two in step.
        return date_time;
    }
    public void setDate_time(Date date_time) {
        this.date_time = date_time;
    }
    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getLocationApptm() {
        return locationApptm;
    }

    public void setLocationApptm(String locationApptm) {
        this.locationApptm = locationApptm;
    }

    public String getLevelApptm() {
        return levelApptm;
    }

    public void setLevelApptm(String levelApptm) {
        this.levelApptm = levelApptm;
    }

    public String getAddressApptm() {
        return addressApptm;
    }

    public void setAddressApptm(String addressApptm) {
        this.addressApptm = addressApptm;
    }

    public String getCaseApptm() {
        return caseApptm;
    }

    public void setCaseApptm(String caseApptm) {
        this.caseApptm = caseApptm;
    }

    public String getCustomerTypeApptm() {
        return customerTypeApptm;
    }

    public void setCustomerTypeApptm(String customerTypeApptm) {
        this.customerTypeApptm = customerTypeApptm;
    }

    public String getCodeApptm() {
        return codeApptm;
    }

    public void setCodeApptm(String codeApptm) {
        this.codeApptm = codeApptm;
    }

    public String getDateApptm() {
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
