/*
 * Holds the texture file names of one portal model: nine parts (floor, wall, ramp,
 * basin_pedestal_safety, drain_frame_pipe_window, ceiling_exterior, ubar, the closed door and the
 * open door), each with five maps (basic, normal, metallic, roughness, occlusion). That makes 45
 * strings, carried across an Android Parcel by a constructor and writeToParcel that walk the
 * fields in the same order. The order is the declaration order below, part by part and map by map
 * inside each part. All other members are plain getters and setters over one field each, so any
 * change to the field list must be made in three places: fields, Parcel constructor and
 * writeToParcel.
 */
package sg.gov.lanmerel.hdbar.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Texture file names of one layout's portal model: five maps (basic, normal, metallic, roughness, occlusion) per part. */
public class PortalModel implements Parcelable {
    /**
     * Floor maps, Parcel positions 1 to 5. Each part group below keeps the same map order, and the
     * Parcel code depends on that order.
     */
    private String floor_tex_basic;
    private String floor_tex_normal;
    private String floor_tex_metallic;
    private String floor_tex_roughness;
    private String floor_tex_occlusion;
    /**
     * Wall maps, Parcel positions 6 to 10.
     */
    private String wall_tex_basic;
    private String wall_tex_normal;
    private String wall_tex_metallic;
    private String wall_tex_roughness;
    private String wall_tex_occlusion;
    /**
     * Ramp maps, Parcel positions 11 to 15.
     */
    private String ramp_tex_basic;
    private String ramp_tex_normal;
    private String ramp_tex_metallic;
    private String ramp_tex_roughness;
    private String ramp_tex_occlusion;
    /**
     * Maps for the basin_pedestal_safety part, Parcel positions 16 to 20.
     */
    private String basin_pedestal_safety_tex_basic;
    private String basin_pedestal_safety_tex_normal;
    private String basin_pedestal_safety_tex_metallic;
    private String basin_pedestal_safety_tex_roughness;
    private String basin_pedestal_safety_tex_occlusion;
    /**
     * Maps for the drain_frame_pipe_window part, Parcel positions 21 to 25.
     */
    private String drain_frame_pipe_window_tex_basic;
    private String drain_frame_pipe_window_tex_normal;
    private String drain_frame_pipe_window_tex_metallic;
    private String drain_frame_pipe_window_tex_roughness;
    private String drain_frame_pipe_window_tex_occlusion;
    /**
     * Maps for the ceiling_exterior part, Parcel positions 26 to 30.
     */
    private String ceiling_exterior_tex_basic;
    private String ceiling_exterior_tex_normal;
    private String ceiling_exterior_tex_metallic;
    private String ceiling_exterior_tex_roughness;
    private String ceiling_exterior_tex_occlusion;
    /**
     * Maps for the ubar part, Parcel positions 31 to 35.
     */
    private String ubar_tex_basic;
    private String ubar_tex_normal;
    private String ubar_tex_metallic;
    private String ubar_tex_roughness;
    private String ubar_tex_occlusion;
    /**
     * The door has two sets of maps, this closed set and the open set below. Each is a complete
     * five-map group of its own, at Parcel positions 36 to 40.
     */
    private String door_tex_close_basic;
    private String door_tex_close_normal;
    private String door_tex_close_metallic;
    private String door_tex_close_roughness;
    private String door_tex_close_occlusion;
    /**
     * Open-door maps, the last group, Parcel positions 41 to 45.
     */
    private String door_tex_open_basic;
    private String door_tex_open_normal;
    private String door_tex_open_metallic;
    private String door_tex_open_roughness;
    private String door_tex_open_occlusion;

    /**
     * All 45 names start null. A name left unset is written to the Parcel as null and read back as
     * null.
     */
    public PortalModel() {
    }

