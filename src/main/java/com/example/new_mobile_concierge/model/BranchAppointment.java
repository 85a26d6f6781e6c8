/*
 * Serves two jobs. Each instance is a flat set of appointment fields that callers fill one setter
 * at a time, and the static lists are app-wide holders that screens read and write directly. The
 * instance fields have no checks, so null passes through every setter, and sorting code reads
 * getDate_time by name. Because the lists are static, their contents outlive any one activity and
 * are shared by all of them.
 */
package com.example.new_mobile_concierge.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * One appointment in the concierge lists: a branch appointment as the server sends it (with its topic and person)
 * or a sale/resale appointment copied in for the merged list; listType tells which ("B", "R" or "S").
 * The static lists hold what the scan fetched and what the appointment screens show.
 */
public class BranchAppointment {
    /**
     * Each list is created once when the class loads and is never cleared, sorted or filled here.
     * The lists are public and not final, so a caller may add to them, clear them or replace them
     * outright, and every other reader sees the change at once.
     */
    public static ArrayList<BranchAppointment> resultArrayList = new ArrayList<>();
    public static ArrayList<BranchAppointment> topicsArrayList = new ArrayList<>();
    public static ArrayList<BranchAppointment> personsArrayList = new ArrayList<>();
    public static ArrayList<BranchAppointment> historyResultArrayList = new ArrayList<>();
    public static ArrayList<BranchAppointment> upcomingResultArrayList = new ArrayList<>();
    public static ArrayList<BranchAppointment> commonArrayList = new ArrayList<>();
    /**
     * Unlike the lists above, this one holds SaleAppointment objects, so its entries cannot go
     * into the BranchAppointment lists until they are copied into a BranchAppointment.
     */
    public static ArrayList<SaleAppointment> saleArrayList = new ArrayList<>();

