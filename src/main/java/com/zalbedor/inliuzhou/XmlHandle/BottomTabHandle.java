/*
 * Parses bottom tab bar configuration from XML into a single BottomTabInfo. readXML copies up to
 * ten optional root attributes, such as cacheString, ver, the logo_ fields and the font colors. It
 * then adds one TabItem to mInfo.mItems per Table element, in document order. A fresh
 * BottomTabInfo is built on every call, so nothing carries over between calls. Any failure returns
 * null instead of a partial configuration.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.content.Context;

import com.zalbedor.inliuzhou.Model.BottomTabInfo;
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
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class BottomTabHandle extends DefaultHandler {
	private Context mContext;

	public BottomTabHandle(Context context) {
		mContext = context;
	}

	public BottomTabInfo readXML(final String text) {
		if (text == null)
			return null;

		BottomTabInfo mInfo = new BottomTabInfo();

		InputStream inputstream = new ByteArrayInputStream(text.getBytes());

		DocumentBuilderFactory builderfactory = DocumentBuilderFactory
				.newInstance();

		try {
			DocumentBuilder builder = builderfactory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

			Document document = builder.parse(inputstream);

			Element element = document.getDocumentElement();

			// Each root attribute is copied only when present, so an absent one keeps
			// BottomTabInfo's default; logo_nID stays a string here, unlike the integer nID on
			// each tab.
			if (element.hasAttribute("cacheString")) {
				mInfo.cacheString = element.getAttribute("cacheString");
			}

			if (element.hasAttribute("ver")) {
				mInfo.ver = element.getAttribute("ver");
			}

			if (element.hasAttribute("logo_bg")) {
				mInfo.logo_bg = element.getAttribute("logo_bg");
			}

			if (element.hasAttribute("logo_nID")) {
				mInfo.logo_nID = element.getAttribute("logo_nID");
			}

			if (element.hasAttribute("logo_nString")) {
				mInfo.logo_nString = element.getAttribute("logo_nString");
			}

			if (element.hasAttribute("logo_nPic")) {
				mInfo.logo_nPic = element.getAttribute("logo_nPic");
			}

			// logo_nURL and the tab-level nURL are the only values run through Utils.escapeURL.
			if (element.hasAttribute("logo_nURL")) {
				mInfo.logo_nURL = Utils.escapeURL(element.getAttribute("logo_nURL"));
			}

			if (element.hasAttribute("logo_act")) {
				mInfo.logo_act = element.getAttribute("logo_act");
			}

			if (element.hasAttribute("font_selected_color")) {
				mInfo.font_selected_color = element
						.getAttribute("font_selected_color");
			}

			if (element.hasAttribute("font_unselected_color")) {
				mInfo.font_unselected_color = element
						.getAttribute("font_unselected_color");
			}

			// 通过tagName获得NodeList, NodeList构造了一个节点的列表
			NodeList Nodelist = element.getElementsByTagName("Table");

			// Table is matched at any depth below the root, and items are appended in document
			// order; the orders value is only stored, never used for sorting here.
			for (int i = 0; i < Nodelist.getLength(); i++) {
				BottomTabInfo.TabItem mTabInfo = new BottomTabInfo.TabItem();

				Element textelement = (Element) Nodelist.item(i);

				NodeList item = textelement.getChildNodes();

				for (int res = 0; res < item.getLength(); res++) {
					Node articles = item.item(res);

					if (articles.getNodeType() == Node.ELEMENT_NODE) {
						Element article = (Element) articles;

						// The tab's title is taken from the Subject element.
						if ("Subject".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								mTabInfo.title = article.getFirstChild()
										.getNodeValue();
							} else {
								mTabInfo.title = "";
							}
						} else if ("orders".equals(article.getNodeName())) {
							// An empty orders or nID element yields -1 rather than 0, so -1 marks
							// a missing value; text that is not an integer, such as "2a", throws
							// and readXML returns null.
							if (article.getFirstChild() != null) {
								mTabInfo.orders = Integer.valueOf(article
										.getFirstChild().getNodeValue());
							} else {
								mTabInfo.orders = -1;
							}
						} else if ("Select_picString".equals(article
								.getNodeName())) {
							if (article.getFirstChild() != null) {
								mTabInfo.Select_picString = article
										.getFirstChild().getNodeValue();
							} else {
								mTabInfo.Select_picString = "";
							}
						} else if ("picString".equals(article.getNodeName())) {
							// picString and Select_picString are stored as received, with no
							// image-server prefix added.
							if (article.getFirstChild() != null) {								
									mTabInfo.picString = article.getFirstChild().getNodeValue();
							} else {
								mTabInfo.picString = "";
							}
						} else if ("act".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								mTabInfo.act = article.getFirstChild()
										.getNodeValue();
							} else {
								mTabInfo.act = "";
							}
						} else if ("nID".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								mTabInfo.nID = Integer.valueOf(article.getFirstChild()
										.getNodeValue());
							} else {
								mTabInfo.nID = -1;
							}
						} else if ("nString".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								mTabInfo.nString = article.getFirstChild()
										.getNodeValue();
							} else {
								mTabInfo.nString = "";
							}
						} else if ("nPic".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								mTabInfo.nPic = article.getFirstChild()
										.getNodeValue();
							} else {
								mTabInfo.nPic = "";
							}
						}else if ("nURL".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								mTabInfo.nURL = Utils.escapeURL(article.getFirstChild()
										.getNodeValue());
							} else {
								mTabInfo.nURL = "";
							}
						}
					}
				}
				// Relies on BottomTabInfo creating a non-null mItems list; a Table with no known
				// children still adds an item with default fields.
				mInfo.mItems.add(mTabInfo);
			}

			inputstream.close();
		} catch (Exception e) {

			return null;
		}

		return mInfo;
	}
}
