/*
 * Holds five text fields describing one displayable object and lets Android pass it between
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order, because the parcel stores the strings by position with no keys.
 */
package com.example.augmented_ease.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EaseModel implements Parcelable {
    private String objectFilename;
    private String objectDescription;
    private String objectImageUrl;
    private String objectTitle;
    private String objectFolderName;

    public EaseModel() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them: filename, description,
     * image URL, title, folder name. Reordering either side without the other would shift every
     * value into the wrong field.
     */
    public EaseModel(Parcel in) {
        objectFilename = in.readString();
        objectDescription = in.readString();
        objectImageUrl = in.readString();
        objectTitle = in.readString();
        objectFolderName = in.readString();
    }

    /**
     * The Android framework uses this to rebuild instances from a parcel and to allocate typed
     * arrays when a list of these objects is unparcelled.
     */
    public static final Creator<EaseModel> CREATOR = new Creator<EaseModel>() {
        @Override
        public EaseModel createFromParcel(Parcel in) {
            return new EaseModel(in);
        }

        @Override
        public EaseModel[] newArray(int size) {
            return new EaseModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and read back as null.
        dest.writeString(objectFilename);
        dest.writeString(objectDescription);
        dest.writeString(objectImageUrl);
        dest.writeString(objectTitle);
        dest.writeString(objectFolderName);
    }

    public String getObjectFolderName() {
        return objectFolderName;
    }

    public void setObjectFolderName(String objectFolderName) {
        this.objectFolderName = objectFolderName;
    }

    public String getObjectFilename() {
        return objectFilename;
    }

    public void setObjectFilename(String objectFilename) {
        this.objectFilename = objectFilename;
    }

    public String getObjectDescription() {
        return objectDescription;
    }

    public void setObjectDescription(String objectDescription) {
        this.objectDescription = objectDescription;
    }

    public String getObjectImageUrl() {
        return objectImageUrl;
    }

    public void setObjectImageUrl(String objectImageUrl) {
        this.objectImageUrl = objectImageUrl;
    }

    public String getObjectTitle() {
        return objectTitle;
    }

    public void setObjectTitle(String objectTitle) {
        this.objectTitle = objectTitle;
    }
}
