/*
 * Parses XML with DOM into a single MediaInfo by reading the element children of every Table
 * element in document order. All Table elements write into the same object, so a later Table
 * overwrites fields set by an earlier one: two Tables each with a title leave the second title.
 * Every field is guarded by a null first-child check, so empty elements leave the field unset
 * instead of failing. Values are not trimmed. Null input or a parse error returns null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.MediaInfo;
import com.zalbedor.inliuzhou.Utils.LogUtils;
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

/**
 * 获取具体流地址
 */
public class GetMediaURLHandle extends DefaultHandler {

	public GetMediaURLHandle() {

	}

	/**
	 * 读取
	 * 
	 * @param content
	 * @return
	 */
	public MediaInfo readXML(String content) {

		if (content == null) {
			return null;
		}

		// The object is built before parsing, so XML with no Table element returns an empty
		// MediaInfo rather than null.
		MediaInfo mMediaInfo = new MediaInfo();
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());
		// DOM解析XML数据
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 忽略外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(inputStream);
			// 元素的列表

			Element root = doc.getDocumentElement();

			NodeList tableList = root.getElementsByTagName("Table");

			for (int i = 0; i < tableList.getLength(); i++) {
				// 获取每个Table节点下面的所有子节点
				Element tableElement = (Element) tableList.item(i);
				NodeList tableElementChildNodes = tableElement.getChildNodes();

				// 遍历所有子节点1
				for (int j = 0; j < tableElementChildNodes.getLength(); j++) {
					Node node = tableElementChildNodes.item(j);// 元素内容

					// 如果节点类型是元素节点
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						if ("URL".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								// URL and picString are passed through Utils.escapeURL; the other
								// fields are stored as read.
								mMediaInfo.URL = Utils.escapeURL(element
										.getFirstChild().getNodeValue());
							}

						} else if ("title".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mMediaInfo.title = element.getFirstChild()
										.getNodeValue();
							}
						} else if ("picString".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mMediaInfo.picString = Utils.escapeURL(element
										.getFirstChild().getNodeValue());
							}
						} else if ("sort_name".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mMediaInfo.sort_name = element.getFirstChild()
										.getNodeValue();
							}
						} else if ("is_original".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mMediaInfo.is_original = element
										.getFirstChild().getNodeValue();
							}
						} else if ("keyword".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mMediaInfo.keyword = element.getFirstChild()
										.getNodeValue();
							}
						} else if ("content_type"
								.equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mMediaInfo.content_type = element
										.getFirstChild().getNodeValue();
							}
						} else if ("ticks".equals(element.getNodeName())) {

							// The ticks element fills publish_date.
							if (element.getFirstChild() != null) {
								mMediaInfo.publish_date = element
										.getFirstChild().getNodeValue();
							}
						}
					}// end if的逻辑

				}// end 遍历所有子节点1

			}// 遍历Table节点下面的所有子节点

			inputStream.close();
		} catch (Exception e) {
			// On failure the method returns directly, so the success log below is skipped.
			return null;
		}
		// Logs the parsed result's toString on the success path only.
		LogUtils.e(null, "info = " + mMediaInfo.toString());
		return mMediaInfo;
	}

}
