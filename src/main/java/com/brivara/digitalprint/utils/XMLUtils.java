/*
 * Parses XML text with the platform DOM parser and converts the tree into org.json values.
 * ReadXmlString parses the text and wraps the root under its name. elementValue walks child
 * elements recursively, with hasChildElements choosing between an object and text, and textOf
 * gathering the text. Attributes and comments never reach the result. On any parse or JSON error
 * the error is logged and the still-empty object is returned, because the root is put only as the
 * last step.
 */
package com.brivara.digitalprint.utils;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML to JSON for the server's MsgContent.
 */
public class XMLUtils {
	public static final String TAG = XMLUtils.class.getSimpleName();

	/**
	 * Turns XML into a JSONObject keyed by element name: the root maps to an object of its
	 * children, an element with child elements to an object, a leaf to its text (entities
	 * decoded, "" when empty). A name repeated among siblings gives a JSONArray. Unreadable or
	 * empty XML gives an empty object.
	 */
	public static JSONObject ReadXmlString(String xml) {
		JSONObject result = new JSONObject();
		if (xml == null || xml.trim().length() == 0) {
			return result;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			// DOCTYPE declarations are refused wherever the parser supports the feature, so no DTD
			// or declared entity is processed. A parser without the feature carries on without it.
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// feature not known to this parser
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Trimmed because leading whitespace before an XML declaration would make parsing
			// fail, since the declaration must come first.
			Document document = builder.parse(new InputSource(new StringReader(xml.trim())));
			Element root = document.getDocumentElement();
			// The root is always an object, unless it holds nothing but text.
			Object value;
			// Examples: <a/> or <a>  </a> gives {"a":{}}; <a>5</a> gives {"a":"5"};
			// <a><b>1</b></a> gives {"a":{"b":"1"}}. Text returned for the root is not trimmed, so
			// <a> 5 </a> gives " 5 ".
			if (hasChildElements(root) || textOf(root).trim().length() == 0) {
				value = hasChildElements(root) ? elementValue(root) : new JSONObject();
			} else {
				value = textOf(root);
			}
			result.put(root.getNodeName(), value);
		} catch (Exception e) {
			Log.e(TAG, "ReadXmlString: " + e.getMessage());
		}
		return result;
	}

	private static Object elementValue(Element element) throws JSONException {
		if (!hasChildElements(element)) {
			// A leaf returns its text untrimmed. An element that has child elements drops its own
			// text, so mixed content keeps only the elements.
			return textOf(element);
		}
		// Children grouped by name in document order; a repeated name becomes a JSONArray.
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			List<Object> values = groups.get(node.getNodeName());
			if (values == null) {
				values = new ArrayList<Object>();
				groups.put(node.getNodeName(), values);
			}
			// The recursion goes as deep as the XML is nested.
			values.add(elementValue((Element) node));
		}
		JSONObject object = new JSONObject();
		for (Map.Entry<String, List<Object>> entry : groups.entrySet()) {
			List<Object> values = entry.getValue();
			if (values.size() == 1) {
				object.put(entry.getKey(), values.get(0));
			} else {
				JSONArray array = new JSONArray();
				for (Object value : values) {
					array.put(value);
				}
				object.put(entry.getKey(), array);
			}
		}
		return object;
	}

	private static boolean hasChildElements(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins only the direct text and CDATA children, so text inside nested elements is not
	 * included.
	 */
	private static String textOf(Element element) {
		StringBuilder builder = new StringBuilder();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			short type = node.getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				builder.append(node.getNodeValue());
			}
		}
		return builder.toString();
	}
}
