/*
 * Parses a video-list XML string into VideoInfo rows, one per Table element with a non-zero ID.
 * The root's isPage attribute is copied into the isPage field, which starts at "1", persists
 * between calls, and is read by callers after readXML. Factory features for external entities are
 * set before the builder is created, and any parse or number failure returns null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.VideoInfo;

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
import org.xml.sax.helpers.DefaultHandler;

public class VideoHandle extends DefaultHandler{

	/**
	 * Overwritten only when the root has isPage, so a response without it keeps the previous
	 * value.
	 */
	public String isPage = "1";
	
	public BaseActivity mActivity;
	
	public VideoHandle(BaseActivity activity) {
		mActivity = activity;
	}
	
	public ArrayList<VideoInfo> readXML(String content) {
		// 如果没有返回数据，表示返回出错
		if (content == null)
			return null;
		
		// 准备保存数据的模型
		ArrayList<VideoInfo> models = new ArrayList<VideoInfo>();
		
		// 把返回的xml字符串转化为inputStream用于创建Document
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());
		
		// 创建Document，加载返回的内容，解析root
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			if (root.hasAttribute("isPage"))
				isPage = root.getAttribute("isPage");
			// Matches Table at any depth under the root, in document order.
			NodeList list = root.getElementsByTagName("Table");
			
			for (int i = 0; i < list.getLength(); i++) {
				VideoInfo model = new VideoInfo();
				
				// 分别取每个Model的数据
				Element element = (Element) list.item(i);
				NodeList nodes = element.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element tempElement = (Element) node;
						if ("ID".equals(tempElement.getNodeName())) {
							// A non-numeric ID makes Integer.valueOf throw and readXML return
							// null; an empty ID becomes 0.
							if (tempElement.getFirstChild() != null)
								model.ID = Integer.valueOf(tempElement.getFirstChild().getNodeValue());
							else
								model.ID = 0;
						}
						else if ("CIDName".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.CIDName = tempElement.getFirstChild().getNodeValue();
							else
								model.CIDName = "";
						}
						else if ("Subject".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.Subject = tempElement.getFirstChild().getNodeValue();
							else
								model.Subject = "";
						}
						else if ("PicString".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.PicString = tempElement.getFirstChild().getNodeValue();
							else
								model.PicString = "";
						}
						else if ("DateString".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.DateString = tempElement.getFirstChild().getNodeValue();
							else
								model.DateString = "";
						}
						else if ("MediaTimeString".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								model.MediaTimeString = tempElement.getFirstChild().getNodeValue();
							else
								model.MediaTimeString = "";
						}
					}
				}
				
				// Rows with ID 0 are dropped: IDs "12", empty and "0" give one row. A Table with
				// no ID child keeps VideoInfo's own ID value.
				if (model.ID != 0)
					models.add(model);
			}
			
			inputStream.close();
		} catch (Exception e) {
			return null;
		}
		return models;
	}

	/**
	 * Unsupported features are skipped one by one, leaving the parser's default for each.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时忽略
			}
		}
	}

}
