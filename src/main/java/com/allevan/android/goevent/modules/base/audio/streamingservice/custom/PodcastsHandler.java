package com.allevan.android.goevent.modules.base.audio.streamingservice.custom;

import android.content.ContentResolver;

import com.allevan.android.goevent.gcframework.util.GCAudioHandler;
import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a podcast XML feed into track items, one per "music" element anywhere in the document;
 * other elements are ignored.
 */
public class PodcastsHandler extends GCAudioHandler {

    /** Attributes and tag names for music. */
    private final String musicTag = "music";
    /**
     * The title attribute feeds the artist name and the subtitle feeds the album name, not the
     * track name.
     */
    private final String titleAttribute = "title";
    private final String subtitleAttribute = "subtitle";
    private final String urlAttribute = "url";
    private final String thumbnailAttribute = "thumbnail";
    private final String durationAttribute = "duration";

    @Override
    public ArrayList<GOAudioTrackItem> parseAndGet(final String pSessionId, final InputStream pInputStream, final ContentResolver resolver) throws GCHandlerException {
        // The xml document retrieved.
        final Document dom;
        // Any parse or configuration failure is rethrown as GCHandlerException carrying only the
        // message, so the original stack trace is lost.
        try {

            // Instantiate the Factory
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // Do not resolve external entities where the parser allows turning them off
            try {
                // If the parser rejects these features, parsing still goes ahead with its default
                // entity handling.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final ParserConfigurationException ignored) {
                // feature not supported by this parser
            }

            // Use the factory to get an instance of document builder
            final DocumentBuilder db = dbf.newDocumentBuilder();

            // Get document from input stream.
            dom = db.parse(pInputStream);

        } catch (final Exception e) {
            throw new GCHandlerException(e.getMessage());
        }

        // An XML document with no "music" elements yields an empty list, not an error.
        final ArrayList<GOAudioTrackItem> result = new ArrayList<GOAudioTrackItem>();

        // Get "music" tags.
        final NodeList musicList = dom.getElementsByTagName(musicTag);

        // Get the number of pieces.
        final int musicCount = musicList.getLength();

        // For each piece.
        for (int i = 0; i < musicCount; i++) {

            // Get the piece element.
            Node nodeMusic = musicList.item(i);

            // Get the map of attributes.
            final NamedNodeMap attMusic = nodeMusic.getAttributes();

            //----- PIECE -----
            final GOAudioTrackItem piece = new GOAudioTrackItem(
                    GOAudioConstants.AudioType.AudioTypePlaylist,
                    pSessionId);
            piece.setArtistName(GCXMLUtils.getAttrValue(attMusic, titleAttribute));
            piece.setAlbumName(GCXMLUtils.getAttrValue(attMusic, subtitleAttribute));
            piece.setTrackUrl(GCXMLUtils.getAttrValue(attMusic, urlAttribute));
            // The same url serves as both the playable track and the share link.
            piece.setShareURL(GCXMLUtils.getAttrValue(attMusic, urlAttribute));
            piece.setAlbumImageURL(GCXMLUtils.getAttrValue(attMusic, thumbnailAttribute));
            // The duration attribute is passed through as given, with no unit conversion here.
            piece.setTrackDuration(GCXMLUtils.getAttrIntValue(attMusic, durationAttribute));
            result.add(piece);
        }

        return result;
    }
}
