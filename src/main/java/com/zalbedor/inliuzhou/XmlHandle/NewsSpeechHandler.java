/*
 * Parses an XML string into a list of strings, one per Table element, each taken from the Table's
 * first child node. readXML replaces mStrings with a fresh list first, so callers read the results
 * from that field after a true return. The root element goes to the inherited Get_User_Tip before
 * the rows are read. Parsing uses createDocumentBuilder, which disables external entity and DTD
 * loading and resolves any entity to empty text.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class NewsSpeechHandler extends Default_Handler {
	public ArrayList<String> mStrings = new ArrayList<String>();

	public boolean readXML(String str) {
		if (str == null)
			return false;
		InputStream xml = new ByteArrayInputStream(str.getBytes());
		// The list is replaced, not cleared, so a reference taken before this call keeps the old
		// contents; after a failure mStrings holds only the rows added before the exception.
		mStrings = new ArrayList<String>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = createDocumentBuilder(factory);
			Document dom = builder.parse(xml);
			Element root = dom.getDocumentElement();
			Get_User_Tip(root);
			NodeList items = root.getElementsByTagName("Table");
			for (int i = 0; i < items.getLength(); i++) {
				Element news_Info = (Element) items.item(i);
				// For <Table>hello</Table> this adds hello; any exception in the loop makes
				// readXML return false.
				mStrings.add(news_Info.getFirstChild().getNodeValue());
			}
			xml.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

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
