/*
 * A plain holder of four text values with matching getters and setters that store and return them
 * unchanged. Unset fields read as null.
 */
package com.example.resale.model;

public class SummaryItem {
    /**
     * numTrans and resalePrice are Strings too, so callers must parse them before doing any
     * arithmetic.
     */
    String flatType;
    String floorArea;
    String numTrans;
    String resalePrice;

    public String getFlatType() {
        return flatType;
    }

    public void setFlatType(String flatType) {
        this.flatType = flatType;
    }

    public String getFloorArea() {
        return floorArea;
    }

    public void setFloorArea(String floorArea) {
        this.floorArea = floorArea;
    }

    public String getResalePrice() {
        return resalePrice;
    }

    public void setResalePrice(String resalePrice) {
        this.resalePrice = resalePrice;
    }

    public String getNumTrans() {
        return numTrans;
    }

    public void setNumTrans(String numTrans) {
        this.numTrans = numTrans;
    }
}
