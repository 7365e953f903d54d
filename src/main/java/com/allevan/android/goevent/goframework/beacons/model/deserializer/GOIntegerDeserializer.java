package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an integer written either as a number or as a string ("12"); anything that is not an
 * integer becomes null, which the models' validation then rejects.
 */
public class GOIntegerDeserializer implements JsonDeserializer<Integer> {

    /*
     ** INTERFACE JsonDeserializer<Integer>
     */

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // getAsString takes a JSON number or a string, so 12, "12" and " 12 " all give 12.
            return Integer.parseInt(json.getAsString().trim());
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            // Decimals like "12.5", values past the int range, and objects or arrays all become
            // null here.
            return null;
        }
    }
}
