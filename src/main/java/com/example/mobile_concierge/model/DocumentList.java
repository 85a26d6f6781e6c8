package com.example.mobile_concierge.model;

/** One row of a document checklist: the appointment it belongs to, the document, its place in the list and its tick. */
public class DocumentList {
    private String appointNumber;
    private String document;
    /** "Y" when ticked, "N" when not (the local store's form). */
    private String checked = "N";
    private int groupPos;
    private int childPos;

    public DocumentList() {
    }

    public DocumentList(String document, String appointNumber, boolean state) {
        this.document = document;
        this.appointNumber = appointNumber;
        setState(state);
    }

    public String getAppointNumber() { return appointNumber; }
    public void setAppointNumber(String appointNumber) { this.appointNumber = appointNumber; }
    public String getDocument() { return document; }
    public void setDocument(String document) { this.document = document; }
    public String getChecked() { return checked; }
    public void setChecked(String checked) { this.checked = checked; }
    public int getGroupPos() { return groupPos; }
    public void setGroupPos(int groupPos) { this.groupPos = groupPos; }
    public int getChildPos() { return childPos; }
    public void setChildPos(int childPos) { this.childPos = childPos; }

    /** The tick as a boolean, kept in the same field as {@link #getChecked()}. */
    public void setState(boolean state) { this.checked = state ? "Y" : "N"; }
}
