/*
 * Holds a friend's id, name, picture, favorites, last location update time and marker id, plus a
 * map position. The position is transient, so Gson leaves it out of JSON and default Java
 * serialization skips it. writeObject and readObject carry it instead as two doubles after the
 * default fields.
 */
package com.allevan.android.goevent.goframework.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Friend implements Serializable {

    public static String JSON_KEY_NAME = "name";

    public static String JSON_KEY_LATITUDE = "latitude";

    public static String JSON_KEY_LONGITUDE = "longitude";

    public static String JSON_KEY_PICTURE = "picture";

    public static String JSON_KEY_LAST_LOC_UPDATE = "last_location_update";

    public static String LAST_LOC_UPDATE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    @SerializedName("upid")
    public String upid;

    @SerializedName("name")
    public String name;

    @SerializedName("picture")
    public String picture;

    @SerializedName("favorites")
    public List<Favorite> favorites;

    /**
     * Being transient keeps this field out of the default serialized form, so only the custom
     * methods below store it.
     */
    private transient LatLng position;

    @SerializedName("lastLocationUpdateDate")
    private Date lastLocationUpdateDate;

    @SerializedName("markerId")
    private String markerId;

    public Friend(){}

    public Friend(String upid, String name, String picture) {
        this.upid = upid;
        this.name = name;
        this.picture = picture;
    }

    /**
     * This is the only constructor that sets position and lastLocationUpdateDate; the others leave
     * both null.
     */
    public Friend(String upid, String name, LatLng position, String picture,
                  Date lastLocationUpdateDate) {
        this.upid = upid;
        this.name = name;
        this.position = position;
        this.picture = picture;
        this.lastLocationUpdateDate = lastLocationUpdateDate;
    }

    public String getUpid() {
        return upid;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getPicture() {
        return picture;
    }

    public Date getLastLocationUpdateDate() {
        return lastLocationUpdateDate;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setLastLocationUpdateDate(Date lastLocationUpdateDate) {
        this.lastLocationUpdateDate = lastLocationUpdateDate;
    }

    // We need to write LatLng field in a specific manner during serialization
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default fields go first, and readObject must read them in the same order before the
        // coordinates.
        out.defaultWriteObject();

        // A null position writes nothing extra, so the object's data ends right after the default
        // fields.
        if (position != null) {
            out.writeDouble(position.latitude);
            out.writeDouble(position.longitude);
        }
    }

    // We need to read/instantiate LatLng field in a specific manner during de-serialization
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        try {
            // Arguments are evaluated left to right, so latitude is read first, matching the write
            // order: (48.85, 2.35) is written as 48.85 then 2.35 and read back the same way. If
            // nothing was written, readDouble throws an IOException and the catch sets position to
            // null.
            position = new LatLng(in.readDouble(), in.readDouble());
        } catch (IOException e) {
            position = null;
        }
    }
}
