/*
 * Parses an XML document of photo elements and bulk-inserts one row per element under the album's
 * photos URI. Each row copies the element's attributes into columns, stamps the album id, and
 * records the element's document index as sort_order, which is the order the photo pager sorts by.
 * Parser setup or parse failures are rethrown as GCHandlerException carrying only the original
 * message. The return value is the provider's bulkInsert count.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.gcframework.util.GCXmlToDBHandler;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;

import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class PhotosHandler extends GCXmlToDBHandler {

    private final String elementName = "photo";
    private final String idAttribute = "id";
    private final String titleAttribute = "title";
    private final String copyrightAttribute = "copyright";
    private final String photoUrlAttribute = "photoURL";
    private final String thumbnailUrlAttribute = "thumbnailURL";
    private final String datetimeAttribute = "datetime";

    /**
     * Album whose URI receives the rows and whose id is stamped on each row.
     */
    private int albumId;

    public PhotosHandler(int albumId) {
        this.albumId = albumId;
    }

    @Override
    public int parseAndApply(InputStream inputStream, ContentResolver resolver) throws GCHandlerException {
        DocumentBuilder docBuilder;
        Document xmlDocument;

        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFactory.newDocumentBuilder();
            xmlDocument = docBuilder.parse(inputStream);
        } catch (Exception e) {
            // Only the message is passed on; the original exception's type and stack are not kept.
            throw new GCHandlerException(e.getMessage());
        }

        LinkedList<ContentValues> parsedElements = new LinkedList<>();
        // Matches photo elements at any depth, in document order.
        NodeList list = xmlDocument.getElementsByTagName(elementName);
        NamedNodeMap nodeMap;

        for (int i = 0, l = list.getLength(); i < l; ++i) {
            nodeMap = list.item(i).getAttributes();

            ContentValues cv = new ContentValues();
            cv.put("goevent_id", GCXMLUtils.getAttrValue(nodeMap, idAttribute));
            cv.put("title", GCXMLUtils.getAttrValue(nodeMap, titleAttribute));
            cv.put("author", GCXMLUtils.getAttrValue(nodeMap, copyrightAttribute));
            cv.put("image_url", GCXMLUtils.getAttrValue(nodeMap, photoUrlAttribute));
            cv.put("thumbnail_url", GCXMLUtils.getAttrValue(nodeMap, thumbnailUrlAttribute));
            cv.put("datetime", GCXMLUtils.getAttrValue(nodeMap, datetimeAttribute));
            cv.put("album_id", albumId);
            // Document index as sort order, so the third photo element gets sort_order 2.
            cv.put("sort_order", i);
            parsedElements.add(cv);
        }

        // With no photo elements, an empty array is passed and nothing is inserted.
        return resolver.bulkInsert(MultimediaContract.Photos.buildPhotosForAlbumUri(albumId), parsedElements.toArray(new ContentValues[0]));
    }
}
