/*
 * Fetches a formatter's tag list on a background thread, using the formatter's type and tag-list
 * request. It puts a null entry at the head of a non-empty result and hands the list to the
 * listener in `onPostExecute`.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
 * 
 * This is an asynchronous task used to retrieve tags for the Schedule and the
 * map.
 * 
 */
public class ScheduleTagsAsyncTask extends
		AsyncTask<Void, Void, ArrayList<GOTagManager.Tag>> {

	/*
	 * Members:
	 */

	private final TagLoaderListener listener;
	private final GOTagManager tagManager;
	/**
	 * Held weakly so a pending task does not keep the context alive; once it is collected, the
	 * background step returns null.
	 */
	private final WeakReference<Context> contextRef;
	private final AbstractScheduleTagFormatter formatter;

	/*
	 * Constructor:
	 */

	public ScheduleTagsAsyncTask(final Context context,
			final AbstractScheduleTagFormatter formatter,
			final TagLoaderListener listener) {
		super();
		// The tag manager is resolved on the constructing thread, while the context is certainly
		// available.
		this.tagManager = GOTagManager.from(context);
		this.listener = listener;
		this.contextRef = new WeakReference<Context>(context);
		this.formatter = formatter;
	}

	/*
	 * AsyncTask Interface:
	 */

	@Override
	protected ArrayList<GOTagManager.Tag> doInBackground(final Void... unused) {
		final Context context = contextRef.get();
		if (context != null) {
			final ArrayList<GOTagManager.Tag> tags = tagManager.getTagList(
					context, formatter.getType(),
					formatter.getTagListRequest());
			if ((tags != null) && (tags.size() > 0)) {
				// The same null head that `MapTagFormatter` adds, inserted only when tags were
				// found.
				tags.add(0, null);
			}
			return tags;
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(final ArrayList<GOTagManager.Tag> tags) {
		super.onPostExecute(tags);
		// The listener is called even with a null list, for example when the context was
		// collected.
		this.listener.onTagsLoaded(tags);
	}

	/*
	 * Callback Interface:
	 */

	public interface TagLoaderListener {
		void onTagsLoaded(ArrayList<GOTagManager.Tag> tags);
	}

}
