package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.widget.item.LinkItem;

import java.util.Locale;
import java.util.regex.Pattern;

import greendroid.widget.item.Item;

/**
 * Tells which service a link points to (social networks, video and music sites, streaming
 * services, phone, mail) and builds the detail list item that opens it.
 *
 * An instance remembers the links it has seen: the first link that matches no service is the
 * object's own website, every later one another website. Use one instance per list of links.
 */
public class GOLinkRecognizer {

    public enum LinkType {
        UNKNOWN,
        WEBSITE,
        OTHER_WEBSITE,
        TEL,
        MAIL,
        FACEBOOK,
        TWITTER,
        INSTAGRAM,
        MY_SPACE,
        YOUTUBE,
        DAILYMOTION,
        VIMEO,
        VEVO,
        ARTE_LIVE_WEB,
        WIKIPEDIA,
        BANDCAMP,
        BANDPAGE,
        BEATPORT,
        CULTUREBOX,
        LASTFM,
        MIXCLOUD,
        MUSICBRAINZ,
        NAPSTER,
        OPENAURA,
        PANDORA,
        REDBULLMUSICACADEMY,
        RESIDENTADVISOR,
        SPOTIFY,
        DEEZER,
        SOUNDCLOUD,
        APPLEMUSIC,
        QOBUZ
    }

    /**
     * Kept as the tag of the item built by getItem: what a tap on the item opens, and the link
     * and its type for the metrics.
     */
    public static class LinkHolder {
        public final LinkType type;
        public final String link;
        public final Intent intent;

        public LinkHolder(LinkType type, String link, Intent intent) {
            this.type = type;
            this.link = link;
            this.intent = intent;
        }
    }

    /**
     * Any non-empty text after "tel:" passes, and the dialer gets it as is.
     */
    private static final Pattern TEL_PATTERN = Pattern.compile("^tel:.+", Pattern.CASE_INSENSITIVE);
    private static final Pattern MAIL_PATTERN = Pattern.compile("^(mailto:)?[^\\s@/:]+@[^\\s@/]+\\.[^\\s@/]+$", Pattern.CASE_INSENSITIVE);

    /**
     * Streaming services, checked by both getLinkType and getFastAudioLinkType.
     */
    private static final Object[][] AUDIO_PATTERNS = {
            { LinkType.SPOTIFY, host("(open|play)\\.spotify\\.com") },
            { LinkType.SPOTIFY, Pattern.compile("^spotify:.+", Pattern.CASE_INSENSITIVE) },
            { LinkType.DEEZER, host("deezer\\.com") },
            { LinkType.SOUNDCLOUD, host("soundcloud\\.com") },
            { LinkType.APPLEMUSIC, host("(itunes|music)\\.apple\\.com") },
            { LinkType.QOBUZ, host("qobuz\\.com") },
    };

    /**
     * Each row is {LinkType, Pattern}, and the first matching row wins. These rows are checked
     * only after AUDIO_PATTERNS.
     */
    private static final Object[][] OTHER_PATTERNS = {
            { LinkType.FACEBOOK, host("(facebook\\.com|fb\\.com|fb\\.me)") },
            { LinkType.TWITTER, host("twitter\\.com") },
            { LinkType.INSTAGRAM, host("instagram\\.com") },
            { LinkType.MY_SPACE, host("myspace\\.com") },
            { LinkType.YOUTUBE, host("(youtube\\.com|youtu\\.be)") },
            { LinkType.DAILYMOTION, host("(dailymotion\\.com|dai\\.ly)") },
            { LinkType.VIMEO, host("vimeo\\.com") },
            { LinkType.VEVO, host("vevo\\.com") },
            { LinkType.ARTE_LIVE_WEB, host("(liveweb\\.arte\\.tv|concert\\.arte\\.tv)") },
            { LinkType.WIKIPEDIA, host("wikipedia\\.org") },
            { LinkType.BANDCAMP, host("bandcamp\\.com") },
            { LinkType.BANDPAGE, host("bandpage\\.com") },
            { LinkType.BEATPORT, host("beatport\\.com") },
            { LinkType.CULTUREBOX, host("culturebox\\.[a-z.]+") },
            { LinkType.LASTFM, host("(last\\.fm|lastfm\\.[a-z.]+)") },
            { LinkType.MIXCLOUD, host("mixcloud\\.com") },
            { LinkType.MUSICBRAINZ, host("musicbrainz\\.org") },
            { LinkType.NAPSTER, host("napster\\.com") },
            { LinkType.OPENAURA, host("openaura\\.com") },
            { LinkType.PANDORA, host("pandora\\.com") },
            { LinkType.REDBULLMUSICACADEMY, host("redbullmusicacademy\\.com") },
            { LinkType.RESIDENTADVISOR, host("(residentadvisor\\.net|ra\\.co)") },
    };

