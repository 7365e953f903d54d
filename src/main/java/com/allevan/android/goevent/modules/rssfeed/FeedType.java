package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.util.Locale;

/**
 * The kinds of feed the RSS list shows. An enum is Serializable, so it travels in the fragment
 * arguments and the service intent as it is.
 */
public enum FeedType {

    /**
     * A standard RSS 2 feed, at the configured "rss_url", read with the configured item tags.
     */
    RSS_2(GOMetricsManager.View.Social.RssType.CUSTOM) {
        @Override
        public String getUrl(Context context) {
            return GOConfigManager.from(context).getString("rss_url");
        }

        @Override
        public FeedHandler getHandler(Context context) {
            return new RssHandler(context, getUrl(context));
        }
    },

    /**
     * The news written in the GO Manager, served in the current language.
     */
    GO_MANAGER_NEWS(GOMetricsManager.View.Social.RssType.GOMANAGER) {
        @Override
        public String getUrl(Context context) {
            // Same language-then-token form as the other content web services; no token is set.
            return String.format(Locale.US, GOWebServiceUtils.NEWS_BASE, GOLocaleManager.from(context).getLanguage(), "");
        }

        @Override
        public FeedHandler getHandler(Context context) {
            return new NewsHandler(getUrl(context));
        }
    };

    private final String metricType;

    FeedType(String metricType) {
        this.metricType = metricType;
    }

    /**
     * The URL the feed is read from; the stored items carry the absolute value of its hash.
     */
    public abstract String getUrl(Context context);

    /**
     * The handler that parses and stores this feed.
     */
    public abstract FeedHandler getHandler(Context context);

    /**
     * The feed's segment in the metrics paths, e.g. "/social/rss/gomanager".
     */
    public String getMetricType() {
        return metricType;
    }
}
