package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define a contract to create instance of class T from/to JSONObject
 * 
 * @param <T> the class to parse
 */
public interface JsonParser<T> {
    /**
     * Parse a JSONObject to create instances of type T
     * 
     * @param jsonObject the object to parse
     * @return a new instance of a parsed JSONObject
     * @throws JSONException if any parsing error occurs
     */
    T parse(JSONObject jsonObject) throws JSONException;
}
