/*
 * Builds the About page HTML from a stored text and fills its format placeholders with app and
 * data version details.
 */
package com.allevan.android.goevent.modules.editorial;

import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;

public class AboutFragment extends HtmlFragment {

	public static final int ADVANCED_FEATURE_ABOUT = 1656;

	@Override
	protected String getWebContent() {
		String about = GOTextManager.from(getContext()).getString(ADVANCED_FEATURE_ABOUT, 4, getContext());
		if (!TextUtils.isEmpty(about)) {
			// The wrapper is added before formatting, so the text's placeholders are filled in
			// this order: project name, project version name, product version name, then data
			// version. A missing or empty text returns null.
			about = "<div id=\"content\">" + about + "</div>";

			String dataVersion = GOAppInfo.INSTANCE.getDataVersion(getContext());

            return String.format(about,
                    GOAppInfo.INSTANCE.getProjectName(getContext()),
                    GOAppInfo.INSTANCE.getProjectVersionName(getContext()),
                    GOAppInfo.INSTANCE.getProductVersionName(),
                    dataVersion);
		}
		return null;
	}

    @Override
    public String getMetricsViewName() {
        return "/schedule/credits";
    }
}
