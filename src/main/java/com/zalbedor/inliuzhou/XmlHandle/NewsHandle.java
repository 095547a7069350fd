/*
 * Parses a news list XML string into NewsInfo objects, one per Table element, including three
 * nested group thumbnails. Along the way it copies root attributes into mListInfo and
 * comment_remind into the application object. readXML builds a DOM parser with external entities
 * and external DTDs turned off where supported, and reads ver, subID, comment_remind and isPage
 * from the root. It then maps each Table's child elements onto fields by exact tag name. Image
 * fields are resolved through Utils.Get_ImageServer_URL using the constructor's activity, and link
 * fields pass through Utils.escapeURL; any exception is logged and yields null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.Model.NewsListInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.Utils.LogUtils;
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

public class NewsHandle extends DefaultHandler {

    /**
     * Created once per handler and only overwritten attribute by attribute, so values from an
     * earlier call survive when a later document omits them.
     */
    public NewsListInfo mListInfo = new NewsListInfo();
    /**
     * Used both for the application lookup on comment_remind and as the context passed to
     * Get_ImageServer_URL, so a handler that will see thumbnails or comment_remind needs a
     * non-null activity.
     */
    public BaseActivity mActivity = null;

    public NewsHandle(BaseActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Returns null for null input or when anything in the try block throws; otherwise returns a
     * list, possibly empty, whose size is logged before returning.
     */
    public ArrayList<NewsInfo> readXML(String str) {
        ArrayList<NewsInfo> mNewsInfos = null;
        NewsInfo mInfo;
        InputStream inputStream;
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        Document document;

        if (str == null) {
            return null;
        }

        mNewsInfos = new ArrayList<>();
        // The string is encoded with the platform default charset; the parser then decodes the
        // bytes by the document's declared encoding.
        inputStream = new ByteArrayInputStream(str.getBytes());
        factory = DocumentBuilderFactory.newInstance();
        // These three calls turn off external general entities, external parameter entities and
        // external DTD loading; each is skipped silently if the parser does not support it.
        setFactoryFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFactoryFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFactoryFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            builder = factory.newDocumentBuilder();
            document = builder.parse(inputStream);
            Element rootElement = document.getDocumentElement();

            // ver, subID and isPage are copied as plain strings, and only when the attribute is
            // present.
            if (rootElement.hasAttribute("ver")) {
                mListInfo.ver = rootElement.getAttribute("ver");
            }
            if (rootElement.hasAttribute("subID")) {
                mListInfo.subID = rootElement.getAttribute("subID");
            }
            // The raw value is logged and stored as text before Integer.valueOf runs, so "abc"
            // leaves mListInfo.comment_remind set while the call as a whole returns null.
            if (rootElement.hasAttribute("comment_remind")) {
                LogUtils.e("WLH", "comment_remind = " + rootElement.getAttribute("comment_remind"));
                mListInfo.comment_remind = rootElement.getAttribute("comment_remind");
                ((MyApplication) mActivity.getApplication()).commentRemind = Integer.valueOf(rootElement.getAttribute("comment_remind"));

            }
            if (rootElement.hasAttribute("isPage")) {
                mListInfo.isPage = rootElement.getAttribute("isPage");
            }

            // getElementsByTagName finds Table at any depth under the root, in document order, so
            // a Table nested inside another Table yields its own entry as well.
            NodeList NodeItems = rootElement.getElementsByTagName("Table");
            for (int i = 0; i < NodeItems.getLength(); i++) {
                mInfo = new NewsInfo();
                Element element = (Element) NodeItems.item(i);
                // Child nodes include whitespace text; only element nodes are matched, by
                // case-sensitive name, and unknown names are skipped.
                NodeList node2 = element.getChildNodes();
                for (int j = 0; j < node2.getLength(); j++) {
                    Node node = node2.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element2 = (Element) node;
                        if ("VideoID".equals(element2.getNodeName())) {
                            // Each field takes only the first child node's value:
                            // <VideoID>12</VideoID> gives "12" and <VideoID/> gives "".
                            if (element2.getFirstChild() != null) {
                                mInfo.VideoID = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.VideoID = "";
                            }
                        } else if ("VideoURL".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                // VideoURL, icoURL and nURL are passed through Utils.escapeURL;
                                // counters such as up, down and comment stay strings exactly as
                                // sent.
                                mInfo.VideoURL = Utils.escapeURL(element2
                                        .getFirstChild().getNodeValue());
                            } else {
                                mInfo.VideoURL = "";
                            }
                        } else if ("up".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.up = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.up = "";
                            }
                        } else if ("down".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.down = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.down = "";
                            }
                        } else if ("comment".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.comment = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.comment = "";
                            }
                        } else if ("news_order".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.news_order = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.news_order = "";
                            }
                        } else if ("userface".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.userface = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.userface = "";
                            }
                        } else if ("nickname".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nickname = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.nickname = "";
                            }
                        } else if ("ID".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.ID = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.ID = "";
                            }
                        } else if ("Subject".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.Subject = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.Subject = "";
                            }
                        } else if ("CIDString".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.CIDString = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.CIDString = "";
                            }
                        } else if ("InStr".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.InStr = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.InStr = "";
                            }
                        } else if ("Thumbnail".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                // Thumbnail is escaped first, and the escaped value is then
                                // resolved against the image server through the activity, so
                                // Get_ImageServer_URL always receives the escaped form.
                                mInfo.Thumbnail = Utils.Get_ImageServer_URL(
                                        Utils.escapeURL(element2.getFirstChild().getNodeValue()),
                                        mActivity);
                            } else {
                                mInfo.Thumbnail = "";
                            }
                        } else if ("ThumbnailScale".equals(element2
                                .getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.ThumbnailScale = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.ThumbnailScale = "";
                            }
                        } else if ("DateAndTime"
                                .equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                // DateAndTime is kept as raw text; no date parsing happens here.
                                mInfo.DateAndTime = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.DateAndTime = "";
                            }
                        } else if ("Style".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.Style = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.Style = "";
                            }
                        } else if ("ico".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.ico = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.ico = "";
                            }
                        } else if ("icoURL".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.icoURL = Utils.escapeURL(element2.getFirstChild()
                                        .getNodeValue());
                            } else {
                                mInfo.icoURL = "";
                            }
                        } else if ("open_style".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.open_style = element2.getFirstChild().getNodeValue();
                            } else {
                                mInfo.open_style = "";
                            }
                        } else if ("open_class".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.open_class = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.open_class = "";
                            }
                        } else if ("nURL".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nURL = Utils.escapeURL(
                                        element2.getFirstChild().getNodeValue());
                            } else {
                                mInfo.nURL = "";
                            }
                        } else if ("nString".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nString = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.nString = "";
                            }
                        } else if ("nID".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nID = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.nID = "";
                            }
                        } else if ("nPic".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mInfo.nPic = element2.getFirstChild()
                                        .getNodeValue();
                            } else {
                                mInfo.nPic = "";
                            }
                        }
                        // Group thumbnails are nested one level deeper
                        else if ("Group_Thumbnail".equals(element2.getNodeName())) {
                            // Group_Thumbnail holds its own child elements, so a second loop walks
                            // them the same way the outer loop walks Table children.
                            NodeList node3 = element2.getChildNodes();
                            for (int m = 0; m < node3.getLength(); m++) {
                                Node node4 = node3.item(m);
                                if (node4.getNodeType() == Node.ELEMENT_NODE) {
                                    Element element3 = (Element) node4;
                                    if ("Group_Thumbnail_1".equals(element3.getNodeName())) {
                                        if (element3.getFirstChild() != null) {
                                            // Group thumbnails go to Get_ImageServer_URL without
                                            // escapeURL, unlike Thumbnail, and an empty child
                                            // gives ""; children other than Group_Thumbnail_1 to
                                            // _3 are ignored.
                                            mInfo.Group_Thumbnail_1 = Utils.Get_ImageServer_URL(element3.getFirstChild().getNodeValue(),
                                                    mActivity);
                                        } else {
                                            mInfo.Group_Thumbnail_1 = "";
                                        }
                                    }
                                    else if ("Group_Thumbnail_2".equals(element3.getNodeName())) {
                                        if (element3.getFirstChild() != null) {
                                            mInfo.Group_Thumbnail_2 =  Utils.Get_ImageServer_URL(element3.getFirstChild().getNodeValue(),
                                                    mActivity);
                                        } else {
                                            mInfo.Group_Thumbnail_2 = "";
                                        }
                                    }
                                    else if ("Group_Thumbnail_3".equals(element3.getNodeName())) {
                                        if (element3.getFirstChild() != null) {
                                            mInfo.Group_Thumbnail_3 = Utils.Get_ImageServer_URL(element3.getFirstChild().getNodeValue(),
                                                    mActivity);
                                        } else {
                                            mInfo.Group_Thumbnail_3 = "";
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                // One NewsInfo is added per Table even if nothing matched, so list indexes line up
                // with Table order.
                mNewsInfos.add(mInfo);
            }

            inputStream.close();

        } catch (Exception e) {
            // The exception text is logged and the partly built list is discarded.
            LogUtils.e("WLH", "" + e.toString());
            return null;
        }
        // Reached only on success, so the logged size is the number of Table elements found.
        LogUtils.e("WLH", "mNewsInfos = " + mNewsInfos.size());
        return mNewsInfos;
    }

    /**
     * Ignores ParserConfigurationException so that an unsupported feature does not stop the
     * builder from being created.
     */
    private static void setFactoryFeature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
    }

}
