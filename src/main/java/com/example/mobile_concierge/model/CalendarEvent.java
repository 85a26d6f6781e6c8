/*
 * Holds one appointment's details along with an Android calendar event id and calendar id, and can
 * be passed between components as a Parcelable. writeToParcel and the private Parcel constructor
 * must keep the same field order, because a Parcel is read back by position. The CREATOR field is
 * what the platform uses to rebuild instances. Only ten fields travel through a Parcel, so
 * errorMsg and apptCode come back null on the rebuilt copy.
 */
package com.example.mobile_concierge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarEvent  implements Parcelable {

	private int id;

	private String appointNumber;
	private long eventId;
	private int calendarid;

	String appointmentDate;
	String typeOfAppt;
	String locOfAppt;
	String role;
	String appointmentTime;
	String appintmentTimeFormatted;
	String errorMsg;
	String apptCode;

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(final String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getApptCode() {
		return this.apptCode;
	}

	public void setApptCode(final String apptCode) {
		this.apptCode = apptCode;
	}

	public CalendarEvent() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: an int, a string, a long, an
	 * int, then six strings. Reordering either side, or adding a field to only one of them, shifts
	 * every later read onto the wrong value.
	 */
	private CalendarEvent(final Parcel in) {
		this.id = in.readInt();

		this.appointNumber = in.readString();
		this.eventId = in.readLong();
		this.calendarid = in.readInt();

		this.appointmentDate = in.readString();
		this.typeOfAppt = in.readString();
		this.locOfAppt = in.readString();
		this.role = in.readString();

		this.appointmentTime = in.readString();
		this.appintmentTimeFormatted = in.readString();
	}

	public int getId() {
		return this.id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public String getAppointNumber() {
		return this.appointNumber;
	}

	public void setAppointNumber(final String appointNumber) {
		this.appointNumber = appointNumber;
	}

	public long getEventId() {
		return this.eventId;
	}

	public void setEventId(final long eventId) {
		this.eventId = eventId;
	}

	public int getCalendarid() {
		return this.calendarid;
	}

	public void setCalendarid(final int calendarid) {
		this.calendarid = calendarid;
	}

	public String getAppointmentDate() {
		return this.appointmentDate;
	}

	public void setAppointmentDate(final String appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public String getTypeOfAppt() {
		return this.typeOfAppt;
	}

	public void setTypeOfAppt(final String typeOfAppt) {
		this.typeOfAppt = typeOfAppt;
	}

	public String getLocOfAppt() {
		return this.locOfAppt;
	}

	public void setLocOfAppt(final String locOfAppt) {
		this.locOfAppt = locOfAppt;
	}

	public String getRole() {
		return this.role;
	}

	public void setRole(final String role) {
		this.role = role;
	}

	public String getAppointmentTime() {
		return this.appointmentTime;
	}

	public void setAppointmentTime(final String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public String getAppintmentTimeFormatted() {
		return this.appintmentTimeFormatted;
	}

	public void setAppintmentTimeFormatted(final String appintmentTimeFormatted) {
		this.appintmentTimeFormatted = appintmentTimeFormatted;
	}

	/**
	 * Returning 0 declares that the parcel carries no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// write your object's data to the passed-in Parcel
	public void writeToParcel(final Parcel out, final int flags) {
		// The flags argument is ignored and every field is written unconditionally. Null strings
		// are allowed, because writeString and readString carry null through.
		out.writeInt(this.id);
		out.writeString(this.appointNumber);
		out.writeLong(this.eventId);
		out.writeInt(this.calendarid);
		out.writeString(this.appointmentDate);
		out.writeString(this.typeOfAppt);
		out.writeString(this.locOfAppt);
		out.writeString(this.role);
		out.writeString(this.appointmentTime);
		out.writeString(this.appintmentTimeFormatted);
	}

	/**
	 * The platform uses this to recreate objects from a Parcel and to size arrays of them, so it
	 * must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<CalendarEvent> CREATOR = new Parcelable.Creator<CalendarEvent>() {
		public CalendarEvent createFromParcel(final Parcel in) {
			return new CalendarEvent(in);
		}

		public CalendarEvent[] newArray(final int size) {
			return new CalendarEvent[size];
		}
	};

}
