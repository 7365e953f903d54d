/*
 * Builds SQL text for tag filtering. It turns id arrays into bracketed condition groups, maps
 * table ids 0, 1, 2 and 4 plus a `TableType` to table names, prefixes `WHERE` or `AND`, supplies
 * per-type tag-list templates and parses comma-separated tag columns. All formatting uses
 * `Locale.US` so ids print as ASCII digits.
 */
package com.allevan.android.goevent.goframework.tag;

import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.util.Locale;

/**
 * Utility class for tags.
 */
@SuppressWarnings("unused")
public class TagUtils {

    /*
     * Constants:
     */

    public static final String AND = " AND ";
    public static final String OR = " OR ";
    /**
     * Templates take table, column and id in that order.
     */
    public static final String CONDITION_EQUAL = "%s.%s = %d";
    public static final String CONDITION_NOT_EQUAL = "%s.%s != %d";
    /**
     * `%%` becomes `%`, so the pattern needs commas on both sides of the id: for 7 it matches
     * ",3,7,9," but not ",17,".
     */
    public static final String CONDITION_LIKE = "%s.%s LIKE \"%%,%d,%%\"";
    public static final String CONDITION_NOT_LIKE = "%s.%s NOT LIKE \"%%,%d,%%\"";
    private final static String LOG_TAG = "TagUtils";

    /**
     * Separator between tag ids within a tags column.
     */
    protected static final String TAG_SEPARATOR = ",";

    /**
     * Splits a tags column into tag ids; the part before the first separator is skipped.
     *
     * @param tagsColumn the tags column value.
     * @return the tag ids, or null if the column is null.
     */
    public static int[] splitTagColumn(String tagsColumn) {
        if (tagsColumn == null) {
            return null;
        }
        String[] tagsString = tagsColumn.split(TAG_SEPARATOR);
        // Piece 0 is skipped, so ",3,7" splits into ["", "3", "7"] and yields [3,7]. An empty
        // string yields a zero-length array.
        int[] tags = new int[Math.max(0, tagsString.length - 1)];
        for (int i = 1; i < tagsString.length; ++i) {
            try {
                // An unparsable piece is logged and its slot stays 0, so ",3,x" yields [3,0].
                tags[i - 1] = Integer.valueOf(tagsString[i]);
            }
            catch(Exception ex) {
                Log.e(LOG_TAG, "Error while processing tag column:", ex);
            }
        }
        return tags;
    }

    public final static void computeConditionInBrackets(final StringBuilder builder, final int tables, final int[] tags,
                                                        final String condition, final String operator,
                                                        final TableType tableType) {

        // A null or empty array leaves the builder untouched, which callers rely on to skip the
        // `WHERE`/`AND` prefix.
        if ((tags != null) && (tags.length > 0)) {
            for (int i = 0; i < tags.length; ++i) {
                if (i != 0) {
                    builder.append(operator);
                } else {
                    builder.append("(");
                }
                builder.append(String.format(
                        Locale.US,
                        condition,
                        getTableName(tableType, tables),
                        tableType.getTagColumn(),
                        tags[i]));
                if (i == (tags.length - 1)) {
                    builder.append(")");
                }
            }
        }
    }

    public final static void computeConditionInBrackets(final StringBuilder builder, final int tables, final int[] tags, final GOTagManager.Tag mainTag,
                                                        final String condition, final String operator,
                                                        final TableType tableType) {

        // A non-null main tag is appended after the other ids, so it joins the same group with the
        // same operator.
        final int[] allIds = addTagInArray(tags, mainTag);

        computeConditionInBrackets(
                builder,
                tables,
                allIds,
                condition,
                operator,
                tableType
        );
    }

    public static int[] addTagInArray(final int[] array, final GOTagManager.Tag tagToAdd) {
        // With no tag to add, the same array instance is returned, possibly null.
        if (tagToAdd == null) {
            return array;
        } else {
            if (array == null) {
                return new int[]{tagToAdd.id};
            } else {
                final int[] newArray = new int[array.length + 1];
                for (int i = 0; i < array.length; ++i) {
                    newArray[i] = array[i];
                }

                newArray[array.length] = tagToAdd.id;
                return newArray;
            }
        }
    }

    public static String getTableName(final TableType tableType, final int tableId) {
        // An unknown table id yields an empty table name. For table 1, only `ShowTable` maps to
        // Shows; `ObjectTable` maps to ShowsExtended.
        switch (tableId) {
            case 2:
                return TableType.TagAssociationTable.equals(tableType)? "ArtistsTags" : "Artists";

            case 1:
                return TableType.TagAssociationTable.equals(tableType)? "ShowsTags" : TableType.ShowTable.equals(tableType)? "Shows" : "ShowsExtended" ;

            case 4:
                return TableType.TagAssociationTable.equals(tableType)? "VenuesTags" : "Venues";

            case 0:
                return TableType.TagAssociationTable.equals(tableType)? "EventsTags" : "Events";
        }
        return "";
    }

    /*
     * Class methods:
     */

    public static void insertWhereOrAndInExpression(final StringBuilder builder, final boolean where) {
        // An empty builder gets no prefix, so a missing filter never leaves a bare `WHERE` or
        // `AND`.
        if (builder.length() != 0) {
            if (where) {
                // `WHERE ` has no leading space; the templates supply the space before `%1$s`.
                builder.insert(0, "WHERE ");
            } else {
                builder.insert(0, AND);
            }
        }
    }

    /**
     * Each template takes `%1$s` as the inner subquery's `WHERE` clause and `%2$s` as an `AND`
     * clause on the outer query. An unknown type returns an empty string rather than null.
     */
    public static String getRequest(final int type) {
        switch (type) {
            case 0:
                return "SELECT DISTINCT EventsTags.tag_id FROM EventsTags, " +
                        "(SELECT DISTINCT EventsTags.object_id AS _id FROM EventsTags %1$s) AS Events " +
                        "WHERE EventsTags.object_id = Events._id %2$s";

            case 4:
                return "SELECT DISTINCT VenuesTags.tag_id FROM VenuesTags," +
                        "( SELECT DISTINCT VenuesTags.object_id AS _id FROM VenuesTags LEFT JOIN " +
                        "Venues ON  Venues._id = VenuesTags.object_id %1$s ) AS Venues " +
                        "WHERE VenuesTags.object_id = Venues._id %2$s";

            case 2:
                return "SELECT DISTINCT ArtistsTags.tag_id FROM ArtistsTags, " +
                        "(SELECT DISTINCT ArtistsTags.object_id AS _id FROM ArtistsTags %1$s) AS Artists " +
                        "WHERE ArtistsTags.object_id = Artists._id %2$s";

            case 1:
                return "SELECT DISTINCT ShowsTags.tag_id FROM ShowsTags, " +
                        "(SELECT DISTINCT ShowsTags.object_id AS _id FROM ShowsTags %1$s) AS Shows " +
                        "WHERE ShowsTags.object_id = Shows._id %2$s";
        }
        return "";
    }

    /*
     * Classes:
     */

    public enum TableType {
        /**
         * Association tables hold one tag per row in `tag_id`, while object tables keep a
         * comma-separated `tags` column, hence the `LIKE` conditions for them.
         */
        TagAssociationTable("tag_id"), ObjectTable("tags"), ShowTable("tags");

        TableType(String column){
            this.tagColumn = column;
        }

        private String tagColumn;

        public String getTagColumn() {
            return tagColumn;
        }
    }
}
