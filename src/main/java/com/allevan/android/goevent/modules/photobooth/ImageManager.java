package com.allevan.android.goevent.modules.photobooth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class to manage the image saving logic.
 */
public class ImageManager {

    @SuppressWarnings("unused")
    private static final String TAG = "ImageManager";

    private ImageManager() {
        // Ensures class is not instantiable.
    }

    /**
     * Utility method to get the folder path in the physical storage for the
     * passed application.
     *
     * @param context
     *            The application Context
     * @return The path as a String for the application folder
     */
    private static String resolveStorageDirectory(Context context) {
        try {
            // Get the application info of the current application
            PackageManager packageManager = context.getPackageManager();
            // Asks for our own package, so a missing package here is not expected; the fallback
            // covers it.
            ApplicationInfo info = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);

            // Verify that valid application info was found
            if (null != info) {
                // Build the desired directory according
                // (Currently we will use the external storage)
                String directory = Environment.getExternalStorageDirectory()
                        .toString()
                        + "/"
                        + packageManager.getApplicationLabel(info);
                // First, test this directory
                if (isWritableDirectory(directory, context)) {
                    // Success
                    return directory;
                }
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Ignore error
        }

        // Fall back to a directory named after the package
        return Environment.getExternalStorageDirectory().toString() +
                "/Android/data/" + context.getPackageName();
    }

    /**
     * Builds the image path from the date and time extracted from the given timestamp.
     *
     * @param ctx       The application context.
     * @param timestamp The timestamp (in milliseconds since January 1, 1970 GMT).
     * @return The corresponding image path.
     */
    public static String getImagePath(Context ctx, long timestamp) {
        Date timeDate = new Date(timestamp);
        // A new formatter per call, as SimpleDateFormat is not thread safe; it uses the default
        // time zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'");
        // Two images in the same second get the same path.
        return resolveStorageDirectory(ctx) + "/" + timeFormat.format(timeDate);
    }

    /**
     * Creates a temporary file in the cache directory.
     *
     * @param context The application context.
     * @return The temporary file.
     * @throws IOException The file could not be created in the cache dir.
     */
    public static File getPhotoTempFile(Context context) throws IOException {
        // Each call creates a new empty file that the caller must delete.
        return File.createTempFile("photo_temp", null, context.getCacheDir());
    }

    /**
     * Builds the image name from the date and time extracted from the given timestamp.
     *
     * @param ctx       The application context.
     * @param timestamp The timestamp (in milliseconds since January 1, 1970 GMT).
     * @return The corresponding image name (without path).
     */
    public static String getImageName(Context ctx, long timestamp) {
        Date timeDate = new Date(timestamp);
        SimpleDateFormat timeFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'");
        return timeFormat.format(timeDate);
    }

    /**
     * Whether external storage is available.
     * @param write If true, also checks if write operations are available.
     * @return True if storage can be accessed.
     */
    public static boolean hasStorage(Context context, boolean write) {
        String state = Environment.getExternalStorageState();
        // Writing needs a fully mounted medium; a read only mount satisfies only reads.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (write) {
                return canWriteAppDataDirectory(context);
            } else {
                return true;
            }
        } else if (!write && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Whether the application data directory is writable.
     */
    private static boolean canWriteAppDataDirectory(Context context) {
        String dir = Environment.getExternalStorageDirectory().toString() +
                "/Android/data/" + context.getPackageName();
        return isWritableDirectory(dir, context);
    }

    /**
     * Checks whether the given directory is writable.
     * This will create the directory if not present.
     *
     * @param path    The directory path to test.
     * @param context The application context.
     * @return True if the directory exists or was created and is writable.
     */
    private static boolean isWritableDirectory(String path, Context context) {
        File f = new File(path);
        // Creates missing folders as a side effect, so a check can leave an empty folder behind.
        if (!f.isDirectory()) {
            if (!f.mkdirs()) {
                return false;
            }
        }
        return f.canWrite();
    }
}
