package com.allevan.android.goevent.modules.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scan screen: shows the back camera's preview and decodes its frames until a code is found,
 * then returns it to the caller with RESULT_OK in the "SCAN_RESULT" and "SCAN_RESULT_FORMAT"
 * extras. With "SCAN_MODE" set to "QR_CODE_MODE" only QR codes are looked for.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String LOG_TAG = "CaptureActivity";

    public static final String EXTRA_SCAN_MODE = "SCAN_MODE";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    public static final String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    public static final String SCAN_MODE_QR_CODE = "QR_CODE_MODE";

    private SurfaceView previewView;
    private Camera camera;
    private boolean surfaceReady = false;

    private MultiFormatReader reader;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Handler mainHandler;
    private boolean decoding = false;
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        previewView = new SurfaceView(this);
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (SCAN_MODE_QR_CODE.equals(getIntent().getStringExtra(EXTRA_SCAN_MODE))) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader = new MultiFormatReader();
        reader.setHints(hints);

        mainHandler = new Handler(Looper.getMainLooper());
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Frames are decoded away from the main thread, one at a time.
        decodeThread = new HandlerThread(LOG_TAG);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        openCamera();
        if (surfaceReady) {
            startPreview(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        decoding = false;
        super.onPause();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Camera could not be opened", e);
            camera = null;
        }
        // No back camera or no access to it: nothing can be scanned here.
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Camera preview could not be started", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /*
     ** INTERFACE SurfaceHolder.Callback
     */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /*
     ** INTERFACE Camera.PreviewCallback
     */

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while one is being decoded are dropped.
        if (done || decoding || decodeHandler == null || data == null) {
            return;
        }

        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;

        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (result != null && !done) {
                            onCodeFound(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the luminance (Y) plane of an NV21 frame, the default preview format.
     *
     * @return the decoded code, or null when the frame holds none
     */
    private Result decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void onCodeFound(Result result) {
        done = true;

        Intent intent = new Intent();
        intent.putExtra(EXTRA_SCAN_RESULT, result.getText());
        intent.putExtra(EXTRA_SCAN_RESULT_FORMAT, result.getBarcodeFormat().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
