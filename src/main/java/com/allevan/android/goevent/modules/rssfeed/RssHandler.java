/*
 * Parses a feed whose tag names and input date format are read from GOConfigManager rather than
 * being fixed. parseAndApply builds a DOM from the stream and maps the children of each configured
 * item element into ContentValues. It rewrites iframe and style widths in the content, drops
 * object elements, and derives _id and rss_type. All rows go into one bulkInsert, whose count it
 * returns. The context given to the constructor serves only to reach the configuration.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.Html;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.provider.FeedContract;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RssHandler extends FeedHandler {

    private Context context;
    private final String feedUrl;

    public RssHandler(final Context context, final String feedUrl) {
        super();
        this.context = context;
        this.feedUrl = feedUrl;
    }

    @Override
    public int parseAndApply(final InputStream is, final ContentResolver contentResolver) throws GCHandlerException {
        Document xmlDocument;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // external entities and DTDs of the feed are not loaded
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not support these features
            }
            xmlDocument = factory.newDocumentBuilder().parse(is);
        } catch (Exception e) {
            throw new GCHandlerException(e.getMessage());
        }

        GOConfigManager configManager = GOConfigManager.from(context);

        // The input date pattern and, below, the item tag name come from configuration on each
        // parse.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(configManager.getString("rss_item_date_format"), Locale.US);
        LinkedList<ContentValues> contentValuesList = new LinkedList<>();

        NodeList nodeList = xmlDocument.getElementsByTagName(configManager.getString("rss_items"));
        for (int i = 0; i < nodeList.getLength(); i++) {
            ContentValues values = new ContentValues();

            Node item = nodeList.item(i);
            NodeList childs = item.getChildNodes();
            // The checks below are separate ifs, not else-ifs, so a child whose name matches
            // several configured keys fills every matching column; the configuration is looked up
            // again for each child.
            for (int j = 0; j < childs.getLength(); j++) {
                Node child = childs.item(j);
                String nodeName = child.getNodeName();

                if (nodeName.equalsIgnoreCase(configManager.getString("rss_item_title"))) {
                    values.put("title", GCXMLUtils.getTextContent(child));
                }

                if (nodeName.equalsIgnoreCase(configManager.getString("rss_item_subtitle"))) {
                    // The subtitle's HTML markup is stripped to plain text.
                    values.put("subtitle", Html.fromHtml(GCXMLUtils.getTextContent(child)).toString());
                }

                if (nodeName.equalsIgnoreCase(configManager.getString("rss_item_content"))) {
                    // Three rewrites are applied. First, an iframe's width and height become
                    // width="240", and the text between them is dropped too. Second, width
                    // declarations are removed from style attributes. Third, everything from the
                    // first <object to the last </object> is removed. Example: iframe src="x"
                    // width="560" height="315" becomes iframe src="x" width="240", and
                    // style="color:red;width: 100px;margin:0" becomes style="color:red;margin:0".
                    values.put("content", GCXMLUtils.getTextContent(child)
                            .replaceAll("iframe([^>]*)width=\"\\d+\"([^>]*)height=\"\\d+\"", "iframe$1width=\"240\"")
                            .replaceAll("style=\"([^\">]*)width\\:\\s*[^;>\"]+;?([^\">]*)\"", "style=\"$1$2\"")
                            .replaceAll("<object.*</object>", "")
                    );
                }

                if (nodeName.equalsIgnoreCase(configManager.getString("rss_item_content_url"))) {
                    values.put("content_url", GCXMLUtils.getTextContent(child));
                }

                if (nodeName.equalsIgnoreCase(configManager.getString("rss_item_date"))) {
                    // The input pattern is reset because the previous date left the output pattern
                    // in place.
                    simpleDateFormat.applyPattern(configManager.getString("rss_item_date_format"));
                    String dateStr = GCXMLUtils.getTextContent(child);
                    Date date = null;
                    try {
                        date = simpleDateFormat.parse(dateStr);
                    } catch (ParseException ignored) {
                        // an unparseable date leaves date null
                    }
                    // Dates are stored as "yyyy-MM-dd HH:mm:ss", so the list's "date DESC" text
                    // ordering is chronological; an unparseable date leaves the column unset.
                    simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                    if (date != null) {
                        values.put("date", simpleDateFormat.format(date));
                    }
                }

                if (nodeName.equalsIgnoreCase(configManager.getString("rss_item_image_url"))) {
                    // the item image is stored as the thumbnail
                    values.put("thumbnail_url", GCXMLUtils.getTextContent(child));
                }
            }
            // Every row gets a content value, empty when the item had none.
            if(!values.containsKey("content")) {
                values.put("content", "");
            }

            // The content URL is preferred as a stable key, with the title hash as fallback, so
            // equal titles without a URL collide.
            if (values.get("content_url") == null) {
                values.put("_id", values.get("title").hashCode());
            } else {
                values.put("_id", values.get("content_url").hashCode());
            }
            // This is the same tag expression RssListFragment uses in its selection, tying rows to
            // this feed URL.
            values.put("rss_type", Math.abs(feedUrl.hashCode()));
            contentValuesList.add(values);
        }

        return contentResolver.bulkInsert(
                FeedContract.Rss.CONTENT_URI,
                contentValuesList.toArray(new ContentValues[0])
        );
    }

    @Override
    public String getUrl() {
        return feedUrl;
    }
}
