/*
 * Parses a navigation layout XML into GridViewInfo with DOM. Root attributes supply colors,
 * backgrounds, and separate top and bottom navigation settings. Every Table element becomes a
 * GridItem appended to mItems in document order. Unlike the other handlers here, item fields come
 * from Table attributes rather than child elements, and the icon value comes from the Table's
 * first child node. The constructor stores a Context, and readXML can be called repeatedly. Null
 * input or any exception gives null, and the exception is logged first.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.content.Context;

import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class GridViewHandle extends DefaultHandler {
	public GridViewHandle(Context mContext) {
		this.mContext = mContext;
	}

	private Context mContext;

	/**
	 * 读取导航配置
	 * 
	 * @param content
	 * @return
	 */
	public GridViewInfo readXML(String content) {

		if (content == null) {
			return null;
		}

		// Created before parsing, so a root with no attributes and no Table still yields a
		// GridViewInfo with defaults.
		GridViewInfo mGridViewInfo = new GridViewInfo();
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());
		// DOM解析XML数据
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			// 忽略外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(inputStream);

			Element root = doc.getDocumentElement();

			// Every attribute is guarded with hasAttribute, since getAttribute returns "" when
			// absent; a missing attribute keeps GridViewInfo's default.
			if (root.hasAttribute("ver")) {
				mGridViewInfo.ver = root.getAttribute("ver");
			}

			if (root.hasAttribute("index_top_Background_Color")) {
				mGridViewInfo.index_top_Background_Color = root
						.getAttribute("index_top_Background_Color");
			}
			if (root.hasAttribute("index_top_Background")) {
				mGridViewInfo.index_top_Background = root
						.getAttribute("index_top_Background");
			}
			if (root.hasAttribute("nav_font_color")) {
				mGridViewInfo.nav_font_color = root
						.getAttribute("nav_font_color");
			}
			if (root.hasAttribute("index_Background")) {
				mGridViewInfo.index_Background = root
						.getAttribute("index_Background");
			}
			// 顶部导航
			if (root.hasAttribute("nav_Background_top")) {
				mGridViewInfo.nav_Background_top = root
						.getAttribute("nav_Background_top");
			}

			if (root.hasAttribute("nav_Background_time_top")) {
				mGridViewInfo.nav_Background_time_top = root
						.getAttribute("nav_Background_time_top");
			}

			if (root.hasAttribute("nav_act_top")) {
				mGridViewInfo.nav_act_top = root.getAttribute("nav_act_top");
			}
			if (root.hasAttribute("nav_nID_top")) {
				mGridViewInfo.nav_nID_top = root.getAttribute("nav_nID_top");
			}
			if (root.hasAttribute("nav_nString_top")) {
				mGridViewInfo.nav_nString_top = root
						.getAttribute("nav_nString_top");
			}
			if (root.hasAttribute("nav_nPic_top")) {
				mGridViewInfo.nav_nPic_top = root.getAttribute("nav_nPic_top");
			}
			if (root.hasAttribute("nav_nURL_top")) {
				// Among root attributes, only nav_nURL_top and nav_nURL_bottom pass through
				// Utils.escapeURL.
				mGridViewInfo.nav_nURL_top = Utils.escapeURL(root
						.getAttribute("nav_nURL_top"));
			}
			// 底部导航
			if (root.hasAttribute("nav_Background_bottom")) {
				// The bottom navigation group mirrors the top group attribute for attribute, with
				// a _bottom suffix.
				mGridViewInfo.nav_Background_bottom = root
						.getAttribute("nav_Background_bottom");
			}

			if (root.hasAttribute("nav_Background_time_bottom")) {
				mGridViewInfo.nav_Background_time_bottom = root
						.getAttribute("nav_Background_time_bottom");
			}

			if (root.hasAttribute("nav_act_bottom")) {
				mGridViewInfo.nav_act_bottom = root
						.getAttribute("nav_act_bottom");
			}
			if (root.hasAttribute("nav_nID_bottom")) {
				mGridViewInfo.nav_nID_bottom = root
						.getAttribute("nav_nID_bottom");
			}
			if (root.hasAttribute("nav_nString_bottom")) {
				mGridViewInfo.nav_nString_bottom = root
						.getAttribute("nav_nString_bottom");
			}
			if (root.hasAttribute("nav_nPic_bottom")) {
				mGridViewInfo.nav_nPic_bottom = root
						.getAttribute("nav_nPic_bottom");
			}
			if (root.hasAttribute("nav_nURL_bottom")) {
				mGridViewInfo.nav_nURL_bottom = Utils.escapeURL(root
						.getAttribute("nav_nURL_bottom"));
			}

			// Table elements are matched at any depth below the root, in document order.
			NodeList tableList = root.getElementsByTagName("Table");

			for (int i = 0; i < tableList.getLength(); i++) {
				Element elementNode = (Element) tableList.item(i);

				GridViewInfo.GridItem mGridItem = new GridViewInfo.GridItem();
				// Item fields are read from attributes of the Table element itself. An absent
				// attribute leaves the GridItem default.
				if (elementNode.hasAttribute("cacheString")) {
					mGridItem.cacheString = elementNode
							.getAttribute("cacheString");
				}
				if (elementNode.hasAttribute("subject")) {
					mGridItem.subject = elementNode.getAttribute("subject");
				}
				if (elementNode.hasAttribute("nID")) {
					mGridItem.nID = elementNode.getAttribute("nID");
				}
				if (elementNode.hasAttribute("nString")) {
					mGridItem.nString = elementNode.getAttribute("nString");
				}
				if (elementNode.hasAttribute("nPic")) {
					mGridItem.nPic = elementNode.getAttribute("nPic");
				}
				if (elementNode.hasAttribute("act")) {
					mGridItem.act = elementNode.getAttribute("act");
				}
				if (elementNode.hasAttribute("picString")) {
					mGridItem.picString = elementNode.getAttribute("picString");
				}
				if (elementNode.hasAttribute("nPic")) {
					mGridItem.nPic = elementNode.getAttribute("nPic");
				}
				if (elementNode.hasAttribute("nURL")) {
					// nURL and selectPic go through Utils.escapeURL; the other item attributes are
					// stored as read.
					mGridItem.nURL = Utils.escapeURL(elementNode
							.getAttribute("nURL"));
				}
				if (elementNode.hasAttribute("selectPic")) {
					mGridItem.selectPic = Utils.escapeURL(elementNode
							.getAttribute("selectPic"));
				}
				if (elementNode.hasAttribute("fontSelectedColor")) {
					mGridItem.fontSelectedColor = elementNode
							.getAttribute("fontSelectedColor");
				}
				if (elementNode.hasAttribute("fontUnselectedColor")) {
					mGridItem.fontUnselectedColor = elementNode
							.getAttribute("fontUnselectedColor");
				}

				// mIcon takes the first child node's value. For <Table ...>abc</Table> it is
				// "abc", and an empty Table gives "". If the first child is an element, DOM's
				// getNodeValue returns null for it.
				if (elementNode.getFirstChild() != null) {
					mGridItem.mIcon = elementNode.getFirstChild()
							.getNodeValue();
				} else {
					mGridItem.mIcon = "";
				}
				mGridViewInfo.mItems.add(mGridItem);
			}

			inputStream.close();
		} catch (Exception e) {
			// The exception text is logged, and then the partly built result is discarded.
			LogUtils.e("WLH", "GridViewHandle e =" + e.toString());
			mGridViewInfo = null;
		}
		return mGridViewInfo;
	}

}
