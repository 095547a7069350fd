/*
 * Parses an XML string into a SpecialNewsListInfo. Root attributes give the list's header values,
 * and the children of each Table element give one SpecialNewsInfo appended to its mInfos. readXML
 * replaces mListInfo with a new object at the start and returns that object, so after success the
 * public field and the return value are the same. A comment_remind attribute is also parsed into
 * MyApplication.commentRemind through the activity, which changes app-wide state.
 * createDocumentBuilder switches off external entities and DTD loading and resolves entities to
 * empty input.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.SpecialNewsInfo;
import com.zalbedor.inliuzhou.Model.SpecialNewsListInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class SpecialNewsHandle extends DefaultHandler {
	public BaseActivity mActivity;
	/**
	 * Replaced on every readXML call. After a failed call it still holds the partly filled new
	 * object, even though readXML returns null.
	 */
	public SpecialNewsListInfo mListInfo = new SpecialNewsListInfo();
	public SpecialNewsHandle(BaseActivity baseActivity) {
		this.mActivity = baseActivity;
	}
	
	/**
	 * Returns null for null input, or after logging any exception, including a comment_remind,
	 * vwidth or vheight that Integer.parseInt rejects. Root attributes are read before the rows,
	 * so such a failure discards every row as well.
	 */
	public SpecialNewsListInfo readXML(String str) {
		if(str == null) return null;
		mListInfo = new SpecialNewsListInfo();
		InputStream xml = new ByteArrayInputStream(str.getBytes());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = createDocumentBuilder(factory);
			Document dom = builder.parse(xml);
			Element root = dom.getDocumentElement();
			if(root.hasAttribute("ver")){
				mListInfo.ver = root.getAttribute("ver");
			}
			
			if(root.hasAttribute("comment_remind")){
				LogUtils.e("WLH", "comment_remind = " + root.getAttribute("comment_remind"));
				// The string is stored before it is parsed. So comment_remind="3" leaves "3" in
				// the list info and 3 in MyApplication.commentRemind, while a non-numeric value is
				// stored and then throws.
				mListInfo.comment_remind = root.getAttribute("comment_remind");
				((MyApplication) mActivity.getApplication()).commentRemind = Integer.parseInt(root.getAttribute("comment_remind"));
			}
			if(root.hasAttribute("isPage")){
				mListInfo.isPage = root.getAttribute("isPage");
			}
			
			// The header attributes act, ID, nString and nURL all go through Utils.escapeURL;
			// missing attributes leave SpecialNewsListInfo's defaults.
			if(root.hasAttribute("act")){
				mListInfo.act = Utils.escapeURL(root.getAttribute("act"));
			}
			
			if(root.hasAttribute("ID")){
				mListInfo.ID = Utils.escapeURL(root.getAttribute("ID"));
			}
			
			if(root.hasAttribute("nString")){
				mListInfo.nString = Utils.escapeURL(root.getAttribute("nString"));
			}
			
			if(root.hasAttribute("nURL")){
				mListInfo.nURL = Utils.escapeURL(root.getAttribute("nURL"));
			}
			
			// vwidth and vheight map to width and height, so vwidth="640" vheight="360" sets 640
			// and 360.
			if(root.hasAttribute("vwidth")){
				mListInfo.width = Integer.parseInt(root.getAttribute("vwidth"));
				LogUtils.e("mListInfo", "width = " + mListInfo.width);
			}
			
			if(root.hasAttribute("vheight")){
				mListInfo.height = Integer.parseInt(root.getAttribute("vheight"));
				LogUtils.e("mListInfo", "height = " + mListInfo.height);
			}
			
			NodeList items = root.getElementsByTagName("Table");
			
			for (int i = 0; i < items.getLength(); i++) {
				SpecialNewsInfo mInfo = new SpecialNewsInfo();
				Element news_Info = (Element) items.item(i);
				NodeList childNodes = news_Info.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node childNode = childNodes.item(j);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) childNode;
						// In each row, CIDName, Subject, PicString, DateString and nURL are
						// escaped with Utils.escapeURL, while ID, MediaTimeString and act are
						// copied as read. An empty element gives the empty string, and only the
						// first child node's text is read.
						if ("ID".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.ID = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.ID = "";
							}
						} else if ("CIDName".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.CIDName = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.CIDName = "";
							}
						} else if ("Subject".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.Subject = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.Subject = "";
							}
						}else if ("PicString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.PicString = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.PicString = "";
							}
						}else if ("DateString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.DateString = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.DateString = "";
							}
						}else if ("MediaTimeString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.MediaTimeString = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.MediaTimeString = "";
							}
						}else if ("act".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.act = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.act = "";
							}
						}else if ("nURL".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.nURL = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.nURL = "";
							}
						}
					}
				}
				// Rows are appended in document order, and a Table with none of these children is
				// still added with its defaults.
				mListInfo.mInfos.add(mInfo);
			}
			xml.close();
		} catch (Exception e) {
			LogUtils.e("WLH", "SpecialNews " + e.toString());
			return null;
		}
		LogUtils.e("WLH", "SpecialNewsListInfo = " + mListInfo);
		return mListInfo;
	}

	/**
	 * Each feature is turned off where the parser accepts it and skipped otherwise, and the
	 * resolver answers every entity lookup with empty input.
	 */
	private static DocumentBuilder createDocumentBuilder(DocumentBuilderFactory factory) throws ParserConfigurationException {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}
}
