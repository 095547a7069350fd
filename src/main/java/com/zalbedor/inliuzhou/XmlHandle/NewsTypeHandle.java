/*
 * Parses an XML string into NewsType entries, one per Table element, and stores the root's
 * background_image and background_color attributes in public fields for the caller. readXML copies
 * the text of the ID, CIDString, FID, nURL and Type children into each entry, trimming CIDString
 * and escaping nURL with Utils.escapeURL. The background fields are overwritten only when the
 * attribute is present. A document without them therefore leaves the values from an earlier call,
 * which start as the empty string.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.content.Context;

import com.zalbedor.inliuzhou.Model.NewsType;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class NewsTypeHandle extends DefaultHandler {

	public String background_image = "";
	public String background_color = "";
	private Context mContext;

	public NewsTypeHandle(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns null for null input, or after logging when parsing fails. Otherwise it returns the
	 * list, which is empty if there are no Table elements.
	 */
	public ArrayList<NewsType> readXML(String str) {
		if (str == null)
			return null;
		ArrayList<NewsType> mInfos = new ArrayList<NewsType>();

		InputStream xml = new ByteArrayInputStream(str.getBytes());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Every external entity or DTD the document names resolves to empty input, so nothing
			// beyond the given string is read.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document dom = builder.parse(xml);

			Element root = dom.getDocumentElement();
			if (root.hasAttribute("background_image")) {
				background_image = root.getAttribute("background_image");
			}
			if (root.hasAttribute("background_color")) {
				background_color = root.getAttribute("background_color");
			}
			NodeList items = root.getElementsByTagName("Table");

			for (int i = 0; i < items.getLength(); i++) {
				NewsType mInfo = new NewsType();
				Element news_Info = (Element) items.item(i);
				NodeList childNodes = news_Info.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node childNode = childNodes.item(j);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) childNode;
						if ("ID".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.ID = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.ID = "";
							}
						} else if ("CIDString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								// Trimming makes <CIDString> 12 </CIDString>, including any
								// surrounding newlines, give 12.
								mInfo.CIDString = childElement.getFirstChild().getNodeValue().trim();
							} else {
								mInfo.CIDString = "";
							}
						} else if ("FID".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.FID = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.FID = "";
							}
						} else if ("nURL".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.nURL = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.nURL = "";
							}
						}else if ("Type".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.Type = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.Type = "";
							}
						}
					}
				}
				// Entries are appended in document order, and a Table with none of these children
				// still yields an entry with its defaults.
				mInfos.add(mInfo);
			}
			xml.close();
			return mInfos;
		} catch (Exception e) {
			LogUtils.e("mNewsTypeInfo", "e =" + e.toString());
			return null;
		}
	}
}
