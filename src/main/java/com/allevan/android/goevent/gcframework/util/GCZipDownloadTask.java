/*
 * Downloads a zip from one URL on a background thread, extracts it into a staging directory, and
 * on full success moves the result into the target directory. Registered listeners hear the task's
 * start, its throttled percentage progress and its final boolean result on the UI thread. The
 * staging directory is cleared before extraction and again after the task finishes or is
 * cancelled, so it only holds files while the task runs.
 */
package com.allevan.android.goevent.gcframework.util;

import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.Time;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GCZipDownloadTask extends AsyncTask<URL, Integer, Boolean> {

    private final static String TAG = "GCZipDownloadTask";

    /**
     * Insertion-ordered set: listeners are called in registration order, and adding the same one
     * twice has no effect.
     */
    private Set<ZipDownloadTaskListener> listeners;
    private File targetDir;
    /**
     * Staging directory; entries are written here first so that a failed or cancelled run leaves
     * targetDir untouched.
     */
    private File extractDir;

    public GCZipDownloadTask(File targetDir, File extractDir) {
        listeners = new LinkedHashSet<>();
        this.targetDir = targetDir;
        this.extractDir = extractDir;
    }

    public void addListener(ZipDownloadTaskListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        for (ZipDownloadTaskListener l : listeners) {
            l.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(URL... params) {
        // Exactly one URL is accepted; any other count fails without touching the disk.
        if (params.length != 1)
            return false;

        try {
            GOFileUtils.deleteHierarchy(extractDir);
        } catch (Exception e1) {
            return false;
        }

        boolean failed = false;
        BufferedOutputStream os = null;
        int currentSize = 0;
        int totalSize = -1;
        ZipInputStream is = null;
        CountingInputStream cIs = null;
        ZipEntry ze = null;
        String entryDirName = null;
        File entryDir = null;
        File entryParentFile = null;
        final byte buffer[] = new byte[1024];
        int len = -1;
        long progressTimeFlag = System.currentTimeMillis();
        long now = progressTimeFlag;

        try {
            // This connection is opened only to read the content length; the bytes are read from a
            // second stream opened below.
            URLConnection connection = params[0].openConnection();
            connection.connect();
            totalSize = connection.getContentLength();
            // -1 is passed to listeners to mean the size is unknown and no percentages will
            // follow.
            if (totalSize == -1) {
                publishProgress(-1);
            }

            // The counter sits under the zip decoder, so progress measures compressed bytes
            // against the content length, not extracted bytes.
            cIs = new CountingInputStream(params[0].openStream());
            is = new ZipInputStream(cIs);
            // The loop is entered only if there is a first entry and the task is not cancelled;
            // the same check is repeated after each entry.
            if (((ze = is.getNextEntry()) != null) && (!isCancelled())) {
                progressTimeFlag = System.currentTimeMillis();
                do {
                    entryDirName = ze.getName();

                    // Skip hidden and metadata entries (names starting with "__" or ".")
                    if (entryDirName.startsWith("__") || entryDirName.startsWith(".")) {
                        if (is != null) {
                            is.closeEntry();
                        }
                        // In a do-while, continue jumps to the loop condition, so the next entry
                        // is still fetched.
                        continue;
                    }
                    entryDir = new File(extractDir, entryDirName);
                    // Compares canonical paths before anything is written, so an entry name
                    // containing ".." that resolves outside extractDir aborts the whole
                    // extraction.
                    if (!isInsideDirectory(extractDir, entryDir)) {
                        throw new IOException("Zip entry outside of extraction directory: " + entryDirName);
                    }
                    if (ze.isDirectory()) {
                        if (entryDir.exists()) {
                            GOFileUtils.deleteHierarchy(entryDir);
                        } else {
                            entryDir.mkdir();
                        }
                    } else {
                        // Parent directories are created here because a file entry may come
                        // before, or without, its directory entry.
                        entryParentFile = entryDir.getParentFile();
                        if ((entryParentFile != null) && (!entryParentFile.exists())) {
                            entryParentFile.mkdirs();
                        }
                        if (entryDir.exists()) {
                            entryDir.delete();
                        }
                        os = new BufferedOutputStream(new FileOutputStream(entryDir), 65536);
                        // Stops at the end of the current entry or as soon as the task is
                        // cancelled.
                        while (((len = is.read(buffer)) >= 0) && (!isCancelled())) {
                            currentSize = cIs.getCount();
                            os.write(buffer, 0, len);
                            if (totalSize > -1) {
                                // Long arithmetic avoids int overflow: 30,000,000 bytes of
                                // 40,000,000 gives 3,000,000,000/40,000,000 = 75.
                                int percent = (int) (currentSize * 100L / totalSize);
                                now = System.currentTimeMillis();
                                // Progress is published at most once per Time.GD_SECOND interval
                                // to avoid flooding the UI thread.
                                if (now - progressTimeFlag > Time.GD_SECOND) {
                                    publishProgress(percent);
                                    progressTimeFlag = now;
                                }
                            }
                        }
                        os.close();
                    }
                    if (is != null) {
                        is.closeEntry();
                    }
                } while (((ze = is.getNextEntry()) != null) && (!isCancelled()));
            }
        } catch (Exception e) {
            // Any exception, including the path check above, marks the run as failed, so nothing
            // is moved.
            failed = true;
        } finally {
            // Closes whatever stream was open when an exception struck; closing the last entry's
            // stream a second time here is harmless.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Files are moved only if extraction finished without error and without cancellation; the
        // move's own result becomes the task result.
        if (!failed && !isCancelled()) {
            try {
                return GOFileUtils.moveFiles(extractDir, targetDir);
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator stops a sibling such as "/data/out2" from passing as inside
        // "/data/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Clears the staging directory before notifying listeners, so listeners see only targetDir
     * contents.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        try {
            GOFileUtils.deleteHierarchy(extractDir, true);
        } catch (Exception e) {
        }
        for (ZipDownloadTaskListener l : listeners) {
            l.onPostExecute(result);
        }
    }

    /**
     * A cancelled task clears the staging directory but does not notify listeners.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            GOFileUtils.deleteHierarchy(extractDir, true);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        for (ZipDownloadTaskListener l : listeners) {
            // Only the first value is forwarded, matching the single value published by
            // doInBackground.
            l.onProgressUpdate(values[0]);
        }
    }

    public interface ZipDownloadTaskListener {
        public void onPreExecute();

        public void onPostExecute(Boolean result);

        public void onProgressUpdate(Integer progress);
    }
}
