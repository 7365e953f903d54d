package com.allevan.android.goevent.gcframework.util;

import android.content.ContentResolver;

import java.io.InputStream;

/**
 * Base of the handlers that parse a downloaded XML stream and write its rows through a content
 * resolver.
 */
public abstract class GCXmlToDBHandler {

	/**
	 * Parses the stream and writes the rows it holds.
	 *
	 * @return the number of rows written
	 * @throws GCHandlerException when the stream can't be parsed
	 */
	public abstract int parseAndApply(InputStream is, ContentResolver resolver) throws GCHandlerException;
}
