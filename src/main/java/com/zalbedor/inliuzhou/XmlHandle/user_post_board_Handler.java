/*
 * Parses an XML string of board records into a new list of user_post_board objects, one for each
 * "Table" element, in document order. readXML encodes the string, builds a DOM parser with
 * external entities turned off where supported, and hands the root to the inherited Get_User_Tip.
 * It then copies the known child elements of each "Table" into a fresh record. It returns null for
 * a null string or for any parse or conversion failure, so one bad record discards the whole list.
 * The public _board field is left holding the last record built, and readXML does not touch the
 * static board list.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.user_post_board;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用户版块信息解析
 */
public class user_post_board_Handler extends Default_Handler {

	public static ArrayList<user_post_board> board = new ArrayList<user_post_board>();
	public user_post_board _board = null;

	public Object readXML(String xml) {
		// 得到文件流
		if (xml == null) {
			return null;
		}

		// The string is encoded with the platform default charset before the parser reads it.
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		// A new local list is built on each call, so records from earlier calls are never carried
		// over.
		ArrayList<user_post_board> board_tmp = new ArrayList<user_post_board>();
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

			Get_User_Tip(root);

			NodeList itemlist = root.getElementsByTagName("Table");// 得到这个元素下的所有结点

			for (int j = 0; j < itemlist.getLength(); j++) {
				// A new object for every "Table"; any element absent from that "Table" leaves the
				// matching field at user_post_board's default.
				_board = new user_post_board();
				Element item = (Element) itemlist.item(j);

				NodeList books = item.getChildNodes();// 即为对象类中的属性

				for (int k = 0; k < books.getLength(); k++) {

					Node book = books.item(k);
					if (book.getNodeType() == Node.ELEMENT_NODE) {// 过滤掉不是元素节点的节点

						Element childElement = (Element) book;
						if ("ID".equals(childElement.getNodeName())) {
							// new Integer parses decimal text. An ID with no content
							// (getFirstChild is null) or non-numeric text throws, and the catch
							// then returns null for the whole document. Board, InStr and the other
							// numeric fields also need text; only Logo and PicString may be empty.
							_board.ID = new Integer(childElement.getFirstChild().getNodeValue());
						} else if ("FID".equals(childElement.getNodeName())) {
							_board.fid = new Integer(childElement.getFirstChild().getNodeValue());
						} else if ("Board".equals(childElement.getNodeName())) {
							_board.board = childElement.getFirstChild().getNodeValue();
						} else if ("InStr".equals(childElement.getNodeName())) {
							_board.instr = childElement.getFirstChild().getNodeValue();
						} else if ("Logo".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								_board.logo = childElement.getFirstChild().getNodeValue();
							}
						} else if ("PicString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								_board.picString = childElement.getFirstChild().getNodeValue();
							}
						} else if ("RCID".equals(childElement.getNodeName())) {
							_board.r_CID = new Integer(childElement.getFirstChild().getNodeValue());
						} else if ("AllowContent".equals(childElement.getNodeName())) {
							_board.allowContent = new Integer(childElement.getFirstChild().getNodeValue());
						} else if ("AllowSubject".equals(childElement.getNodeName())) {
							_board.allowSubject = new Integer(childElement.getFirstChild().getNodeValue());
						} else if ("AllowPic".equals(childElement.getNodeName())) {
							_board.allowPic = new Integer(childElement.getFirstChild().getNodeValue());
						} else if ("AllowSound".equals(childElement.getNodeName())) {
							_board.allowSound = new Integer(childElement.getFirstChild().getNodeValue());
						} else if ("AllowVideo".equals(childElement.getNodeName())) {
							_board.allowVideo = new Integer(childElement.getFirstChild().getNodeValue());
						} else if ("PicNum".equals(childElement.getNodeName())) {
							_board.picNum = new Integer(childElement.getFirstChild().getNodeValue());
						}
					}
				}
				// The record is added even when none of its children matched a known name.
				board_tmp.add(_board);

			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The result is null rather than a partial list: if the third "Table" is bad, the two
			// records already built are lost as well.
			return null;
		}
		return board_tmp;
	}
}
