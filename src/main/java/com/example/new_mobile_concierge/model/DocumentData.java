/*
 * Carries one appointment's document record: an error code and message, case, customer type and
 * code strings, two cash amounts, a name and an identity number. It also holds a selection flag
 * and an optional JSON array. Instances are filled through the setters or the two short
 * constructors. A static list is available for passing records between callers.
 */
package com.example.new_mobile_concierge.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class DocumentData {
    /**
     * Static and shared by every instance. It is null until assigned, so callers must create it
     * before adding records.
     */
    public static ArrayList<DocumentData> documentArrayList;
    /**
     * Public and also reachable through isSelected()/setSelected(), so the flag can change by
     * either route.
     */
    public boolean isSelected;
    private String errorCode = "";
    private String errorMsg = "";
    private String caseApptm = "";
    private String customerTypeApptm = "";
    private String codeApptm = "";
    /**
     * Amounts are kept as text exactly as received; nothing here parses them or does arithmetic.
     */
    private String amtCashCmpltn = "";
    private String amtCashStamFee = "";
    private String nameApptm = "";
    private String nricApptm = "";

    JSONArray jsondocumentArray = null;
    DocumentData documentData;

    public DocumentData() {
    }

    /**
     * Keeps a reference to the given record rather than a copy, and leaves every text field at "".
     */
    public DocumentData(DocumentData documentData, boolean isSelected) {
        this.isSelected = isSelected;
        this.documentData = documentData;
    }

    /**
     * Only the name and the flag are set; the error, case and amount fields stay "".
     */
    public DocumentData(String nameApptm, boolean isSelected) {
        this.nameApptm = nameApptm;
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    /**
     * The accessor names drop the "json" prefix of the field they read and write. The array is
     * null until setDocumentArray is called.
     */
    public JSONArray getDocumentArray() {
        return jsondocumentArray;
    }

    public void setDocumentArray(JSONArray jsondocumentArray) {
        this.jsondocumentArray = jsondocumentArray;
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

    public String getAmtCashCmpltn() {
        return amtCashCmpltn;
    }

    public void setAmtCashCmpltn(String amtCashCmpltn) {
        this.amtCashCmpltn = amtCashCmpltn;
    }

    public String getAmtCashStamFee() {
        return amtCashStamFee;
    }

    public void setAmtCashStamFee(String amtCashStamFee) {
        this.amtCashStamFee = amtCashStamFee;
    }

    public String getNameApptm() {
        return nameApptm;
    }

    public void setNameApptm(String nameApptm) {
        this.nameApptm = nameApptm;
    }

    public String getNricApptm() {
        return nricApptm;
    }

    public void setNricApptm(String nricApptm) {
        this.nricApptm = nricApptm;
    }
}
