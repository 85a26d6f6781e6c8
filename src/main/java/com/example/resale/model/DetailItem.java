/*
 * A plain holder of eleven text values for one record, each reached through a matching getter and
 * setter. The getters and setters only store and return the value, with no check, conversion or
 * default, so an unset field reads as null. Fields are package-private, so other code in the same
 * package can also read or write them directly without the accessors.
 */
package com.example.resale.model;

public class DetailItem {

    /**
     * Every value is kept as a String, including reslPrice and flrArea, so any parsing, sorting or
     * formatting of numbers or dates is up to the caller.
     */
    String dteLeaseComm;
    String posta;
    String flatType;
    String dteRegistration;
    String numBlk;
    String numRange;
    String reslPrice;
    String flrArea;
    String modDesc;
    /**
     * balleaseTenureMonth and balleasetenure are two separate fields with separate accessors, and
     * setting one never touches the other.
     */
    String balleaseTenureMonth;
    String balleasetenure;


    public String getBalleaseTenureMonth() {
        return balleaseTenureMonth;
    }

    public void setBalleaseTenureMonth(String balleaseTenureMonth) {
        this.balleaseTenureMonth = balleaseTenureMonth;
    }



    public String getBalleasetenure() {
        return balleasetenure;
    }

    public void setBalleasetenure(String balleasetenure) {
        this.balleasetenure = balleasetenure;
    }

    public String getPosta() {
        return posta;
    }

    public void setPosta(String posta) {
        this.posta = posta;
    }

    public String getFlatType() {
        return flatType;
    }

    public void setFlatType(String flatType) {
        this.flatType = flatType;
    }

    public String getDteRegistration() {
        return dteRegistration;
    }

    public void setDteRegistration(String dteRegistration) {
        this.dteRegistration = dteRegistration;
    }

    public String getNumBlk() {
        return numBlk;
    }

    public void setNumBlk(String numBlk) {
        this.numBlk = numBlk;
    }

    public String getNumRange() {
        return numRange;
    }

    public void setNumRange(String numRange) {
        this.numRange = numRange;
    }

    public String getReslPrice() {
        return reslPrice;
    }

    public void setReslPrice(String reslPrice) {
        this.reslPrice = reslPrice;
    }

    public String getFlrArea() {
        return flrArea;
    }

    public void setFlrArea(String flrArea) {
        this.flrArea = flrArea;
    }

    public String getDteLeaseComm() {
        return dteLeaseComm;
    }

    public void setDteLeaseComm(String dteLeaseComm) {
        this.dteLeaseComm = dteLeaseComm;
    }


    public String getModDesc() {
        return modDesc;
    }

    public void setModDesc(String modDesc) {
        this.modDesc = modDesc;
    }
}
