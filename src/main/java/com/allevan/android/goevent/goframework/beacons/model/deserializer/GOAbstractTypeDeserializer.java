package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonElement;

public abstract class GOAbstractTypeDeserializer {

    /*
     ** METHODS
     */

    /* Protected */

	protected String getType(JsonElement json) {
		// Assumes the element is a JSON object with a "type" string; anything else throws
		// IllegalStateException, and a missing key yields an empty string.
		JsonElement type = json.getAsJsonObject().get("type");
		return type == null ? "" : type.getAsString();
	}
}
