/*
 * Holds one rate row as plain text. Every text setter stores "" in place of null, so readers can
 * call string methods on any getter's result without a null check. Values are kept exactly as
 * given, with no parsing of times or amounts.
 */
package com.example.mapservices.model;

/** One row of a car park's rate table: day type ("Weekday", "Saturday", "Sunday-PH"), time window ("hh:mma"), normal and special rates. Text fields are never null. */
public class CarparkRate {
    /**
     * Every text field starts as "", so a row that is never filled in still reads as empty strings
     * rather than null.
     */
    private String dayType = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * The time range is stored on its own and nothing here builds it from startTime and endTime,
     * so a caller that changes one must keep the three consistent.
     */
    private String timeRange = "";
    /**
     * A rate and its unit duration stay text and come back exactly as the caller stored them;
     * anyone who needs numbers must parse them.
     */
    private String rate = "";
    private String unitDuration = "";
    /**
     * The three special rate/duration pairs are independent fields: filling pair 2 does not need
     * pair 1, and an unused pair reads as "".
     */
    private String specialRate1 = "";
    private String specialDuration1 = "";
    private String specialRate2 = "";
    private String specialDuration2 = "";
    private String specialRate3 = "";
    private String specialDuration3 = "";
    private String serverTime = "";
    private String serverDate = "";

    public String getDayType() { return dayType; }
    /**
     * As an example of the null rule, setDayType(null) leaves getDayType() returning "", the same
     * as a row that was never set.
     */
    public void setDayType(String dayType) { this.dayType = dayType == null ? "" : dayType; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime == null ? "" : startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime == null ? "" : endTime; }
    public String getTimeRange() { return timeRange; }
    public void setTimeRange(String timeRange) { this.timeRange = timeRange == null ? "" : timeRange; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate == null ? "" : rate; }
    public String getUnitDuration() { return unitDuration; }
    public void setUnitDuration(String unitDuration) { this.unitDuration = unitDuration == null ? "" : unitDuration; }
    public String getSpecialRate1() { return specialRate1; }
    public void setSpecialRate1(String specialRate1) { this.specialRate1 = specialRate1 == null ? "" : specialRate1; }
    public String getSpecialDuration1() { return specialDuration1; }
    public void setSpecialDuration1(String specialDuration1) { this.specialDuration1 = specialDuration1 == null ? "" : specialDuration1; }
    public String getSpecialRate2() { return specialRate2; }
    public void setSpecialRate2(String specialRate2) { this.specialRate2 = specialRate2 == null ? "" : specialRate2; }
    public String getSpecialDuration2() { return specialDuration2; }
    public void setSpecialDuration2(String specialDuration2) { this.specialDuration2 = specialDuration2 == null ? "" : specialDuration2; }
    public String getSpecialRate3() { return specialRate3; }
    public void setSpecialRate3(String specialRate3) { this.specialRate3 = specialRate3 == null ? "" : specialRate3; }
    public String getSpecialDuration3() { return specialDuration3; }
    public void setSpecialDuration3(String specialDuration3) { this.specialDuration3 = specialDuration3 == null ? "" : specialDuration3; }
    public void setServerTime(String serverTime) { this.serverTime = serverTime == null ? "" : serverTime; }
    public void setServerDate(String serverDate) { this.serverDate = serverDate == null ? "" : serverDate; }
}
