/*
 * Turns a reply-list XML string into a list of UserReplyInfo rows. readXML parses the whole string
 * into a DOM. It copies the root's ver, comment_remind and isPage attributes into the shared
 * mListInfo, and also writes comment_remind, as an integer, into the application object reached
 * through mActivity. It then builds one model per Table element from that element's child
 * elements. disableExternalEntities configures the factory before a builder is made, and any parse
 * or conversion failure yields null instead of a partial list.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.UserReplyInfo;
import com.zalbedor.inliuzhou.Model.UserReplyListInfo;
import com.zalbedor.inliuzhou.MyApplication;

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

public class UserReplyHandle extends DefaultHandler {
	
	/**
	 * Used only to reach the application object; when the root carries comment_remind it must be
	 * non-null, or the call throws and readXML returns null.
	 */
	public BaseActivity mActivity;
	/**
	 * Kept across calls: an attribute missing from a later response leaves the earlier value in
	 * place.
	 */
	public UserReplyListInfo mListInfo = new UserReplyListInfo();
	
	public UserReplyHandle(BaseActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Returns null for null input or any exception, and an empty list when the root holds no Table
	 * elements.
	 */
	public ArrayList<UserReplyInfo> readXML(String content) {
		// 如果没有返回数据，表示返回出错
		if (content == null)
			return null;
		
		// 准备保存数据的模型
		ArrayList<UserReplyInfo> models = new ArrayList<UserReplyInfo>();
		
		// 把返回的xml字符串转化为inputStream用于创建Document
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());
		
		// 创建Document，加载返回的内容，解析root
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Must run before newDocumentBuilder, since a builder takes its settings from the factory
		// when it is created.
		disableExternalEntities(factory);
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			if (root.hasAttribute("ver"))
				mListInfo.ver = root.getAttribute("ver");
			// The string is stored before Integer.valueOf runs, so a non-numeric value leaves
			// mListInfo updated while the method still returns null.
			if (root.hasAttribute("comment_remind")) {
				mListInfo.comment_remind = root.getAttribute("comment_remind");
				((MyApplication)mActivity.getApplication()).commentRemind = Integer.valueOf(root.getAttribute("comment_remind"));
			}
			if (root.hasAttribute("isPage"))
				mListInfo.isPage = root.getAttribute("isPage");
			// getElementsByTagName matches Table at any depth below the root, in document order,
			// not only direct children.
			NodeList list = root.getElementsByTagName("Table");
			
			for (int i = 0; i < list.getLength(); i++) {
				UserReplyInfo model = new UserReplyInfo();
				
				// 分别取每个Model的数据
				Element element = (Element) list.item(i);
				NodeList nodes = element.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					// Whitespace text between elements is skipped here, and child names not listed
					// below are ignored.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element tempElement = (Element) node;
						if ("ID".equals(tempElement.getNodeName())) {
							// Only the first child's value is read: an empty element gives "", and
							// a first child that is itself an element gives null.
							if (tempElement.getFirstChild() != null)
								model.ID = tempElement.getFirstChild().getNodeValue();
							else
								model.ID = "";
						}
						else if ("Root_ID".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.Root_ID = tempElement.getFirstChild().getNodeValue();
							else
								model.Root_ID = "";
						}
						else if ("BBSContent".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.BBSContent = tempElement.getFirstChild().getNodeValue();
							else
								model.BBSContent = "";
						}
						else if ("ding".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.ding = tempElement.getFirstChild().getNodeValue();
							else
								model.ding = "";
						}
						else if ("NickName".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.NickName = tempElement.getFirstChild().getNodeValue();
							else
								model.NickName = "";
						}
						else if ("UserFace".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.UserFace = tempElement.getFirstChild().getNodeValue();
							else
								model.UserFace = "";
						}
						else if ("DateAndTime".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.DateAndTime = tempElement.getFirstChild().getNodeValue();
							else
								model.DateAndTime = "";
						}
						else if ("State".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.State = tempElement.getFirstChild().getNodeValue();
							else
								model.State = "";
						}
						else if ("location".equals(tempElement.getNodeName())) {
							// Children are matched by name without a type check; text nodes are
							// named #text, so they never match.
							NodeList nl = tempElement.getChildNodes();
							
							for (int k = 0; k < nl.getLength(); k++) {
								Node n = nl.item(k);
								
								if ("lat".equals(n.getNodeName())) {
									if (n.getFirstChild() != null)
										model.lat = n.getFirstChild().getNodeValue();
									else
										model.lat = "";
								}
								else if ("lng".equals(n.getNodeName())) {
									if (n.getFirstChild() != null)
										model.lng = n.getFirstChild().getNodeValue();
									else
										model.lng = "";
								}
								else if ("address".equals(n.getNodeName())) {
									if (n.getFirstChild() != null)
										model.address = n.getFirstChild().getNodeValue();
									else
										model.address = "";
								}
							}
						}
						else if ("user_ico".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.user_ico = tempElement.getFirstChild().getNodeValue();
							else
								model.user_ico = "";
						}
						else if ("announce".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.announce = tempElement.getFirstChild().getNodeValue();
							else
								model.announce = "";
						}
						else if ("ipSource".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.ipSource = tempElement.getFirstChild().getNodeValue();
							else
								model.ipSource = "";
						}
					}
				}
				
				// Searches every AnnounceTable under this row, at any depth, and appends each
				// non-empty AnnounceContent in order. Empty ones add nothing, unlike the fields
				// above, which become "".
				NodeList NL = element.getElementsByTagName("AnnounceTable");
				
				for (int m = 0; m < NL.getLength(); m++) {
					Element e = (Element) NL.item(m);
					NodeList nn = e.getChildNodes();
					
					for (int k = 0; k < nn.getLength(); k++) {
						Node node = nn.item(k);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element tempElement = (Element) node;
							if ("AnnounceContent".equals(tempElement.getNodeName())) {
								if (tempElement.getFirstChild() != null)
									model.AnnounceContent.add(tempElement.getFirstChild().getNodeValue());
							}
						}
					}
				}

				// Every Table yields a row, even one with no recognised children.
				models.add(model);
			}
			
			inputStream.close();
		} catch (Exception e) {
			return null;
		}
		return models;
	}

	/**
	 * Each feature is set on its own, so a parser that rejects one still gets the others; a
	 * rejected feature keeps the parser's default.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时忽略
			}
		}
	}

}
