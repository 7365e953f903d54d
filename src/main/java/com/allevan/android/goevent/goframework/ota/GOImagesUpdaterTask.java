/*
 * Downloads the image archive for each version between the stored local version and the server
 * version, extracts them into a temporary folder and tidies its Design subfolder. It then moves
 * the result into the resources folder and records the new version. run() in the base class calls
 * check() first, which sets the local and server versions that fetch() and apply() read. fetch()
 * fills the temporary folder and apply() consumes it, so apply() relies on fetch() having returned
 * DONE. The stored version is written only after the move succeeds.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GOImagesUpdaterTask extends GOVersionUpdaterChecker {

    private static Pattern imageFilePattern = Pattern.compile("([^@]*)(@2x)?\\.(jpg|jpeg|png|gif)");

    /**
     * Default constructor.
     *
     * @param context          Application context.
     * @param versionFetchUrl  URL where the version file is available.
     * @param archiveFetchUrl  URL where the archive can be downloaded.
     * @param cacheKey         Cached resource key (version in shared preferences).
     */
    public GOImagesUpdaterTask(Context context, String versionFetchUrl, String archiveFetchUrl,
                               String cacheKey) {
        super(context, versionFetchUrl, archiveFetchUrl, cacheKey);
    }

    @Override
    protected int fetch() throws Exception {

        String extractRootPath = GOFileUtils.getTempImagesPath(mContext);
        // Clears the temporary folder first, so files left by an earlier unfinished run are not
        // mixed into this download and later moved into the resources.
        GOFileUtils.deleteHierarchy(new File(extractRootPath));

        byte[] buffer = new byte[1024];
        String pathPrefix = extractRootPath + File.separator;

        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        ZipInputStream resourcesZipInputStream = null;
        InputStream urlStream =null;

        // Each intermediate archive is extracted in order, oldest first. With a local version of
        // 16 and a server version of 18, the archives for 17 and 18 go into the same folder, so
        // files in 18 overwrite same-named files from 17. With no stored version (-1) the loop
        // starts at 0.
        for (int i = getLocalVersion() + 1; i <= getServerVersion(); ++i) {

            try {

                // The fetch URL is a format string that takes the version number; Locale.US keeps
                // the digits ASCII whatever the device locale.
                urlConnection = (HttpURLConnection) new URL(String.format(Locale.US,
                        getFetchUrl(),
                        i)).openConnection();
                urlConnection.setUseCaches(false);

                // For an HTTP error status such as 404, getInputStream throws
                // FileNotFoundException, which the first catch turns into skipping this version.
                urlStream = urlConnection.getInputStream();
                resourcesZipInputStream = new ZipInputStream(urlStream);

                ZipEntry fileEntry = resourcesZipInputStream.getNextEntry();
                while (fileEntry != null) {

                    String pathName = fileEntry.getName();
                    // Entries whose names start with '__' or '.' are skipped. So are entries whose
                    // canonical path would fall outside the extraction root, such as a name like
                    // '../x.png'.
                    if (!pathName.startsWith("__") && !pathName.startsWith(".")
                            && isInsideFolder(new File(extractRootPath),
                                              new File(pathPrefix + pathName))) {
                        if (fileEntry.isDirectory()) {
                            new File(pathPrefix + pathName).mkdir();
                        } else {
                            File resourceFile = new File(pathPrefix + pathName);
                            File parentDirFile = resourceFile.getParentFile();

                            if (parentDirFile != null) {
                                // Parent folders are created on demand, so a file entry can be
                                // written even when the archive has no separate entry for its
                                // directory.
                                parentDirFile.mkdirs();
                            }

                            out = new BufferedOutputStream(new FileOutputStream(resourceFile),
                                    BUFFER_SIZE);

                            int length;
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // this loop copies exactly one entry's bytes.
                            while ((length = resourcesZipInputStream.read(buffer)) >= 0) {
                                out.write(buffer, 0, length);
                            }
                            out.close();
                        }
                    }
                    resourcesZipInputStream.closeEntry();
                    fileEntry = resourcesZipInputStream.getNextEntry();
                }

                resourcesZipInputStream.closeEntry();
                resourcesZipInputStream.close();
                urlStream.close();

            } catch (FileNotFoundException fnfe) {
                // Skip a version whose archive is not available
                continue;
            } catch (Exception e) {
                // Any other failure aborts the whole fetch with ERROR. The stored version stays
                // unchanged, so the next run retries from the same local version and first clears
                // whatever was extracted here.
                Log.e(getLogTag(), "An error occured while retrieving data file", e);
                return ERROR;
            } finally {

                // The finally block runs on every path, including the skip and the early return
                // above. Each close is guarded on its own, so one failure, or a null stream left
                // by a failed open, does not stop the others.
                try {
                    resourcesZipInputStream.closeEntry();
                    resourcesZipInputStream.close();
                } catch (IOException | NullPointerException ioe) {
                    // ignore
                }

                try {
                    urlStream.close();
                } catch (IOException | NullPointerException ioe) {
                    // ignore
                }

                try {
                    out.close();
                } catch (IOException | NullPointerException ioe) {
                    // ignore
                }

                if (urlConnection != null) {
                    try {
                        urlConnection.getInputStream().close();
                    } catch (IOException | NullPointerException ioe) {
                        // ignore
                    }

                    try {
                        urlConnection.getErrorStream().close();
                    } catch (IOException | NullPointerException ioe) {
                        // ignore
                    }

                    // Releases this version's connection before the next iteration opens a new
                    // one.
                    urlConnection.disconnect();
                }
            }
        }

        // Runs once after every version has been extracted, so the Design folder is cleaned over
        // the combined result.
        cleanupDesignImages(extractRootPath);

        return DONE;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator stops a sibling such as '/data/images2' from passing as inside
        // '/data/images'. Canonical paths resolve '..' segments before the comparison.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Files containing the suffix '@2x' are renamed to drop the suffix, and the matching
     * 'filename.ext' file, if any, is deleted. Additionally, any other files found in the Design
     * directory that are not images will be deleted.
     */
    private void cleanupDesignImages(String extractRootPath) {
        // listFiles is not recursive, so only files directly inside Design are renamed or deleted.
        File designFolderFile = new File(extractRootPath + File.separator + "Design");

        HashMap<String,File> designImageCache = new HashMap<>();
        ArrayList<File> filesToDelete = new ArrayList<>();
        ArrayList<File> filesToRename = new ArrayList<>();

        if (designFolderFile.exists() && designFolderFile.isDirectory()) {

            for (File child : designFolderFile.listFiles()) {

                Matcher matcher = imageFilePattern.matcher(child.getName());

                if (matcher.find()) {

                    // A missing '@2x' group is null, which TextUtils.isEmpty treats as empty, so
                    // the file counts as non-retina.
                    boolean isRetina = !TextUtils.isEmpty(matcher.group(2));
                    String baseFileName = matcher.group(1);

                    if (designImageCache.containsKey(baseFileName)) {

                        if (isRetina) {
                            // Mark the cached image for deletion as it will be replaced with
                            // the retina image we just found
                            filesToDelete.add(designImageCache.get(baseFileName));

                            // Mark this retina image for renaming, ie removing '@2x' from the name
                            filesToRename.add(child);

                            // Remove the cached non-retina image from the cache and cache the retina
                            // image instead
                            designImageCache.put(baseFileName, child);
                        } else {
                            // Delete the non-retina image
                            filesToDelete.add(child);
                        }

                    } else {

                        if (isRetina) {
                            // Mark this retina image for renaming, ie removing '@2x' from the name
                            filesToRename.add(child);
                        }

                        // Put this retina/non-retina image in the cache
                        designImageCache.put(baseFileName, child);

                    }

                } else {
                    // If we reach this point, the file's extension didn't match an image so
                    // there's no point in keeping it
                    filesToDelete.add(child);
                }

            }

        }

        // Deletions run before renames, so the non-retina file is gone before the retina file is
        // renamed onto its name.
        for (File file : filesToDelete) {
            file.delete();
        }

        for (File file : filesToRename) {
            GOFileUtils.renameFile(file, new File(file.getAbsolutePath().replace("@2x", "")));
        }

    }

    @Override
    protected int apply() throws Exception {

        String extractRootPath = GOFileUtils.getTempImagesPath(mContext);
        String imagesRootPath = GOFileUtils.getResourcesPath(mContext);

        boolean success = GOFileUtils.moveFiles(new File(extractRootPath),
                                                new File(imagesRootPath));
        // The non-short-circuit '&' makes the temporary folder get deleted even when the move
        // reported failure; either failure yields ERROR.
        success = success & GOFileUtils.deleteHierarchy(new File(extractRootPath));

        if (!success) {
            Log.e(getLogTag(), "Copying resources failed");
            return ERROR;
        }

        // The image cache is flushed only once the new files are in place.
        ImageCache.getInstance().flush();
        SharedPreferences preferences = mContext.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // Storing the server version under this task's key makes the next check() compare against
        // it, and the next fetch() start from the version after it. commit() writes synchronously
        // on this background thread.
        preferences.edit().putInt(getKey(), getServerVersion()).commit();

        return DONE;
    }

    @Override
    protected String getLogTag() {
        return GOImagesUpdaterTask.class.getSimpleName();
    }

    @Override
    protected int getOTAType() {
        // Sent as the OTA type extra in the broadcast GOUpdateService makes after this task
        // returns DONE; the schedule task uses 0.
        return 1;
    }

}
