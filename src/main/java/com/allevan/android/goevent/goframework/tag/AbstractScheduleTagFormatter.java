/*
 * Builds the tag-filter SQL fragments that a formatter splices into queries, with `getType`
 * choosing the per-type template and tag settings. `replaceTagFilterInRequest` swaps the
 * placeholder for the subclass's request expression, prefixed by `WHERE` or `AND`.
 * `getTagListRequest` fills the `TagUtils` template with two hook expressions, which add nothing
 * unless overridden.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.io.Serializable;
import java.util.Locale;

public abstract class AbstractScheduleTagFormatter implements ListTagFormatter, Serializable {

	protected abstract int getType();

	@Override
	public final String replaceTagFilterInRequest(final String request,
			final boolean continuesQuery) {
		if (request == null) {
			return null;
		}
		final StringBuilder builder = new StringBuilder();
		this.appendRequestExpression(builder);

		// When the subclass appends nothing, the placeholder is replaced by an empty string, so
		// the query stays valid; `continuesQuery` true gives an `AND` prefix instead of `WHERE`.
		if (builder.length() != 0) {
			TagUtils.insertWhereOrAndInExpression(builder, !continuesQuery);
		}

		return request.replaceAll("##TAG_FILTER##", builder.toString());
	}

	public abstract void appendRequestExpression(StringBuilder builder);

	public String getTagListRequest() {
		final String request = TagUtils.getRequest(this.getType());
		if (request == null) {
			return null;
		}
		final StringBuilder builder = new StringBuilder();

		this.appendTagListRequestFirstExpression(builder);
		// The first expression goes into the template's inner subquery as its `WHERE` clause, and
		// the second extends the outer `WHERE` with `AND`, matching the `%1$s` and `%2$s` slots.
		TagUtils.insertWhereOrAndInExpression(builder, true);
		final String firstExpression = builder.toString();
		builder.setLength(0);

		this.appendTagListRequestSecondExpression(builder);
		TagUtils.insertWhereOrAndInExpression(builder, false);
		final String secondExpression = builder.toString();

		return String.format(Locale.US, request, firstExpression,
				secondExpression);
	}

	public void appendTagListRequestFirstExpression(final StringBuilder builder) {
		// No request by default.
	}

	public void appendTagListRequestSecondExpression(StringBuilder builder) {
		// No request by default.
	}

	public Boolean needToDisplayTagColors(Context context) {
		GOTagManager tagManager = GOTagManager.from(context);
		return tagManager.needToDisplayTagColors(this.getType());

	}

	/*
	 * Callback interface:
	 */

	public static interface OnTagFormatterListener {
		void onTagFormatterInitialized(ListTagFormatter formatter);
	}

}
