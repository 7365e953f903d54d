package com.allevan.android.goevent.goframework.model;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * One database row as column name to string value, with typed getters that parse on each call. The
 * datetime getter is the exception: it caches its result.
 */
public class GODatabaseHashMap extends HashMap<String, String> implements GOUtils.BaseType {
    private int baseType;
    private String header;
    private int tagColor;
    private HashMap<String, Date> datetimeCache;

    public GODatabaseHashMap(int baseType) {
        super();
        this.baseType = baseType;
        this.datetimeCache = new HashMap<String, Date>();
    }

    @Override
    public int getBaseType() {
        return this.baseType;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
    }

    public String getHeader() {
        return this.header;
    }

    public int getTagColor() {
        return this.tagColor;
    }

    /**
     * Retrieve the string representation of a field.
     *
     * @param key the name of the field for which you want to retrieve the text
     * @return the string
     */
    public String getString(String key) {
        return this.get(key);
    }

    /**
     * Retrieve the date form of a field, parsed from the string
     * representation of the field.
     *
     * @param key the name of the field
     * @return the corresponding date
     */
    public Date getDate(String key) {
        return GCSQLiteUtils.dateFromSQLiteDate(this.get(key));
    }

    /**
     * Retrieve the time form of a field, parsed from the string
     * representation of the field.
     *
     * @param key the name of the field
     * @return the corresponding time
     */
    public Date getTime(String key) {
        return GCSQLiteUtils.timeFromSQLiteDate(this.get(key));
    }

    /**
     * Retrieve the datetime form of a field, parsed from the string
     * representation of the field. Parsed values are cached per key.
     *
     * @param key the name of the datetime
     * @return the corresponding datetime
     */
    public Date getDatetime(String key) {

        // containsKey rather than a null check, so a null parse result is cached too and not
        // parsed again. The cache is never cleared, so a later put on the same key still returns
        // the old date.
        if (!datetimeCache.containsKey(key)) {
            datetimeCache.put(key, GCSQLiteUtils.datetimeFromSQLiteDate(this.get(key)));
        }

        return datetimeCache.get(key);
    }

    /**
     * Retrieve the int form of a field.
     *
     * @param key the name of the field
     * @return the int value or 0 if an error occurs
     */
    public int getInt(String key) {
        try {
            // A null value makes valueOf throw, and that exception is caught below.
            return Integer.valueOf(this.get(key));
        } catch (NumberFormatException nfe) {
            return 0;
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    /**
     * Retrieve the double form of a field.
     *
     * @param key the name of the field
     * @return the double value or 0 if an error occurs
     */
    public double getDouble(String key) {
        try {
            return Double.valueOf(this.get(key));
        } catch (NumberFormatException nfe) {
            return 0;
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    /**
     * Retrieve the float form of a field.
     *
     * @param key the name of the field
     * @return the float value or 0 if an error occurs
     */
    public float getFloat(String key) {
        try {
            return Float.valueOf(this.get(key));
        } catch (NumberFormatException nfe) {
            return 0;
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    /**
     * Retrieve the long form of a field.
     *
     * @param key the name of the field
     * @return the long value or 0 if an error occurs
     */
    public long getLong(String key) {
        try {
            return Long.valueOf(this.get(key));
        } catch (NumberFormatException nfe) {
            return 0;
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    /**
     * Retrieve the short form of a field.
     *
     * @param key the name of the field
     * @return the short value or 0 if an error occurs
     */
    public short getShort(String key) {
        try {
            return Short.valueOf(this.get(key));
        } catch (NumberFormatException nfe) {
            return 0;
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    /**
     * Retrieve the boolean form of a field.
     *
     * @param key the name of the field
     * @return true if the field's value is "true" (ignoring case), false otherwise
     */
    public boolean getBoolean(String key) {
        // Any value other than a case-insensitive "true", including null, gives false.
        return Boolean.valueOf(this.get(key));
    }

    /**
     * Test if a value is undefined.
     *
     * @param key the key to test
     * @return true if the key has no value, false if there is a value
     */
    public boolean isNull(String key) {
        // A key that maps to null and a key that is absent both count as undefined.
        return (this.get(key) == null);
    }
}
