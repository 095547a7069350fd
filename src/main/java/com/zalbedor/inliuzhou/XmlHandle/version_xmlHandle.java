/*
 * Parses the version and configuration XML stream into the shared static version_main. It reads
 * update details from a single "Table", picture entries from "picInfo", three server address
 * lists, two revelation endpoint lists and guide entries. ADD_Object must set _version_main before
 * readXML runs, because every step writes into it and into its nested version and list fields
 * without creating them. Each section is found with getElementsByTagName across the whole tree, so
 * matching elements at any depth are read. The lists are only ever added to, so parsing twice into
 * the same object appends the entries twice. Any exception prints its trace and returns null, but
 * entries already added stay in the shared object.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.util.Log;

import com.zalbedor.inliuzhou.Model.pic_Config;
import com.zalbedor.inliuzhou.Model.revelations_Config;
import com.zalbedor.inliuzhou.Model.server_Config;
import com.zalbedor.inliuzhou.Model.version_main;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.md5;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 版本文件解析
 */
public class version_xmlHandle extends Default_Handler implements IHander {

	Boolean currentElement = false;
	String currentValue = null;
	/**
	 * Static, so ADD_Object on any instance replaces the object that every instance reads and
	 * writes.
	 */
	public static version_main _version_main;

	/**
	 * Runs the inherited root handling first, then stores the trimmed "guide" attribute of the
	 * root. With no such attribute, the earlier guide value is kept.
	 */
	public void Get_User_Tip_Plus(Element root) {
		Get_User_Tip(root);
		if (root.hasAttribute("guide")) {
			_version_main.guide = root.getAttribute("guide").toString().trim();
		}
	}

	@Override
	public Object readXML(InputStream is) {
		// 建立DocumentBuilderFactory实例
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持时沿用默认设置
		}

		try {
			// document对象中已经存放着整个xml文档
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);
			// 获得根元素
			Element root = document.getDocumentElement();

			Get_User_Tip_Plus(root);

			NodeList itemlist = root.getElementsByTagName("Table");// 得到这个元素下的所有结点

