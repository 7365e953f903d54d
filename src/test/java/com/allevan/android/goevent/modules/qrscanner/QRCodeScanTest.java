/*
 * Runs the QR scanner feature: the scan button on the qrcode screen starts CaptureActivity for a
 * result, a made-up camera preview frame carrying a QR code is decoded into SCAN_RESULT and
 * SCAN_RESULT_FORMAT, and the screen opens the decoded link with ACTION_VIEW. A second test checks
 * that a tap after a refusal asks for the camera permission again. Frames are drawn with ZXing's
 * QRCodeWriter, so the decoder sees a real code.
 */
package com.allevan.android.goevent.modules.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {

    private static final String CODE = "https://www.summertime.example/qr/stage";
    private static final int SIZE = 240;

    /**
     * Singletons are reset both before and after each test, so no test starts or ends with shared
     * state from another.
     */
    @Before
    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** An NV21 preview frame of SIZE x SIZE showing the QR code of the text. */
    private static byte[] frameOf(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at quarter size,
        // so 240 x 240 needs 57600 + 28800 = 86400 bytes.
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        // 128 is neutral chroma, so the chroma part reads as grey; the luminance bytes are
        // overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Only the luminance plane carries the code: dark modules become 0 and light ones
                // 255, with matrix.get taking x before y.
                frame[y * SIZE + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aCodeInAPreviewFrameIsDecodedAndItsLinkOpened() throws Exception {
        // A back-facing camera at index 0 and a granted CAMERA permission let the capture screen
        // open a camera without any prompt.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity screen = FeatureScreens.open("qrcode");
        screen.findViewById(R.id.btn_qrcode_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The system creates the preview surface.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // The preview SurfaceView is the first child of the capture layout's root.
        SurfaceView preview = (SurfaceView) root.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // Each registered callback is told the surface was created; after that the activity's
        // camera must be previewing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the activity's private field named camera.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the frame, so the 240 x 240 frame is read with the right width
        // and height.
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);

        shadowOf(camera).invokePreviewCallback(frameOf(CODE));
        // Settles at most 50 times, stopping as soon as the capture screen finishes with its
        // result.
        for (int i = 0; i < 50 && !capture.isFinishing(); i++) {
            FeatureScreens.settle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(CODE, result.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));

        // The result is handed back to the qrcode screen, which must then start a view intent for
        // the decoded URL.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, result);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(CODE, opened.getDataString());
    }

    /** Refused once, the camera is asked for again on the next tap. */
    @Test
    public void theCameraIsAskedForAgainAfterARefusal() throws Exception {
        Activity screen = FeatureScreens.open("qrcode");
        // A rationale that should be shown means the permission was refused before; the tap must
        // still request CAMERA.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.findViewById(R.id.btn_qrcode_scan).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }
}
