/*
 * Parses a login response stream into a single UserInfo. The same class also acts as an IHander
 * that stores a UserInfo and exposes a version number kept in my_bundle_main. readXML parses with
 * an entity resolver that answers every external entity with empty text and calls Get_User_Tip on
 * the root. It then reads fields only when the document has exactly one Table element. ADD_Object
 * and Get_Object hold a result for later callers, while Get_ver and Set_ver call init_bundle_main
 * before touching my_bundle_main.thread_size.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.text.TextUtils;

import com.zalbedor.inliuzhou.Model.UserInfo;
import com.zalbedor.inliuzhou.Utils.LogUtils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LoginHandler extends Default_Handler implements IHander {

    public String username;
    Boolean currentElement = false;
    String currentValue = null;
    StringBuffer sb = new StringBuffer();
    /**
     * Set only through ADD_Object; readXML returns its result without storing it here.
     */
    public UserInfo _UserInfo;

    @Override
    public Object readXML(InputStream fis) {
        UserInfo mUserInfo = new UserInfo();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document document;
        try {
            builder = factory.newDocumentBuilder();
            // Every external entity or DTD reference resolves to an empty string, so nothing
            // outside the stream is read during the parse.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            document = builder.parse(fis);
            Element rootElement = document.getDocumentElement();

            // Called with the root element before the Table lookup, whatever the document's Table
            // count.
            Get_User_Tip(rootElement);
            NodeList NodeItems = rootElement.getElementsByTagName("Table");

            // Two or more Table elements are treated like none: no field is copied.
            if (NodeItems.getLength() == 1) {
                Element mItem = (Element) NodeItems.item(0);
                NodeList node2 = mItem.getChildNodes();
                for (int j = 0; j < node2.getLength(); j++) {
                    Node node = node2.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element2 = (Element) node;
                        // Each branch requires a first child, so an empty element leaves that
                        // field untouched rather than clearing it.
                        if ("userID".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            // userID, isValidTel, IsValidEmail, smkID and pay are parsed without
                            // trimming, so text such as " 12" throws and the method returns null;
                            // wx is trimmed first and would accept it.
                            mUserInfo.userID = (Integer.parseInt(element2
                                    .getFirstChild().getNodeValue()));
                        } else if ("isValidTel".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            mUserInfo.isValidTel = (Integer.parseInt(element2
                                    .getFirstChild().getNodeValue()));
                        } else if ("IsValidEmail".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            mUserInfo.isValidEmail = (Integer.parseInt(element2
                                    .getFirstChild().getNodeValue()));
                        } else if ("smkID".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            mUserInfo.smk_ID = (Integer.parseInt(element2
                                    .getFirstChild().getNodeValue()));
                        } else if ("pay".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            mUserInfo.pay = (Integer.parseInt(element2
                                    .getFirstChild().getNodeValue()));
                        } else if ("login_hash".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            mUserInfo.login_hash = (element2.getFirstChild()
                                    .getNodeValue());
                        } else if ("NickName".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            // The text fields other than login_hash are trimmed before being
                            // stored.
                            mUserInfo.nickname = (element2.getFirstChild()
                                    .getNodeValue()).trim();
                        } else if ("password".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            mUserInfo.password = (element2.getFirstChild()
                                    .getNodeValue()).trim();
                            // Only the fact that a password arrived is logged, not its value.
                            LogUtils.e("WLH", "LoginHandler password received");
                        } else if ("wx".equals(element2.getNodeName()) && element2.getFirstChild() != null) {
                            mUserInfo.wx = Integer.parseInt(element2
                                    .getFirstChild().getNodeValue().trim());
                            LogUtils.e("WLH", "LoginHandler wx ="
                                    + mUserInfo.wx);
                        } else if ("PicString".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mUserInfo.picstring = (element2.getFirstChild()
                                        .getNodeValue()).trim();
                            }

                        } else if ("another_name".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                // A blank or whitespace-only another_name is stored as null rather
                                // than as an empty string.
                                if (TextUtils.isEmpty((element2.getFirstChild()
                                        .getNodeValue()).trim())) {
                                    mUserInfo.another_name = null;
                                } else {
                                    mUserInfo.another_name = (element2
                                            .getFirstChild().getNodeValue())
                                            .trim();
                                }
                            }
                        } else if ("phone".equals(element2.getNodeName())) {
                            if (element2.getFirstChild() != null) {
                                mUserInfo.phone = (element2.getFirstChild()
                                        .getNodeValue()).trim();
                            }
                            LogUtils.e("WLH", "LoginHandler phone ="
                                    + mUserInfo.phone);
                        }
                    }
                }
            }
            // The caller's stream is closed here once parsing has finished.
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mUserInfo;
    }

    @Override
    public void ADD_Object(Object object) {
        // Casts without a check, so passing anything other than a UserInfo throws
        // ClassCastException.
        this._UserInfo = ((UserInfo) object);
    }

    @Override
    public Object Get_Object() {
        return _UserInfo;
    }

    @Override
    public int Get_ver() {
        // init_bundle_main runs before each access to my_bundle_main, which both Get_ver and
        // Set_ver rely on.
        init_bundle_main();
        return my_bundle_main.thread_size;
    }

    @Override
    public void Set_ver(int ver) {
        init_bundle_main();
        my_bundle_main.thread_size = ver;
    }

    @Override
    public int Get_ArrayList() {
        // Always 1 in this handler, for both overloads, regardless of the argument.
        return 1;
    }

    @Override
    public int Get_ArrayList(Object object) {
        return 1;
    }

}
