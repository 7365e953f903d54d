/*
 * Binds each cursor row into a GOListViewCell, setting the header, divider, title, two subtitles,
 * an optional tag bar and a thumbnail. Formatters and the header checker come from overridable
 * getters: the constructor calls them once, and changeCursor calls the checker's getter again. The
 * default getters read the Title, Subtitle and Subtitle2 columns and supply no header checker.
 * newView gives each cell the adapter's size, padding and line count plus a CellTag of buffers,
 * which bindView hands to the formatters. Thumbnails are looked up from type and id columns whose
 * names subclasses can override.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

/**
 * Default implementation of {@link GOCursorAdapter GOCursorAdapter}
 * that binds header, title, subtitles, tag bar and thumbnail of each row
 * into a {@link GOListViewCell GOListViewCell}
 * <p/>
 * Similar to its counterpart
 * {@link GOSimpleArrayAdapter GOSimpleArrayAdapter}, this class
 * comes with defaults for cell size, right padding and subtitle line count
 *
 */
public class GOSimpleCursorAdapter extends GOCursorAdapter implements BaseCursorAdapter {

    /**
     * Default used by the shorter constructors; it is false because the field is never assigned.
     */
    private static boolean defaultNeedsRightPadding;
    private static int defaultSubtitleMaxLines = 1;
    private static GOListViewCell.CellSize defaultCellSize = GOListViewCell.CellSize.Large;

    private GOListViewCell.CellSize cellSize;

    private boolean needsRightPadding;

    private CursorFormatter titleFormatter;
    private CursorFormatter subtitleFormatter;
    private CursorFormatter subtitle2Formatter;

    /**
     * Null unless getHeaderChecker is overridden; without a checker, bindView clears the header on
     * every row.
     */
    private HeaderChecker<?> headerChecker;

    /**
     * Optional; when it is null, newView disables the tag bar and no tag color is computed.
     */
    private final ListCellTagFormatter tagFormatter;

    private int subtitleLineCount;

    public GOSimpleCursorAdapter(Context context, Cursor cursor,
                                 String headerColumnName) {
        this(context, cursor, headerColumnName, defaultCellSize);
    }

    public GOSimpleCursorAdapter(Context context, Cursor cursor,
                                 String headerColumnName, GOListViewCell.CellSize size) {
        this(context, cursor, headerColumnName, size, null);
    }

    public GOSimpleCursorAdapter(Context context, Cursor cursor,
                                 String headerColumnName, GOListViewCell.CellSize size, ListCellTagFormatter tagFormatter) {
        this(context, cursor, headerColumnName, size, tagFormatter, defaultNeedsRightPadding);
    }


    public GOSimpleCursorAdapter(Context context, Cursor cursor,
                                 String headerColumnName, GOListViewCell.CellSize size, ListCellTagFormatter tagFormatter,
                                 boolean needsRightPadding) {
        this(context, cursor, headerColumnName, size, tagFormatter, needsRightPadding, defaultSubtitleMaxLines);
    }

    public GOSimpleCursorAdapter(Context context, Cursor cursor,
                                 String headerColumnName, GOListViewCell.CellSize size, ListCellTagFormatter tagFormatter,
                                 boolean needsRightPadding, int subtitleLineCount) {

        // The header column's index is passed as the parent's id column mode, so getItemId returns
        // that column's value as a long. The cursor must be non-null and contain the column, or
        // construction fails here.
        super(context, cursor, cursor.getColumnIndexOrThrow(headerColumnName));
        // These getters run inside the constructor, before any subclass's own fields are
        // initialized, so overrides must not rely on them.
        this.titleFormatter = getTitleFormatter();
        this.subtitleFormatter = getSubtitleFormatter();
        this.subtitle2Formatter = getSubtitle2Formatter();
        this.headerChecker = getHeaderChecker(cursor);
        this.cellSize = size;
        this.tagFormatter = tagFormatter;
        this.needsRightPadding = needsRightPadding;
        this.subtitleLineCount = subtitleLineCount;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        GOListViewCell view = instanciateView(context);
        view.setSize(cellSize);
        view.setTagBarEnabled(tagFormatter != null);
        view.needsRightPadding(needsRightPadding);
        view.setSubtitleLineCount(subtitleLineCount);

        // Each cell gets its own CellTag, and bindView casts the tag back, so views passed to
        // bindView must come from newView.
        view.setTag(new CellTag());
        return view;
    }

