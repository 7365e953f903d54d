/*
 * Shows a stored HTML text chosen by an integer id in the fragment arguments, and falls back to
 * the superclass content when no id is given.
 */
package com.allevan.android.goevent.modules.editorial;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import java.util.Locale;

public class HtmlFragment extends WebContentFragment {

	public static final String ARGS_ID = "com.allevan.android.goevent.extra.ID";

	@Override
	protected String getWebContent() {
		if (getArguments() != null && getArguments().containsKey(ARGS_ID)) {
			return GOTextManager.from(getContext()).getString(getArguments().getInt(ARGS_ID), 4, getContext());
		} else {
			return super.getWebContent();
		}
	}

    @Override
    public String getMetricsViewName() {
        if (getArguments() == null) {
            return "NO_ANALYTICS";
        } else {
            // With arguments but no id key, the name ends in -1; for example, id 42 gives
            // /schedule/html/42.
            return String.format(Locale.US, "/schedule/html/%s",
                    getArguments().getInt(ARGS_ID, -1));
        }
    }
}
