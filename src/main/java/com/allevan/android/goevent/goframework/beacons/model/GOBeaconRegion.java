/*
 * Model of a beacon region that Gson fills from uuid, major, minor, is_active and triggers. A
 * region is kept only if all four are present, it is active, and at least one trigger validates.
 * Its trigger list is then cut down to the valid triggers. A manufacturer-specific region object
 * can be attached later and is not read from JSON.
 */
package com.allevan.android.goevent.goframework.beacons.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import java.util.ArrayList;
import java.util.UUID;

public class GOBeaconRegion<T> implements GOBeaconRegionProvider.ValidableModel {
    @SerializedName("uuid")
    private UUID uuid;
    @SerializedName("major")
    private Integer major;
    @SerializedName("minor")
    private Integer minor;
    @SerializedName("is_active")
    private Boolean active;
    @SerializedName("triggers")
    private ArrayList<GOBeaconTrigger> triggers;

    private T manufacturerRegion;

    public void attachManufacturerBeaconRegion(T manufacturerRegion) {
        this.manufacturerRegion = manufacturerRegion;
    }

    public T getManufacturerBeaconRegion() {
        return this.manufacturerRegion;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Unboxes the Integer, so a region that was never validated and has a null major throws
     * NullPointerException; the same holds for getMinor.
     */
    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public ArrayList<GOBeaconTrigger> getTriggers() {
        return triggers;
    }

    public String getIdentifier()
    {
        // A fixed prefix followed by uuid, major and minor joined by underscores; major 1 and
        // minor 2 give an id ending in "_1_2".
        return "summertime/2018_" + uuid + "_" + major + "_" + minor;
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        boolean valid = false;

        // A null is_active counts as inactive, and the region is rejected.
        if (uuid != null && major != null && minor != null && active != null && active) {
            ArrayList<GOBeaconTrigger> validTriggers = new ArrayList<>();
            if (this.triggers != null) {
                for (GOBeaconTrigger trigger : this.triggers) {
                    if (trigger.tryToMakeValid(context)) {
                        validTriggers.add(trigger);
                    }
                }
            }

            // The list is replaced even when it ends up empty, so a rejected region is left with
            // no triggers.
            this.triggers = validTriggers;

            if (this.triggers.isEmpty()) {
                Log.e(GOBeaconRegion.class.getSimpleName(), "Region is invalid; will be ignored");
            } else {
                valid = true;
            }
        } else {
            Log.e(GOBeaconRegion.class.getSimpleName(), "Region is invalid; will be ignored");
        }

        return valid;
    }
}
