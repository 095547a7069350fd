/*
 * Parses a web-service status reply from an InputStream into a WebServiceMsg and implements the
 * IHander calls around that parse. readXML passes the root element to Get_User_Tip. It then reads
 * fields only when the document holds exactly one Table, filling state, xml, msg, isClose and the
 * _bundle_main fields. The parsed object is returned but not stored. A caller keeps it by passing
 * it to ADD_Object, after which Get_Object returns it.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.WebServiceMsg;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebService_State_Handler extends Default_Handler implements IHander {
    Boolean currentElement = false;
    String currentValue = null;
    /**
     * The constructor sets this to an empty WebServiceMsg, and only ADD_Object replaces it.
     * readXML never writes this field.
     */
    public WebServiceMsg shop_msg_main = null;
    StringBuffer sb = new StringBuffer();


    /**
     * 这是构造函数
     */
    public WebService_State_Handler() {
        shop_msg_main = new WebServiceMsg();
    }


    @Override
    public Object readXML(InputStream inStream) {
        WebServiceMsg mInfo = new WebServiceMsg();
        // 实例化DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Any external DTD or entity resolves to an empty source, so the parse reads only the
            // given stream.
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            // 通过输入源构造一个Document
            Document doc = db.parse(inStream);
            Element root = doc.getDocumentElement();

            // Receives the whole root element before any Table is examined.
            Get_User_Tip(root);


            NodeList oTable = root.getElementsByTagName("Table");
            // With zero Tables or more than one, mInfo keeps its initial values and is still
            // returned rather than null.
            if (oTable.getLength() == 1) {
                Element oTable_element = (Element) oTable.item(0);
                NodeList elements = oTable_element.getChildNodes();
                for (int m = 0; m < elements.getLength(); m++) {
                    Node element = elements.item(m);
                    if (element.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) element;
                        if ("State".equals(elem.getNodeName())) {
                            // State and XML are read without a null check, so an empty State
                            // element raises an exception that makes the whole result null. Text
                            // "3" becomes 3.
                            mInfo.state = new Integer(elem.getFirstChild().getNodeValue());
                        } else if ("XML".equals(elem.getNodeName())) {
                            mInfo.xml = new Integer(elem.getFirstChild().getNodeValue());
                        } else if ("Msg".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                // Msg, act, nString and nPic are trimmed. nURL is instead passed
                                // untrimmed through Utils.escapeURL.
                                mInfo.msg = elem.getFirstChild().getNodeValue().trim();
                            }
                        } else if ("nID".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo._bundle_main.nID = new Integer(elem.getFirstChild().getNodeValue());
                            }
                        } else if ("act".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo._bundle_main.act = elem.getFirstChild().getNodeValue().trim();
                            }
                        } else if ("nString".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo._bundle_main.nString = elem.getFirstChild().getNodeValue().trim();
                            }
                        } else if ("nPic".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo._bundle_main.nPic = elem.getFirstChild().getNodeValue().trim();
                            }
                        } else if ("nURL".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo._bundle_main.nURL = Utils.escapeURL (elem.getFirstChild().getNodeValue());
                            }
                        } else if ("isClose".equals(elem.getNodeName())) {
                            if (elem.getFirstChild() != null) {
                                mInfo.isClose = new Integer(elem.getFirstChild().getNodeValue());
                            }
                        }
                    }
                }
            }
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mInfo;
    }


    @Override
    public void ADD_Object(Object object) {
        // Replaces the stored message with the caller's object. Any other type fails the cast with
        // ClassCastException.
        shop_msg_main = (WebServiceMsg)object;
    }

    @Override
    public int Get_ArrayList() {
        // Returns thread_size from the inherited my_bundle_main, not a count of messages.
        return my_bundle_main.thread_size;
    }

    @Override
    public Object Get_Object() {
        return shop_msg_main;
    }

    @Override
    public int Get_ArrayList(Object object) {
        if (object == null) {
            // A null argument falls back to the same thread_size value as the no-argument form.
            return my_bundle_main.thread_size;
        } else {
            WebServiceMsg msg = (WebServiceMsg) object;


            return 1;
        }
    }

    @Override
    public int Get_ver() {
        // Get_ver and Set_ver call init_bundle_main before every access to my_bundle_main.
        init_bundle_main();
        return my_bundle_main.thread_size;
    }

    @Override
    public void Set_ver(int val) {
        init_bundle_main();
        my_bundle_main.thread_size = val;
    }

}
