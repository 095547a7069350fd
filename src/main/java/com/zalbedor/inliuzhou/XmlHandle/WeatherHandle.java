/*
 * Reads a weather XML string into one WeatherInfo, copying the text of known child tags of each
 * Table element into same-named string fields. No value is converted to a number. Only a malformed
 * document or a parser setup failure makes readXML return null. Every Table writes into the same
 * object, so with several Tables each field holds the value from the last Table that contains that
 * tag.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.WeatherInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherHandle extends DefaultHandler {

    public WeatherHandle() {
        super();
    }

    /**
     * Returns null for null input or on any exception. A document with no Table returns a
     * WeatherInfo carrying only its initial field values.
     */
    public WeatherInfo readXML(String str) {

        if (str == null)
            return null;

        WeatherInfo mInfo = new WeatherInfo();
        // The string is encoded with the platform default charset before the parser reads it.
        InputStream inStream = new ByteArrayInputStream(str.getBytes());
        // 实例化DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Every external DTD or entity the document names resolves to an empty source, so
            // nothing outside the string is fetched during the parse.
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // 通过输入源构造一个Document
            Document doc = db.parse(inStream);
            Element root = doc.getDocumentElement();

            // All descendant Table elements are matched, in document order, whatever their depth.
            NodeList oTable = root.getElementsByTagName("Table");
            // All Tables share mInfo. If the first Table has temperature "20" and the second "22",
            // the result holds "22", while a tag present only in the first Table keeps its value.
            for (int i = 0; i < oTable.getLength(); i++) {
                Element oTable_element = (Element) oTable.item(i);
                NodeList elements = oTable_element.getChildNodes();
                for (int m = 0; m < elements.getLength(); m++) {
                    Node element = elements.item(m);
                    // Whitespace and other non-element children between tags are skipped here.
                    if (element.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) element;
                        if ("temperature".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                // Only the first child node is taken, so the value is the
                                // element's first text run, untrimmed.
                                mInfo.temperature = elem.getFirstChild().getNodeValue();
                            } else {
                                // An empty element sets "" rather than keeping the earlier value,
                                // so an empty tag in a later Table clears what a previous Table
                                // wrote.
                                mInfo.temperature = "";
                            }
                        } else if ("humidity".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo.humidity = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.humidity = "";
                            }
                        } else if ("info".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo.info = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.info = "";
                            }
                        } else if ("direct".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo.direct = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.direct = "";
                            }
                        } else if ("power".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo.power = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.power = "";
                            }
                        } else if ("aqi".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo.aqi = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.aqi = "";
                            }
                        } else if ("wid".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo.wid = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.wid = "";
                            }
                        } else if ("widURL".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                // widURL is stored verbatim and does not pass through
                                // Utils.escapeURL as URL fields do in the other handlers.
                                mInfo.widURL = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.widURL = "";
                            }
                        } else if ("temperature_limits".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo.temperature_limits = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.temperature_limits = "";
                            }
                        } else if ("isCache".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                // isCache is kept as text like every other field, so "1", "true"
                                // or "" arrive exactly as written.
                                mInfo.isCache = elem.getFirstChild().getNodeValue();
                            } else {
                                mInfo.isCache = "";
                            }
                        }
                    }
                }
            }
            // The stream is closed only after every Table has been read. The catch path returns
            // without reaching this line.
            inStream.close();
        } catch (Exception e) {
            return null;
        }

        return mInfo;
    }
}
