/*
 * Identifies a favorite by object id and object type, with Gson reading them from "object_id" and
 * "object_type". Equality and hashing both use exactly these two fields, so equal favorites match
 * as hash-based keys.
 */
package com.allevan.android.goevent.goframework.model;

import com.google.gson.annotations.SerializedName;
import com.kontakt.sdk.android.common.util.HashCodeBuilder;

import java.io.Serializable;

public class Favorite implements Serializable {
    @SerializedName("object_id")
    public int objectId;

    @SerializedName("object_type")
    public int objectType;

    public Favorite(int objectId, int objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal favorites always hash alike.
        return HashCodeBuilder.init().append(objectId).append(objectType).toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        Favorite other = (Favorite)o;
        return objectId == other.objectId && objectType == other.objectType;
    }
}
