package com.example.eservices.model;

/** One top-level e-service category: its name and its position in the catalogue. */
public class ServiceCategoryList {
    private String items;
    private int urlHexs;
    private String urls;

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public int getUrlHexs() {
        return urlHexs;
    }

    public void setUrlHexs(int urlHexs) {
        this.urlHexs = urlHexs;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }
}
