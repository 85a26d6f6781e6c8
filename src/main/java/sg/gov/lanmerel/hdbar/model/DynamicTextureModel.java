/*
 * Holds the texture file names for one option: five maps for the floor and five for the wall. It
 * can be written to and rebuilt from an Android Parcel, so instances can travel inside an Intent
 * or Bundle. The Parcel constructor and writeToParcel must handle the ten strings in the same
 * order. Every other member is a plain getter or setter over one field.
 */
package sg.gov.lanmerel.hdbar.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One texture option (package) of a layout: the five floor and five wall map file names. */
public class DynamicTextureModel implements Parcelable {
    /**
     * The floor's five maps come first, in the order basic, normal, metallic, roughness,
     * occlusion. The wall repeats the same order, and the Parcel code follows this declaration
     * order field by field.
     */
    private String floor_tex_basic;
    private String floor_tex_normal;
    private String floor_tex_metallic;
    private String floor_tex_roughness;
    private String floor_tex_occlusion;
    /**
     * The wall group mirrors the floor group. In the Parcel it fills positions 6 to 10, after the
     * floor's positions 1 to 5.
     */
    private String wall_tex_basic;
    private String wall_tex_normal;
    private String wall_tex_metallic;
    private String wall_tex_roughness;
    private String wall_tex_occlusion;

    /**
     * Leaves all ten names null until the setters fill them.
     */
    public DynamicTextureModel() {
    }

    /**
     * Reads the strings back in the exact order writeToParcel wrote them. A null written for an
     * unset name comes back as null. Reordering or adding a field on only one side shifts every
     * later value into the wrong field, for example the floor's occlusion would land in the wall's
     * basic.
     */
    protected DynamicTextureModel(Parcel in) {
        floor_tex_basic = in.readString();
        floor_tex_normal = in.readString();
        floor_tex_metallic = in.readString();
        floor_tex_roughness = in.readString();
        floor_tex_occlusion = in.readString();
        wall_tex_basic = in.readString();
        wall_tex_normal = in.readString();
        wall_tex_metallic = in.readString();
        wall_tex_roughness = in.readString();
        wall_tex_occlusion = in.readString();
    }

    /**
     * Android uses this to rebuild instances, one at a time or as arrays, when the Parcel is
     * unpacked.
     */
    public static final Creator<DynamicTextureModel> CREATOR = new Creator<DynamicTextureModel>() {
        @Override
        public DynamicTextureModel createFromParcel(Parcel in) {
            return new DynamicTextureModel(in);
        }

        @Override
        public DynamicTextureModel[] newArray(int size) {
            return new DynamicTextureModel[size];
        }
    };

    /**
     * Zero, because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order the Parcel constructor expects. flags is not
     * consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(floor_tex_basic);
        dest.writeString(floor_tex_normal);
        dest.writeString(floor_tex_metallic);
        dest.writeString(floor_tex_roughness);
        dest.writeString(floor_tex_occlusion);
        dest.writeString(wall_tex_basic);
        dest.writeString(wall_tex_normal);
        dest.writeString(wall_tex_metallic);
        dest.writeString(wall_tex_roughness);
        dest.writeString(wall_tex_occlusion);
    }

    public String getFloor_tex_basic() {
        return floor_tex_basic;
    }

    public void setFloor_tex_basic(String floor_tex_basic) {
        this.floor_tex_basic = floor_tex_basic;
    }

    public String getFloor_tex_normal() {
        return floor_tex_normal;
    }

    public void setFloor_tex_normal(String floor_tex_normal) {
        this.floor_tex_normal = floor_tex_normal;
    }

    public String getFloor_tex_metallic() {
        return floor_tex_metallic;
    }

    public void setFloor_tex_metallic(String floor_tex_metallic) {
        this.floor_tex_metallic = floor_tex_metallic;
    }

    public String getFloor_tex_roughness() {
        return floor_tex_roughness;
    }

    public void setFloor_tex_roughness(String floor_tex_roughness) {
        this.floor_tex_roughness = floor_tex_roughness;
    }

    public String getFloor_tex_occlusion() {
        return floor_tex_occlusion;
    }

    public void setFloor_tex_occlusion(String floor_tex_occlusion) {
        this.floor_tex_occlusion = floor_tex_occlusion;
    }

    public String getWall_tex_basic() {
        return wall_tex_basic;
    }

    public void setWall_tex_basic(String wall_tex_basic) {
        this.wall_tex_basic = wall_tex_basic;
    }

    public String getWall_tex_normal() {
        return wall_tex_normal;
    }

    public void setWall_tex_normal(String wall_tex_normal) {
        this.wall_tex_normal = wall_tex_normal;
    }

    public String getWall_tex_metallic() {
        return wall_tex_metallic;
    }

    public void setWall_tex_metallic(String wall_tex_metallic) {
        this.wall_tex_metallic = wall_tex_metallic;
    }

    public String getWall_tex_roughness() {
        return wall_tex_roughness;
    }

    public void setWall_tex_roughness(String wall_tex_roughness) {
        this.wall_tex_roughness = wall_tex_roughness;
    }

    public String getWall_tex_occlusion() {
        return wall_tex_occlusion;
    }

    public void setWall_tex_occlusion(String wall_tex_occlusion) {
        this.wall_tex_occlusion = wall_tex_occlusion;
    }
}
