package com.allevan.android.goevent.goframework.tag;

/**
 * A list tag formatter that also filters the festival's days (GODateManager's day query).
 */
public interface DateTagFormatter extends ListTagFormatter {

    /** Replaces the ##TAG_FILTER## placeholder of the day query with the tag condition. */
    String replaceTagFilterInDateManagerRequest(String request);
}
