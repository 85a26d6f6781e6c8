package com.example.util;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** XML feeds read whole into a DOM document. */
public class FunctionXML {
    private static final String DEBUG_TAG = "FunctionXML";

    /** The feed at the URL as text, fetched like NewFunctionXML's feeds; "" when it can't be had. */
    public static String getXML(String url) {
        try {
            InputStream in = NewFunctionXML.loadXmlFromNetwork(url);
            return in == null ? "" : NewFunctionXML.convertInputStream(in).toString();
        } catch (Exception e) {
            LogUtils.error(DEBUG_TAG, "Exception : ", e);
            return "";
        }
    }

    public static String getXML2(String url) {
        return getXML(url);
    }

    /** The document, or null when the text is not XML. */
    public static Document XMLfromString(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            LogUtils.error(DEBUG_TAG, "Exception : ", e);
            return null;
        }
    }

    /** The text of the element's first child element with that tag, "" when there is none. */
    public static String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) return "";
        Node node = nodes.item(0);
        return node.getTextContent() == null ? "" : node.getTextContent();
    }
}
