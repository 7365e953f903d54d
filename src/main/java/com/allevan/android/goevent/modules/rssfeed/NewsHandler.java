/*
 * Parses an RSS-style XML stream into rows of the feed content provider. parseAndApply builds a
 * DOM and turns each item element into ContentValues keyed by fixed child tag names. It then
 * derives an _id, tags every row with a hash of the feed URL, inserts all rows in one bulkInsert
 * and returns its count. RssListFragment selects one feed's rows by that same rss_type hash, so
 * feedUrl must be the URL the list derives from its FeedType.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.Html;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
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

public class NewsHandler extends FeedHandler {

    private final String feedUrl;

    public NewsHandler(String newsFeedUrl) {
        super();
        this.feedUrl = newsFeedUrl;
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
            // Any configuration or parse failure is rethrown as GCHandlerException carrying only
            // the message, and then nothing is inserted.
            xmlDocument = factory.newDocumentBuilder().parse(is);
        } catch (Exception e) {
            throw new GCHandlerException(e.getMessage());
        }

        // One formatter serves every item; its pattern is switched between the input and output
        // formats below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss ZZZ", Locale.US);
        LinkedList<ContentValues> contentValuesList = new LinkedList<>();

        // getElementsByTagName matches item elements at any depth, in document order.
        NodeList nodeList = xmlDocument.getElementsByTagName("item");
        for (int i = 0; i < nodeList.getLength(); i++) {
            ContentValues values = new ContentValues();

            Node item = nodeList.item(i);
            NodeList childs = item.getChildNodes();
            // Child names are compared case-insensitively and unknown children are ignored; a
            // repeated child overwrites the earlier value.
            for (int j = 0; j < childs.getLength(); j++) {
                Node child = childs.item(j);
                String nodeName = child.getNodeName();

                if (nodeName.equalsIgnoreCase("title")) {
                    String text = GCXMLUtils.getTextContent(child);
                    if (text == null) {
                        text = "";
                    }
                    values.put("title", text);
                } else if (nodeName.equalsIgnoreCase("description")) {
                    String text = GCXMLUtils.getTextContent(child);
                    if (text == null) {
                        text = "";
                    } else {
                        // The description is stored as plain text, with its HTML markup stripped.
                        text = Html.fromHtml(text).toString();
                    }
                    values.put("subtitle", text);
                } else if (nodeName.equalsIgnoreCase("content")) {
                    String text = GCXMLUtils.getTextContent(child);
                    if (text == null) {
                        text = "";
                    }
                    values.put("content", text);
                } else if (nodeName.equalsIgnoreCase("priority")) {
                    values.put("priority", GCXMLUtils.getTextContent(child));
                } else if (nodeName.equalsIgnoreCase("guid")) {
                    values.put("content_url", GCXMLUtils.getTextContent(child));
                } else if (nodeName.equalsIgnoreCase("pubDate")) {
                    // The pattern is reset here because the previous pubDate left the formatter on
                    // the output pattern.
                    simpleDateFormat.applyPattern("E, dd MMM yyyy HH:mm:ss ZZZ");
                    String dateStr = GCXMLUtils.getTextContent(child);
                    Date date = null;
                    try {
                        date = simpleDateFormat.parse(dateStr);
                    } catch (ParseException ignored) {
                        // an unparseable date leaves date null
                    }
                    // Dates are rewritten as "yyyy-MM-dd HH:mm:ss" text, the column the list sorts
                    // by; an unparseable date leaves the column unset.
                    simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                    if (date != null) {
                        values.put("date", simpleDateFormat.format(date));
                    }

                } else if (nodeName.equalsIgnoreCase("image")) {
                    values.put("image_url", GCXMLUtils.getTextContent(child));
                } else if (nodeName.equalsIgnoreCase("thumbnail")) {
                    values.put("thumbnail_url", GCXMLUtils.getTextContent(child));
                }
            }

            // The guid is preferred as the row key, so the same entry gets the same _id on every
            // sync; without a guid the title hash is used, and items with equal titles then share
            // an _id.
            if (values.get("content_url") == null) {
                values.put("_id", values.get("title").hashCode());
            } else {
                values.put("_id", values.get("content_url").hashCode());
            }
            // RssListFragment builds its selection with the same Math.abs(hashCode) expression, so
            // these rows match its query for the same URL.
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
