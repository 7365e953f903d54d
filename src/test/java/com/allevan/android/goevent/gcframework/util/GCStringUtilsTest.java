/*
 * Checks that GCStringUtils uppercases with accents removed, for text, for a single char and for
 * null text. Also checks that capitalize changes only the first letter and returns empty text
 * unchanged.
 */
package com.allevan.android.goevent.gcframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCStringUtilsTest {

    @Test
    public void uppercasesAndDropsAccents() {
        assertEquals("ELEPHANT CAFE GARCON", GCStringUtils.toUpperCaseSansAccent("éléphant café garçon"));
        assertEquals('E', GCStringUtils.toUpperCaseSansAccent('è'));
        assertNull(GCStringUtils.toUpperCaseSansAccent((String) null));
    }

    @Test
    public void capitalizesOnlyTheFirstLetterAndKeepsEmptyText() {
        assertEquals("Summer time", GCStringUtils.capitalize("summer time"));
        assertEquals("", GCStringUtils.capitalize(""));
    }
}
