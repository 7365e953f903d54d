package com.allevan.android.goevent.goframework.manager.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of the festival: its reference date, and the start of its first show and the end of
 * its last one.
 */
public class DateInfo implements Serializable {

    /**
     * Kept fixed so stored serialized copies stay readable; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    public Date date;
    public Date startDateTime;
    public Date endDateTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DateInfo)) {
            return false;
        }
        DateInfo that = (DateInfo) o;
        return same(date, that.date) && same(startDateTime, that.startDateTime) && same(endDateTime, that.endDateTime);
    }

    @Override
    public int hashCode() {
        // Hashes only date, which stays consistent with equals because equal objects have equal
        // dates; a null date hashes to 0.
        return date != null ? date.hashCode() : 0;
    }

    private static boolean same(Date a, Date b) {
        // Two nulls count as the same.
        return a == null ? b == null : a.equals(b);
    }
}