    /**
     * Rebuilds all 45 names by reading strings strictly in the order writeToParcel wrote them.
     * Parcel strings carry no field names, so the position alone decides which field a value lands
     * in. Inserting a field here but not in writeToParcel shifts every later part by one. For
     * example, the ramp's basic name would end up in its normal field, and the last field would
     * read past what was written.
     */
    protected PortalModel(Parcel in) {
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
        // Positions 11 to 15 belong to the ramp, after the floor's ten and the wall's ten.
        ramp_tex_basic = in.readString();
        ramp_tex_normal = in.readString();
        ramp_tex_metallic = in.readString();
        ramp_tex_roughness = in.readString();
        ramp_tex_occlusion = in.readString();
        // Positions 16 to 20.
        basin_pedestal_safety_tex_basic = in.readString();
        basin_pedestal_safety_tex_normal = in.readString();
        basin_pedestal_safety_tex_metallic = in.readString();
        basin_pedestal_safety_tex_roughness = in.readString();
        basin_pedestal_safety_tex_occlusion = in.readString();
        // Positions 21 to 25.
        drain_frame_pipe_window_tex_basic = in.readString();
        drain_frame_pipe_window_tex_normal = in.readString();
        drain_frame_pipe_window_tex_metallic = in.readString();
        drain_frame_pipe_window_tex_roughness = in.readString();
        drain_frame_pipe_window_tex_occlusion = in.readString();
        // Positions 26 to 30.
        ceiling_exterior_tex_basic = in.readString();
        ceiling_exterior_tex_normal = in.readString();
        ceiling_exterior_tex_metallic = in.readString();
        ceiling_exterior_tex_roughness = in.readString();
        ceiling_exterior_tex_occlusion = in.readString();
        // Positions 31 to 35.
        ubar_tex_basic = in.readString();
        ubar_tex_normal = in.readString();
        ubar_tex_metallic = in.readString();
        ubar_tex_roughness = in.readString();
        ubar_tex_occlusion = in.readString();
        // Closed-door maps at positions 36 to 40, read before the open-door maps to match the
        // write side.
        door_tex_close_basic = in.readString();
        door_tex_close_normal = in.readString();
        door_tex_close_metallic = in.readString();
        door_tex_close_roughness = in.readString();
        door_tex_close_occlusion = in.readString();
        // Open-door maps close the sequence at positions 41 to 45.
        door_tex_open_basic = in.readString();
        door_tex_open_normal = in.readString();
        door_tex_open_metallic = in.readString();
        door_tex_open_roughness = in.readString();
        door_tex_open_occlusion = in.readString();
    }

    /**
     * Android calls this to turn a Parcel back into a PortalModel, or to allocate an array of them
     * when a list is unpacked.
     */
    public static final Creator<PortalModel> CREATOR = new Creator<PortalModel>() {
        @Override
        public PortalModel createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which holds the field order.
            return new PortalModel(in);
        }

