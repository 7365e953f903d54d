/*
 * Runs a photo-frame camera screen: a live camera preview sits behind a square frame drawable and
 * a dimming mask with a clear window, and a tap captures a JPEG that is cropped to that window,
 * combined with the frame and saved. onCreate loads the frame drawables and wires the views.
 * onResume starts the preview only after the camera permission is granted, and onPause stops the
 * preview and releases the camera. A capture goes from takePicture to PhotoTakenCallback, then to
 * the storage permission check, processPhoto and an ImageProcessingTask that builds, saves and
 * media-scans the image off the UI thread. Its status comes back to finishProcessing, which opens
 * the share screen or restarts the preview. The fields camera, previewing, paused and capturing
 * are shared between the lifecycle methods, the TextureView callbacks and the task, and cameraId
 * and overlayIndex survive recreation through the saved state.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PhotoFrameTakeActivity extends GOFragmentActivity implements TextureView.SurfaceTextureListener
{
    // Result codes of the image processing task
    private static final int PROCESSING_FAIL_OOM = 51953;
    private static final int PROCESSING_NO_IO = 51966;
    private static final int PROCESSING_SUCCESS = 51968;

    /**
     * Open handle for cameraId, or null after releaseCamera; openCamera fills it lazily, so onTake
     * and the texture callback check for null before using it.
     */
    private Camera camera;

    /**
     * Index handed to Camera.open and Camera.getCameraInfo; it starts at 0, is cycled by
     * onSwitchCamera and is saved under CURRENT_CAMERA_ID.
     */
    private int cameraId;

    private ProgressBar progressBar;

    private ImageView overlayView;

    private ImageView btnTake;
    private ImageView btnChangeOverlay;
    private ImageView btnChangeCamera;

    private TextureView previewView;
    private View cameraFrameView;

    /**
     * Never empty once onCreate has run, because a transparent placeholder is added when no frame
     * is found; overlayIndex indexes into it.
     */
    private ArrayList<Drawable> overlays;
    private int overlayIndex;

    /**
     * These callbacks hold no per-shot state, so one instance of each is reused for every capture;
     * only the JPEG callback is created fresh in onTake.
     */
    private final NoOpShutterCallback shutterCallback = new NoOpShutterCallback();
    private final RawPictureCallback rawPictureCallback = new RawPictureCallback();
    private final CameraErrorLogger errorCallback = new CameraErrorLogger();

    /**
     * True only after camera.startPreview succeeded; cleared by stopCameraPreview, releaseCamera
     * and onTake, because takePicture ends the live preview.
     */
    private boolean previewing;
    /**
     * Set in onPause and cleared only inside the camera permission callback, so while it is true
     * startCameraPreview, onSurfaceTextureAvailable and openShareScreen all do nothing.
     */
    private boolean paused;
    /**
     * Guards onTake against a second tap while a picture is being taken or processed; setCapturing
     * also swaps the buttons for the spinner.
     */
    private boolean capturing;

    /**
     * Reads every view size and the camera facing now, on the UI thread, so the background task
     * works from fixed numbers and never touches views; the overlay is the one selected at the
     * moment the JPEG arrives.
     */
    private void processPhoto(byte[] data, Boolean toStorage)
    {
        new ImageProcessingTask(
                this,
                overlays.get(overlayIndex),
                overlayView.getWidth(),
                overlayView.getHeight(),
                previewView.getWidth(),
                previewView.getHeight(),
                cameraFrameView.getWidth(),
                cameraFrameView.getHeight(),
                getCameraFacing(),
                isLandscape(),
                data,
                System.currentTimeMillis(),
                toStorage).execute(new Void[0]);
    }

    /**
     * Asks for photoframe_0, photoframe_1 and so on until the first null result, so the scan stops
     * at the first gap: with 0, 1 and 3 present, only 0 and 1 are loaded. If photoframe_0 is
     * missing, the list comes back empty.
     */
    private ArrayList<Drawable> loadOverlayDrawables()
    {
        ArrayList<Drawable> results = new ArrayList<>();

        boolean found = true;
        int index = 0;
        while (found)
        {
            // Locale.US keeps the index in ASCII digits whatever the device locale, so the
            // resource name always matches.
            Drawable background = GOImageManager.from(this)
                    .getDesignDrawable(String.format(Locale.US, "photoframe_%d", index));
            found = background != null;

            if (found) results.add(background);

            index++;
        }
        return results;
    }

    /**
     * Sets up the screen without touching the camera; opening the camera is left to onResume after
     * the permission check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        overlays = loadOverlayDrawables();
        if (overlays.size() <= 0)
        {
            Log.e("PhotoFrameActivity", "No photoframes found in data - empty photoframe instead");
            // A fully transparent square of the default size stands in for a frame, so
            // overlays.get(overlayIndex) and the overlay background always have something to use.
            GradientDrawable background = new GradientDrawable();
            background.setColor(0x00000000);
            int defaultImageSize = getResources().getDimensionPixelSize(R.dimen.photoframe_default_image);
            background.setSize(defaultImageSize, defaultImageSize);
            overlays.add(background);
        }

        if (savedInstanceState != null)
        {
            cameraId = savedInstanceState.getInt("CURRENT_CAMERA_ID", 0);
            overlayIndex = savedInstanceState.getInt("CURRENT_OVERLAY_INDEX", 0);
        } else
        {
            cameraId = 0;
            overlayIndex = 0;
        }

        setContentView(R.layout.photoframe_take);

        previewView = findViewById(R.id.camera_preview);
        previewView.setSurfaceTextureListener(this);

        progressBar = findViewById(R.id.activity_indicator);

        btnTake = findViewById(R.id.btn_take);
        btnChangeCamera = findViewById(R.id.btn_change_camera);
        btnChangeOverlay = findViewById(R.id.btn_change_overlay);

        cameraFrameView = findViewById(R.id.camera_frame);
        overlayView = findViewById(R.id.camera_overlay);

        // The frame window is 80% of the shorter screen side, as a square: on a 1080x1920 screen,
        // (int)(1080 * 0.8f) = 864, so the window is 864x864 and centred.
        final Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int overlaySize = (int) (Math.min(size.x, size.y) * 0.8f);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(overlaySize, overlaySize);
        layoutParams.gravity = Gravity.CENTER;
        overlayView.setLayoutParams(layoutParams);

        btnTake.setImageDrawable(
                new AutoColorDrawable(
                        this,
                        GOImageManager
                                .from(this)
                                .getDesignAutocoloredDrawable("photoframe_toolbar_camera_button")));
        btnTake.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onTake(view);
            }
        });

        btnChangeOverlay.setImageDrawable(
                new AutoColorDrawable(
                        this,
                        GOImageManager
                                .from(this)
                                .getDesignAutocoloredDrawable("photoframe_change_overlay")));
        btnChangeOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSwitchOverlay(view);
            }
        });

        btnChangeCamera.setImageDrawable(
                new AutoColorDrawable(
                        this,
                        GOImageManager
                                .from(this)
                                .getDesignAutocoloredDrawable("photoframe_change_camera")));
        btnChangeCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSwitchCamera(view);
            }
        });


        cameraFrameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Autofocus is only requested while the preview runs; the focus result is ignored.
                if (previewing)
                {
                    camera.autoFocus(new Camera.AutoFocusCallback()
                    {
                        @Override
                        public void onAutoFocus(boolean b, Camera camera)
                        {
                        }
                    });
                }
            }
        });

        // With a single frame there is nothing to switch to; setCapturing applies the same
        // two-frame rule when it shows the buttons again.
        if (overlays.size() < 2)
        {
            btnChangeOverlay.setVisibility(View.GONE);
        }

        final ImageView overlayShape = findViewById(R.id.camera_overlay_shape);
        ViewTreeObserver observer = overlayShape.getViewTreeObserver();
        // The mask bitmap needs the real size of overlayShape, which is known only after the first
        // layout pass, so its creation waits for that pass.
        if (observer != null && observer.isAlive())
        {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {
                    // The listener removes itself so the mask is built once; the older method name
                    // is required below Jelly Bean, where the newer one does not exist.
                    int fixedVersion = Build.VERSION.SDK_INT;
                    if (fixedVersion < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        overlayShape.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else
                    {
                        overlayShape.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    overlayShape.setImageDrawable(
                            new BitmapDrawable(
                                    getResources(),
                                    createOverlayBitmap(overlayShape.getWidth(), overlayShape.getHeight())));
                }
            });
        }

        GCViewUtils.setBackground(overlayView, overlays.get(overlayIndex));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The keys must match the ones read back in onCreate.
        outState.putInt("CURRENT_OVERLAY_INDEX", overlayIndex);
        outState.putInt("CURRENT_CAMERA_ID", cameraId);
    }

    @Override
    protected void onPause()
    {
        // paused is set before the camera is torn down, so callbacks that arrive during or after
        // teardown, such as a finished processing task, skip their work. The preview is stopped
        // before the camera is released.
        paused = true;

        stopCameraPreview();
        releaseCamera();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The preview is started only from the grant callback, which is also the only place paused
        // is cleared; without the permission the screen stays paused and no camera is opened.
        PermissionHelper
                .with(this)
                .checkCameraPermission(
                        new PermissionHelper.SimpleRequestPermissionListener()
                        {
                            @Override
                            public void onRequestPermissions()
                            {
                                paused = false;
                                progressBar.setVisibility(View.INVISIBLE);

                                // A preview that survived, for example when onPause was not
                                // reached, is left running instead of being started twice.
                                if (!previewing)
                                {
                                    try
                                    {
                                        startCameraPreview();
                                    } catch (Exception e)
                                    {
                                        showCameraErrorDialog();
                                    }
                                }
                            }
                        },
                        true);
    }

    //region Event Handlers

    public void onTake(@SuppressWarnings("UnusedParameters") View view)
    {
        // Ignores a tap while a capture is already running or while no camera is open.
        if (capturing) return;
        if (camera == null) return;

        setCapturing(true);
        camera.takePicture(shutterCallback, rawPictureCallback, new PhotoTakenCallback());
        // takePicture ends the live preview, so the flag is cleared here; later stopCameraPreview
        // calls then skip stopPreview, and startCameraPreview brings the preview back after a
        // failed save.
        previewing = false;
    }

    public void onSwitchOverlay(@SuppressWarnings("UnusedParameters") View view)
    {
        // Wraps to the first frame after the last one: with 3 frames, index 2 becomes 0.
        overlayIndex = (overlayIndex + 1) % overlays.size();
        GCViewUtils.setBackground(overlayView, overlays.get(overlayIndex));
    }

    public void onSwitchCamera(@SuppressWarnings("UnusedParameters") View view)
    {
        // With one camera, (0 + 1) % 1 = 0 equals the current id and nothing happens; with two,
        // the id goes 0, 1, 0.
        int newId = (cameraId + 1) % Camera.getNumberOfCameras();
        if (newId == cameraId)
        {
            return;
        }

        // The old camera must be released first because openCamera opens a new one only when the
        // camera field is null.
        stopCameraPreview();
        releaseCamera();
        cameraId = newId;

        restartPreviewSafely();
    }

    //endregion

    private void openShareScreen(String path)
    {
        // The processing task can finish after the user has left the screen; in that case no share
        // screen is started.
        if (paused || isFinishing())
        {
            return;
        }

        Intent intent = new Intent(this, PhotoFrameShareActivity.class);
        intent.putExtra("com.allevan.android.goevent.EXTRA_PHOTO_FRAME", path);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        startActivity(intent);
    }

    private void setCapturing(boolean toCapturing)
    {
        capturing = toCapturing;

        // The same flag drives both states: while capturing only the spinner shows, and afterwards
        // the take and camera buttons return, plus the frame button when there are at least two
        // frames.
        progressBar.setVisibility(toCapturing ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_take).setVisibility(toCapturing ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_change_overlay).setVisibility(!toCapturing && overlays.size() >= 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_change_camera).setVisibility(!toCapturing ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a dialog that cannot be cancelled; its single button closes the activity, so a camera
     * failure ends the screen.
     */
    private void showCameraErrorDialog()
    {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int i)
            {
                PhotoFrameTakeActivity.this.finish();
            }
        };

        GOTextManager manager = GOTextManager.from(this);

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(manager.getString(112))
                .setMessage(manager.getString(106105))
                .setNeutralButton(manager.getString(100), onClickListener).show();
    }

    /**
     * Sizes the TextureView to the camera's preview aspect ratio. The preview size is read as
     * width over height and fills the screen height in landscape or the screen width in portrait.
     * With a 1920x1280 preview (ratio 1.5) on a 1080-wide portrait screen, the view becomes
     * 1080x1620.
     */
    private void updatePreviewLayout()
    {
        // This also stops and restarts the camera preview with the new display rotation, before
        // startCameraPreview attaches the texture.
        setCameraDisplayOrientation();

        Camera.Size size = camera.getParameters().getPreviewSize();
        double previewRatio = (double) size.width / size.height;

        Point dim = new Point();
        getWindowManager().getDefaultDisplay().getSize(dim);

        if (isLandscape())
        {
            int newWidth = (int) Math.floor(dim.y * previewRatio), newHeight = dim.y;
            previewView.setLayoutParams(new FrameLayout.LayoutParams(newWidth, newHeight));

            // Only when the preview is narrower than the measured frame area does the area shrink
            // to the preview; the buttons then take the remaining width and the mask is rebuilt at
            // the new size. Before the first layout the frame width is 0 and nothing changes.
            if (newWidth < cameraFrameView.getWidth())
            {
                cameraFrameView.setLayoutParams(new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                findViewById(R.id.buttons_group_frame_layout).setLayoutParams(new LinearLayout.LayoutParams(dim.x - newWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                ImageView overlayShape = findViewById(R.id.camera_overlay_shape);
                overlayShape.setLayoutParams(new FrameLayout.LayoutParams(newWidth, newHeight));

                overlayShape.setImageDrawable(
                        new BitmapDrawable(
                                getResources(),
                                createOverlayBitmap(newWidth, newHeight)));
            }
        } else
        {
            // In portrait the preview ratio is applied to the width, so the preview is handled as
            // rotated: width 1080 with ratio 1.5 gives height 1620.
            int newWidth = dim.x, newHeight = (int) Math.floor(dim.x * previewRatio);
            previewView.setLayoutParams(new FrameLayout.LayoutParams(newWidth, newHeight));

            // Same rule on the vertical axis: the frame area shrinks to the preview height, and
            // the buttons get the remaining dim.y - newHeight.
            if (newHeight < cameraFrameView.getHeight())
            {
                cameraFrameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight));
                findViewById(R.id.buttons_group_frame_layout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dim.y - newHeight));

                ImageView overlayShape = findViewById(R.id.camera_overlay_shape);
                overlayShape.setLayoutParams(new FrameLayout.LayoutParams(newWidth, newHeight));

                overlayShape.setImageDrawable(
                        new BitmapDrawable(
                                getResources(),
                                createOverlayBitmap(newWidth, newHeight)));
            }
        }
    }

    /**
     * Works out the preview rotation from the camera sensor orientation and the display rotation.
     * For a back camera with orientation 90 on an unrotated display: (90 - 0 + 360) % 360 = 90.
     * For a front camera with orientation 270: (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90,
     * where the second step undoes the mirrored front preview.
     */
    private void setCameraDisplayOrientation()
    {
        int rotation;
        int degrees = 0;
        int result;
        int orientation = getCameraOrientation();
        int facing = getCameraFacing();

        rotation = getWindowManager().getDefaultDisplay().getRotation();

        // A rotation value outside the four constants leaves degrees at 0.
        switch (rotation)
        {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            result = (orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else
        {
            result = (orientation - degrees + 360) % 360;
        }

        camera.stopPreview();
        camera.setDisplayOrientation(result);
        camera.startPreview();
    }

    private boolean isLandscape()
    {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // A square display counts as landscape.
        return point.x >= point.y;
    }

    /**
     * Turns any failure of startCameraPreview, including a camera that cannot be opened, into the
     * error dialog.
     */
    private void startPreviewSafely()
    {
        try
        {
            startCameraPreview();
        } catch (Exception e)
        {
            showCameraErrorDialog();
        }
    }

    /**
     * Opens the camera even when the TextureView has no surface yet; onSurfaceTextureAvailable
     * then sees a non-null camera and finishes the start. The layout and rotation are set before
     * the texture is attached, and previewing becomes true only after startPreview returns.
     */
    private void startCameraPreview() throws CameraHardwareException, IOException
    {
        if (paused || isFinishing())
        {
            return;
        }

        openCamera();
        if (previewView.isAvailable() && camera != null)
        {
            if (previewing) stopCameraPreview();

            updatePreviewLayout();

            camera.setPreviewTexture(previewView.getSurfaceTexture());
            camera.setErrorCallback(errorCallback);

            try
            {
                // A failure here is handled locally: the camera is released and the dialog shown,
                // without throwing to the caller, so previewing stays false.
                camera.startPreview();
            } catch (Throwable e)
            {
                releaseCamera();
                showCameraErrorDialog();
                return;
            }

            previewing = true;
        }
    }

    private void stopCameraPreview()
    {
        if (camera != null && previewing)
        {
            camera.stopPreview();
        }
        // The flag is cleared even when no camera is held, so it never outlives the camera.
        previewing = false;
    }

    private void releaseCamera()
    {
        if (camera != null)
        {
            // Setting the field to null makes the next openCamera open a fresh camera for the
            // current cameraId.
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * Does nothing while a camera is held. An exception from Camera.open, or a null result,
     * becomes a CameraHardwareException for the caller to handle.
     */
    private void openCamera() throws CameraHardwareException
    {
        if (camera == null)
        {
            try
            {
                camera = Camera.open(cameraId);
            } catch (Exception e)
            {
                throw new CameraHardwareException(e);
            }

            if (camera == null) throw new CameraHardwareException(null);
        }
    }

    private int getCameraFacing()
    {
        return getCameraInfo().facing;
    }

    private int getCameraOrientation()
    {
        return getCameraInfo().orientation;
    }

    /**
     * Reads a fresh CameraInfo for the current cameraId each time, so it is correct right after
     * onSwitchCamera changes the id.
     */
    private Camera.CameraInfo getCameraInfo()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    //region TextureView.SurfaceTextureListener implementation

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h)
    {
        // Without an open camera there is nothing to attach; the permission callback in onResume
        // opens the camera and starts the preview once it can.
        if (camera == null)
        {
            return;
        }

        if (paused || isFinishing())
        {
            return;
        }

        // When a preview already runs, only the target texture is swapped; otherwise the whole
        // start sequence runs, including layout and rotation.
        if (previewing)
        {
            try
            {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e)
            {
                showCameraErrorDialog();
            }
        } else
        {
            startPreviewSafely();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h)
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        // Returning true lets the TextureView release the SurfaceTexture itself; the preview is
        // stopped first so the camera no longer draws into it.
        stopCameraPreview();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }

    //endregion

    //region Helpers

    private Bitmap createOverlayBitmap(int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.parseColor("#aa000000"));
        paint.setAntiAlias(true);
        // CLEAR mode writes transparent pixels instead of painting over them, which cuts the
        // window out of the dark fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawRect(
                (width - overlayView.getWidth()) / 2,
                (height - overlayView.getHeight()) / 2,
                (width + overlayView.getWidth()) / 2,
                (height + overlayView.getHeight()) / 2,
                paint);

        return bitmap;
    }

    /**
     * Used to bring the preview back after a failed save, since takePicture stopped it; errors end
     * in the same dialog as the first start.
     */
    private void restartPreviewSafely()
    {
        try
        {
            startCameraPreview();
        } catch (Exception e)
        {
            showCameraErrorDialog();
        }
    }

    @Override
    public String getMetricsViewName()
    {
        return "/media/photoframe/capture";
    }

    //endregion

    //region Sub-Classes

    //region Camera Callbacks

    private final class NoOpShutterCallback implements Camera.ShutterCallback
    {
        @Override
        public void onShutter()
        {
        }
    }

    /**
     * Empty on purpose: the raw image is not used, and only the JPEG callback given to takePicture
     * produces the saved photo.
     */
    private final class RawPictureCallback implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera)
        {
        }
    }

    /**
     * Only logs the error code; the preview state and the camera field are left unchanged.
     */
    private final class CameraErrorLogger implements Camera.ErrorCallback
    {
        @Override
        public void onError(int code, Camera camera)
        {
            Log.e("PhotoFrameActivity", "A camera error occured: " + code);
        }
    }

    /**
     * Receives the JPEG, reports the capture with the current frame index, then processes the
     * photo only once external storage write permission is granted, always asking for a copy in
     * the gallery.
     */
    private final class PhotoTakenCallback implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(final byte[] bytes, Camera camera)
        {
            GOMetricsManager.from(PhotoFrameTakeActivity.this)
                    .sendEvent(
                            "user_photoframe",
                            "take",
                            Integer.toString(overlayIndex),
                            null);

            Bundle eventParams = new Bundle();
            eventParams.putString("event_type", "photoframe");
            GOMetricsManager.from(PhotoFrameTakeActivity.this)
                    .sendUserEvent("photo_taken", eventParams);

            PermissionHelper.with(PhotoFrameTakeActivity.this).checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionHelper.SimpleRequestPermissionListener()
            {
                @Override
                public void onRequestPermissions()
                {
                    processPhoto(bytes, true);
                }
            });
        }
    }

    //endregion

    private final class ImageProcessingTask extends AsyncTask implements MediaScannerConnection.MediaScannerConnectionClient
    {
        /**
         * Holds everything needed to build, save and scan one photo from a background thread. The
         * application context is used for resources, files, toasts and the media scanner.
         */
        private final Context context;
        private final BitmapFactory.Options decodeOptions;
        private final Drawable overlay;
        private final byte[] jpegData;
        private final int cameraFacing;
        private final long timestamp;
        private final boolean landscape;
        private final int overlayWidth;
        private final int overlayHeight;
        private final int previewWidth;
        private final int previewHeight;
        private final int frameWidth;
        private final int frameHeight;
        /**
         * Written by buildFinalImage and then compressed and recycled by saveImageFile.
         */
        private Bitmap resultBitmap;
        /**
         * Set by saveImageFile; it is the path the media scanner scans and the path passed to the
         * share screen.
         */
        private String savedPath;
        private MediaScannerConnection scanner;
        private Boolean saveToGallery;

        public ImageProcessingTask(Context context, Drawable overlay, int overlayWidth, int overlayHeight, int previewWidth, int previewHeight, int frameWidth, int frameHeight, int cameraFacing, boolean landscape, byte[] jpegData, long timestamp, Boolean toGallery)
        {
            this.overlay = overlay;
            this.overlayWidth = overlayWidth;
            this.overlayHeight = overlayHeight;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.decodeOptions = new BitmapFactory.Options();
            this.jpegData = jpegData;
            this.context = context.getApplicationContext();
            this.timestamp = timestamp;
            this.cameraFacing = cameraFacing;
            this.landscape = landscape;
            this.saveToGallery = toGallery;
        }

        /**
         * The Void[0] array given to execute arrives here as the params array itself, so the cast
         * to Void[] holds.
         */
        @Override
        protected Object doInBackground(Object[] params)
        {
            return processInBackground((Void[]) params);
        }

        /**
         * Runs on the UI thread with the Integer status returned by processInBackground.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            finishProcessing((Integer) result);
        }

        /**
         * Decodes the JPEG at reduced size, scales it so it covers the preview, mirrors it for the
         * front camera, crops the part behind the frame window and draws the frame on top. Out of
         * memory at any step returns PROCESSING_FAIL_OOM; other errors are not caught here.
         */
        @SuppressWarnings("SuspiciousNameCombination")
        private Integer buildFinalImage()
        {
            Canvas canvas;
            try
            {
                int wHalf = overlayWidth / 2, hHalf = overlayHeight / 2;

                byte[] data = this.jpegData;
                // The first decode reads only the image bounds. From them a sample size is
                // derived: a 4000-pixel-wide JPEG with an 864-pixel overlay gives floor(4000 /
                // 864) = 4, so the second decode loads about a quarter of each side. After that
                // second decode outWidth and outHeight hold the sampled size; only their ratio is
                // used below.
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inSampleSize = (int) Math.floor((float) decodeOptions.outWidth / overlayHeight);

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

                // In portrait the decoded image is treated as rotated, so its width is scaled to
                // previewHeight. A 1000x750 decode with a 1080x1620 preview gives 1620x1215; 1215
                // already covers the 1080 preview width, so the fallback that scales by width
                // instead is skipped.
                if (!landscape)
                {
                    int desiredWidth, desiredHeight;

                    desiredWidth = previewHeight;
                    desiredHeight = Math.round(
                            (float) previewHeight
                                    * decodeOptions.outHeight
                                    / decodeOptions.outWidth);

                    if (this.previewWidth > desiredHeight)
                    {
                        desiredHeight = this.previewWidth;
                        desiredWidth = Math.round(
                                (float) previewWidth
                                        * decodeOptions.outWidth
                                        / decodeOptions.outHeight);
                    }

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
                    // createScaledBitmap can return the same bitmap when the size does not change,
                    // and that one must not be recycled.
                    if (scaledBitmap != bitmap) bitmap.recycle();

                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    {
                        // Flips the image horizontally for the front camera before cropping.
                        Matrix matrix = new Matrix();
                        matrix.preScale(-1, 1);
                        Bitmap mirrored = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        scaledBitmap.recycle();
                        scaledBitmap = mirrored;
                    }

                    // Crops a window the size of the overlay with its axes swapped, centred on the
                    // preview and offset by the frame's margin. For the 1620x1215 example with a
                    // 1080x1620 frame and an 864 overlay: x = 0 + (1620 - 864) / 2 = 378, y =
                    // (1215 - 1080) / 2 + (1080 - 864) / 2 = 67 + 108 = 175.
                    Bitmap cropped = Bitmap.createBitmap(
                            scaledBitmap,
                            (desiredWidth - previewHeight) / 2 + (this.frameHeight - overlayHeight) / 2,
                            (desiredHeight - previewWidth) / 2 + (this.frameWidth - overlayWidth) / 2,
                            overlayHeight, overlayWidth);
                    scaledBitmap.recycle();

                    //cache and draw
                    resultBitmap = Bitmap.createBitmap(overlayWidth, overlayHeight, Bitmap.Config.RGB_565);
                    canvas = new Canvas(resultBitmap);
                    canvas.save();
                    // Rotating 90 degrees about the centre, with the bounds swapped to half height
                    // by half width, makes the rotated crop fill exactly overlayWidth x
                    // overlayHeight.
                    canvas.translate(wHalf, hHalf);
                    canvas.rotate(90); //for portrait only
                    BitmapDrawable draw = new BitmapDrawable(context.getResources(), cropped);
                    draw.setBounds(-hHalf, -wHalf, hHalf, wHalf);
                    draw.setDither(true);
                    draw.draw(canvas);
                    cropped.recycle();
                    canvas.restore();
                } else
                {
                    // The landscape path follows the same cover-then-crop logic without any
                    // rotation: the width is scaled to previewWidth, with a fallback to
                    // previewHeight when the image would be too short.
                    int desiredWidth, desiredHeight;

                    desiredWidth = previewWidth;
                    desiredHeight = Math.round(
                            (float) previewWidth
                                    * decodeOptions.outHeight
                                    / decodeOptions.outWidth);

                    if (previewHeight > desiredHeight)
                    {
                        desiredHeight = previewHeight;
                        desiredWidth = Math.round(
                                (float) previewHeight
                                        * decodeOptions.outWidth
                                        / decodeOptions.outHeight);
                    }

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
                    if (scaledBitmap != bitmap) bitmap.recycle();

                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    {
                        Matrix matrix = new Matrix();
                        matrix.preScale(-1, 1);
                        Bitmap mirrored = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        scaledBitmap.recycle();
                        scaledBitmap = mirrored;
                    }

                    // Here the crop is taken directly in overlayWidth x overlayHeight, centred on
                    // the preview and offset by the frame's margin on each axis.
                    Bitmap cropped = Bitmap.createBitmap(
                            scaledBitmap,
                            (desiredWidth - previewWidth) / 2 + (this.frameWidth - overlayWidth) / 2,
                            (desiredHeight - previewHeight) / 2 + (this.frameHeight - overlayHeight) / 2,
                            overlayWidth, overlayHeight);
                    scaledBitmap.recycle();

                    //cache and draw
                    resultBitmap = Bitmap.createBitmap(overlayWidth, overlayHeight, Bitmap.Config.RGB_565);
                    canvas = new Canvas(resultBitmap);
                    BitmapDrawable draw = new BitmapDrawable(context.getResources(), cropped);
                    draw.setBounds(0, 0, overlayWidth, overlayHeight);
                    draw.setDither(true);
                    draw.draw(canvas);
                    cropped.recycle();
                }

                // Shared by both paths: the frame drawable is drawn last, over the photo, using
                // the bounds it already carries.
                overlay.draw(canvas);
            } catch (OutOfMemoryError e)
            {
                Log.e("PhotoFrameActivity", "Final image creation failed", e);
                return PROCESSING_FAIL_OOM;
            }

            return PROCESSING_SUCCESS;
        }

        /**
         * Writes a gallery file when one was requested and storage is available, otherwise a
         * temporary file. A temp file that cannot be created gives PROCESSING_NO_IO, and a file
         * that cannot be opened for writing gives PROCESSING_FAIL_OOM, so that case gets the same
         * toast as a decode failure.
         */
        private Integer saveImageFile()
        {
            File file;

            if (saveToGallery && ImageManager.hasStorage(context, true))
            {
                savedPath = ImageManager.getImagePath(context, timestamp);
                file = new File(savedPath);
            } else
            {
                try
                {
                    file = ImageManager.getPhotoTempFile(context);
                    savedPath = file.getAbsolutePath();
                } catch (IOException e)
                {
                    return PROCESSING_NO_IO;
                }
            }

            try
            {
                // JPEG at quality 90; resultBitmap is recycled only after a successful write.
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(file));
            } catch (FileNotFoundException e)
            {
                Log.e("PhotoFrameActivity", "Final image creation failed", e);
                GOMetricsManager.from(context).sendException("Photoframe error:" + e.getMessage(), false);
                return PROCESSING_FAIL_OOM;
            }
            resultBitmap.recycle();

            return PROCESSING_SUCCESS;
        }

        /**
         * The connection is asynchronous: this returns success at once, and the scan happens later
         * through onMediaScannerConnected and onScanCompleted. A failure to connect is only
         * logged.
         */
        private Integer scanMediaFile()
        {
            try
            {
                //noinspection RedundantCast
                scanner = new MediaScannerConnection(context, (MediaScannerConnection.MediaScannerConnectionClient) this);
                scanner.connect();
            } catch (Exception e)
            {
                Log.e("PhotoFrameActivity", "Unable to use MediaScanner", e);
            }

            return PROCESSING_SUCCESS;
        }

        @Override
        public void onMediaScannerConnected()
        {
            // Scans the saved file so it shows up in the gallery; the null MIME type leaves the
            // scanner to infer the type.
            scanner.scanFile(savedPath, null);
        }

        @Override
        public void onScanCompleted(String s, Uri uri)
        {
            // Disconnects once the single file has been scanned.
            scanner.disconnect();
        }

        /**
         * Steps run in order and stop at the first failure; the media scan runs only for gallery
         * saves that were written successfully.
         */
        protected Integer processInBackground(Void... voids)
        {
            Integer status = buildFinalImage();
            if (status != PROCESSING_SUCCESS) return status;
            status = saveImageFile();

            if (saveToGallery && status == PROCESSING_SUCCESS)
            {
                status = scanMediaFile();
            }

            return status;
        }

        /**
         * Handles the result on the UI thread. Both failures show a toast and restart the preview
         * that takePicture stopped. Success opens the share screen without restarting the preview,
         * because onResume restarts it when the user returns. The controls are re-enabled in every
         * case.
         */
        protected void finishProcessing(Integer status)
        {
            switch (status)
            {
                case PROCESSING_NO_IO:

                    GCToastUtils.showShortToast
                            (
                                    context,
                                    GOTextManager
                                            .from(context)
                                            .getString(106106),
                                    "ERROR_DEFAULT"
                            );

                    restartPreviewSafely();
                    break;

                case PROCESSING_SUCCESS:

                    // Only gallery saves get the extra confirmation toast; temp-file saves go
                    // straight to the share screen.
                    if (saveToGallery)
                    {
                        GCToastUtils.showLongToast
                                (
                                        context,
                                        GOTextManager
                                                .from(context)
                                                .getString(106107),
                                        "DEFAULT_BACKGROUND"
                                );
                    }

                    PhotoFrameTakeActivity.this.openShareScreen(savedPath);
                    break;

                case PROCESSING_FAIL_OOM:

                    GCToastUtils.showShortToast
                            (
                                    context,
                                    GOTextManager
                                            .from(context).getString(112),
                                    "ERROR_DEFAULT"
                            );

                    restartPreviewSafely();
                    break;
            }

            PhotoFrameTakeActivity.this.setCapturing(false);
        }
    }

    //endregion

    @Override
    public boolean onFastBackgroundDrawingRequested()
    {
        return false;
    }
}