			// The update fields are filled only when exactly one "Table" exists; otherwise the
			// picture and server sections below are still read.
			if (itemlist.getLength() == 1) {// 只有一个版本

				Element item = (Element) itemlist.item(0);
				NodeList books = item.getChildNodes();// 即为对象类中的属性
				for (int k = 0; k < books.getLength(); k++) {
					Node book = books.item(k);
					if (book.getNodeType() == Node.ELEMENT_NODE) {// 过滤掉不是元素节点的节点

						Element childElement = (Element) book;
						if ("URL".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								// The URL is passed through Utils.escapeURL before it is stored,
								// then logged.
								_version_main.version.url = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
								LogUtils.e(null, "_version_main.version.url =" + _version_main.version.url);
							}
						} else if ("Describe".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								_version_main.version.describe = childElement.getFirstChild().getNodeValue();
							}
						} else if ("APK".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								_version_main.version.apk = childElement.getFirstChild().getNodeValue();
							}
						} else if ("must".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								// new Integer throws on non-numeric text, which makes readXML
								// return null.
								_version_main.version.must = new Integer(childElement.getFirstChild().getNodeValue());
							}
						} else if ("Version".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								_version_main.version.version = childElement.getFirstChild().getNodeValue();
							}
						} else if ("hash".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								// The hash text is not stored as read; md5.Md5 is applied first,
								// so version_main.hash holds that function's result.
								_version_main.hash = md5.Md5(childElement.getFirstChild().getNodeValue());
							}
						}
					}
				}
			}

			// itemlist is reused for each section. Every "picInfo" becomes one pic_Config that is
			// appended even when it is empty; nURL is escaped like URL, and the "pic" element is
			// stored in picURL.
			itemlist = root.getElementsByTagName("picInfo");// 得到这个元素下的所有结点

			for (int j = 0; j < itemlist.getLength(); j++) {

				Element item = (Element) itemlist.item(j);
				NodeList books = item.getChildNodes();// 即为对象类中的属性
				pic_Config tmp = new pic_Config();

				for (int k = 0; k < books.getLength(); k++) {
					Node book = books.item(k);
					if (book.getNodeType() == Node.ELEMENT_NODE) {// 过滤掉不是元素节点的节点

						Element childElement = (Element) book;
						if ("pic_time".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								tmp.pic_time = new Integer(childElement.getFirstChild().getNodeValue());
							}

						} else if ("nID".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								tmp.nID = new Integer(childElement.getFirstChild().getNodeValue());
							}
						}

						else if ("nString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								tmp.nString = childElement.getFirstChild().getNodeValue();
							}

						} else if ("open_Class".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								tmp.open_Class = childElement.getFirstChild().getNodeValue();
							}
						}

						else if ("nPic".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								tmp.nPic = childElement.getFirstChild().getNodeValue();
							}

						}

						else if ("nURL".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								tmp.nURL = Utils.escapeURL(childElement.getFirstChild().getNodeValue());
							}
						}

						else if ("pic".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								tmp.picURL = childElement.getFirstChild().getNodeValue();
							}
						}
					}
				}
				_version_main.pic_Server.add(tmp);
			}

			itemlist = root.getElementsByTagName("httpServer_info");
			for (int i = 0; i < itemlist.getLength(); i++) {
				Node item = itemlist.item(i);
				server_Config tmp = new server_Config();
				// Only the first child's value is taken, untrimmed. An element with no content
				// throws and ends the parse with null, and a first child that is an element rather
				// than text gives a null param.
				tmp.param = item.getFirstChild().getNodeValue();
				_version_main.httpServer.add(tmp);
			}
			itemlist = root.getElementsByTagName("webServiceServer_info");
			for (int i = 0; i < itemlist.getLength(); i++) {
				Node item = itemlist.item(i);
				server_Config tmp = new server_Config();
				tmp.param = item.getFirstChild().getNodeValue();
				_version_main.webServiceServer.add(tmp);
			}
			itemlist = root.getElementsByTagName("imageServer_info");
			for (int i = 0; i < itemlist.getLength(); i++) {
				Node item = itemlist.item(i);
				server_Config tmp = new server_Config();
				tmp.param = item.getFirstChild().getNodeValue();
				_version_main.imageServer.add(tmp);
			}

			itemlist = root.getElementsByTagName("Revelations_Info");
			for (int j = 0; j < itemlist.getLength(); j++) {

				Element item = (Element) itemlist.item(j);
				NodeList books = item.getChildNodes();// 即为对象类中的属性
				revelations_Config tmp = new revelations_Config();

				for (int k = 0; k < books.getLength(); k++) {
					Node book = books.item(k);
					if (book.getNodeType() == Node.ELEMENT_NODE) {// 过滤掉不是元素节点的节点

						Element childElement = (Element) book;
						if ("Revelations_IP".equals(childElement.getNodeName())) {
							// Unlike the sections above, there is no null check: an empty IP or
							// port element throws, and the port must be decimal text for new
							// Integer.
							tmp.ip = childElement.getFirstChild().getNodeValue();
						} else if ("Revelations_Port".equals(childElement.getNodeName())) {
							tmp.port = new Integer(childElement.getFirstChild().getNodeValue());
						}
						Log.v("1111111111111111111", "ssssssssssssssssssssssssss");
					}
				}
				_version_main.revelations.add(tmp);
			}

			// Same layout as Revelations_Info, but with the element names prefixed by "Web_", and
			// the results go to a separate list.
			itemlist = root.getElementsByTagName("Web_Revelations_Info");
			for (int j = 0; j < itemlist.getLength(); j++) {

				Element item = (Element) itemlist.item(j);
				NodeList books = item.getChildNodes();// 即为对象类中的属性
				revelations_Config tmp = new revelations_Config();

				for (int k = 0; k < books.getLength(); k++) {
					Node book = books.item(k);
					if (book.getNodeType() == Node.ELEMENT_NODE) {// 过滤掉不是元素节点的节点

						Element childElement = (Element) book;
						if ("Web_Revelations_IP".equals(childElement.getNodeName())) {
							tmp.ip = childElement.getFirstChild().getNodeValue();
						} else if ("Web_Revelations_Port".equals(childElement.getNodeName())) {
							tmp.port = new Integer(childElement.getFirstChild().getNodeValue());
						}
					}
				}
				_version_main.web_revelations.add(tmp);
			}

			itemlist = root.getElementsByTagName("GuideInfo");
			for (int i = 0; i < itemlist.getLength(); i++) {
				Node item = itemlist.item(i);
				server_Config tmp = new server_Config();
				// Trimmed, unlike the server entries, so surrounding whitespace in GuideInfo text
				// is dropped.
				tmp.param = item.getFirstChild().getNodeValue().trim();
				_version_main.Guide.add(tmp);
			}
			is.close();
			// The stream is closed here, before the filled shared object is returned.
			return _version_main;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void ADD_Object(Object o) {
		// Any argument of another type throws ClassCastException; the new object becomes the parse
		// target for all instances.
		_version_main = (version_main) o;
	}

	@Override
	public Object Get_Object() {
		return _version_main;
	}

	@Override
	public int Get_ver() {
		init_bundle_main();
		return my_bundle_main.thread_size;
	}

	@Override
	public void Set_ver(int ver) {
		init_bundle_main();
		my_bundle_main.thread_size = ver;
	}

	@Override
	public int Get_ArrayList() {
		// Both overloads return 0 whatever the argument, whereas user_info_Handler returns 1.
		return 0;
	}

	@Override
	public int Get_ArrayList(Object o) {
		return 0;
	}
}
