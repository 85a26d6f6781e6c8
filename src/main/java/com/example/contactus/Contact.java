package com.example.contactus;

import com.example.new_mobile_concierge.model.BranchAddress;

/**
 * One contact with office details (car park matters, vacant land). The same record as a branch
 * office, so it is a BranchAddress under the names the contact screens use.
 */
public class Contact extends BranchAddress {

    public String getId() {
        return getBranch_office_id();
    }

    public void setId(String id) {
        setBranch_office_id(id);
    }

    public String getTel() {
        return getTelNumber();
    }

    public void setTel(String tel) {
        setTelNumber(tel);
    }

    public String getFax() {
        return getFaxNumber();
    }

    public void setFax(String fax) {
        setFaxNumber(fax);
    }

    public double getX() {
        return getxValue();
    }

    public void setX(double x) {
        setxValue(x);
    }

    public double getY() {
        return getyValue();
    }

    public void setY(double y) {
        setyValue(y);
    }
}