        @Override
        public PortalModel[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Android then fills.
            return new PortalModel[size];
        }
    };

    /**
     * Zero, because only strings are stored and no file descriptors need special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 45 names part by part in declaration order, the same order the Parcel constructor
     * reads them. flags is not used, since strings need no special write mode.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Floor, positions 1 to 5, then the wall at 6 to 10.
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
        // Ramp, positions 11 to 15, followed by basin_pedestal_safety (16 to 20),
        // drain_frame_pipe_window (21 to 25), ceiling_exterior (26 to 30) and ubar (31 to 35).
        dest.writeString(ramp_tex_basic);
        dest.writeString(ramp_tex_normal);
        dest.writeString(ramp_tex_metallic);
        dest.writeString(ramp_tex_roughness);
        dest.writeString(ramp_tex_occlusion);
        dest.writeString(basin_pedestal_safety_tex_basic);
        dest.writeString(basin_pedestal_safety_tex_normal);
        dest.writeString(basin_pedestal_safety_tex_metallic);
        dest.writeString(basin_pedestal_safety_tex_roughness);
        dest.writeString(basin_pedestal_safety_tex_occlusion);
        dest.writeString(drain_frame_pipe_window_tex_basic);
        dest.writeString(drain_frame_pipe_window_tex_normal);
        dest.writeString(drain_frame_pipe_window_tex_metallic);
        dest.writeString(drain_frame_pipe_window_tex_roughness);
        dest.writeString(drain_frame_pipe_window_tex_occlusion);
        dest.writeString(ceiling_exterior_tex_basic);
        dest.writeString(ceiling_exterior_tex_normal);
        dest.writeString(ceiling_exterior_tex_metallic);
        dest.writeString(ceiling_exterior_tex_roughness);
        dest.writeString(ceiling_exterior_tex_occlusion);
        dest.writeString(ubar_tex_basic);
        dest.writeString(ubar_tex_normal);
        dest.writeString(ubar_tex_metallic);
        dest.writeString(ubar_tex_roughness);
        dest.writeString(ubar_tex_occlusion);
        // Closed-door maps at 36 to 40. They must stay ahead of the open-door maps, as the reader
        // expects.
        dest.writeString(door_tex_close_basic);
        dest.writeString(door_tex_close_normal);
        dest.writeString(door_tex_close_metallic);
        dest.writeString(door_tex_close_roughness);
        dest.writeString(door_tex_close_occlusion);
        // Open-door maps, the last five strings, at 41 to 45.
        dest.writeString(door_tex_open_basic);
        dest.writeString(door_tex_open_normal);
        dest.writeString(door_tex_open_metallic);
        dest.writeString(door_tex_open_roughness);
        dest.writeString(door_tex_open_occlusion);
    }

    /**
     * Accessors follow in the same part and map order as the fields. Each getter returns the
     * stored name, or null if none was set or read.
     */
    public String getFloor_tex_basic() {
        return floor_tex_basic;
    }

    /**
     * Setters store the name as given, with no check. A null is allowed and survives a Parcel
     * round trip as null.
     */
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

    /**
     * Ramp accessors, one getter and setter per map.
     */
    public String getRamp_tex_basic() {
        return ramp_tex_basic;
    }

    public void setRamp_tex_basic(String ramp_tex_basic) {
        this.ramp_tex_basic = ramp_tex_basic;
    }

    public String getRamp_tex_normal() {
        return ramp_tex_normal;
    }

    public void setRamp_tex_normal(String ramp_tex_normal) {
        this.ramp_tex_normal = ramp_tex_normal;
    }

    public String getRamp_tex_metallic() {
        return ramp_tex_metallic;
    }

    public void setRamp_tex_metallic(String ramp_tex_metallic) {
        this.ramp_tex_metallic = ramp_tex_metallic;
    }

    public String getRamp_tex_roughness() {
        return ramp_tex_roughness;
    }

    public void setRamp_tex_roughness(String ramp_tex_roughness) {
        this.ramp_tex_roughness = ramp_tex_roughness;
    }

    public String getRamp_tex_occlusion() {
        return ramp_tex_occlusion;
    }

    public void setRamp_tex_occlusion(String ramp_tex_occlusion) {
        this.ramp_tex_occlusion = ramp_tex_occlusion;
    }

    /**
     * Accessors for the basin_pedestal_safety part.
     */
    public String getBasin_pedestal_safety_tex_basic() {
        return basin_pedestal_safety_tex_basic;
    }

    public void setBasin_pedestal_safety_tex_basic(String basin_pedestal_safety_tex_basic) {
        this.basin_pedestal_safety_tex_basic = basin_pedestal_safety_tex_basic;
    }

    public String getBasin_pedestal_safety_tex_normal() {
        return basin_pedestal_safety_tex_normal;
    }

    public void setBasin_pedestal_safety_tex_normal(String basin_pedestal_safety_tex_normal) {
        this.basin_pedestal_safety_tex_normal = basin_pedestal_safety_tex_normal;
    }

    public String getBasin_pedestal_safety_tex_metallic() {
        return basin_pedestal_safety_tex_metallic;
    }

    public void setBasin_pedestal_safety_tex_metallic(String basin_pedestal_safety_tex_metallic) {
        this.basin_pedestal_safety_tex_metallic = basin_pedestal_safety_tex_metallic;
    }

    public String getBasin_pedestal_safety_tex_roughness() {
        return basin_pedestal_safety_tex_roughness;
    }

    public void setBasin_pedestal_safety_tex_roughness(String basin_pedestal_safety_tex_roughness) {
        this.basin_pedestal_safety_tex_roughness = basin_pedestal_safety_tex_roughness;
    }

    public String getBasin_pedestal_safety_tex_occlusion() {
        return basin_pedestal_safety_tex_occlusion;
    }

    public void setBasin_pedestal_safety_tex_occlusion(String basin_pedestal_safety_tex_occlusion) {
        this.basin_pedestal_safety_tex_occlusion = basin_pedestal_safety_tex_occlusion;
    }

    /**
     * Accessors for the drain_frame_pipe_window part.
     */
    public String getDrain_frame_pipe_window_tex_basic() {
        return drain_frame_pipe_window_tex_basic;
    }

    public void setDrain_frame_pipe_window_tex_basic(String drain_frame_pipe_window_tex_basic) {
        this.drain_frame_pipe_window_tex_basic = drain_frame_pipe_window_tex_basic;
    }

    public String getDrain_frame_pipe_window_tex_normal() {
        return drain_frame_pipe_window_tex_normal;
    }

    public void setDrain_frame_pipe_window_tex_normal(String drain_frame_pipe_window_tex_normal) {
        this.drain_frame_pipe_window_tex_normal = drain_frame_pipe_window_tex_normal;
    }

    public String getDrain_frame_pipe_window_tex_metallic() {
        return drain_frame_pipe_window_tex_metallic;
    }

    public void setDrain_frame_pipe_window_tex_metallic(String drain_frame_pipe_window_tex_metallic) {
        this.drain_frame_pipe_window_tex_metallic = drain_frame_pipe_window_tex_metallic;
    }

    public String getDrain_frame_pipe_window_tex_roughness() {
        return drain_frame_pipe_window_tex_roughness;
    }

    public void setDrain_frame_pipe_window_tex_roughness(String drain_frame_pipe_window_tex_roughness) {
        this.drain_frame_pipe_window_tex_roughness = drain_frame_pipe_window_tex_roughness;
    }

    public String getDrain_frame_pipe_window_tex_occlusion() {
        return drain_frame_pipe_window_tex_occlusion;
    }

    public void setDrain_frame_pipe_window_tex_occlusion(String drain_frame_pipe_window_tex_occlusion) {
        this.drain_frame_pipe_window_tex_occlusion = drain_frame_pipe_window_tex_occlusion;
    }

    /**
     * Accessors for the ceiling_exterior part.
     */
    public String getCeiling_exterior_tex_basic() {
        return ceiling_exterior_tex_basic;
    }

    public void setCeiling_exterior_tex_basic(String ceiling_exterior_tex_basic) {
        this.ceiling_exterior_tex_basic = ceiling_exterior_tex_basic;
    }

    public String getCeiling_exterior_tex_normal() {
        return ceiling_exterior_tex_normal;
    }

    public void setCeiling_exterior_tex_normal(String ceiling_exterior_tex_normal) {
        this.ceiling_exterior_tex_normal = ceiling_exterior_tex_normal;
    }

    public String getCeiling_exterior_tex_metallic() {
        return ceiling_exterior_tex_metallic;
    }

    public void setCeiling_exterior_tex_metallic(String ceiling_exterior_tex_metallic) {
        this.ceiling_exterior_tex_metallic = ceiling_exterior_tex_metallic;
    }

    public String getCeiling_exterior_tex_roughness() {
        return ceiling_exterior_tex_roughness;
    }

    public void setCeiling_exterior_tex_roughness(String ceiling_exterior_tex_roughness) {
        this.ceiling_exterior_tex_roughness = ceiling_exterior_tex_roughness;
    }

    public String getCeiling_exterior_tex_occlusion() {
        return ceiling_exterior_tex_occlusion;
    }

    public void setCeiling_exterior_tex_occlusion(String ceiling_exterior_tex_occlusion) {
        this.ceiling_exterior_tex_occlusion = ceiling_exterior_tex_occlusion;
    }

    /**
     * Accessors for the ubar part.
     */
    public String getUbar_tex_basic() {
        return ubar_tex_basic;
    }

    public void setUbar_tex_basic(String ubar_tex_basic) {
        this.ubar_tex_basic = ubar_tex_basic;
    }

    public String getUbar_tex_normal() {
        return ubar_tex_normal;
    }

    public void setUbar_tex_normal(String ubar_tex_normal) {
        this.ubar_tex_normal = ubar_tex_normal;
    }

    public String getUbar_tex_metallic() {
        return ubar_tex_metallic;
    }

    public void setUbar_tex_metallic(String ubar_tex_metallic) {
        this.ubar_tex_metallic = ubar_tex_metallic;
    }

    public String getUbar_tex_roughness() {
        return ubar_tex_roughness;
    }

    public void setUbar_tex_roughness(String ubar_tex_roughness) {
        this.ubar_tex_roughness = ubar_tex_roughness;
    }

    public String getUbar_tex_occlusion() {
        return ubar_tex_occlusion;
    }

    public void setUbar_tex_occlusion(String ubar_tex_occlusion) {
        this.ubar_tex_occlusion = ubar_tex_occlusion;
    }

    /**
     * Closed-door accessors. The open-door set follows and is kept separate, so each door state
     * can name its own five maps.
     */
    public String getDoor_tex_close_basic() {
        return door_tex_close_basic;
    }

    public void setDoor_tex_close_basic(String door_tex_close_basic) {
        this.door_tex_close_basic = door_tex_close_basic;
    }

    public String getDoor_tex_close_normal() {
        return door_tex_close_normal;
    }

    public void setDoor_tex_close_normal(String door_tex_close_normal) {
        this.door_tex_close_normal = door_tex_close_normal;
    }

    public String getDoor_tex_close_metallic() {
        return door_tex_close_metallic;
    }

    public void setDoor_tex_close_metallic(String door_tex_close_metallic) {
        this.door_tex_close_metallic = door_tex_close_metallic;
    }

    public String getDoor_tex_close_roughness() {
        return door_tex_close_roughness;
    }

    public void setDoor_tex_close_roughness(String door_tex_close_roughness) {
        this.door_tex_close_roughness = door_tex_close_roughness;
    }

    public String getDoor_tex_close_occlusion() {
        return door_tex_close_occlusion;
    }

    public void setDoor_tex_close_occlusion(String door_tex_close_occlusion) {
        this.door_tex_close_occlusion = door_tex_close_occlusion;
    }

    /**
     * Open-door accessors, the last group.
     */
    public String getDoor_tex_open_basic() {
        return door_tex_open_basic;
    }

    public void setDoor_tex_open_basic(String door_tex_open_basic) {
        this.door_tex_open_basic = door_tex_open_basic;
    }

    public String getDoor_tex_open_normal() {
        return door_tex_open_normal;
    }

    public void setDoor_tex_open_normal(String door_tex_open_normal) {
        this.door_tex_open_normal = door_tex_open_normal;
    }

    public String getDoor_tex_open_metallic() {
        return door_tex_open_metallic;
    }

    public void setDoor_tex_open_metallic(String door_tex_open_metallic) {
        this.door_tex_open_metallic = door_tex_open_metallic;
    }

    public String getDoor_tex_open_roughness() {
        return door_tex_open_roughness;
    }

    public void setDoor_tex_open_roughness(String door_tex_open_roughness) {
        this.door_tex_open_roughness = door_tex_open_roughness;
    }

    public String getDoor_tex_open_occlusion() {
        return door_tex_open_occlusion;
    }

    public void setDoor_tex_open_occlusion(String door_tex_open_occlusion) {
        this.door_tex_open_occlusion = door_tex_open_occlusion;
    }
}
