/*
 * Reads an integer SecretID from an XML stream and also acts as an IHander, exposing that value
 * and a version number kept in the inherited my_bundle_main. readXML passes the root to
 * Get_User_Tip, scans the SecretID child of every Table, and returns the field whatever happened.
 * The field is never reset, so its value persists across calls on the same instance.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.transfer_main_List;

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

public class SecretIDHandler extends Default_Handler implements IHander {
	public int SecretID = 0;

	/**
	 * Returns SecretID even when parsing fails, since the exception is only printed. With several
	 * Tables carrying SecretID the last one wins; with none, the value from before the call is
	 * returned, which is 0 on a new instance. The stream is closed only when parsing succeeds, and
	 * a non-numeric SecretID throws, leaving earlier values in place.
	 */
	@Override
	public Object readXML(InputStream inputStream) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = createDocumentBuilder(factory);
			Document dom = builder.parse(inputStream);
			Element root = dom.getDocumentElement();
			Get_User_Tip(root);

			NodeList items = root.getElementsByTagName("Table");

			for (int i = 0; i < items.getLength(); i++) {
				Element main_Info = (Element) items.item(i);
				NodeList childNodes = main_Info.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node childNode = childNodes.item(j);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) childNode;
						if ("SecretID".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								this.SecretID = Integer.valueOf(childElement.getFirstChild().getNodeValue());
							}
						}
					}
				}
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SecretID;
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

	/**
	 * Calls init_bundle_main before touching my_bundle_main, as Set_ver does, so either method can
	 * be called first; the version is stored in its thread_size field.
	 */
	@Override
	public int Get_ver() {
		this.init_bundle_main();
		return my_bundle_main.thread_size;
	}

	@Override
	public void Set_ver(int version) {
		this.init_bundle_main();
		my_bundle_main.thread_size = version;
	}

	@Override
	public void ADD_Object(Object object) {
	}

	@Override
	public Object Get_Object() {
		return SecretID;
	}

	@Override
	public int Get_ArrayList() {
		return 0;
	}

	/**
	 * Any non-null argument must be a transfer_main_List, or the cast throws ClassCastException;
	 * null gives 0.
	 */
	@Override
	public int Get_ArrayList(Object object) {
		if (object == null) {
			return 0;
		}
		return (((transfer_main_List) object).transfer.size());
	}
}
