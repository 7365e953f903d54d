/*
 * Parses an XML feed of video elements and bulk-inserts one row per playable video into the
 * multimedia provider's videos table. The stream is read into a DOM, with external entities
 * switched off where the parser allows it. Each video element with a non-empty videoURL becomes a
 * ContentValues row, and its hostedBy attribute is mapped to a HostType code. The method returns
 * the count that bulkInsert reports.
 */
package com.allevan.android.goevent.modules.videos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.gcframework.util.GCXmlToDBHandler;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class VideosHandler extends GCXmlToDBHandler {

    private interface XML {

		interface Type {
			String ARTE_LIVE_TYPE = "arteliveweb";
		}
		
		interface Attrs {
			String ID = "id";
			String TITLE = "title";
			String COPYRIGHT = "copyright";
			String VIDEO_URL = "videoURL";
			String VIDEO_THUMBNAIL = "videoThumbnail";
			String HOSTED_BY = "hostedBy";
			String DATE_TIME = "datetime";
		}
	}
    
    /**
     * Codes stored in the hosted_by column; the list screen reads them back to decide whether a
     * row gets an overlay image.
     */
    public static interface HostType {
    	int GOMANAGER = 0;
    	int ARTE_LIVE_WEB = 1;
    }
    
	@Override
	public int parseAndApply(InputStream is, ContentResolver resolver) throws GCHandlerException {
		
		Document doc;
		// Any parse or configuration failure is rethrown as GCHandlerException carrying only the
		// message, so nothing is inserted for a malformed feed.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// Not every parser supports these features; parsing goes on with its defaults
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(is);
    	} catch (Exception e) {
    		throw new GCHandlerException(e.getMessage());
    	}
		
		List<ContentValues> entries = new LinkedList<ContentValues>();
		
		// Matches video elements at any depth, in document order.
		NodeList videos = doc.getElementsByTagName("video");
		int length = videos.getLength();

		for (int i = 0; i < length; i++) {

			NamedNodeMap videoAtts = videos.item(i).getAttributes();

			String videoURL = GCXMLUtils.getAttrValue(videoAtts, XML.Attrs.VIDEO_URL);

			// Videos without a URL are skipped
			if (!TextUtils.isEmpty(videoURL)) {
				ContentValues cv = new ContentValues();
				cv.put("goevent_id", GCXMLUtils.getAttrIntValue(videoAtts, XML.Attrs.ID));
				cv.put("title", GCXMLUtils.getAttrValue(videoAtts, XML.Attrs.TITLE));
				cv.put("copyright", GCXMLUtils.getAttrValue(videoAtts, XML.Attrs.COPYRIGHT));
				cv.put("video_url", videoURL);
				cv.put("thumbnail_url", GCXMLUtils.getAttrValue(videoAtts, XML.Attrs.VIDEO_THUMBNAIL));
				cv.put("datetime", GCXMLUtils.getAttrValue(videoAtts, XML.Attrs.DATE_TIME));
				// The loop index counts every video element, including skipped ones, so gaps are
				// possible: if element 1 of three has no URL, the rows get sort_order 0 and 2, and
				// the list still shows them in feed order.
				cv.put("sort_order", i);
				cv.put("hosted_by", hostTypeFor(GCXMLUtils.getAttrValue(videoAtts, XML.Attrs.HOSTED_BY)));

				entries.add(cv);
			}
		}

		// With no usable videos this passes an empty array, and the result is whatever count the
		// provider reports.
		return resolver.bulkInsert(MultimediaContract.Videos.CONTENT_URI, entries.toArray(new ContentValues[0]));
	}

	/**
	 * The match is exact and case-sensitive; null or any other host value maps to GOMANAGER.
	 */
	private int hostTypeFor(String host) {
		return TextUtils.equals(host, XML.Type.ARTE_LIVE_TYPE) ? HostType.ARTE_LIVE_WEB : HostType.GOMANAGER;
	}
}
