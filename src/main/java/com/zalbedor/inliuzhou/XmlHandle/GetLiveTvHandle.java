/*
 * Parses live-broadcast XML with DOM into LiveTvInfo headers and LiveTvTableInfo rows. readXML
 * reads root attributes only. readTableXML walks every Table element and also builds a nested list
 * of LiveContentInfo entries from NewsContent. The methods share no state, and each call creates
 * its own parser. Null input, or any exception such as an empty element whose text is read
 * unchecked, yields null. readTableXML also logs the exception through LogUtils before returning.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.util.Log;

import com.zalbedor.inliuzhou.Model.LiveContentInfo;
import com.zalbedor.inliuzhou.Model.LiveTvInfo;
import com.zalbedor.inliuzhou.Model.LiveTvTableInfo;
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

public class GetLiveTvHandle extends DefaultHandler {
	public GetLiveTvHandle() {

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
			// Each attribute is copied only if present, because getAttribute would return "" for a
			// missing one. start_time and share_picString are read here in addition to the fields
			// the talk parser reads.
			if (root.hasAttribute("ver")) {
				mLiveTvInfo.ver = root.getAttribute("ver");
			}
			if (root.hasAttribute("start_time")) {
				mLiveTvInfo.start_time = root.getAttribute("start_time");
			}

			if (root.hasAttribute("comments_count")) {
				mLiveTvInfo.comments_count = root
						.getAttribute("comments_count");
			}
			if (root.hasAttribute("media_URL")) {
				// media_URL is the only root attribute passed through Utils.escapeURL.
				mLiveTvInfo.media_URL = Utils.escapeURL(root
						.getAttribute("media_URL"));
			}
			if (root.hasAttribute("state")) {
				mLiveTvInfo.state = root.getAttribute("state");
			}
			if (root.hasAttribute("welcome_picString")) {
				mLiveTvInfo.welcome_picString = root
						.getAttribute("welcome_picString");
			}
			if (root.hasAttribute("living_picString")) {
				mLiveTvInfo.living_picString = root
						.getAttribute("living_picString");
			}
			if (root.hasAttribute("finish_picString")) {
				mLiveTvInfo.finish_picString = root
						.getAttribute("finish_picString");
			}
			if (root.hasAttribute("share_picString")) {
				mLiveTvInfo.share_picString = root
						.getAttribute("share_picString");
			}
			inputStream.close();
		} catch (Exception e) {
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
	public ArrayList<LiveTvTableInfo> readTableXML(String info) {
		if (info == null) {
			return null;
		}

		// The list is created before parsing, so XML without Table elements returns an empty list,
		// not null.
		ArrayList<LiveTvTableInfo> tempList = new ArrayList<LiveTvTableInfo>();
		InputStream inputStream = new ByteArrayInputStream(info.getBytes());
		// DOM解析XML数据
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 忽略外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();

			// Table matches are taken from any depth below the root, in document order.
			NodeList tableList = root.getElementsByTagName("Table");

			for (int i = 0; i < tableList.getLength(); i++) {
				// 获取每个Table节点下面的所有子节点
				Element tableElement = (Element) tableList.item(i);
				NodeList tableElementChildNodes = tableElement.getChildNodes();
				LiveTvTableInfo mTableInfo = new LiveTvTableInfo();
				// 遍历所有子节点1
				for (int j = 0; j < tableElementChildNodes.getLength(); j++) {
					Node node = tableElementChildNodes.item(j);// 元素内容

					// 如果节点类型是元素节点
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						if ("ID".equals(element.getNodeName())) {
							// The ID text goes to Integer.valueOf untrimmed. Surrounding
							// whitespace, non-digits or an empty element throw, and the whole list
							// becomes null.
							mTableInfo.ID = Integer.valueOf(element
									.getFirstChild().getNodeValue());
						} else if ("NewsContent".equals(element.getNodeName())) {
							// 如果是NewsContent父节点子子节点
							NodeList tableNewsContentInfoList = element
									.getElementsByTagName("NewsContentInfo");
							// NewsContentInfo elements are found at any depth under NewsContent,
							// and they are appended in document order. Example: two
							// NewsContentInfo, the first with font and pic and the second with
							// video, give two entries: text+pic, then video only.
							for (int L = 0; L < tableNewsContentInfoList.getLength(); L++) {
								// 获取每个NewsContentInfo节点下面的所有子节点
								Element	tableNewsContentInfo = (Element) tableNewsContentInfoList
										.item(L);
								NodeList mNewsContentInfoNotes = tableNewsContentInfo
										.getChildNodes();
								LiveContentInfo mContent =new LiveContentInfo();
								for (int k = 0; k < mNewsContentInfoNotes
										.getLength(); k++) {
									Node noteTableNewsContentInfo = mNewsContentInfoNotes
											.item(k);
									if (noteTableNewsContentInfo.getNodeType() == Node.ELEMENT_NODE) {
										Element mElement = (Element) noteTableNewsContentInfo;
									
										// If an item holds two font elements, the later one
										// overwrites text. An empty font, pic or video element
										// throws and aborts the whole parse.
										if ("font".equals(mElement.getNodeName())) {
											mContent.text= mElement
													.getFirstChild()
													.getNodeValue().trim();
										} else if ("pic".equals(mElement.getNodeName())) {
										    mContent.pic= mElement
													.getFirstChild()
													.getNodeValue().trim();
										} else if ("video".equals(mElement.getNodeName())) {
										    mContent.video= mElement
													.getFirstChild()
													.getNodeValue().trim();
										    // Each video value is also written to the verbose log.
										    Log.v("_live_tv_info.video", mContent.video);
										}
									}
								}
								// An entry is added even when none of font, pic or video was
								// present.
								mTableInfo.LiveContent.add(mContent);
							}
						} else if ("ticks".equals(element.getNodeName())) {
							// ticks, up and add_time read their text without a null check, so an
							// empty one aborts the parse.
							mTableInfo.ticks = element.getFirstChild()
									.getNodeValue().trim();
						} else if ("up".equals(element.getNodeName())) {
							mTableInfo.up = element.getFirstChild()
									.getNodeValue().trim();
						} else if ("add_time".equals(element.getNodeName())) {
							mTableInfo.add_time = element.getFirstChild()
									.getNodeValue().trim();
						} else if ("NickName".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mTableInfo.NickName = element.getFirstChild()
										.getNodeValue().trim();
							}
						} else if ("UserFace".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								mTableInfo.UserFace = element.getFirstChild()
										.getNodeValue().trim();
							}
						} else if ("anotherName".equals(element.getNodeName())) {
							if (element.getFirstChild() != null) {
								// The element named anotherName is stored in the another_Name
								// field.
								mTableInfo.another_Name = element.getFirstChild()
										.getNodeValue().trim();
							}
						}
					}// end if的逻辑

				}// end 遍历所有子节点1
				tempList.add(mTableInfo);
			}// 遍历Table节点下面的所有子节点

			inputStream.close();
		} catch (Exception e) {
			// The exception is logged before the partial list is discarded.
			LogUtils.e("WLH", "" + e.toString());
			tempList = null;
		}
		return tempList;
	}

}
