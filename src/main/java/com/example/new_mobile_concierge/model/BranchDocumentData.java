/*
 * Models one branch document entry: a selection flag, two topic strings and an optional JSON
 * array. A static list is provided to gather such entries.
 */
package com.example.new_mobile_concierge.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class BranchDocumentData {
    /**
     * Set only by the constructor that takes another BranchDocumentData. That constructor stores
     * the reference itself, so both names point at the same object.
     */
    BranchDocumentData documentData;
    public boolean isSelected;
    private String documentString  = "";
    private String topic1 = "";
    private String topic2 = "";

    JSONArray jsondocumentArray = null;

    /**
     * Static, so every instance shares one list. It stays null until some caller assigns it.
     */
    public static ArrayList<BranchDocumentData> branchDocumentDataList;

    public BranchDocumentData() {
    }

    public BranchDocumentData(BranchDocumentData documentData, boolean isSelected) {
        this.isSelected = isSelected;
        this.documentData = documentData;
    }

    /**
     * The only place documentString is written.
     */
    public BranchDocumentData(String documentString, boolean isSelected) {
        this.documentString = documentString;
        this.isSelected = isSelected;
    }

    public String getTopic1() {
        return topic1;
    }

    public void setTopic1(String topic1) {
        this.topic1 = topic1;
    }

    public String getTopic2() {
        return topic2;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
    public void setTopic2(String topic2) {
        this.topic2 = topic2;
    }
    public JSONArray getJsondocumentArray() {
        return jsondocumentArray;
    }

    public void setJsondocumentArray(JSONArray jsondocumentArray) {
        this.jsondocumentArray = jsondocumentArray;
    }

}
