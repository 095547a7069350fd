/*
 * readXML builds a DOM tree from the whole string, copies the root attributes into mListInfo, and
 * turns every Table element into a CommentInfo. The same list is stored in mListInfo.mInfos and
 * returned, and comment_remind is also written to the application object, so a handler holds the
 * result of its last call. Any exception while parsing or copying makes the call return null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.CommentInfo;
import com.zalbedor.inliuzhou.Model.CommentListInfo;
import com.zalbedor.inliuzhou.MyApplication;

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

/**
 * 新闻评论列表解析（CommentFragment：Get_Comment_v3.aspx?id=&lt;新闻ID&gt;&amp;page=N&amp;iscache=1）。
 *
 * 读取的XML（根节点名不检查，每个 Table 为一条评论）：
 * <pre>
 * &lt;NewDataSet ver="1" comment_remind="0" isPage="1"&gt;      isPage=1 表示还有下一页
 *   &lt;Table&gt;
 *     &lt;ID&gt;评论ID（整数，点击后作为 CommentsReplyActivity 的 nID）&lt;/ID&gt;
 *     &lt;NickName&gt;昵称&lt;/NickName&gt;
 *     &lt;UserFace&gt;头像（http开头为完整地址，否则为 face 目录下的相对路径，如 /a.jpg）&lt;/UserFace&gt;
 *     &lt;user_ico&gt;manger 为官方账号，其余为空&lt;/user_ico&gt;
 *     &lt;DateAndTime&gt;显示用时间文字&lt;/DateAndTime&gt;
 *     &lt;BBSContent&gt;评论内容（可含表情标记）&lt;/BBSContent&gt;
 *     &lt;ding&gt;点赞数&lt;/ding&gt;
 *     &lt;announce&gt;回复条数（整数）&lt;/announce&gt;
 *     &lt;ipSource&gt;IP属地&lt;/ipSource&gt;
 *     &lt;location&gt;&lt;lat/&gt;&lt;lng/&gt;&lt;address/&gt;&lt;/location&gt;
 *     &lt;AnnounceTable&gt;&lt;AnnounceContent&gt;回复预览（可含HTML）&lt;/AnnounceContent&gt;...&lt;/AnnounceTable&gt;
 *   &lt;/Table&gt;
 * &lt;/NewDataSet&gt;
 * </pre>
 * 缺少的子节点保持 null，空节点为 ""（announce 为空时记为 "0"）。解析出错返回 null。
 */
public class CommentHandle extends DefaultHandler {

	/**
	 * Used only to reach the application object for commentRemind.
	 */
	public BaseActivity mActivity;
	/**
	 * Filled by each readXML call. A later call overwrites it, but root attributes missing from
	 * the new document keep their previous values.
	 */
	public CommentListInfo mListInfo = new CommentListInfo();

	public CommentHandle(BaseActivity activity) {
		mActivity = activity;
	}

	public ArrayList<CommentInfo> readXML(String content) {
		// 如果没有返回数据，表示返回出错
		if (content == null)
			return null;

		ArrayList<CommentInfo> models = new ArrayList<CommentInfo>();

		// getBytes converts with the platform default charset.
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This must run before newDocumentBuilder, because the builder takes the factory's
		// settings when it is created.
		disableExternalEntities(factory);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			if (root.hasAttribute("ver"))
				mListInfo.ver = root.getAttribute("ver");
			// comment_remind must be an integer. A value such as "abc" makes Integer.valueOf
			// throw, and the whole call returns null after mListInfo.comment_remind has already
			// been set.
			if (root.hasAttribute("comment_remind")) {
				mListInfo.comment_remind = root.getAttribute("comment_remind");
				((MyApplication) mActivity.getApplication()).commentRemind = Integer.valueOf(root.getAttribute("comment_remind"));
			}
			if (root.hasAttribute("isPage"))
				mListInfo.isPage = root.getAttribute("isPage");

			// getElementsByTagName matches Table at any depth, in document order, not only direct
			// children of the root.
			NodeList list = root.getElementsByTagName("Table");
			for (int i = 0; i < list.getLength(); i++) {
				CommentInfo model = new CommentInfo();
				Element element = (Element) list.item(i);
				NodeList nodes = element.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					// Text and whitespace nodes between the tags are skipped. If a tag repeats
					// inside one Table, the last one wins.
					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;
					String name = node.getNodeName();
					if ("ID".equals(name)) {
						model.ID = text(node);
					} else if ("NickName".equals(name)) {
						model.NickName = text(node);
					} else if ("UserFace".equals(name)) {
						model.UserFace = text(node);
					} else if ("user_ico".equals(name)) {
						model.user_ico = text(node);
					} else if ("DateAndTime".equals(name)) {
						model.DateAndTime = text(node);
					} else if ("BBSContent".equals(name)) {
						model.BBSContent = text(node);
					} else if ("ding".equals(name)) {
						model.ding = text(node);
					} else if ("announce".equals(name)) {
						// text never returns null, so trim cannot fail here: " 12 " becomes "12"
						// and "  " becomes "0".
						model.announce = text(node);
						if (model.announce.trim().equals(""))
							model.announce = "0";
						else
							model.announce = model.announce.trim();
					} else if ("ipSource".equals(name)) {
						model.ipSource = text(node);
					} else if ("location".equals(name)) {
						// Only the lat, lng and address children are read. The name check also
						// skips text nodes, and a missing child leaves its field unset.
						NodeList nl = node.getChildNodes();
						for (int k = 0; k < nl.getLength(); k++) {
							Node n = nl.item(k);
							if ("lat".equals(n.getNodeName()))
								model.lat = text(n);
							else if ("lng".equals(n.getNodeName()))
								model.lng = text(n);
							else if ("address".equals(n.getNodeName()))
								model.address = text(n);
						}
					} else if ("AnnounceTable".equals(name)) {
						NodeList nn = node.getChildNodes();
						for (int k = 0; k < nn.getLength(); k++) {
							Node n = nn.item(k);
							// AnnounceContent elements with no child node are skipped, so an empty
							// preview adds nothing; the rest are appended in document order.
							if ("AnnounceContent".equals(n.getNodeName()) && n.getFirstChild() != null)
								model.AnnounceContent.add(text(n));
						}
					}
				}
				models.add(model);
			}
			// Assigned only after every Table has been read, so a failure keeps the previous list
			// in mListInfo.
			mListInfo.mInfos = models;
			inputStream.close();
		} catch (Exception e) {
			return null;
		}
		return models;
	}

	/**
	 * getTextContent joins the text of all descendants, so any nested elements come back as their
	 * concatenated text.
	 */
	private static String text(Node node) {
		String value = node.getTextContent();
		return value != null ? value : "";
	}

	/**
	 * Turns off loading of external general entities, external parameter entities and external
	 * DTDs. A parser that rejects a feature name throws ParserConfigurationException; that is
	 * ignored so the remaining features are still tried.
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
