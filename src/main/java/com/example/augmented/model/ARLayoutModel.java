/*
 * Holds one AR layout entry as a mutable bean that implements Parcelable, so it can travel in an
 * Intent or Bundle. The parcel constructor must read the four fields in exactly the order
 * writeToParcel writes them, so the two have to change together.
 */
package com.example.augmented.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One card or showroom layout: name (title), image name/URL, bundled image id and description. */
public class ARLayoutModel implements Parcelable {
    private String layoutName;
    private String layoutImage;
    private int layoutImageId;
    private String layoutDescription;

    public ARLayoutModel() {
    }

    /**
     * Reads name, image, image id and description in the order writeToParcel writes them.
     * Reordering one side without the other would put strings in the wrong fields or misread the
     * int.
     */
    protected ARLayoutModel(Parcel in) {
        layoutName = in.readString();
        layoutImage = in.readString();
        layoutImageId = in.readInt();
        layoutDescription = in.readString();
    }

    /**
     * Parcelable requires this; the framework uses it to rebuild single instances and arrays from
     * a parcel.
     */
    public static final Creator<ARLayoutModel> CREATOR = new Creator<ARLayoutModel>() {
        @Override
        public ARLayoutModel createFromParcel(Parcel in) {
            return new ARLayoutModel(in);
        }

        @Override
        public ARLayoutModel[] newArray(int size) {
            return new ARLayoutModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(layoutName);
        dest.writeString(layoutImage);
        // An image id of 0 written here comes back as 0, which the carousel adapter takes to mean
        // no bundled drawable.
        dest.writeInt(layoutImageId);
        dest.writeString(layoutDescription);
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getLayoutImage() {
        return layoutImage;
    }

    public void setLayoutImage(String layoutImage) {
        this.layoutImage = layoutImage;
    }

    public int getLayoutImageId() {
        return layoutImageId;
    }

    public void setLayoutImageId(int layoutImageId) {
        this.layoutImageId = layoutImageId;
    }

    public String getLayoutDescription() {
        return layoutDescription;
    }

    public void setLayoutDescription(String layoutDescription) {
        this.layoutDescription = layoutDescription;
    }
}
