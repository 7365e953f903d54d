/*
 * Drives the photo module end to end under Robolectric against the backend test fixture. One test
 * walks from the albums list to an album's photo grid and then to the photo switcher. The other
 * fills the photo send form, passes the terms screen and runs the upload service. The helpers
 * stand in for what Android would do: openNext builds the activity the previous one started,
 * runStarted runs the service that was last started for a class, and tapRow clicks a row through
 * its adapter. After each step FeatureScreens.settle runs before any assertion reads the views.
 */
package com.allevan.android.goevent.modules.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.EditText;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest extends BackendTestFixture {

    /**
     * Builds the activity from the intent that the given activity started most recently, then
     * settles pending work. It always builds GOOneFragmentActivity, whatever component the intent
     * names, so it only suits screens hosted in that activity.
     */
    private static Activity openNext(Activity from) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, next).setup().get();
        FeatureScreens.settle();
        return activity;
    }

    /** Runs the service of that class that the app started, as Android would. */
    private static void runStarted(Class<? extends android.app.IntentService> service) throws InterruptedException {
        // Searches every service started on the application for ones whose component class
        // matches. reduce((a, b) -> b) keeps the last match, and get() throws
        // NoSuchElementException if none was started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(service.getName()))
                .reduce((a, b) -> b).get();
        // handleIntent runs the intent service's work synchronously on the test thread instead of
        // a worker thread, so its results exist once this returns.
        Robolectric.buildIntentService(service, started).create().handleIntent();
        FeatureScreens.settle();
    }

    private static void tapRow(Activity activity, int id, int position) {
        AdapterView<?> list = activity.findViewById(id);
        // getView builds a fresh row view so the item-click listener receives a view, a position
        // and an adapter id, as it would from a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void albumsThenAnAlbumsPhotosThenTheSwitcher() throws Exception {
        GOOneFragmentActivity albums = FeatureScreens.open("albums");
        String shown = FeatureScreens.texts(albums.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Opening night]") && shown.contains("[Backstage]"));

        // The first album row opens its photos. The photo service started by that screen must run
        // before the grid holds its two items.
        tapRow(albums, android.R.id.list, 0);
        Activity photos = openNext(albums);
        runStarted(PhotosService.class);
        assertEquals(2, ((AdapterView<?>) photos.findViewById(R.id.photos_gridview)).getAdapter().getCount());

        tapRow(photos, R.id.photos_gridview, 1);
        Activity switcher = openNext(photos);
        shown = FeatureScreens.texts(switcher.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Crowd at the front]") && shown.contains("[Festival crew]"));
    }

    @Test
    public void aPhotoIsUploadedOnceTheTermsAreAccepted() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A real 8 by 8 JPEG in the cache directory gives the send screen and the upload service a
        // file they can read.
        File photo = new File(app.getCacheDir(), "taken.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Intent intent = new Intent(app, PhotoSendActivity.class)
                .putExtra(PhotoSendActivity.EXTRA_ALBUM_ID, "2")
                .putExtra(PhotoSendActivity.EXTRA_ALBUM_TITLE, "Backstage")
                .putExtra(PhotoSendActivity.EXTRA_PHOTO_PATH, photo.getPath());
        PhotoSendActivity send = Robolectric.buildActivity(PhotoSendActivity.class, intent).setup().get();

        // Without an author the form stays.
        ((EditText) send.findViewById(R.id.photo_send_title)).setText("Sound check again");
        send.findViewById(R.id.photo_send_button).performClick();
        // With only a title, the click must show a toast holding the text manager's string 102412.
        // No started activity means the form stayed open.
        assertTrue(FeatureScreens.texts(ShadowToast.getLatestToast().getView()).contains(GOTextManager.from(app).getString(102412)));
        assertNull(shadowOf(send).getNextStartedActivity());

        ((EditText) send.findViewById(R.id.photo_send_author)).setText("B. Fan");
        send.findViewById(R.id.photo_send_button).performClick();
        // With both fields filled, the button starts the terms screen for a result. The test
        // builds that screen, validates it, and hands its result code back to the send activity,
        // which then starts the upload service.
        Intent termsIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        Activity terms = Robolectric.buildActivity(GOOneFragmentActivity.class, termsIntent).setup().get();
        terms.findViewById(R.id.button_validate).performClick();
        assertTrue(terms.isFinishing());
        shadowOf(send).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);

        runStarted(PhotoSendService.class);

        // The upload must have posted to album 2's add path. The notification with id 51966 must
        // then carry string 102414.
        assertTrue(BackendServer.REQUESTS.toString(), BackendServer.REQUESTS.stream().anyMatch(r -> r.startsWith("POST ") && r.contains("/album-2/pictures/add/")));
        Notification shownNotification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(51966);
        assertEquals(GOTextManager.from(app).getString(102414), shadowOf(shownNotification).getContentText());
    }
}
