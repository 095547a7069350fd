/*
 * Parses XML into a list of HeadlineInfo with DOM: every picInfo element, at any depth and in
 * document order, becomes one entry. Its type, nID, nString, nPic and nURL child elements fill the
 * matching fields. An empty child element sets the field to "" instead of failing, and a child
 * that is absent leaves the field at the model's default. Null input or any parse exception
 * returns null. The Context passed to the constructor is stored, and readPicInfo does not read it.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.content.Context;

import com.zalbedor.inliuzhou.Model.HeadlineInfo;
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

/**头条切换
 * 
 *
 */
public class HeadlineHandle extends DefaultHandler {
	public HeadlineHandle(Context m) {
		mContext = m;
	}

	private Context mContext;

	/**
	 * 读取更新的pic
	 * 
	 * @param pic
	 * @return
	 */
	public ArrayList<HeadlineInfo> readPicInfo(String pic) {
		if (pic == null) {
			return null;
		}
		// Created before parsing, so XML with no picInfo element gives an empty list rather than
		// null.
		ArrayList<HeadlineInfo> tempList = new ArrayList<HeadlineInfo>();

		InputStream inputStream = new ByteArrayInputStream(pic.getBytes());
		// DOM解析XML数据
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 忽略外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(inputStream);
			// 元素的列表

			Element root = doc.getDocumentElement();

			NodeList tableList = root.getElementsByTagName("picInfo");

			for (int i = 0; i < tableList.getLength(); i++) {
				// 获取每个picInfo节点下面的所有子节点
				HeadlineInfo mHeadlineInfo = new HeadlineInfo();
				Element tableElement = (Element) tableList.item(i);
				NodeList tableElementChildNodes = tableElement.getChildNodes();

				// 遍历所有子节点1 表里面的所有节点
				for (int j = 0; j < tableElementChildNodes.getLength(); j++) {
					Node node = tableElementChildNodes.item(j);// 元素内容

					// 如果节点类型是元素节点
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						if ("type".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								// Values are stored untrimmed, so whitespace around the text in
								// the XML stays in the field.
								mHeadlineInfo.type = element.getFirstChild()
										.getNodeValue();
							} else {
								mHeadlineInfo.type = "";
							}

						} else if ("nID".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mHeadlineInfo.nID = element.getFirstChild()
										.getNodeValue();
							} else {
								mHeadlineInfo.nID = "";
							}
						} else if ("nString".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mHeadlineInfo.nString = element.getFirstChild()
										.getNodeValue();
							} else {
								mHeadlineInfo.nString = "";
							}
						} else if ("nPic".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mHeadlineInfo.nPic = element.getFirstChild()
										.getNodeValue();
							} else {
								mHeadlineInfo.nPic = "";
							}
						} else if ("nURL".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								// nURL is the only headline field passed through Utils.escapeURL.
								mHeadlineInfo.nURL = Utils.escapeURL(element
										.getFirstChild().getNodeValue());
							} else {
								mHeadlineInfo.nURL = "";
							}
						} 
					}// end if的逻辑

				}// end 遍历所有子节点1

				// One entry is added per picInfo even when no known child element matched.
				tempList.add(mHeadlineInfo);
			}// 遍历picInfo节点下面的所有子节点
			inputStream.close();
		} catch (Exception e) {
			// Any exception drops every entry already collected.
			tempList = null;
		}
		return tempList;
	}

}
