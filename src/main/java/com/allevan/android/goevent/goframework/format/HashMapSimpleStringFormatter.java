package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Appends the map value under one key and returns true. An absent key or a null or empty value
 * appends nothing and returns false.
 */
public class HashMapSimpleStringFormatter extends HashMapFormatter {

    private String key;

    public HashMapSimpleStringFormatter(String key) {
        this.key = key;
    }

    @Override
    protected boolean format(Context context, StringBuilder sb, HashMap<String, String> model) {
        boolean ok = false;

        String value = model.get(key);
        if(!TextUtils.isEmpty(value)) {
            sb.append(value);
            ok = true;
        }

        return ok;
    }
}
