/*
 * Parses a user-info XML stream into one user_info_Config, which the handler holds and fills in
 * place. readXML builds a DOM parser, turning off external entities where the parser supports it,
 * and passes the root to the inherited Get_User_Tip. It then copies the named child elements of
 * the "Table" element into the config, but only when exactly one "Table" exists. The same config
 * object is returned whether parsing succeeds or fails. Because ADD_Object replaces the held
 * object, calling it before readXML decides which object gets filled. Get_ver and Set_ver read and
 * write the inherited thread_size value after calling init_bundle_main.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.user_info_Config;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class user_info_Handler extends Default_Handler implements IHander {

	Boolean currentElement = false;
	String currentValue = null;
	/**
	 * readXML writes into this object rather than creating a new one, so a field missing from a
	 * later document keeps the value from an earlier parse.
	 */
	public user_info_Config _user_info_Config;
	StringBuffer sb;

	public user_info_Handler() {
		super();
		_user_info_Config = new user_info_Config();
		sb = new StringBuffer();
	}

	@Override
	public Object readXML(InputStream is) {
		// 建立DocumentBuilderFactory实例
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// If the first setFeature throws, the second is skipped and parsing goes on with the
		// factory's defaults.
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

			Element root = document.getDocumentElement();

			Get_User_Tip(root);

			NodeList itemlist = root.getElementsByTagName("Table");

			// With zero "Table" elements, or two or more, no field is set here and the config is
			// returned unchanged.
			if (itemlist.getLength() == 1) {// 只有一条记录

				Element item = (Element) itemlist.item(0);
				NodeList books = item.getChildNodes();// 即为对象类中的属性
				for (int k = 0; k < books.getLength(); k++) {
					Node book = books.item(k);
					if (book.getNodeType() == Node.ELEMENT_NODE) {// 过滤掉不是元素节点的节点

						Element childElement = (Element) book;
						// UserName and NickName are overwritten even when the trimmed text is
						// blank, and PicString behaves the same way. SMK, UserTel, UserEmail and
						// another_name keep their old value in that case, so "<UserTel>
						// </UserTel>" leaves usertel as it was.
						if ("UserName".equals(childElement.getNodeName()) && childElement.getFirstChild() != null) {
							_user_info_Config.username = childElement.getFirstChild().getNodeValue().trim();
						} else if ("NickName".equals(childElement.getNodeName()) && childElement.getFirstChild() != null) {
							_user_info_Config.nickname = childElement.getFirstChild().getNodeValue().trim();
						} else if ("SMK".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null && !childElement.getFirstChild().getNodeValue().trim().isEmpty()) {
								_user_info_Config.smk_no = childElement.getFirstChild().getNodeValue().trim();
							}
						} else if ("UserTel".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null && !childElement.getFirstChild().getNodeValue().trim().isEmpty()) {
								_user_info_Config.usertel = childElement.getFirstChild().getNodeValue().trim();
							}
						} else if ("UserEmail".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null && !childElement.getFirstChild().getNodeValue().trim().isEmpty()) {
								_user_info_Config.useremail = childElement.getFirstChild().getNodeValue().trim();
							}
						} else if ("PicString".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null) {
								_user_info_Config.picstring = childElement.getFirstChild().getNodeValue().trim();
							}
						} else if ("another_name".equals(childElement.getNodeName())) {
							if (childElement.getFirstChild() != null && !childElement.getFirstChild().getNodeValue().trim().isEmpty()) {
								_user_info_Config.another_name = childElement.getFirstChild().getNodeValue().trim();
							}
						} else if ("IsValidEmail".equals(childElement.getNodeName())) {
							// These integer flags are parsed with no null check and no trim. An
							// empty element, or text like " 1", throws; the catch below prints the
							// trace, and the children after it in this "Table" are not read.
							_user_info_Config.isValidEmail = Integer.parseInt(childElement.getFirstChild().getNodeValue());
						} else if ("IsValidTel".equals(childElement.getNodeName())) {
							_user_info_Config.isValidTel = Integer.parseInt(childElement.getFirstChild().getNodeValue());
						} else if ("IsValidUser".equals(childElement.getNodeName())) {
							_user_info_Config.isValidUser = Integer.parseInt(childElement.getFirstChild().getNodeValue());
						} else if ("pay".equals(childElement.getNodeName())) {
							_user_info_Config.pay = Integer.parseInt(childElement.getFirstChild().getNodeValue());
						} else if ("comment_remind".equals(childElement.getNodeName())) {
							_user_info_Config.comment_remind = Integer.parseInt(childElement.getFirstChild().getNodeValue());
						} else if ("ipSource".equals(childElement.getNodeName())) {
							// Stored untrimmed, unlike the string fields above.
							_user_info_Config.ipSource = childElement.getFirstChild().getNodeValue();
						}
					}
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after an exception, so the return value alone does not show whether parsing
		// failed.
		return _user_info_Config;
	}

	@Override
	public void ADD_Object(Object o) {
		// Any argument of another type throws ClassCastException; a null argument is stored as is.
		_user_info_Config = (user_info_Config) o;
	}

	@Override
	public Object Get_Object() {
		return _user_info_Config;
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
		// Both overloads return the constant 1 whatever the argument, whereas version_xmlHandle
		// returns 0.
		return 1;
	}

	@Override
	public int Get_ArrayList(Object o) {
		return 1;
	}

}
