package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that can write its own properties into a JSONObject.
 */
public interface JsonEntity {
    /**
     * Serialize the json from the properties of the current object
     * 
     * @return the json representation of the object
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException;
}
