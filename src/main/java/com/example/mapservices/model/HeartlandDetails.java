/*
 * Carries the text details of one heartland entry, such as its keyword, logo, description, URL and
 * virtual tour link, each behind a plain getter and setter. The icon bitmap is static, so every
 * instance shares it, and setting it through any path replaces the single icon that all instances
 * return.
 */
package com.example.mapservices.model;

import android.graphics.Bitmap;

public class HeartlandDetails {
    String heartlandKeyword;

    /**
     * Public as well as static, so code can assign it directly without calling setHeartlandIcon,
     * and it outlives any one instance.
     */
    public static Bitmap heartlandIcon;

    String heartlandLogo;

    /**
     * The accessor names keep the spelling heartlad, so renaming the field also changes the public
     * getter and setter names.
     */
    String heartladVirtualTourLink;

    public String getHeartladVirtualTourLink() {
        return heartladVirtualTourLink;
    }

    public void setHeartladVirtualTourLink(String heartladVirtualTourLink) {
        this.heartladVirtualTourLink = heartladVirtualTourLink;
    }

    public String getHeartlandKeyword() {
        return heartlandKeyword;
    }

    public void setHeartlandKeyword(String heartlandKeyword) {
        this.heartlandKeyword = heartlandKeyword;
    }

    public static Bitmap getHeartlandIcon() {
        return heartlandIcon;
    }

    public static void setHeartlandIcon(Bitmap heartlandIcon) {
        HeartlandDetails.heartlandIcon = heartlandIcon;
    }

    public String getHeartlandLogo() {
        return heartlandLogo;
    }

    public void setHeartlandLogo(String heartlandLogo) {
        this.heartlandLogo = heartlandLogo;
    }

    String heartlandDescription;

    String heartlandUrl;

    public String getHeartlandDescription() {
        return heartlandDescription;
    }

    public void setHeartlandDescription(String heartlandDescription) {
        this.heartlandDescription = heartlandDescription;
    }

    public String getHeartlandUrl() {
        return heartlandUrl;
    }

    public void setHeartlandUrl(String heartlandUrl) {
        this.heartlandUrl = heartlandUrl;
    }

}
