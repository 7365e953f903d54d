package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.UUID;

/**
 * Reads a UUID from its string form; a malformed value becomes null, so the region is dropped by
 * its validation instead of failing the whole list.
 */
public class GOUUIDDeserializer implements JsonDeserializer<UUID> {

    /*
     ** INTERFACE JsonDeserializer<UUID>
     */

    @Override
    public UUID deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // getAsString also accepts a JSON number, which then fails to parse. trim allows
            // spaces around the string form.
            return UUID.fromString(json.getAsString().trim());
        } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
            // Returning null keeps one bad value from raising through Gson and aborting the whole
            // parse.
            return null;
        }
    }
}
