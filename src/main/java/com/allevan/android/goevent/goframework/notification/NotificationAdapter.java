/*
 * Gson adapter that lets AbsNotification subclasses round-trip through JSON by storing the
 * concrete class name next to their fields. serialize writes the object with its runtime class and
 * adds a notification_type property. deserialize reads that property back, loads the class by
 * reflection and lets the wrapped Gson fill it.
 */
package com.allevan.android.goevent.goframework.notification;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;

import java.lang.reflect.Type;

public class NotificationAdapter
        implements JsonDeserializer<AbsNotification>, JsonSerializer<AbsNotification> {

    public static final String NOTIFICATION_VERSION = "725ce8f5071276699ec1be75ceb21f44";

    /**
     * This gson instance should NOT have this adapter registered
     */
    private Gson gson;

    public NotificationAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public JsonElement serialize(AbsNotification src, Type typeOfSrc, JsonSerializationContext context) {
        // Serializing with src.getClass() instead of the declared type keeps the subclass fields.
        // For a ReminderNotification the added property is
        // com.allevan.android.goevent.goframework.notification.model.notification.ReminderNotification.
        JsonObject ret = (JsonObject) gson.toJsonTree(src, src.getClass());
        ret.addProperty("notification_type", src.getClass().getCanonicalName());
        return ret;
    }

    @Override
    public AbsNotification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // Finds out the class to deserialize
        // Class must extend AbsNotification
        // and must be defined in the json object when serializing the notification

        String className = ((JsonObject) json).get("notification_type").getAsString();
        if(className != null) {
            try {
                Class clazz = Class.forName(className);
                // Only AbsNotification subclasses are instantiated, so a name in the JSON that
                // belongs to an unrelated class is rejected. Both that case and an unknown name
                // surface as a JsonParseException.
                if (!AbsNotification.class.isAssignableFrom(clazz)) {
                    throw new ClassNotFoundException("Given type is not a child of AbsNotification; Can't instantiate");
                } else {
                    return (AbsNotification) gson.fromJson(json, clazz);
                }
            } catch (ClassNotFoundException e) {
                throw new JsonParseException(e);
            }
        } else {
            return null;
        }
    }
}
