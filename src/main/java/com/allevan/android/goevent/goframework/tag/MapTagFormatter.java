/*
 * Venue (type 4) tag formatter that, inside its constructor, synchronously queries the tags of the
 * given venues, puts a null entry at the head of a non-empty list and notifies the listener.
 * Afterwards it builds filter clauses from the current tag or the filter ids, and picks one tag
 * per cursor row for display. The filter and exclusion arrays feed both the constructor query and
 * later expressions.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;
import java.util.Locale;

public class MapTagFormatter extends AbstractScheduleTagFormatter implements
		ScheduleTagsAsyncTask.TagLoaderListener {

	protected final int[] mFilterTagsIds;
	protected final int[] mExcludeFromListTagsId;
	protected ArrayList<GOTagManager.Tag> mTags;
	protected final OnTagFormatterListener mListener;
	protected GOTagManager.Tag mCurrentTag;
	private Boolean tagColorsEnabled;

	/*
	 * Constructor:
	 */

	public MapTagFormatter(Context context, OnTagFormatterListener listener,String venueIds, Boolean tagColorsEnabled) {
		// With null filter and exclusion arrays, both constructor expressions come out empty.
		this(context, listener, null, null, venueIds, tagColorsEnabled);
	}

	public MapTagFormatter(Context context, OnTagFormatterListener listener,
			int[] filterTagsId, int[] excludeFromListTagsId, String venueIds, Boolean tagColorsEnabled) {
		mFilterTagsIds = filterTagsId;
		mExcludeFromListTagsId = excludeFromListTagsId;
		mListener = listener;		
		this.tagColorsEnabled = tagColorsEnabled;

			GOTagManager tagManager = GOTagManager.from(context);
			// Build request expression to get start expression tags
			StringBuilder builder = new StringBuilder();

			// These overridable hooks run inside the constructor and read `mFilterTagsIds` and
			// `mExcludeFromListTagsId`, so the assignments above must come first.
			this.appendTagListRequestFirstExpression(builder);
			TagUtils.insertWhereOrAndInExpression(builder, true);
			final String firstExpression = builder.toString();
			builder.setLength(0);

			this.appendTagListRequestSecondExpression(builder);
			TagUtils.insertWhereOrAndInExpression(builder, false);
			final String secondExpression = builder.toString();
			// `%1$s` filters the inner subquery, `venueIds` is inserted as is into the `IN (...)`
			// list, and `%3$s` adds the exclusion clause with a leading `AND`.
			String request = "SELECT DISTINCT VenuesTags.tag_id FROM VenuesTags, " +
					"(SELECT DISTINCT VenuesTags.object_id AS _id FROM VenuesTags LEFT JOIN Venues ON  Venues._id = VenuesTags.object_id %1$s) AS Venues " +
					"WHERE VenuesTags.object_id IN (%2$s) AND VenuesTags.object_id = Venues._id %3$s";
			request = String.format(Locale.US, request, firstExpression,venueIds, secondExpression);
			ArrayList<GOTagManager.Tag> tags = tagManager.getVenueTagList(context, 4, request);
			if (tags != null && tags.size() > 0) {
				tags.add(0, null);
			}
			
			// The listener is called before the constructor returns, so `mTags` is already set
			// when it runs.
			onTagsLoaded(tags);

	}
	
	@Override
	public void onTagsLoaded(ArrayList<GOTagManager.Tag> tags) {
		mTags = tags;
		if (mListener != null) {
			mListener.onTagFormatterInitialized(this);
		}
	}

	/*
	 * AbstractScheduleTagFormatter Interface:
	 */

	@Override
	public void appendRequestExpression(final StringBuilder builder) {
		// A set current tag replaces the filter ids entirely; for example, current tag 7 gives
		// `(Venues.tags LIKE "%,7,%")`.
		TagUtils.computeConditionInBrackets(builder, 4,
				(mCurrentTag == null ? mFilterTagsIds : null), mCurrentTag,
				TagUtils.CONDITION_LIKE, TagUtils.OR,
				TagUtils.TableType.ObjectTable);
	}

	@Override
	public void appendTagListRequestFirstExpression(final StringBuilder builder) {
		// For example, filter ids {3,5} give `(VenuesTags.tag_id = 3 OR VenuesTags.tag_id = 5)`.
		TagUtils.computeConditionInBrackets(builder, 4, mFilterTagsIds,
				TagUtils.CONDITION_EQUAL, TagUtils.OR,
				TagUtils.TableType.TagAssociationTable);
	}

	@Override
	public void appendTagListRequestSecondExpression(final StringBuilder builder) {
		// Exclusions are joined with `AND`, so {9,11} gives `(VenuesTags.tag_id != 9 AND
		// VenuesTags.tag_id != 11)`.
		TagUtils.computeConditionInBrackets(builder, 4,
				mExcludeFromListTagsId, TagUtils.CONDITION_NOT_EQUAL,
				TagUtils.AND, TagUtils.TableType.TagAssociationTable);
	}

	public GOTagManager.Tag getTagCurrentItem(Context context,Cursor cursor) {
		int[] tagIds = TagUtils.splitTagColumn(GCCursor.getString(cursor,
				"Tags"));
		GOTagManager.Tag tagToReturn = null;

		// Priority is as follows: a match on the current tag or a tag with an image and
		// `canAssociateShow` returns at once. A tag without an image but with `canAssociateShow`
		// replaces any earlier pick. An image tag without `canAssociateShow` is kept only if
		// nothing was picked. For example, for ids [2,5], where 2 has an image without the flag
		// and 5 has the flag without an image, 2 is picked and then 5 replaces it.
		if (tagIds != null && tagColorsEnabled) {
			for (final int id : tagIds) {
				if ((mCurrentTag != null) && (id == mCurrentTag.id)) {
					tagToReturn = mCurrentTag;
					break;
				}
				// Excluded ids are skipped, but a current-tag match is checked first and still
				// wins.
				if (this.isTagInArray(id, mExcludeFromListTagsId)) {
					continue;
				}
				GOTagManager.VenueTag tag = (GOTagManager.VenueTag) GOTagManager.from(context).getTag(
						4, id);
				if (tag != null) {
					if (((tag.imageSuffix != null) && tag.canAssociateShow)) {
						tagToReturn = tag;
						break;
					} else if (((tag.imageSuffix == null) && tag.canAssociateShow)
							|| ((tag.imageSuffix != null) && !tag.canAssociateShow && (tagToReturn == null))) {
						tagToReturn = tag;
					}
				}
			}

			// The fallback is the first id, even if it is in the excluded list; an empty tagIds
			// array gives no fallback.
			if (tagToReturn == null && tagIds.length > 0) {
				tagToReturn = (GOTagManager.VenueTag) GOTagManager.from(context).getTag(4,
						tagIds[0]);
			}

		}

		return tagToReturn;
	}

	@Override
	public int getTagColorForCurrentItem(Context paramContext,
			Cursor paramCursor) {
		return 0;
	}

	@Override
	public String getMainSelectorText(Context context) {
		final GOTextManager textManager = GOTextManager.from(context);
		return textManager
				.getString(51300);
	}

	@Override
	public void setCurrentTag(GOTagManager.Tag tag) {
		mCurrentTag = tag;
	}

	@Override
	public GOTagManager.Tag getCurrentTag() {
		return mCurrentTag;
	}

	@Override
	public ArrayList<GOTagManager.Tag> getTagList() {
		return mTags;
	}

	/*
	 * Private Methods:
	 */

	@SuppressWarnings("SameParameterValue")
	private boolean isTagInArray(final int tagId, final int[] tags) {
		if (tags != null) {
			for (int i = 0; i < tags.length; ++i) {
				if (tags[i] == tagId) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected int getType() {
		// Type 4 selects the venue tables in `TagUtils` and the venue settings in `GOTagManager`.
		return 4;
	}
}
