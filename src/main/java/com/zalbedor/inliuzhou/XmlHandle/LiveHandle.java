/*
 * Parses an XML string into a list of LiveInfo objects, one per Table element. It copies root
 * attributes into mListInfo and pushes comment_remind into the application object, which it
 * reaches through the activity passed to the constructor. readXML configures a DOM parser via
 * setFactoryFeature and reads the root attributes. It then maps each Table's direct child elements
 * onto LiveInfo fields by exact, case-sensitive tag name. Any exception during parsing or number
 * conversion discards the work done so far and yields null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.LiveInfo;
import com.zalbedor.inliuzhou.Model.LiveListInfo;
import com.zalbedor.inliuzhou.MyApplication;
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

public class LiveHandle extends DefaultHandler {

    /**
     * Holds root-level attributes from the latest readXML call; since the object is created once
     * per handler, attributes absent from a document keep their earlier values.
     */
    public LiveListInfo mListInfo = new LiveListInfo();
    /**
     * Needed when the root carries comment_remind, because readXML then reaches the application
     * through it, so it must be non-null in that case.
     */
    public BaseActivity mActivity = null;

    public LiveHandle(BaseActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Returns null for null input or on any exception; otherwise returns one LiveInfo per Table,
     * in document order.
     */
    public ArrayList<LiveInfo> readXML(String str) {
        if (str == null) {
            return null;
        }

        ArrayList<LiveInfo> mLiveInfos = new ArrayList<>();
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
            // comment_remind is stored twice: as text in mListInfo and as a number on the
            // MyApplication instance, where it outlives this handler.
            if (rootElement.hasAttribute("comment_remind")) {
                // The string is saved before conversion, so a value like "abc" leaves
                // mListInfo.comment_remind set while Integer.valueOf throws and readXML returns
                // null.
                mListInfo.comment_remind = rootElement.getAttribute("comment_remind");
                ((MyApplication) mActivity.getApplication()).commentRemind = Integer.valueOf(rootElement.getAttribute("comment_remind"));

            }
            if (rootElement.hasAttribute("isPage")) {
                mListInfo.isPage = rootElement.getAttribute("isPage");
            }

            // Table elements are matched at any depth under the root, in document order.
            NodeList NodeItems = rootElement.getElementsByTagName("Table");
            for (int i = 0; i < NodeItems.getLength(); i++) {
                LiveInfo mInfo = new LiveInfo();
                Element element = (Element) NodeItems.item(i);
                NodeList node2 = element.getChildNodes();
                // Child nodes include whitespace text between tags; only element nodes are
                // examined, and unknown names are skipped.
                for (int j = 0; j < node2.getLength(); j++) {
                    Node node = node2.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element2 = (Element) node;
                        // For id and state, an empty element leaves the field at the LiveInfo
                        // default instead of assigning "", since there is no text to convert to a
                        // number.
                        if ("id".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                // Integer.valueOf does not trim, so <id> 7</id> throws and the
                                // whole call returns null, while <id>7</id> gives 7.
                                mInfo.id = Integer.valueOf(element2.getFirstChild().getNodeValue());
                            }
                        } else if ("url".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                // url and nURL are passed through Utils.escapeURL, while nPic,
                                // picString and ico are stored exactly as parsed.
                                mInfo.url = Utils.escapeURL(element2.getFirstChild().getNodeValue());
                            } else {
                                mInfo.url = "";
                            }
                        } else if ("subject".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.subject = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.subject = "";
                            }
                        } else if ("subject_info".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.subject_info = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.subject_info = "";
                            }
                        } else if ("picString".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.picString = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.picString = "";
                            }
                        } else if ("ico".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.ico = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.ico = "";
                            }
                        } else if ("dateandtime".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.dateandtime = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.dateandtime = "";
                            }
                        } else if ("state".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                // state follows the same rule as id: a non-numeric value aborts
                                // the whole parse.
                                mInfo.state = Integer.valueOf(element2.getFirstChild().getNodeValue());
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
                        } else if ("nPic".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nPic = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.nPic = "";
                            }
                        } else if ("nID".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nID = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.nID = "";
                            }
                        } else if ("nString".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nString = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.nString = "";
                            }
                        }
                    }
                }
                // Added even when no child matched, keeping the list length equal to the Table
                // count.
                mLiveInfos.add(mInfo);
            }

            inputStream.close();

        } catch (Exception e) {
            return null;
        }

        return mLiveInfos;
    }

    /**
     * Applies one factory feature and swallows ParserConfigurationException, so a parser that does
     * not know a feature still produces a builder.
     */
    private static void setFactoryFeature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
    }

}
