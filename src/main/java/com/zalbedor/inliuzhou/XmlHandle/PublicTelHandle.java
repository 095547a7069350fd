/*
 * Parses an XML string into PublicTelInfo entries, one per Table element, and reads three root
 * attributes into the handler's public fields. When comment_remind is present, its numeric value
 * is also written to MyApplication.commentRemind through the activity's application, so a parse
 * changes app-wide state. Each Table's ID, Subject, Tel and inStr children fill its entry, with ID
 * converted to an integer. createDocumentBuilder disables external entities and DTD loading and
 * resolves any entity to empty input.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.PublicTelInfo;
import com.zalbedor.inliuzhou.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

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

public class PublicTelHandle extends DefaultHandler {

	/**
	 * ver, comment_remind and isPage are assigned only when the root carries that attribute. An
	 * absent attribute keeps whatever an earlier call set, or null.
	 */
	public String ver;
	public String comment_remind;
	public String isPage;
	public BaseActivity mActivity;

	public PublicTelHandle(BaseActivity baseActivity) {
		this.mActivity = baseActivity;
	}

	/**
	 * Returns null for null input, and, without logging, whenever parsing or a number conversion
	 * fails. So comment_remind="x" or a non-integer ID yields null. Root fields and the
	 * application's commentRemind that were set before the failure stay changed.
	 */
	public ArrayList<PublicTelInfo> readXML(String str) {
		if (str == null)
			return null;
		ArrayList<PublicTelInfo> mInfos = new ArrayList<PublicTelInfo>();

		InputStream xml = new ByteArrayInputStream(str.getBytes());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = createDocumentBuilder(factory);
			Document dom = builder.parse(xml);
			Element root = dom.getDocumentElement();
			if (root.hasAttribute("ver")) {
				ver = root.getAttribute("ver");
			}
			if (root.hasAttribute("comment_remind")) {
				comment_remind = root.getAttribute("comment_remind");
				((MyApplication) mActivity.getApplication()).commentRemind = Integer.valueOf(root.getAttribute("comment_remind"));
			}
			if (root.hasAttribute("isPage")) {
				isPage = root.getAttribute("isPage");
			}

			NodeList items = root.getElementsByTagName("Table");

			for (int i = 0; i < items.getLength(); i++) {
				PublicTelInfo mInfo = new PublicTelInfo();
				Element news_Info = (Element) items.item(i);

				NodeList childNodes = news_Info.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node childNode = childNodes.item(j);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) childNode;
						if ("ID".equals(childElement.getNodeName())) {
							// An empty ID element leaves ID at the entry's own default, while the
							// string fields below fall back to the empty string.
							if (childElement.getFirstChild() != null) {
								mInfo.ID = Integer.valueOf(childElement.getFirstChild().getNodeValue());
							}
						} else if ("Subject".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.Subject = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.Subject = "";
							}
						} else if ("Tel".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.Tel = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.Tel = "";
							}
						} else if ("inStr".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.inStr = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.inStr = "";
							}
						}
					}
				}
				mInfos.add(mInfo);
			}
			xml.close();
			return mInfos;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each feature is switched off where the parser supports it and skipped otherwise, and the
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