    private static final Pattern WEB_PATTERN = Pattern.compile("^((https?://)|(www\\.))\\S+$", Pattern.CASE_INSENSITIVE);

    /**
     * True once a link matching no service has been seen: later ones are other websites.
     */
    private boolean websiteFound = false;

    /**
     * Matches a link, with or without scheme, whose host is the given domain or one of its
     * sub-domains, e.g. "https://www.deezer.com/..." or "m.facebook.com/...".
     */
    private static Pattern host(String domain) {
        // The domain must start the host or follow a dot, and only '/', '?', '#' or ':' may come
        // after it. So "notdeezer.com" and "deezer.com.other.org" don't match, while
        // "deezer.com:443/x" does.
        return Pattern.compile("^([a-z]+://)?([^/?#]*\\.)?" + domain + "([/?#:].*)?$", Pattern.CASE_INSENSITIVE);
    }

    /**
     * The type of any link; a null or empty link is UNKNOWN.
     */
    public LinkType getLinkType(String link) {
        if (TextUtils.isEmpty(link)) {
            return LinkType.UNKNOWN;
        }
        // Every pattern must match the whole string, so surrounding spaces would make all of them
        // fail.
        String trimmed = link.trim();

        // Order matters. Service links also match WEB_PATTERN, so the web check must stay last.
        LinkType type = match(AUDIO_PATTERNS, trimmed);
        if (type == null) {
            type = match(OTHER_PATTERNS, trimmed);
        }
        if (type == null && TEL_PATTERN.matcher(trimmed).matches()) {
            type = LinkType.TEL;
        }
        if (type == null && MAIL_PATTERN.matcher(trimmed).matches()) {
            type = LinkType.MAIL;
        }
        if (type == null && WEB_PATTERN.matcher(trimmed).matches()) {
            // This is stateful: only the first plain web link is WEBSITE. The order in which links
            // are passed decides which one is the own site, and the same link passed twice gives
            // WEBSITE, then OTHER_WEBSITE.
            type = websiteFound ? LinkType.OTHER_WEBSITE : LinkType.WEBSITE;
            websiteFound = true;
        }
        return (type != null) ? type : LinkType.UNKNOWN;
    }

    /**
     * Checks the streaming services only: the link's service, or UNKNOWN when it is no streaming
     * link (or null or empty). It doesn't count websites.
     */
    public LinkType getFastAudioLinkType(String link) {
        if (TextUtils.isEmpty(link)) {
            return LinkType.UNKNOWN;
        }
        // Leaves websiteFound alone, so calling it doesn't shift which link counts as the website.
        LinkType type = match(AUDIO_PATTERNS, link.trim());
        return (type != null) ? type : LinkType.UNKNOWN;
    }

    private static LinkType match(Object[][] patterns, String link) {
        for (Object[] pattern : patterns) {
            // Rows must be {LinkType, Pattern}; any other shape throws ClassCastException here.
            if (((Pattern) pattern[1]).matcher(link).matches()) {
                return (LinkType) pattern[0];
            }
        }
        return null;
    }

    /**
     * Builds the list item for a link: its title, its icon (a design drawable name) and, as its
     * tag, a LinkHolder with the intent that opens the link.
     *
     * @return null when the caller's list doesn't show this link, i.e. gave it no icon or no title
     */
    public static Item getItem(Context context, LinkType linkType, String link, String icon, String title) {
        // An empty link is dropped as well, which getIntent relies on since it trims the link.
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(icon) || TextUtils.isEmpty(title)) {
            return null;
        }

        LinkItem item = new LinkItem(title, icon);
        item.setTag(new LinkHolder(linkType, link, getIntent(linkType, link)));
        return item;
    }

    private static Intent getIntent(LinkType linkType, String link) {
        String trimmed = link.trim();
        switch (linkType) {
            case TEL:
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                return new Intent(Intent.ACTION_DIAL, Uri.parse(trimmed));
            case MAIL:
                String address = trimmed.toLowerCase(Locale.US).startsWith("mailto:") ? trimmed : "mailto:" + trimmed;
                return new Intent(Intent.ACTION_SENDTO, Uri.parse(address));
            default:
                // Links without a scheme (e.g. "www.site.com") open as http; app links such as
                // "spotify:..." keep theirs.
                Uri uri = Uri.parse(trimmed);
                if (uri.getScheme() == null) {
                    uri = Uri.parse("http://" + trimmed);
                }
                return new Intent(Intent.ACTION_VIEW, uri);
        }
    }
}
