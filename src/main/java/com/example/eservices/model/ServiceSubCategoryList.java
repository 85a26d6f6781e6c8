package com.example.eservices.model;

/** One sub-category of the catalogue; the name "null" stands for services filed under the category itself. */
public class ServiceSubCategoryList {
    private String categoryName;
    private String subCategoryName;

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
}
