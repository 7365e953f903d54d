package com.allevan.android.goevent.modules.rssfeed;

import android.text.TextUtils;

import com.allevan.android.goevent.goframework.web.WebContentFragment;

/**
 * Shows one feed item opened from RssListFragment: its image, title, date and content, laid out as
 * local HTML in the web view.
 */
public class RssFragment extends WebContentFragment {

    public static final String ARGS_ELEMENT_TITLE = "com.allevan.android.goevent.extra.RSS_ELEMENT_TITLE";
    public static final String ARGS_ELEMENT_DATE = "com.allevan.android.goevent.extra.RSS_ELEMENT_DATE";
    public static final String ARGS_ELEMENT_CONTENT = "com.allevan.android.goevent.extra.RSS_ELEMENT_CONTENT";
    public static final String ARGS_ELEMENT_IMAGE = "com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE";

    @Override
    protected String getWebContent() {
        if (getArguments() == null) {
            return null;
        }

        StringBuilder content = new StringBuilder();

        String image = getArguments().getString(ARGS_ELEMENT_IMAGE);
        if (!TextUtils.isEmpty(image)) {
            content.append("<p><img src=\"").append(TextUtils.htmlEncode(image)).append("\" width=\"100%\" /></p>");
        }

        String title = getArguments().getString(ARGS_ELEMENT_TITLE);
        if (!TextUtils.isEmpty(title)) {
            // The title is stored as the feed gives it, entities included, so it is shown as HTML.
            content.append("<h1>").append(title).append("</h1>");
        }

        String date = getArguments().getString(ARGS_ELEMENT_DATE);
        if (!TextUtils.isEmpty(date)) {
            content.append("<p class=\"small\">").append(TextUtils.htmlEncode(date)).append("</p>");
        }

        String body = getArguments().getString(ARGS_ELEMENT_CONTENT);
        if (!TextUtils.isEmpty(body)) {
            content.append("<div>").append(body).append("</div>");
        }

        return content.toString();
    }
}
