/*
 * Parses an XML string into a single VoiceColumnInfo. The root element's attributes fill the
 * header fields, and every Table element becomes a ListItem appended to mItems. The numeric
 * attributes hits, comment_remind and isPage go through Integer.parseInt. Any parse failure is
 * logged and makes readXML return null, never a partly filled object.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.VoiceColumnInfo;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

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

public class VoiceColumnHandle extends DefaultHandler {

    /**
     * Null input returns null at once. Items are added to mInfos.mItems without creating it, so
     * that list must already exist on a new VoiceColumnInfo.
     */
    public VoiceColumnInfo readXML(String str) {
        if (str == null)
            return null;

        VoiceColumnInfo mInfos = new VoiceColumnInfo();
        InputStream inputStream = new ByteArrayInputStream(str.getBytes());
        // 实例化DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // 通过输入源构造一个Document
            Document doc = db.parse(inputStream);
            Element root = doc.getDocumentElement();
            // Each attribute is copied only when present, so absent ones keep the values
            // VoiceColumnInfo starts with.
            if (root.hasAttribute("ver")) {
                String attr = root.getAttribute("ver");
                mInfos.ver = attr;
            }
            if (root.hasAttribute("add_time")) {
                String attr = root.getAttribute("add_time");
                mInfos.add_time = attr;
            }
            if (root.hasAttribute("hits")) {
                String attr = root.getAttribute("hits");
                // hits="15" yields 15. An empty value or "1.5" throws NumberFormatException, which
                // the catch below turns into a null result.
                mInfos.hits = Integer.parseInt(attr);
            }
            if (root.hasAttribute("subject")) {
                String attr = root.getAttribute("subject");
                // subject, subject2 and inStr pass through Utils.escapeURL, while ver and add_time
                // are stored as given.
                mInfos.subject = Utils.escapeURL(attr);
            }
            if (root.hasAttribute("subject2")) {
                String attr = root.getAttribute("subject2");
                mInfos.subject2 = Utils.escapeURL(attr);
            }
            if (root.hasAttribute("inStr")) {
                String attr = root.getAttribute("inStr");
                mInfos.inStr = Utils.escapeURL(attr);
            }
            if (root.hasAttribute("comment_remind")) {
                String attr = root.getAttribute("comment_remind");
                mInfos.comment_remind = Integer.parseInt(attr);
            }
            if (root.hasAttribute("isPage")) {
                String attr = root.getAttribute("isPage");
                mInfos.isPage = Integer.parseInt(attr);
            }


            // Every descendant Table is matched regardless of depth, and items keep document
            // order.
            NodeList VoiceColumn = root.getElementsByTagName("Table");
            for (int i = 0; i < VoiceColumn.getLength(); i++) {
                Element VoiceColumn_element = (Element) VoiceColumn.item(i);

                VoiceColumnInfo.ListItem mItem = new VoiceColumnInfo.ListItem();
                NodeList elements = VoiceColumn_element.getChildNodes();
                for (int m = 0; m < elements.getLength(); m++) {
                    Node element = elements.item(m);
                    // The ELEMENT_NODE check skips the whitespace text between child tags.
                    if (element.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) element;
                        // An empty nString or nURL leaves the item field untouched rather than
                        // setting "", unlike the other handlers.
                        if ("nString".equals(elem.getNodeName())) {
                            if(elem.getFirstChild() != null){
                                mItem.nString=elem.getFirstChild().getNodeValue();
                            }
                        } else if ("nURL".equals(elem.getNodeName())) {
                            if(elem.getFirstChild() != null){
                                // Only the first text node is taken before escaping, so a value
                                // split by a comment keeps just its first part.
                                mItem.nURL=Utils.escapeURL(elem.getFirstChild().getNodeValue());
                            }
                        }

                    }
                }


                // One ListItem is appended per Table, even when neither tag was found in it.
                mInfos.mItems.add(mItem);
            }
            inputStream.close();
        } catch (Exception e) {
            LogUtils.e("WLH",e.toString()+"");
            return null;
        }
        return mInfos;
    }
}
