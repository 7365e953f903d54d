package com.allevan.android.goevent.modules.recommender;

import android.text.TextUtils;

import java.util.Set;

public class MusicRecommenderUtils {

    /**
     * The identifiers of the set joined with commas, for example "3,12,7"; empty for an empty set.
     */
    public static String csvFromSet(Set<String> set) {
        return TextUtils.join(",", set);
    }
}