    protected GOListViewCell instanciateView(Context context) {
        return new GOListViewCell(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GOListViewCell theCellView = (GOListViewCell) view;
        CellTag recycleBin = (CellTag) view.getTag();
        theCellView.setDividerVisible(true);
        // With a checker, the header is built in the cell's buffer and the divider is hidden only
        // for a non-empty header; without one, only the row at cursor position 0 loses its
        // divider.
        if (headerChecker != null) {
            StringBuilder res = headerChecker.computeHeader(context, cursor,
                    recycleBin.headerBuffer);
            theCellView.setHeader(res);
            if (!TextUtils.isEmpty(res)) {
                theCellView.setDividerVisible(false);
            }
        } else {
            theCellView.setHeader(null);
            if (cursor.getPosition() == 0) {
                theCellView.setDividerVisible(false);
            }
        }
        // If a getter is overridden to return null, that text field is left unchanged on this
        // bind.
        if (titleFormatter != null) {
            theCellView.setTitle(titleFormatter.set(context,
                    recycleBin.titleBuffer, cursor));
        }
        if (subtitleFormatter != null) {
            theCellView.setSubtitle(subtitleFormatter.set(context,
                    recycleBin.subtitleBuffer, cursor));
        }
        if (subtitle2Formatter != null) {
            theCellView.setSubtitle2(subtitle2Formatter.set(context,
                    recycleBin.subtitle2Buffer, cursor));
        }
        if (tagFormatter != null) {
            theCellView.setTagBarColor(getTagColor(context, cursor));
        }
        processImage(context, cursor, theCellView);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The parent clears ignored positions and closes the old cursor, or returns early if the
        // cursor is the same one. Either way the header checker is rebuilt here, and it is given
        // the new cursor when one exists.
        super.changeCursor(cursor);
        headerChecker = getHeaderChecker(cursor);
        if (headerChecker != null) {
            headerChecker.setCursor(cursor);
        }
    }

    /**
     * Format the first text (title)
     */
    public CursorFormatter getTitleFormatter() {
        return new CursorSimpleStringFormatter("Title");
    }

    /**
     * Format the second text
     */
    public CursorFormatter getSubtitleFormatter() {
        return new CursorSimpleStringFormatter(
                "Subtitle");
    }

    /**
     * Format the third text
     */
    public CursorFormatter getSubtitle2Formatter() {
        return new CursorSimpleStringFormatter(
                "Subtitle2");
    }

    /**
     * Determine header value
     */
    public HeaderChecker<?> getHeaderChecker(android.database.Cursor cursor) {
        return null;
    }

    /**
     * Determine tag bar color
     */
    public int getTagColor(Context context, Cursor cursor) {
        // Called only when tagFormatter is set, because bindView checks that first.
        return tagFormatter.getTagColorForCurrentItem(context, cursor);
    }

    /**
     * Process image (if available), otherwise hide the image view
     */
    protected void processImage(Context context, android.database.Cursor cursor,
                                GOListViewCell cellView) {
        int objectType = -1;
        // For example, ObjectType 3 and Id 17 load image 17 of type 3 with the row's PhotoSuffix.
        // A missing ObjectType column, a value of -1 or a missing Id column hides the image.
        int index = cursor.getColumnIndex(getImageColumnType());
        if (index != -1) {
            objectType = cursor.getInt(index);
        }
        if (objectType != -1) {
            index = cursor.getColumnIndex(getImageColumnId());
            if (index != -1) {
                int objectId = cursor.getInt(index);
                GOImageManager.from(context).setThumbnailImage(
                        cellView.getImageView(), objectType, objectId,
                        GCCursor.getString(cursor, "PhotoSuffix"));
                return;
            }
        }
        cellView.hideImageView();
    }

    protected String getImageColumnId() {
        return "Id";
    }

    protected String getImageColumnType() {
        return "ObjectType";
    }

    /**
     * One per cell view, holding the builders passed to the header checker and formatters each
     * time that view is bound.
     */
    private static class CellTag {
        public StringBuilder headerBuffer = new StringBuilder();
        public StringBuilder titleBuffer = new StringBuilder();
        public StringBuilder subtitleBuffer = new StringBuilder();
        public StringBuilder subtitle2Buffer = new StringBuilder();
    }

}
