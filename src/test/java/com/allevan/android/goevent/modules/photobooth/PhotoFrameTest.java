/*
 * Walks through the photo booth from start to end under Robolectric. It registers a back camera
 * and an app that shares images, opens the take activity from the menu, and reaches the share
 * activity after the picture is taken. The share chooser then hands the framed file to the
 * registered app and also opens the app's own upload screen. The upload passes a terms screen
 * whose result is sent back by hand; then the recorded PhotoSendService intent is run and the
 * notification it posts is checked. Each screen is built from the intent that the screen before it
 * started.
 */
package com.allevan.android.goevent.modules.photobooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.photos.PhotoSendActivity;
import com.allevan.android.goevent.modules.photos.PhotoSendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The photo booth: takes a picture with the camera, frames it, and shares the framed photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFrameTest extends BackendTestFixture {

    @Test
    public void takesFramesAndSharesAPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted up front, so no permission request interrupts
        // the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 0 is registered as a back-facing camera with orientation 90, so the Camera API
        // finds one rear camera.
        ShadowCamera.addCameraInfo(0, back);
        // An app that shares images.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        mail.nonLocalizedLabel = "Mail";
        // The resolve info is tied to ACTION_SEND with type image/jpeg, so it is listed only when
        // a share of that type is queried.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), mail);

        GOOneFragmentActivity menu = FeatureScreens.open("photoframe");
        menu.findViewById(R.id.btn_take_picture).performClick();
        Intent take = shadowOf(menu).getNextStartedActivity();
        assertEquals(PhotoFrameTakeActivity.class.getName(), take.getComponent().getClassName());

        PhotoFrameTakeActivity camera = Robolectric.buildActivity(PhotoFrameTakeActivity.class, take).setup().get();
        camera.findViewById(R.id.btn_take).performClick();
        Intent share = null;
        // The framed picture is not ready at once, so the loop polls up to 100 times with 50 ms
        // sleeps, about five seconds, idling the main looper and checking for a started activity
        // each time.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            share = shadowOf(camera).getNextStartedActivity();
        }
        assertNotNull("no share screen", share);
        // The extra holds the file path of the framed photo.
        String path = share.getStringExtra(PhotoFrameShareActivity.EXTRA_PHOTO_FRAME);
        // The framed photo is the size of the frame overlay: 80% of the screen's shorter side.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which fills the width and height without loading the
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int side = camera.findViewById(R.id.camera_overlay).getWidth();
        // The overlay's laid-out width is the expected side; it must be positive, which shows that
        // layout has run.
        assertTrue(side > 0);
        assertEquals(side, bounds.outWidth);
        // Width and height both equal the overlay's width, so the saved photo is square.
        assertEquals(side, bounds.outHeight);

        PhotoFrameShareActivity shareScreen = Robolectric.buildActivity(PhotoFrameShareActivity.class, share).setup().get();
        shareScreen.findViewById(R.id.btn_share).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = chooser.getListView();
        // Our own upload screen comes first, then the apps that share images.
        assertEquals(2, choices.getAdapter().getCount());
        shadowOf(choices).performItemClick(1);
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent goes straight to the chosen app's component and carries the photo as a
        // file URI in EXTRA_STREAM.
        assertEquals(new ComponentName("org.example.mail", "org.example.mail.Compose"), sent.getComponent());
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Our own upload screen sends it to the festival, with no album.
        shareScreen.findViewById(R.id.btn_share).performClick();
        // A new chooser opens, and position 0 now leads to the app's own upload screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        PhotoSendActivity send = Robolectric.buildActivity(PhotoSendActivity.class, shadowOf(shareScreen).getNextStartedActivity()).setup().get();
        ((EditText) send.findViewById(R.id.photo_send_title)).setText("Framed");
        ((EditText) send.findViewById(R.id.photo_send_author)).setText("B. Fan");
        send.findViewById(R.id.photo_send_button).performClick();
        // Sending first asks for the terms with startActivityForResult; the test validates them
        // and passes the result code back with no data intent.
        Intent termsIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        Activity terms = Robolectric.buildActivity(GOOneFragmentActivity.class, termsIntent).setup().get();
        terms.findViewById(R.id.button_validate).performClick();
        shadowOf(send).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
        // Of all recorded service starts, the first aimed at PhotoSendService is taken; get()
        // throws and fails the test if there is none.
        Intent upload = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(PhotoSendService.class.getName())).findFirst().get();
        // handleIntent runs the IntentService's work on the test thread.
        Robolectric.buildIntentService(PhotoSendService.class, upload).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with this id must show the text that GOTextManager returns for this
        // key.
        assertEquals(GOTextManager.from(app).getString(102414), shadowOf(shadowOf(notifications).getNotification(51966)).getContentText());
    }
}
