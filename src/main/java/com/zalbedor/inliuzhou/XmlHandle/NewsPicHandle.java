/*
 * Parses an XML string into a list of picture entries, one news_info_pic for each Table element
 * found at any depth under the root. readPicInfo turns the string into bytes and builds a DOM
 * through createDocumentBuilder. It then copies the first text node of each known child element
 * into the matching field, converting the numeric ones and passing picString and nURL through
 * Utils.escapeURL. Nothing is kept between calls: any parse or conversion failure is logged and
 * makes the whole call return null rather than a partial list.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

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

public class NewsPicHandle extends DefaultHandler{
	
	/**
	 * Returns null for null input or on any exception, and an empty list when the document has no
	 * Table elements. Child elements with other names are ignored, and a name that appears twice
	 * in one Table keeps the later value.
	 */
	public ArrayList<news_info_pic> readPicInfo(String str){
		if(str == null) return null;
		ArrayList<news_info_pic> mInfos = new ArrayList<news_info_pic>();
		// getBytes encodes with the platform default charset, and the parser reads those bytes.
		InputStream xml = new ByteArrayInputStream(str.getBytes());
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try{
			DocumentBuilder builder = createDocumentBuilder(factory);
			Document dom = builder.parse(xml);
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("Table");
			
			for (int i = 0; i < items.getLength(); i++) {
				news_info_pic mInfo = new news_info_pic();
				Element news_subjcet_Info = (Element) items.item(i);
				
				NodeList childNodes = news_subjcet_Info.getChildNodes();
				
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node childNode = childNodes.item(j);
					// Only element children are examined, so whitespace text between tags is
					// skipped.
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) childNode;
						
						if ("picString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								// Only the first child node's value is read, so text split into
								// several nodes keeps only its first piece; an empty element gives
								// the empty string.
								mInfo.picString = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.picString = "";
							}
						} else if ("instr".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.instr = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.instr = "";
							}
						} else if ("width".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								// A non-numeric value throws NumberFormatException, which reaches
								// the catch and makes the method return null. An empty element
								// such as <width/> falls back to 800, just as height falls back to
								// 400 and nID to 0.
								mInfo.width = Integer.valueOf(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.width = 800;
							}
						} else if ("height".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.height = Integer.valueOf(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.height = 400;
							}
						} else if ("nID".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.nID = Integer.valueOf(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.nID = 0;
							}
						} else if ("nString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.nString = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.nString = "";
							}
						} else if ("nPic".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.nPic = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.nPic = "";
							}
						} else if ("nURL".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.nURL = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							} else {
								mInfo.nURL = "";
							}
						} else if ("act".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								mInfo.act = childElement.getFirstChild().getNodeValue();
							} else {
								mInfo.act = "";
							}
						}
					}
				}
				// Every Table is added, even one with none of these children, which then keeps the
				// object's own defaults.
				mInfos.add(mInfo);
			}
			xml.close();
			return mInfos;
		}catch(Exception e){
			LogUtils.e("WLH", ""+e.toString());
			return null;
		}
	}

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading,
	 * then installs a resolver that answers every entity lookup with empty input, so parsing reads
	 * only the given string. A parser that rejects a feature name throws
	 * ParserConfigurationException; that is ignored so the remaining features still apply.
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
