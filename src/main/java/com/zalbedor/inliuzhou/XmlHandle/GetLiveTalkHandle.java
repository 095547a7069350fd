/*
 * Turns XML text into live-broadcast models with DOM. readXML copies root attributes into one
 * LiveTvInfo, and readTableXML turns every Table element into a LiveTalkTableInfo. The two methods
 * share no state and can be called in any order, because each call builds its own factory and
 * parser. Both return null for null input and for any exception during parsing or field reading,
 * so one malformed element costs the caller the whole result.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.LiveTalkTableInfo;
import com.zalbedor.inliuzhou.Model.LiveTvInfo;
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

public class GetLiveTalkHandle extends DefaultHandler {
	public GetLiveTalkHandle() {

	}

	/**
	 * 读取直播信息
	 * 
	 * @param info
	 * @return
	 */
	public LiveTvInfo readXML(String info) {

		if (info == null) {
			return null;
		}



		// getBytes encodes with the platform default charset, and the parser then decodes those
		// bytes as an XML document.
		InputStream inputStream = new ByteArrayInputStream(info.getBytes());
		// DOM解析XML数据
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		LiveTvInfo mLiveTvInfo = null;
		try {
			mLiveTvInfo = new LiveTvInfo();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 忽略外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			// getAttribute returns an empty string for an absent attribute, so the hasAttribute
			// guards leave LiveTvInfo's own defaults in place instead of overwriting them with "".
			if (root.hasAttribute("ver")) {
				mLiveTvInfo.ver = root.getAttribute("ver");
			}

			if (root.hasAttribute("comments_count")) {
				mLiveTvInfo.comments_count = root.getAttribute("comments_count");
			}
			if (root.hasAttribute("media_URL")) {
				// Of the root attributes, only media_URL is passed through Utils.escapeURL; the
				// rest are stored as read.
				mLiveTvInfo.media_URL = Utils.escapeURL(root.getAttribute("media_URL"));
			}
			if (root.hasAttribute("state")) {
				mLiveTvInfo.state = root.getAttribute("state");
			}
			if (root.hasAttribute("welcome_picString")) {
				mLiveTvInfo.welcome_picString = root.getAttribute("welcome_picString");
			}
			if (root.hasAttribute("living_picString")) {
				mLiveTvInfo.living_picString = root.getAttribute("living_picString");
			}
			if (root.hasAttribute("finish_picString")) {
				mLiveTvInfo.finish_picString = root.getAttribute("finish_picString");
			}
			inputStream.close();
		} catch (Exception e) {
			// A parse or DOM error discards the partly filled object, so callers never receive a
			// half-read LiveTvInfo.
			mLiveTvInfo = null;
		}
		return mLiveTvInfo;
	}

	/**
	 * 读取表
	 * 
	 * @param info
	 * @return
	 */
	public ArrayList<LiveTalkTableInfo> readTableXML(String info) {
		ArrayList<LiveTalkTableInfo> tempList=null;
		if (info == null) {
			return null;
		}
		
	    // The list exists before parsing, so well-formed XML with no Table element yields an empty
	    // list rather than null.
	    tempList = new ArrayList<LiveTalkTableInfo>();

		InputStream inputStream = new ByteArrayInputStream(info.getBytes());
		// DOM解析XML数据
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 忽略外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();

			// getElementsByTagName matches Table elements at any depth in document order, not only
			// direct children of the root.
			NodeList tableList = root.getElementsByTagName("Table");
			
			for (int i = 0; i < tableList.getLength(); i++) {
				// 获取每个Table节点下面的所有子节点
				Element tableElement = (Element) tableList.item(i);
				// The child list also holds the whitespace text between tags, which is why only
				// ELEMENT_NODE children are inspected below.
				NodeList tableElementChildNodes = tableElement.getChildNodes();
				LiveTalkTableInfo mTableInfo = new LiveTalkTableInfo();
				// 遍历所有子节点1
				for (int j = 0; j < tableElementChildNodes.getLength(); j++) {
					Node node = tableElementChildNodes.item(j);// 元素内容

					// 如果节点类型是元素节点
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						if ("ID".equals(element.getNodeName())) {
							// The ID text is not trimmed: "<ID>42</ID>" gives 42, but "<ID> 42
							// </ID>" or an empty <ID/> throws, and the catch turns the whole list
							// into null.
							mTableInfo.ID = Integer.valueOf(element
									.getFirstChild().getNodeValue());
						} else if ("CommentContent".equals(element.getNodeName())) {
							// CommentContent, ticks and add_time read getFirstChild without a null
							// check, so an empty one aborts the parse. NickName and UserFace are
							// checked and stay unset when empty.
							mTableInfo.CommentContent = element.getFirstChild().getNodeValue().trim();
						} else if ("ticks".equals(element.getNodeName())) {
							mTableInfo.ticks = element.getFirstChild().getNodeValue().trim();
						} else if ("add_time".equals(element.getNodeName())) {
							mTableInfo.add_time = element.getFirstChild().getNodeValue().trim();
						} else if ("NickName".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mTableInfo.NickName = element.getFirstChild().getNodeValue().trim();
							}
						}else if ("UserFace".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mTableInfo.UserFace = element.getFirstChild().getNodeValue().trim();
							}
						}
						
					}// end if的逻辑

				}// end 遍历所有子节点1
				// Every Table adds one entry even if none of its children matched, leaving that
				// entry at its defaults.
				tempList.add(mTableInfo);
			}// 遍历Table节点下面的所有子节点

			inputStream.close();
		} catch (Exception e) {
			// One bad row drops all rows already collected as well.
			tempList =null;
		}
	return tempList;
	}



}
