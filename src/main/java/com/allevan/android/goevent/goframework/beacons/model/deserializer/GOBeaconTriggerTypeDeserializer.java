/*
 * Chooses the trigger class for a JSON element from its "type" field: "datetime" and "always" go
 * to their subclasses through the shared Gson instance in GOBeaconRegionProvider. Any other type,
 * a missing one, or a parse that throws JsonSyntaxException or IllegalStateException gives a bare
 * GOBeaconTrigger whose fields are all null, which GOBeaconTrigger.tryToMakeValid later rejects
 * because it has no id.
 */
package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTriggerAlways;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTriggerDatetime;

import java.lang.reflect.Type;

public class GOBeaconTriggerTypeDeserializer extends GOAbstractTypeDeserializer implements JsonDeserializer<GOBeaconTrigger> {

    /*
     ** INTERFACE JsonDeserializer<GOBeaconTrigger>
     */

    @Override
    public GOBeaconTrigger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            final String type = getType(json);

            switch (type) {
                case "datetime":
                    return GOBeaconRegionProvider.gson.fromJson(json, GOBeaconTriggerDatetime.class);
                case "always":
                    return GOBeaconRegionProvider.gson.fromJson(json, GOBeaconTriggerAlways.class);
                default:
                    // The fallback carries no id, mode or actions, so it is filtered out at
                    // validation rather than here.
                    return new GOBeaconTrigger();
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            // fall back to a default trigger when this one cannot be parsed
            return new GOBeaconTrigger();
        }
    }
}
