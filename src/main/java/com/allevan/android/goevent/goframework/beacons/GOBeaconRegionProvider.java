/*
 * Turns a JSON array of beacon regions into model objects and keeps only the regions that pass
 * validation. Validation also removes their invalid triggers and actions. Callers attach their
 * beacon SDK's own region object of type T to each region. findGoBeaconRegion then maps that
 * object back to its region. The parsing rests on the shared Gson instance, whose deserializers
 * choose the concrete trigger and action classes.
 */
package com.allevan.android.goevent.goframework.beacons;

import android.app.Fragment;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOBeaconActionTypeDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOBeaconTriggerTypeDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOIntegerDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOUUIDDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import java.util.ArrayList;
import java.util.UUID;

public class GOBeaconRegionProvider<T> extends Fragment {

    public interface ValidableModel {
        boolean tryToMakeValid(Context context);
    }

    /**
     * Shared by every instance. The registered deserializers handle polymorphic triggers and
     * actions, UUIDs and Integers, and dates must match the given pattern.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(GOBeaconTrigger.class, new GOBeaconTriggerTypeDeserializer())
            .registerTypeAdapter(GOAbstractBeaconAction.class, new GOBeaconActionTypeDeserializer())
            .registerTypeAdapter(UUID.class, new GOUUIDDeserializer())
            .registerTypeAdapter(Integer.class, new GOIntegerDeserializer())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    private ArrayList<GOBeaconRegion<T>> regions;

    public GOBeaconRegionProvider(Context context, String regionsJSON) {
        // The anonymous subclass gives Gson the parameterized list type instead of a raw
        // ArrayList.
        TypeToken<ArrayList<GOBeaconRegion<T>>> typeToken = new TypeToken<ArrayList<GOBeaconRegion<T>>>() { };

        ArrayList<GOBeaconRegion<T>> rawRegions = gson.fromJson(regionsJSON, typeToken.getType());
        this.regions = new ArrayList<>();
        // fromJson returns null for null or empty input, which leaves an empty region list.
        if (rawRegions != null) {
            for (GOBeaconRegion<T> region : rawRegions) {
                // Validation changes the region as well: its trigger list is replaced by the
                // triggers that are valid.
                if (region.tryToMakeValid(context)) {
                    this.regions.add(region);
                }
            }
        }
    }

    public GOBeaconRegion<T> findGoBeaconRegion(T manufacturerBeaconRegion) {
        for (GOBeaconRegion<T> region : this.regions) {
            // Compares by identity, so the caller must pass the same instance that was attached.
            // Passing null matches the first region that has nothing attached.
            if (region.getManufacturerBeaconRegion() == manufacturerBeaconRegion) {
                return region;
            }
        }
        return null;
    }

    public ArrayList<GOBeaconRegion<T>> getGoBeaconRegion() {
        // Returns the live list, so changes made by callers affect later lookups.
        return this.regions;
    }

}