    /**
     * Every one of these strings starts as null and stays null until its setter runs, so readers
     * must check for null. Dates, times and codes are kept as text and are never parsed here.
     */
    private String type, appointmentRefNo, serviceRefNo, serviceName, locationRefNo, locationName, locationType, officeNo, initParty, appointmentDate, startTime, slotRefNo, assignedSlotRefNo, assignment, status, statusCode, specialSlot, lastUpdatedOn, lastUpdatedBy, entrySystemId, topicRefNo, topic1, topic2, topic3, serialNo, idType, idNo, mobileNo, homeNo, birthDate, maritalStatus, maritalStatusCode, personName, personEmail, source, bldngNo, address1, address2, levelNo, unitNo, postCode, updateContact, date, time, branch_name, branch_address, calendarAddress, codeApptm, customerTypeApptm, caseApptm;
    /**
     * Unlike the other strings, listType starts as "", so calling equals on getListType() does not
     * throw for a row that was never tagged, unless a caller sets null explicitly.
     */
    private String listType = "";
    /**
     * date_time is a Date held apart from the date and time strings. Nothing here keeps them in
     * step, so whoever sets one should also set the other.
     */
    private Date date_time;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /**
     * The setters store values as given, with no trimming and no null replacement, unlike the
     * mapservices models, which swap null for "".
     */
    public String getAppointmentRefNo() { return appointmentRefNo; }
    public void setAppointmentRefNo(String appointmentRefNo) { this.appointmentRefNo = appointmentRefNo; }
    public String getServiceRefNo() { return serviceRefNo; }
    public void setServiceRefNo(String serviceRefNo) { this.serviceRefNo = serviceRefNo; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public void setLocationRefNo(String locationRefNo) { this.locationRefNo = locationRefNo; }
    public String getLocationName() { return locationName; }
    public void setLocationName(String locationName) { this.locationName = locationName; }
    public String getLocationType() { return locationType; }
    public void setLocationType(String locationType) { this.locationType = locationType; }
    public String getOfficeNo() { return officeNo; }
    public void setOfficeNo(String officeNo) { this.officeNo = officeNo; }
    public void setInitParty(String initParty) { this.initParty = initParty; }
    public String getAppointmentDate() { return appointmentDate; }
    public void setAppointmentDate(String appointmentDate) { this.appointmentDate = appointmentDate; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public void setSlotRefNo(String slotRefNo) { this.slotRefNo = slotRefNo; }
    public void setAssignedSlotRefNo(String assignedSlotRefNo) { this.assignedSlotRefNo = assignedSlotRefNo; }
    public void setAssignment(String assignment) { this.assignment = assignment; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public void setSpecialSlot(String specialSlot) { this.specialSlot = specialSlot; }
    public void setLastUpdatedOn(String lastUpdatedOn) { this.lastUpdatedOn = lastUpdatedOn; }
    public void setLastUpdatedBy(String lastUpdatedBy) { this.lastUpdatedBy = lastUpdatedBy; }
    public void setEntrySystemId(String entrySystemId) { this.entrySystemId = entrySystemId; }
    public void setTopicRefNo(String topicRefNo) { this.topicRefNo = topicRefNo; }
    public String getTopic1() { return topic1; }
    public void setTopic1(String topic1) { this.topic1 = topic1; }
    public String getTopic2() { return topic2; }
    public void setTopic2(String topic2) { this.topic2 = topic2; }
    public String getTopic3() { return topic3; }
    public void setTopic3(String topic3) { this.topic3 = topic3; }
    public void setSerialNo(String serialNo) { this.serialNo = serialNo; }
    public void setIdType(String idType) { this.idType = idType; }
    public void setIdNo(String idNo) { this.idNo = idNo; }
    public String getMobileNo() { return mobileNo; }
    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }
    public void setHomeNo(String homeNo) { this.homeNo = homeNo; }
    public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
    public void setMaritalStatus(String maritalStatus) { this.maritalStatus = maritalStatus; }
    public void setMaritalStatusCode(String maritalStatusCode) { this.maritalStatusCode = maritalStatusCode; }
    public String getPersonName() { return personName; }
    public void setPersonName(String personName) { this.personName = personName; }
    public void setPersonEmail(String personEmail) { this.personEmail = personEmail; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public void setBldngNo(String bldngNo) { this.bldngNo = bldngNo; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public void setLevelNo(String levelNo) { this.levelNo = levelNo; }
    public void setUnitNo(String unitNo) { this.unitNo = unitNo; }
    public String getPostCode() { return postCode; }
    public void setPostCode(String postCode) { this.postCode = postCode; }
    public void setUpdateContact(String updateContact) { this.updateContact = updateContact; }
    /**
     * date and time are plain strings. Setting them leaves date_time unchanged, so a sort by
     * getDate_time keeps using the old value until setDate_time is also called.
     */
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getBranch_name() { return branch_name; }
    public void setBranch_name(String branch_name) { this.branch_name = branch_name; }
    public String getBranch_address() { return branch_address; }
    public void setBranch_address(String branch_address) { this.branch_address = branch_address; }
    /**
     * The calendar address is a separate string from branch_address, and neither is built from the
     * other here.
     */
    public String getCalendarAddress() { return calendarAddress; }
    public void setCalendarAddress(String calendarAddress) { this.calendarAddress = calendarAddress; }
    public String getCodeApptm() { return codeApptm; }
    public void setCodeApptm(String codeApptm) { this.codeApptm = codeApptm; }
    public String getCustomerTypeApptm() { return customerTypeApptm; }
    public void setCustomerTypeApptm(String customerTypeApptm) { this.customerTypeApptm = customerTypeApptm; }
    public String getCaseApptm() { return caseApptm; }
    public void setCaseApptm(String caseApptm) { this.caseApptm = caseApptm; }
    public String getListType() { return listType; }
    public void setListType(String listType) { this.listType = listType; }

    /** Called by name through reflection (DataComparableClass("getDate_time")): keep it public. */
    public Date getDate_time() { return date_time; }
    /**
     * Null may be stored here; a comparator that calls getDate_time through reflection then
     * receives null for this row.
     */
    public void setDate_time(Date date_time) { this.date_time = date_time; }
}
