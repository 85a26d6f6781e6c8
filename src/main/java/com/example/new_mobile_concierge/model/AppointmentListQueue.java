/*
 * Holds one appointment's place in a queue as plain mutable state. It stores text details, such as
 * the queue number, reference, date, time, address, counter and identity and office numbers, plus
 * six boolean flags that mark how far the entry has progressed. Every getter returns its field as
 * stored, and every setter overwrites it with no checks. Nothing is derived from one field to
 * another, so callers decide how the flags and texts fit together.
 */
package com.example.new_mobile_concierge.model;

public class AppointmentListQueue {
    /**
     * Each text field starts as an empty string, so its getter returns "" rather than null until
     * the setter runs. A setter can still store null if one is passed.
     */
    String queueNumber = "";
    String appointmentRefNo = "";
    String appointmentDate = "";
    String appointmentTime = "";
    String address = "";
    String counter = "";
    String nricNumber = "";
    String officeNumber = "";

    /**
     * This flag is private, while the other five flags and all the text fields have package
     * access. Classes in this package can write those fields directly and skip the setters, but
     * this flag changes only through setRegistered.
     */
    private boolean isRegistered = false;
    /**
     * The flags are independent booleans and nothing here keeps them exclusive. An entry can be
     * both serving and completed at once if callers set both.
     */
    boolean isQueued = false;
    boolean isServing = false;
    boolean isMissedQueue = false;
    boolean isAcknowledged = false;
    boolean isCompleted = false;

    public String getOfficeNumber() {
        return officeNumber;
    }

    public void setOfficeNumber(String officeNumber) {
        this.officeNumber = officeNumber;
    }

    public String getNricNumber() {
        return nricNumber;
    }

    public void setNricNumber(String nricNumber) {
        this.nricNumber = nricNumber;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * The boolean setters assign without "this." because each parameter name differs from its
     * field name.
     */
    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getQueueNumber() {
        return queueNumber;
    }

    public void setQueueNumber(String queueNumber) {
        this.queueNumber = queueNumber;
    }

    public String getAppointmentRefNo() {
        return appointmentRefNo;
    }

    public void setAppointmentRefNo(String appointmentRefNo) {
        this.appointmentRefNo = appointmentRefNo;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public boolean isQueued() {
        return isQueued;
    }

    public void setQueued(boolean queued) {
        isQueued = queued;
    }

    public boolean isServing() {
        return isServing;
    }

    public void setServing(boolean serving) {
        isServing = serving;
    }

    public boolean isMissedQueue() {
        return isMissedQueue;
    }

    public void setMissedQueue(boolean missedQueue) {
        isMissedQueue = missedQueue;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }
}
