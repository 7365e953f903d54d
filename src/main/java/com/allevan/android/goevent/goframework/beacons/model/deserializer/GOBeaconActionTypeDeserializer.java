/*
 * Picks the concrete beacon action class for a JSON element from its "type" field and lets the
 * shared Gson instance in GOBeaconRegionProvider fill it in. Unknown types, and elements whose
 * parsing throws JsonSyntaxException or IllegalStateException (for example a non-object element in
 * getType), give back an empty GOBeaconActionNotify instead of an exception.
 */
package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.beacons.model.action.GOBeaconActionNotify;
import com.allevan.android.goevent.goframework.beacons.model.action.GOBeaconActionOpenURL;

import java.lang.reflect.Type;

public class GOBeaconActionTypeDeserializer extends GOAbstractTypeDeserializer implements JsonDeserializer<GOAbstractBeaconAction> {

    /*
     ** INTERFACE JsonDeserializer<GOAbstractBeaconAction>
     */

    @Override
    public GOAbstractBeaconAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            final String type = getType(json);

            // "alert" and "notify" share one class; a missing "type" key reaches the default
            // branch as the empty string that getType returns.
            switch (type) {
                case "alert":
                case "notify":
                    return GOBeaconRegionProvider.gson.fromJson(json, GOBeaconActionNotify.class);
                case "open_url":
                    return GOBeaconRegionProvider.gson.fromJson(json, GOBeaconActionOpenURL.class);
                default:
                    return new GOBeaconActionNotify();
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            // fall back to a default action when this one cannot be parsed
            return new GOBeaconActionNotify();
        }
    }
}
