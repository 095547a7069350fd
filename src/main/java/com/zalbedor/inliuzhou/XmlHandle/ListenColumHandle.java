/*
 * Turns an XML string into a list of ListenColumInfo objects, one per Table element, and copies
 * the root's ver, online and isPage attributes into the shared mListInfo field along the way.
 * readXML builds a DOM parser through setFactoryFeature, which switches off external entities and
 * external DTD loading where the parser supports them. It then walks each Table's direct child
 * elements and maps known tag names onto fields. Any parse or number error makes readXML return
 * null instead of a partial list.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.ListenColumInfo;
import com.zalbedor.inliuzhou.Model.ListenColumListInfo;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class ListenColumHandle extends DefaultHandler {

    /**
     * Filled by readXML from root attributes and never reset, so an attribute missing from a later
     * document leaves the value from an earlier call in place; callers read it after readXML
     * returns.
     */
    public ListenColumListInfo mListInfo = new ListenColumListInfo();

    /**
     * Returns null for null input or on any exception; otherwise returns a list, which is empty
     * when the document has no Table elements.
     */
    public ArrayList<ListenColumInfo> readXML(String str) {
        if (str == null) {
            return null;
        }

        ArrayList<ListenColumInfo> mListenInfos = new ArrayList<>();
        // getBytes encodes with the platform default charset; the parser then decodes those bytes
        // by the document's own encoding declaration.
        InputStream inputStream = new ByteArrayInputStream(str.getBytes());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        setFactoryFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFactoryFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFactoryFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder;
        Document document;
        try {
            builder = factory.newDocumentBuilder();
            document = builder.parse(inputStream);
            Element rootElement = document.getDocumentElement();

            if (rootElement.hasAttribute("ver")) {
                mListInfo.ver = rootElement.getAttribute("ver");
            }
            if (rootElement.hasAttribute("online")) {
                // parseInt throws on a non-numeric value such as "yes"; the catch below then
                // returns null, though ver may already have been stored in mListInfo.
                mListInfo.online = Integer.parseInt(rootElement.getAttribute("online"));
            }
            if (rootElement.hasAttribute("isPage")) {
                mListInfo.isPage = rootElement.getAttribute("isPage");
            }

            // getElementsByTagName matches Table at any depth below the root, in document order,
            // not just direct children.
            NodeList NodeItems = rootElement.getElementsByTagName("Table");
            for (int i = 0; i < NodeItems.getLength(); i++) {
                ListenColumInfo mInfo = new ListenColumInfo();
                Element element = (Element) NodeItems.item(i);
                // The child list includes whitespace text nodes between tags, which the
                // ELEMENT_NODE check skips; unknown tag names are ignored.
                NodeList node2 = element.getChildNodes();
                for (int j = 0; j < node2.getLength(); j++) {
                    Node node = node2.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element2 = (Element) node;
                        if ("nString".equals(element2.getNodeName())) {
                            // Only the first child node is read, so <nString>Hi</nString> gives
                            // "Hi", while an empty <nString/> gives "" rather than leaving the
                            // field untouched.
                            if (element2.getFirstChild() != null) {
                                mInfo.nString = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.nString = "";
                            }
                        } else if ("nID".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nID = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.nID = "";
                            }
                        } else if ("nPic".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                // Picture and link values pass through Utils.escapeURL; the plain
                                // text fields are stored as parsed.
                                mInfo.nPic = Utils.escapeURL(element2.getFirstChild().getNodeValue());
                            } else {
                                mInfo.nPic = "";
                            }
                        } else if ("act".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.act = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.act = "";
                            }
                        } else if ("nURL".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nURL = Utils.escapeURL(element2.getFirstChild().getNodeValue());
                            } else {
                                mInfo.nURL = "";
                            }
                        }
                    }
                }
                // Every Table adds one entry even if none of its children matched, so the list
                // size always equals the number of Table elements.
                mListenInfos.add(mInfo);
            }

            inputStream.close();

        } catch (Exception e) {
            return null;
        }

        return mListenInfos;
    }

    /**
     * Sets one parser feature and ignores ParserConfigurationException, so a parser lacking that
     * feature still gets built with the remaining settings.
     */
    private static void setFactoryFeature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
    }

}
