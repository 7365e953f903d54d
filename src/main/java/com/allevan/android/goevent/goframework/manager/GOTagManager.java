/*
 * Loads every titled tag from the Tags and VenueTags tables into memory, grouped by object type
 * and keyed by tag id, and serves lookups and id-driven list queries from that cache through a
 * process-wide singleton. Rows from Tags are grouped by their object_type column, while venue tags
 * are always stored under type 4 as VenueTag objects that also carry map visibility and image
 * data. For each type, a flag records whether any tag has a non-empty color string. flush rebuilds
 * both maps from the database, and queryTags turns the ids returned by a caller's SQL into cached
 * tags sorted by name.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.googlemap.GOMarker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class GOTagManager implements GOManager {

    private final static String TAG = GOTagManager.class.getSimpleName();

    /**
     * The outer key is the object type and the inner key is the tag id; the whole map is replaced
     * on each load.
     */
    private SparseArray<SparseArray<Tag>> tagsByType;

    /**
     * For each type, becomes true once any loaded tag in that type has a non-empty color string;
     * needToDisplayTagColors reads it back.
     */
    private SparseArray<Boolean> displayColorsByType;

    private static GOTagManager instance;

    private GOTagManager(Context context) {
        loadTags(context);
    }

    private void loadTags(Context context) {
        long before = System.currentTimeMillis();

        SparseArray<SparseArray<Tag>> tmpTags = new SparseArray<SparseArray<Tag>>();
        displayColorsByType = new SparseArray<Boolean>();

        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();

        Cursor c = GCSQLiteUtils.rawQuery(db, "SELECT _id, external_id, object_type, title, color, is_visible_list, is_visible_page FROM Tags");
        if (c != null) {
            // Columns are read by index in the SELECT order: 0 _id, 1 external_id, 2 object_type,
            // 3 title, 4 color.
            while (c.moveToNext()) {
                int type = c.getInt(2);
                SparseArray<Tag> tagsByType = tmpTags.get(type);
                // The type's map and its false color flag are created before the title check, so a
                // type whose rows all lack a title still appears, with an empty map.
                if (tagsByType == null) {
                    tagsByType = new SparseArray<Tag>();
                    tmpTags.put(type, tagsByType);
                    displayColorsByType.put(type, false);
                }

                int id = c.getInt(0);
                String title = c.getString(3);
                String color = c.getString(4);
                String externalId = c.getString(1);

                boolean isVisibleList = GCCursor.getBoolean(c, "is_visible_list");
                boolean isVisiblePage = GCCursor.getBoolean(c, "is_visible_page");

                // Untitled rows are dropped, which also gives every cached Tag a non-null name for
                // compareTo.
                if (TextUtils.isEmpty(title)) {
                    continue;
                }

                Tag newTag = new Tag(id, externalId, title, color, isVisibleList, isVisiblePage);
                tagsByType.put(id, newTag);

                // The flag only moves from false to true; for colors null, "", "#FF0000" in one
                // type, it becomes true on the third row and stays true.
                if (!TextUtils.isEmpty(color) && !displayColorsByType.get(type)) {
                    displayColorsByType.put(type, true);
                }
            }

            c.close();
        }

        // Assigned only after all Tags rows are read; loadVenueTags writes into this field, so it
        // must run after this line.
        tagsByType = tmpTags;

        // Venue tags'
        loadVenueTags(db);
    }

    private void loadVenueTags(SQLiteDatabase db) {
        Cursor c = GCSQLiteUtils.rawQuery(db, "SELECT _id, external_id, title, color, can_associate_shows, image_suffix, is_visible_list, is_visible_page, is_visible_map FROM VenueTags");

        SparseArray<Tag> tagsByType = new SparseArray<Tag>();
        // Type 4 is put here unconditionally, replacing any group built from Tags rows with
        // object_type 4, even when the VenueTags query returns no cursor.
        this.tagsByType.put(4, tagsByType);
        displayColorsByType.put(4, false);

        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String title = c.getString(2);
                String color = c.getString(3);
                String externalId = c.getString(1);
                Boolean canAssociateShow = GCCursor.getBoolean(c, 4);
                String imageSuffix = c.getString(5);
                boolean isVisibleList = GCCursor.getBoolean(c, 6);
                boolean isVisiblePage = GCCursor.getBoolean(c, 7);
                boolean isVisibleMap = GCCursor.getBoolean(c, 8);

                if (TextUtils.isEmpty(title)) {
                    continue;
                }

                VenueTag newTag = new VenueTag(id, externalId, title, color, canAssociateShow, imageSuffix,
                        isVisibleList, isVisiblePage, isVisibleMap);
                tagsByType.put(id, newTag);

                if (!TextUtils.isEmpty(color) && !displayColorsByType.get(4)) {
                    displayColorsByType.put(4, true);
                }
            }

            c.close();
        }
    }

    //region GOManager
    public static GOTagManager from(Context context) {
        // Only the first call builds the instance and runs the database load; later calls return
        // it unchanged and ignore their context.
        if (instance == null) {
            instance = new GOTagManager(context);
        }

        return instance;
    }

    //endregion

    public Tag getTag(int type, int tagId) {
        // Returns null both for an unknown type, which is logged, and for an unknown id within a
        // known type, which is not logged.
        SparseArray<Tag> tagsByType = this.tagsByType.get(type);
        if (tagsByType != null) {
            return tagsByType.get(tagId);
        }
        Log.e(TAG, "Tag issue - Unknown Type:" + type);
        return null;
    }

    /**
     * Returns null, not false, for a type that was never loaded.
     */
    public Boolean needToDisplayTagColors(int type) {
        return displayColorsByType.get(type);
    }

    public ArrayList<Tag> getVenueTagList(Context context, int type, String query) {
        return queryTags(context, type, query, true);
    }

    public ArrayList<Tag> getTagList(Context context, int type, String query) {
        return queryTags(context, type, query, false);
    }

    /**
     * Runs the caller's raw SQL, whose first column must be a tag id, maps each id to the cached
     * tag of the given type and returns the tags sorted by name. A null query returns null rather
     * than an empty list, and ids that are not cached or not visible are logged and skipped.
     */
    private ArrayList<Tag> queryTags(Context context, int type, String query, boolean venue) {
        if (query == null) {
            return null;
        }

        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();
        Cursor c = GCSQLiteUtils.rawQuery(db, query);

        ArrayList<Tag> tags = new ArrayList<Tag>();
        Tag tag;

        if (c != null) {
            while (c.moveToNext()) {
                int tagId = c.getInt(0);

                // The venue branch casts the found tag to VenueTag, so type must be 4 here, and
                // keeps only tags with visibleMap set; the other branch keeps only tags with
                // visibleList set.
                if (venue) {
                    tag = getTag(type, tagId);
                    VenueTag venueTag;

                    if (tag != null && ((VenueTag) tag).visibleMap) {
                        venueTag = (VenueTag) tag;
                    } else {
                        venueTag = null;
                    }

                    if (venueTag != null) {
                        tags.add(venueTag);
                    } else {
                        Log.e(TAG, "Tag issue - Unknown:" + tagId);
                    }

                } else {
                    tag = getTag(type, tagId);

                    if (tag != null && tag.visibleList) {
                        tags.add(tag);
                    } else {
                        Log.e(TAG, "Tag issue - Unknown:" + tagId);
                    }
                }

            }

            c.close();
        }

        // Sorts by name with String.compareTo, so ordering is case-sensitive; for example, "Zoo"
        // comes before "art".
        Collections.sort(tags);

        return tags;
    }

    //region GOManager implementation
    @Override
    public void flush(Context context) {
        // Rebuilds both maps from the database; Tag objects handed out earlier keep their values
        // but are no longer served.
        loadTags(context);
    }
    //endregion

    public final static class VenueTag extends Tag implements Serializable {

        @SerializedName("can_associate_show")
        public final Boolean canAssociateShow;

        @SerializedName("image_suffix")
        public final String imageSuffix;

        @SerializedName("is_visible_map")
        public final boolean visibleMap;

        VenueTag(int id, String externalId, String name, String color, Boolean canAssociateShow, String imageSuffix,
                 boolean visibleList, boolean visiblePage, boolean visibleMap) {
            super(id, externalId, name, color, visibleList, visiblePage);
            this.canAssociateShow = canAssociateShow;
            this.imageSuffix = imageSuffix;
            this.visibleMap = visibleMap;
        }

        /**
         * Builds a marker image from this tag's id and image suffix, where the base Tag returns
         * null.
         */
        @Override
        public BitmapDrawable getImageDrawable(Context context) {
            return GOMarker.getTagDrawable(context, id, imageSuffix);
        }
    }

    /**
     * An immutable tag row whose color string is parsed once into an ARGB int and exposed, along
     * with id and name, through the filter picker item methods.
     */
    public static class Tag implements GOFilterPickerItem, Comparable<Tag> {

        public final int color;
        public final String name;

        public final int id;

        public final String externalId;

        public final boolean visibleList;

        public final boolean visiblePage;

        public Tag(int id, String externalId, String name, String color, boolean visibleList,
                   boolean visiblePage) {
            // Any parse failure, including a null, empty or unrecognized color, leaves 0 (fully
            // transparent); "#FF0000" gives 0xFFFF0000.
            int colorInt = 0;
            try {
                colorInt = Color.parseColor(color);
            } catch (Exception e) {
            }
            this.color = colorInt;
            this.name = name;
            this.id = id;
            this.externalId = externalId;
            this.visibleList = visibleList;
            this.visiblePage = visiblePage;
        }

        /* Interface Item */

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getText() {
            return name;
        }

        @Override
        public int getColor() {
            return color;
        }

        @Override
        public BitmapDrawable getImageDrawable(Context context) {
            return null;
        }

        @Override
        public int compareTo(Tag tag) {
            // Tags built by this manager always have a name, because untitled rows are skipped
            // during loading.
            return this.name.compareTo(tag.name);
        }

    }

}
