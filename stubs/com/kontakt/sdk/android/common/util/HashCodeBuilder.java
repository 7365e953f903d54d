// Stand-in for the Kontakt.io beacon SDK's HashCodeBuilder (com.kontakt.sdk.android.common.util),
// with only the members that Favorite calls: a hash code built from values appended in order.
package com.kontakt.sdk.android.common.util;

public final class HashCodeBuilder {

    private int hashCode = 17;

    private HashCodeBuilder() {
    }

    public static HashCodeBuilder init() {
        return new HashCodeBuilder();
    }

    public HashCodeBuilder append(int value) {
        hashCode = 31 * hashCode + value;
        return this;
    }

    public int toHashCode() {
        return hashCode;
    }
}
