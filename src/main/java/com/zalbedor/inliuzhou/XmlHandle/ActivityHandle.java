/*
 * Parses an XML string of activity entries into a list of ActivityInfo objects using a DOM parser.
 * readXML first reads an optional isPage attribute from the root element into the instance field
 * isPage. It then turns every Table element into one ActivityInfo by matching its child element
 * names to fields. Any parse or number-format failure makes the whole call return null rather than
 * a partial list, so callers get null both for null input and for bad XML.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.ActivityInfo;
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

public class ActivityHandle extends DefaultHandler {
	public BaseActivity mActivity;
	
	/**
	 * Set to "1" in the constructor and overwritten only when a parsed root carries isPage, so a
	 * response without it keeps the value from the previous call on the same instance.
	 */
	public String isPage; //分页标志
	
	public ActivityHandle(BaseActivity mActivity){
		this.mActivity = mActivity;
		isPage = "1";
	}
	
	public ArrayList<ActivityInfo> readXML(final String text) {
		if (text == null)
			return null;

		ArrayList<ActivityInfo> mActivityList = new ArrayList<ActivityInfo>();

		// The string is turned into bytes with the platform's default charset before the parser
		// reads it.
		InputStream inputstream = new ByteArrayInputStream(text.getBytes());

		DocumentBuilderFactory builderfactory = DocumentBuilderFactory
				.newInstance();

		try {
			DocumentBuilder builder = builderfactory.newDocumentBuilder();
			// Any external entity or DTD the input refers to resolves to empty content instead of
			// being loaded from its system id.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

			Document document = builder.parse(inputstream);

			Element element = document.getDocumentElement();

			if (element.hasAttribute("isPage")) {
				isPage = element.getAttribute("isPage");
			}
			
			// 通过tagName获得NodeList, NodeList构造了一个节点的列表
			NodeList Nodelist = element.getElementsByTagName("Table");

			for (int i = 0; i < Nodelist.getLength(); i++) {
				ActivityInfo info = new ActivityInfo();
				
				Element textelement = (Element) Nodelist.item(i);

				NodeList item = textelement.getChildNodes();

				// Only element children are read, so whitespace text nodes between them are
				// skipped by the type check; each field takes just the value of the element's
				// first child node, and unknown names are ignored.
				for (int res = 0; res < item.getLength(); res++) {
					Node articles = item.item(res);

					if (articles.getNodeType() == Node.ELEMENT_NODE) {
						Element article = (Element) articles;

						if ("id".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								// Integer.valueOf throws on text such as "12a" or " 12", which
								// lands in the catch and discards every entry parsed so far; an
								// empty element gives 0.
								info.id = Integer.valueOf(article
										.getFirstChild().getNodeValue());
							} else {
								info.id = 0;
							}
						} else if ("nID".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.nID = Integer.valueOf(article.getFirstChild().getNodeValue());
							} else {
								info.nID = 0;
							}
						} else if ("act".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.act = article.getFirstChild()
										.getNodeValue();
							} else {
								info.act = "";
							}
						} else if ("subject".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.subject = article.getFirstChild()
										.getNodeValue();
							} else {
								info.subject = "";
							}

						} else if ("picString".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.picString = article.getFirstChild()
										.getNodeValue();
							} else {
								info.picString = "";
							}

						} else if ("start_dateandtime".equals(article
								.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.start_dateandtime = article.getFirstChild()
										.getNodeValue();
							} else {
								info.start_dateandtime = "";
							}
						} else if ("end_dateandtime".equals(article
								.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.end_dateandtime = article.getFirstChild()
										.getNodeValue();
							} else {
								info.end_dateandtime = "";
							}
						} else if ("nString".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.nString = article.getFirstChild()
										.getNodeValue();
							} else {
								info.nString = "";
							}
						} else if ("nURL".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								// nURL is the only field passed through Utils.escapeURL; the other
								// strings are stored exactly as received.
								info.nURL = Utils.escapeURL(article.getFirstChild()
										.getNodeValue());
							} else {
								info.nURL = "";
							}
						} else if ("nPic".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.nPic = article.getFirstChild()
										.getNodeValue();
							} else {
								info.nPic = "";
							}
						} 
					}
				}
				// An entry is added even when its Table had none of the known children, leaving
				// its fields at ActivityInfo's defaults.
				mActivityList.add(info);
			}

			inputstream.close();
		} catch (Exception e) {

			return null;
		}

		return mActivityList;
	}
}
