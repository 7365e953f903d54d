/*
 * Builds app-private directory paths for downloaded resources (images, design, pubs, maps) and for
 * their temporary staging directories. Also provides recursive delete and move helpers used to
 * swap staged content into place. Paths under the resources directory are plain string
 * concatenations, and only the getDir calls create directories. The move and rename helpers use
 * File.renameTo and delete any existing target first.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class GOFileUtils {
    
    public static final String MAPS = "Maps";
    public static final String SCHEDULE = "Schedule";

    public static final String IMAGES = "Images";
    public static final String DESIGN = "Design";
    public static final String PUBS = "Pubs";

    public static final String MAPS_TO_APPLY = "waiting_for_merge";

    private GOFileUtils() {}

    public static File getResourcesDir(Context context) {
        // Context.getDir creates the directory when it is missing and prefixes the name with
        // "app_", so this resolves to app_resources inside the app data directory.
        return context.getDir("resources", Context.MODE_PRIVATE);
    }

    public static String getResourcesPath(Context context) {
        return getResourcesDir(context).getAbsolutePath();
    }

    private static File getTempDir(Context context, String dir) {
        // For example, dir "Schedule" gives the directory named "temp_Schedule", created on demand
        // by getDir.
        return context.getDir(String.format(Locale.US, "temp_%s", dir), Context.MODE_PRIVATE);
    }

    public static String getTempSchedulePath(Context context) {
        return getTempDir(context, SCHEDULE).getAbsolutePath();
    }

    public static String getTempImagesPath(Context context) {
        return getTempDir(context, IMAGES).getAbsolutePath();
    }

    public static String getTempDesignPath(Context context) {
        return getTempDir(context, DESIGN).getAbsolutePath();
    }

    public static File getTempMapDir(Context context) {
        return context.getDir("temp_map", Context.MODE_PRIVATE);
    }

    public static String getTempMapPath(Context context) {
        return getTempMapDir(context).getAbsolutePath();
    }

    /**
     * Only builds the path string; nothing creates the Images directory here.
     */
    public static String getImagesPath(Context context) {
        return getResourcesPath(context) + File.separator + IMAGES;
    }

    public static String getMapPath(Context context) {
        // Unlike getMapPathToApply, this path has a fixed extra segment between resources and
        // Maps. The two therefore point at separate trees.
        return getResourcesPath(context) + File.separator + "summertime-2018" + File.separator + MAPS;
    }

    public static String getMapPathToApply(Context context){
        return getResourcesPath(context) + File.separator + MAPS + File.separator + MAPS_TO_APPLY;
    }

    public static String getDesignPath(Context context) {
        return getResourcesPath(context) + File.separator + DESIGN;
    }

    public static String getPubResPath(Context context) {
        return getResourcesPath(context) + File.separator + PUBS;
    }

    public static String getPubXmlResPath(Context context) {
        return getResourcesPath(context) + File.separator + PUBS + File.separator + "pubs.xml";
    }

    /**
     * Relative path for the assets folder, as opposed to the absolute path under resources from
     * getPubXmlResPath.
     */
    public static String getPubXmlAssetsPath() {
        return PUBS + File.separator + "pubs.xml";
    }

    public static boolean deleteHierarchy(File location) {
        return deleteHierarchy(location, false);
    }

    /**
     * Returns false when location is null or not a directory. Otherwise it empties the tree
     * depth-first and returns true only if every delete succeeded. A failed delete does not stop
     * the loop. With deleteRoot false, location itself is kept. A null listFiles result, from an
     * I/O error, counts as an empty directory.
     */
    public static boolean deleteHierarchy(File location, boolean deleteRoot) {
        if ((location != null) && (location.isDirectory())) {
            boolean res = true;
            File[] subs = location.listFiles();
            if (subs != null) {
                for (File sub : subs) {
                    if (sub.isDirectory()) {
                        res &= deleteHierarchy(sub, true);
                    } else {
                        res &= sub.delete();
                    }
                }
            }
            if (deleteRoot) {
                res &= location.delete();
            }
            return res;
        }
        return false;
    }

    /**
     * Merges the source tree into destination, recursing into subdirectories and moving each file
     * with renameTo. A same-named target file is replaced. The source directories themselves stay
     * in place, emptied. Returns false if either argument is null or is a plain file. Any failed
     * rename makes the whole result false, but the loop carries on.
     */
    public static boolean moveFiles(File source, File destination) {
        if ((source != null) && (!source.isFile()) &&
            (destination != null) && (!destination.isFile())) {
            boolean res = true;
            File[] subs = source.listFiles();
            if (subs != null) {
                for (File sub : subs) {
                    File targetedFile = new File(destination.getAbsolutePath() + File.separator + sub.getName());
                    if (sub.isDirectory()) {
                        res &= moveFiles(sub, targetedFile);
                    } else {
                        // Needed because the recursion never creates destination directories; a
                        // file's parent is made only when that file is moved.
                        targetedFile.getParentFile().mkdirs();
                        if (targetedFile.exists()) {
                            targetedFile.delete();
                        }
                        res &= sub.renameTo(targetedFile);
                    }
                }
            }
            return res;
        }
        return false;
    }

    /**
     * Destination is a directory, and the file keeps its name inside it. For example, source
     * /a/x.png with destination /b gives /b/x.png, replacing any existing /b/x.png.
     */
    public static boolean moveFile(File source, File destination) {
        if ((source != null) && (destination != null) && (source.isFile()) && (!destination.isFile())) {
            File targetedFile = new File(destination.getAbsolutePath() + File.separator + source.getName());
            targetedFile.getParentFile().mkdirs();
            if (targetedFile.exists()) {
                targetedFile.delete();
            }
            return source.renameTo(targetedFile) && true;
        }
        return false;
    }

    /**
     * Unlike moveFile, target is the full new file path. Any existing file there is deleted first,
     * and its parent directories are created.
     */
    public static boolean renameFile(File source, File target) {
        if ((source != null) && (target != null) && (source.isFile()) && (source.exists())) {
            target.getParentFile().mkdirs();
            if (target.exists()) {
                target.delete();
            }
            return source.renameTo(target) && true;
        }
        return false;
    }

    public static String getPubResAssetsPath() {
        return PUBS;
    }
}
