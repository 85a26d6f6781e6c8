/*
 * Models one sale document entry: an error message and code, a case string, a name, a selection
 * flag and an optional JSON array. Two static lists are provided, one of entries and one of
 * strings. Instances are built empty, from another entry, or from a name with a flag, and then
 * filled through setters.
 */
package com.example.new_mobile_concierge.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class SaleDocumentData {
    private String errorMsg = "";
    private String errorCode = "";
    private String caseApptm = "";
    public boolean isSelected;

    private String nameApptm = "";
    JSONArray jsondocApptmArray = null;
    /**
     * Set only by the constructor that takes another SaleDocumentData. The reference is kept as
     * is, not copied.
     */
    SaleDocumentData saleDocumentData;

    /**
     * Both static lists are shared by every instance and are null until assigned. Nothing here
     * keeps the entry list and the string list in step.
     */
    public static ArrayList<SaleDocumentData> saleDocumentArrayList;
    public static ArrayList<String> saleDocumentArrayListStr;

    public SaleDocumentData() {
    }

    public SaleDocumentData(SaleDocumentData saleDocumentData, boolean isSelected) {
        this.isSelected = isSelected;
        this.saleDocumentData = saleDocumentData;
    }

    /**
     * Leaves the error, case and array fields at their defaults of "" and null.
     */
    public SaleDocumentData(String nameApptm, boolean isSelected) {
        this.nameApptm = nameApptm;
        this.isSelected = isSelected;
    }

    /**
     * Null until setJsondocApptmArray is called.
     */
    public JSONArray getJsondocApptmArray() {
        return jsondocApptmArray;
    }

    public void setJsondocApptmArray(JSONArray jsondocApptmArray) {
        this.jsondocApptmArray = jsondocApptmArray;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCaseApptm() {
        return caseApptm;
    }

    public void setCaseApptm(String caseApptm) {
        this.caseApptm = caseApptm;
    }

    public String getNameApptm() {
        return nameApptm;
    }

    public void setNameApptm(String nameApptm) {
        this.nameApptm = nameApptm;
    }
}
