/*
 * Checks GOLinkRecognizer. getLinkType classifies strings by scheme, host and shape, while
 * getFastAudioLinkType recognises only audio services. getItem builds a view whose LinkHolder tag
 * carries the intent that opens the link.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Intent;

import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkHolder;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GOLinkRecognizerTest {

    @Test
    public void typesOfLinks() {
        // One recognizer is used for every call because its answer for a plain website depends on
        // earlier calls, so the order of the asserts matters.
        GOLinkRecognizer recognizer = new GOLinkRecognizer();
        assertEquals(LinkType.SPOTIFY, recognizer.getLinkType("spotify:artist:42"));
        assertEquals(LinkType.FACEBOOK, recognizer.getLinkType("m.facebook.com/band"));
        // A host that only ends with the same letters is not taken for that service.
        assertEquals(LinkType.UNKNOWN, recognizer.getLinkType("notfacebook.com/band"));
        assertEquals(LinkType.TEL, recognizer.getLinkType("tel:+41220000000"));
        assertEquals(LinkType.MAIL, recognizer.getLinkType("band@mail.example"));
        // the first plain website is the object's own, the next ones other websites
        assertEquals(LinkType.WEBSITE, recognizer.getLinkType(" www.band.example "));
        assertEquals(LinkType.OTHER_WEBSITE, recognizer.getLinkType("https://fans.example/band"));
        // null gives UNKNOWN rather than an exception.
        assertEquals(LinkType.UNKNOWN, recognizer.getLinkType(null));
        // A video site's link is not an audio type for the fast check.
        assertEquals(LinkType.UNKNOWN, recognizer.getFastAudioLinkType("https://www.youtube.com/x"));
        assertEquals(LinkType.DEEZER, recognizer.getFastAudioLinkType("https://www.deezer.com/album/1"));
    }

    @Test
    public void itemOpensTheLinkAndNeedsTitleAndIcon() {
        LinkHolder mail = (LinkHolder) GOLinkRecognizer.getItem(RuntimeEnvironment.getApplication(),
                LinkType.MAIL, "band@mail.example", "design_icon_mail", "band@mail.example").getTag();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        // A mail address becomes a mailto: URI on an ACTION_SENDTO intent.
        assertEquals("mailto:band@mail.example", mail.intent.getDataString());

        LinkHolder web = (LinkHolder) GOLinkRecognizer.getItem(RuntimeEnvironment.getApplication(),
                LinkType.WEBSITE, "www.band.example", "design_icon_website", "Website").getTag();
        assertEquals(Intent.ACTION_VIEW, web.intent.getAction());
        assertEquals("http://www.band.example", web.intent.getDataString());

        // With type UNKNOWN and a null icon name, getItem returns null instead of a view.
        assertNull(GOLinkRecognizer.getItem(RuntimeEnvironment.getApplication(), LinkType.UNKNOWN, "x:y", null, "Title"));
    }
}
