/*
 * Downloads a zip archive for each map id that the map manager reports as needing an update and
 * extracts it into a temporary directory. It then moves the extracted tree into the directory that
 * maps are applied from. onHandleIntent runs on the IntentService worker thread and hands off to
 * syncMaps, which reports progress through the manager's state: 1 while working, 0 when nothing
 * needs updating or the merge succeeds, and 2 when setup, a download or the merge fails. Each
 * entry path goes through resolveEntryFile, which rejects names whose canonical path falls outside
 * the temporary directory.
 */
package com.allevan.android.goevent.goframework.map;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapSyncingService extends IntentService {

    private static final String TAG = MapSyncingService.class.getSimpleName();

    public static final String EXTRA_JOB_TYPE = "com.allevan.android.goevent.extra.JOB_TYPE";

    public static final int JOB_TYPE_FETCH = 0x201;
    public static final int JOB_TYPE_DOWNLOAD = 0x202;

    public MapSyncingService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This lowers the worker thread's priority so the download and unzip compete less with
        // foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        syncMaps();
    }

    private void syncMaps() {
        final GOMapManager mapManager = GOMapManager.from(this);
        // State 1 is set before any work, so it is visible even if the temp path lookup fails;
        // every exit path below later sets 0 or 2.
        mapManager.setState(1);

        final String outputDirectory;
        byte[] buffer;
        OutputStream outputStream;
        ZipInputStream zipInputStream;
        InputStream inputStream;
        HttpURLConnection connection;
        ZipEntry entry;

        try {
            // getting the current temp directory where map files will be downloaded
            // and deleting its content in case it has not been deleted in previous attempt
            outputDirectory = GOFileUtils.getTempMapPath(this);
            GOFileUtils.deleteHierarchy(new File(outputDirectory));
            // One 1024-byte buffer is reused for every entry of every archive.
            buffer = new byte[1024];
            // These are declared outside the loop and start as null so the catch and finally
            // blocks can test them. They keep the previous map's values into the next iteration.
            outputStream = null;
            connection = null;
            inputStream = null;
            zipInputStream = null;
            entry = null;

            final ArrayList<Integer> list = mapManager.getMapsIdsToUpdate();

            // no map to update
            if (list.size() == 0) {
                mapManager.setState(0);
                return;
            }

            for (Integer mapId : list) {
                // Locale.US keeps the formatted id in ASCII digits whatever the device locale is.
                final String fileUrl = String.format(Locale.US, GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, mapId);

                try {
                    URL urlObject = new URL(fileUrl);

                    // initialize connection
                    connection = (HttpURLConnection) urlObject.openConnection();
                    // Turning caches off makes each archive come from the server rather than a
                    // cached response.
                    connection.setUseCaches(false);
                    inputStream = connection.getInputStream();

                    zipInputStream = new ZipInputStream(inputStream);
                    // Entries are read one after another; getNextEntry returns null after the last
                    // one, which ends the while loop.
                    entry = zipInputStream.getNextEntry();

                    while (entry != null) {
                        final String name = entry.getName();

                        // This check runs before the hidden-name skip. Deleting the parent folder
                        // also removes entries already extracted into it from this archive, so
                        // only the thumbnail and the entries after it remain there.
                        if (name.endsWith("thumbnail.png")) {
                            // deleting directory in case it already exists
                            File directory = resolveEntryFile(outputDirectory, name)
                                    .getParentFile();
                            if (directory.exists()) {
                                GOFileUtils.deleteHierarchy(directory, true);
                            }
                        }

                        // ignore file starting with "__"
                        // ignore file starting with "."
                        if (name.startsWith("__") || name.startsWith(".")) {
                            // Each branch must close the entry and fetch the next one itself;
                            // otherwise the while loop would keep seeing the same entry.
                            zipInputStream.closeEntry();
                            entry = zipInputStream.getNextEntry();

                            continue;
                        }

                        if (entry.isDirectory()) {
                            File directory = resolveEntryFile(outputDirectory, name);

                            // if directory matches "path/to/tiles/" and already exists, delete it
                            if (name.endsWith("tiles/") && directory.exists()) {
                                GOFileUtils.deleteHierarchy(directory);
                            }

                            if (!directory.exists()) {
                                directory.mkdir();
                            }

                            zipInputStream.closeEntry();
                            entry = zipInputStream.getNextEntry();
                        } else {
                            final File file = resolveEntryFile(outputDirectory, name);
                            final File directory = file.getParentFile();

                            if (directory != null) {
                                // Files can appear without their directory entries, so every
                                // missing parent is created.
                                directory.mkdirs();
                            }

                            // if the file already exists, delete it
                            if (file.exists()) {
                                file.delete();
                            }

                            outputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);

                            int read = 0;
                            // ZipInputStream.read returns -1 at the end of the current entry. A
                            // 2500-byte entry reads 1024, 1024 and 452 bytes, then -1, which stops
                            // the loop.
                            while (read >= 0) {
                                read = zipInputStream.read(buffer);
                                if (read >= 0) {
                                    outputStream.write(buffer, 0, read);
                                }
                            }

                            // Closing per entry flushes the 8192-byte buffer, so the file on disk
                            // is complete before the next entry starts.
                            outputStream.close();

                            zipInputStream.closeEntry();
                            entry = zipInputStream.getNextEntry();
                        }
                    }

                    zipInputStream.closeEntry();
                    zipInputStream.close();
                    inputStream.close();
                } catch (Exception exception) {
                    Log.e(TAG, "An error occured while retrieving data file", exception);
                    // entry is null once an archive has been read to its end, so a failure while
                    // connecting for the next map skips this cleanup. Otherwise the failing
                    // entry's parent folder is removed from the temp tree.
                    if (entry != null && entry.getName() != null) {
                        try {
                            File directory = resolveEntryFile(outputDirectory, entry.getName())
                                    .getParentFile();
                            if (directory.exists()) {
                                GOFileUtils.deleteHierarchy(directory, true);
                            }
                        } catch (IOException ioException) {/**/}
                    }
                    // The loop goes on with the next map id after a failed one.
                    mapManager.setState(2);
                } finally {
                    // Each close has its own try so that one failing close does not skip the rest.
                    try {if (zipInputStream != null) {zipInputStream.closeEntry();zipInputStream.close();}} catch (IOException ioException) {/**/} catch (NullPointerException npe) {/**/}
                    try {if (inputStream != null) {inputStream.close();}} catch (IOException ioException) {/**/} catch (NullPointerException npe) {/**/}
                    try {if (outputStream != null) {outputStream.close();}} catch (IOException ioException) {/**/} catch (NullPointerException npe) {/**/}
                    try {if (connection != null) {connection.getInputStream().close();}} catch (IOException ioException) {/**/} catch (NullPointerException npe) {/**/}
                    // getErrorStream returns null when the server sent no error, and the resulting
                    // NullPointerException is caught here.
                    try {if (connection != null) {connection.getErrorStream().close();}} catch (IOException ioException) {/**/} catch (NullPointerException npe) {/**/}
                    try {if (connection != null) {connection.disconnect();}} catch (NullPointerException npe) {/**/}
                }
            }
        } catch (Exception exception) {
            // This is reached by failures outside the per-map try, such as the temp path or id
            // lookup. It returns before the merge step, so nothing is moved.
            mapManager.setState(2);
            return;
        }

        try {
            String temporaryDirectory = GOFileUtils.getTempMapPath(this);
            String finalDirectory = GOFileUtils.getMapPathToApply(this);
            // Extracted files move into the directory maps are applied from, and the emptied temp
            // tree is then removed.
            GOFileUtils.moveFiles(new File(temporaryDirectory), new File(finalDirectory));
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));

            mapManager.setState(0);
        } catch (Exception exception) {
            Log.e(TAG, "An error occured while merging the new map", exception);
            // Clearing the temp tree here means the next run starts from an empty directory.
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));
            mapManager.setState(2);
        } finally {
            // Flushing runs after the merge whether it succeeds or fails, but not on the earlier
            // returns for an empty id list or a setup failure.
            GOMapManager.from(this).flush(this);
        }
    }

    /**
     * Both paths are made canonical so that ".." and links are resolved before the comparison.
     * With outputDirectory "/t/maps", the name "../x" resolves to "/t/x" and throws. The separator
     * appended to the base keeps "/t/maps2/x" from passing the prefix test.
     */
    private static File resolveEntryFile(String outputDirectory, String name) throws IOException {
        final String basePath = new File(outputDirectory).getCanonicalPath();
        final File file = new File(outputDirectory + File.separator + name);
        final String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return file;
    }
}
