/*
 * Fills the tag filter placeholder of a date manager request with a condition that requires every
 * filter tag, reusing the type and filter ids of the list formatter it extends; both constructors
 * only pass their arguments on.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

public class DateFilteredTagFormatter extends ListFilteredTagFormatter implements DateTagFormatter {

    public DateFilteredTagFormatter(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener, int[] filterTagsIds, int type, int defaultTextId) {
        super(context, listener, filterTagsIds, type, defaultTextId);
    }

    public DateFilteredTagFormatter(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener, int[] filterTagsIds, int[] excludeTagsId, int type, int defaultTextId) {
        super(context, listener, filterTagsIds, excludeTagsId, type, defaultTextId);
    }

    @Override
    public String replaceTagFilterInDateManagerRequest(String text) {
        if (text == null)
            return null;

        final StringBuilder builder = new StringBuilder();
        // The terms are joined with AND, so a show must carry all filter tags; each term looks for
        // the id wrapped in commas, e.g. "%,7,%" for tag 7, in the show's tag column.
        TagUtils.computeConditionInBrackets(builder, mType, mFilterTagsIds, "%s.%s LIKE \"%%,%d,%%\"", " AND ", TagUtils.TableType.ShowTable);

        // When no condition was built, e.g. with no filter ids, the builder stays empty and the
        // placeholder is replaced by nothing.
        if (builder.length() != 0) {
            // prefix the built condition with a WHERE or an AND
            TagUtils.insertWhereOrAndInExpression(builder, false);
        }

        return text.replaceAll("##TAG_FILTER##", builder.toString());
    }
}
