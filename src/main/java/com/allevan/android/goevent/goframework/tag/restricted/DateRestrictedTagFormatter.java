/*
 * Fills the tag filter placeholder of a date manager request with a condition accepting any
 * restricted tag, on top of the restricted list formatter it extends.
 */
package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

public class DateRestrictedTagFormatter extends ListRestrictedTagFormatter implements DateTagFormatter {

    public DateRestrictedTagFormatter(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener, int[] filterTagsIds, int type, int defaultTextId) {
        super(context, listener, filterTagsIds, type, defaultTextId);
    }

    @Override
    public String replaceTagFilterInDateManagerRequest(String text) {
        if (text == null)
            return null;

        final StringBuilder builder = new StringBuilder();
        // Terms are joined with OR, unlike the AND of the filtered variant, so a show carrying at
        // least one restricted id, wrapped in commas as in "%,7,%", matches.
        TagUtils.computeConditionInBrackets(builder, mType, mRestrictedTagsIds, "%s.%s LIKE \"%%,%d,%%\"", " OR ", TagUtils.TableType.ShowTable);

        // With no condition built, the placeholder is replaced by an empty string.
        if (builder.length() != 0) {
            // prefix the built condition with a WHERE or an AND
            TagUtils.insertWhereOrAndInExpression(builder, false);
        }

        return text.replaceAll("##TAG_FILTER##", builder.toString());
    }
}
