/*
 * Checks that PhotosHandler and VideosHandler parse small XML feeds into MultimediaProvider, and
 * that content queries read the rows back. The provider is first registered under
 * MultimediaContract's authority, so the application's ContentResolver reaches it. The handlers
 * write through that resolver and return how many items they stored.
 */
package com.allevan.android.goevent.goframework.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import com.allevan.android.goevent.modules.photos.PhotosHandler;
import com.allevan.android.goevent.modules.videos.VideosHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MultimediaProviderTest {

    /**
     * Template for one photo element. %1$s reuses the id in both URL attributes, giving each photo
     * its own image and thumbnail paths.
     */
    private static final String PHOTO = "<photo id=\"%s\" title=\"%s\" copyright=\"Summertime\" photoURL=\"https://x.example/%1$s.jpg\""
            + " thumbnailURL=\"https://x.example/%1$s_t.jpg\" datetime=\"2026-07-10 18:00:00\"/>";
    private static final String PHOTOS = "<photos>" + String.format(PHOTO, "p1", "Crowd") + String.format(PHOTO, "p2", "Stage") + "</photos>";
    private static final String VIDEO = "<video id=\"%d\" title=\"%s\" copyright=\"Summertime\" videoURL=\"%s\" videoThumbnail=\"\""
            + " datetime=\"2026-07-12 23:00:00\" hostedBy=\"\"/>";
    /**
     * Two videos, the second with an empty videoURL. Only the first is stored, as the count of 1
     * below shows.
     */
    private static final String VIDEOS = "<videos>" + String.format(VIDEO, 1, "Aftermovie", "https://x.example/1.mp4")
            + String.format(VIDEO, 2, "No URL", "") + "</videos>";

    private static ByteArrayInputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The photo and video handlers store what they parse; the screens' queries read it back, one album at a time. */
    @Test
    public void storesAndListsAlbumPhotosAndVideos() throws Exception {
        Robolectric.buildContentProvider(MultimediaProvider.class).create(MultimediaContract.CONTENT_AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        assertEquals(2, new PhotosHandler(7).parseAndApply(xml(PHOTOS), resolver));
        // Parsing the same feed again for album 7 still returns 2, and the album still lists 2
        // rows, so a repeat does not add duplicates.
        assertEquals(2, new PhotosHandler(7).parseAndApply(xml(PHOTOS), resolver));
        // Turning the second photo's opening tag into an unknown element leaves one photo, stored
        // under album 8. The album 7 query below does not see it.
        assertEquals(1, new PhotosHandler(8).parseAndApply(xml(PHOTOS.replace("<photo id=\"p2\"", "<x")), resolver));
        try (Cursor c = resolver.query(MultimediaContract.Photos.buildPhotosForAlbumUri(7),
                new String[]{"_id", "goevent_id", "title"}, null, null, "sort_order ASC")) {
            assertEquals(2, c.getCount());
            // With sort_order ascending, the last row has goevent_id p2, the second photo in the
            // feed, so feed order is kept.
            c.moveToLast();
            assertEquals("p2", c.getString(1));
        }

        assertEquals(1, new VideosHandler().parseAndApply(xml(VIDEOS), resolver));
        // This query has no album filter; only the video that had a URL is present.
        try (Cursor c = resolver.query(MultimediaContract.Videos.CONTENT_URI, new String[]{"title", "video_url"}, null, null, "sort_order ASC")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Aftermovie", c.getString(0));
        }
    }
}
