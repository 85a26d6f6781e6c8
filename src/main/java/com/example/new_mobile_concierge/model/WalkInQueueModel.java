package com.example.new_mobile_concierge.model;

/** One promotion banner of the waiting screen's carousel. */
public class WalkInQueueModel {
    private String description;
    private int image_drawable;
    /** The page the banner opens; null when it opens nothing. */
    private String url;
    private String accessibilityString;
    /** Caption over the banner: null leaves the view as it is, "" hides it. */
    private String name;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getImage_drawable() { return image_drawable; }
    public void setImage_drawable(int image_drawable) { this.image_drawable = image_drawable; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getAccessibilityString() { return accessibilityString; }
    public void setAccessibilityString(String accessibilityString) { this.accessibilityString = accessibilityString; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
