package com.example.eservices.model;

/** One top-level e-service category: its name and its position in the catalogue. */
public class ServiceCategoryList {
    private String name;
    private int index;
    private String urls;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }
}
