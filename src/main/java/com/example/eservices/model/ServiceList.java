/*
 * Plain bean for one e-service entry: its id, name, description, completion time, link, and the
 * singpass, payment and fileupload values, plus the category and sub-category names it is grouped
 * under. Every field is a String set through setters with no checks, so nulls pass through as
 * given.
 */
package com.example.eservices.model;

/** One e-service of the catalogue with the category and sub-category it is filed under. */
public class ServiceList {
    private String categoryName;
    /**
     * Compared against ServiceSubCategoryList's name, where "null" marks services filed under the
     * category itself.
     */
    private String subCategoryName;
    private String serviceId;
    private String serviceName;
    private String serviceDescription;
    private String timeComplete;
    private String singpass;
    /**
     * singpass, payment and fileupload are kept as the text given, not parsed into booleans.
     */
    private String payment;
    private String url;
    private String fileupload;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public String getTimeComplete() {
        return timeComplete;
    }

    public void setTimeComplete(String timeComplete) {
        this.timeComplete = timeComplete;
    }

    public String getSingpass() {
        return singpass;
    }

    public void setSingpass(String singpass) {
        this.singpass = singpass;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileupload() {
        return fileupload;
    }

    public void setFileupload(String fileupload) {
        this.fileupload = fileupload;
    }
}
