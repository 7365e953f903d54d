/*
 * Wraps an array as a fixed-size List view backed by that array.
 */
package kotlin.collections;

import java.util.Arrays;
import java.util.List;

class e {
    static <T> List<T> a(T[] asList) {
        return Arrays.asList(asList);
    }
}
