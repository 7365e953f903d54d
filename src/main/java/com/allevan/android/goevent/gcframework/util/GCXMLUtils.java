/*
 * Reads typed values out of DOM attribute maps and joins a node's child values into one string.
 * The int, float and boolean readers catch every exception, so a missing attribute (null lookup)
 * or an unparsable value yields 0 or false. The plain string reader catches nothing.
 */
package com.allevan.android.goevent.gcframework.util;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GCXMLUtils {

	private GCXMLUtils() {

	}

	public static String getAttrValue(NamedNodeMap attrs, String attrName) {
		return attrs.getNamedItem(attrName).getNodeValue();
	}
	
	public static int getAttrIntValue(NamedNodeMap attrs, String attrName) {
		try {
			return Integer.parseInt(attrs.getNamedItem(attrName).getNodeValue());			
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static float getAttrFloatValue(NamedNodeMap attrs, String attrName) {
		try {
			return Float.parseFloat(attrs.getNamedItem(attrName).getNodeValue());			
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static boolean getAttrBoolValue(NamedNodeMap attrs, String attrName) {
		try {
			return Boolean.parseBoolean(attrs.getNamedItem(attrName).getNodeValue());			
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Appends getNodeValue of each direct child in document order, so split text and CDATA pieces
	 * are joined into one string.
	 */
	public static String getTextContent(Node dataWrapperNode) {
		NodeList nl = dataWrapperNode.getChildNodes();
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < nl.getLength(); i++) {
			content.append(nl.item(i).getNodeValue());
		}
		return content.toString();
	}
}
