/*
 * Turns the reply-list XML of one comment into an ArrayList of ReplyInfo, one per Table element,
 * and also fills mListInfo with the root attributes and that same list. readXML builds a DOM
 * parser with external entities and external DTD loading switched off and copies ver,
 * comment_remind, isPage and announce from the root element. It then walks each Table's element
 * children by name, reading location and AnnounceTable one level deeper. comment_remind is also
 * written into the MyApplication reached through mActivity, so the activity's getApplication()
 * must return MyApplication. Any exception ends the parse with null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.CommentReplyInfo;
import com.zalbedor.inliuzhou.Model.ReplyInfo;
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
 * 评论回复列表解析（CommentsReplyActivity：Get_Comment_Announce.aspx?announce_id=&lt;评论ID&gt;&amp;page=N&amp;iscache=1）。
 *
 * 读取的XML（根节点名不检查，每个 Table 为一行）：
 * <pre>
 * &lt;NewDataSet ver="1" comment_remind="0" isPage="0" announce="12"&gt;   announce = 回复条数（标题显示“12条回复”），isPage=1 表示还有下一页
 *   &lt;Table&gt;                                     第一行：被回复的评论本身（楼主）
 *     &lt;ID&gt;评论ID&lt;/ID&gt;
 *     &lt;Root_ID&gt;所属新闻ID（只有这一行有；回复时作为 rootID 提交，点击新闻卡片打开该新闻）&lt;/Root_ID&gt;
 *     &lt;NickName/&gt;&lt;UserFace/&gt;&lt;user_ico/&gt;&lt;DateAndTime/&gt;&lt;BBSContent/&gt;&lt;ding/&gt;&lt;ipSource/&gt;
 *     &lt;news_title&gt;新闻标题&lt;/news_title&gt;&lt;news_picString&gt;新闻图片&lt;/news_picString&gt;
 *     &lt;news_DateAndTime&gt;新闻时间&lt;/news_DateAndTime&gt;&lt;CIDString&gt;栏目名&lt;/CIDString&gt;
 *     &lt;countComment&gt;新闻评论数&lt;/countComment&gt;
 *     &lt;ico/&gt;&lt;icoURL&gt;角标（http地址或 drawable 名，空为不显示）&lt;/icoURL&gt;&lt;Style/&gt;
 *   &lt;/Table&gt;
 *   &lt;Table&gt;                                     其余各行：回复（没有 Root_ID）
 *     &lt;ID/&gt;&lt;NickName/&gt;&lt;UserFace/&gt;&lt;user_ico/&gt;&lt;DateAndTime/&gt;&lt;BBSContent/&gt;&lt;ding/&gt;&lt;ipSource/&gt;
 *     &lt;announce/&gt;&lt;location&gt;&lt;lat/&gt;&lt;lng/&gt;&lt;address/&gt;&lt;/location&gt;
 *     &lt;AnnounceTable&gt;&lt;AnnounceContent/&gt;...&lt;/AnnounceTable&gt;
 *   &lt;/Table&gt;
 * &lt;/NewDataSet&gt;
 * </pre>
 * 缺少的子节点保持 null（Root_ID 为空时也保持 null），icoURL 缺少时为 ""，其余空节点为 ""。解析出错返回 null。
 */
public class CommentsReplyHandle extends DefaultHandler {

	/**
	 * Used only to reach the application object; if it is null, a document carrying comment_remind
	 * throws, and the catch turns that into a null result.
	 */
	public BaseActivity mActivity;
	/**
	 * Filled as a side effect of readXML; attributes read before a failure stay set even though
	 * readXML then returns null, and a later call on the same handler overwrites only what its own
	 * document carries.
	 */
	public CommentReplyInfo mListInfo = new CommentReplyInfo();

	public CommentsReplyHandle(BaseActivity activity) {
		mActivity = activity;
	}

	public ArrayList<ReplyInfo> readXML(String content) {
		// 如果没有返回数据，表示返回出错
		if (content == null)
			return null;

		ArrayList<ReplyInfo> models = new ArrayList<ReplyInfo>();

		// getBytes() encodes with the platform default charset, while the parser decodes by the
		// bytes and the XML declaration, so the two have to agree.
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Runs before newDocumentBuilder so the builder is created with these features already
		// off.
		disableExternalEntities(factory);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			if (root.hasAttribute("ver"))
				mListInfo.ver = root.getAttribute("ver");
			// Integer.valueOf throws on a non-numeric value such as an empty attribute, which
			// fails the whole parse; the application's commentRemind is set before any Table is
			// read, so it keeps the new count even if a later step fails.
			if (root.hasAttribute("comment_remind")) {
				mListInfo.comment_remind = root.getAttribute("comment_remind");
				((MyApplication) mActivity.getApplication()).commentRemind = Integer.valueOf(root.getAttribute("comment_remind"));
			}
			if (root.hasAttribute("isPage"))
				mListInfo.isPage = root.getAttribute("isPage");
			if (root.hasAttribute("announce"))
				mListInfo.announce = root.getAttribute("announce");

			// getElementsByTagName finds Table elements at any depth in document order, so entry 0
			// is the commented comment and the rest are replies; a document with no Table gives an
			// empty list, not null.
			NodeList list = root.getElementsByTagName("Table");
			for (int i = 0; i < list.getLength(); i++) {
				ReplyInfo model = new ReplyInfo();
				// Preset so a row without icoURL reads "", while other missing children keep
				// whatever the model starts with.
				model.icoURL = "";
				Element element = (Element) list.item(i);
				NodeList nodes = element.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					// Skips the whitespace text and comment nodes that sit between the child
					// elements.
					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;
					String name = node.getNodeName();
					if ("ID".equals(name)) {
						model.ID = text(node);
					} else if ("Root_ID".equals(name)) {
						// Trimmed before the blank check, so " 23 " is stored as "23" and "  "
						// leaves Root_ID null, marking a reply row.
						String rootID = text(node).trim();
						if (!rootID.equals(""))
							model.Root_ID = rootID;
					} else if ("ico".equals(name)) {
						model.ico = text(node);
					} else if ("icoURL".equals(name)) {
						model.icoURL = text(node).trim();
					} else if ("NickName".equals(name)) {
						model.NickName = text(node);
					} else if ("DateAndTime".equals(name)) {
						model.DateAndTime = text(node);
					} else if ("UserFace".equals(name)) {
						model.UserFace = text(node);
					} else if ("BBSContent".equals(name)) {
						model.BBSContent = text(node);
					} else if ("Style".equals(name)) {
						model.Style = text(node);
					} else if ("countComment".equals(name)) {
						model.countComment = text(node);
					} else if ("news_title".equals(name)) {
						model.news_title = text(node);
					} else if ("news_picString".equals(name)) {
						model.news_picString = text(node);
					} else if ("news_DateAndTime".equals(name)) {
						model.news_DateAndTime = text(node);
					} else if ("CIDString".equals(name)) {
						model.CIDString = text(node);
					} else if ("user_ico".equals(name)) {
						model.user_ico = text(node);
					} else if ("ding".equals(name)) {
						model.ding = text(node);
					} else if ("announce".equals(name)) {
						model.announce = text(node);
					} else if ("ipSource".equals(name)) {
						model.ipSource = text(node);
					} else if ("location".equals(name)) {
						NodeList nl = node.getChildNodes();
						for (int k = 0; k < nl.getLength(); k++) {
							Node n = nl.item(k);
							// The location children are not filtered by node type, but text nodes
							// are named "#text" and so match no branch.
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
							// An empty AnnounceContent has no child node and is skipped; one
							// holding only whitespace still has a text child and is added.
							if ("AnnounceContent".equals(n.getNodeName()) && n.getFirstChild() != null)
								model.AnnounceContent.add(text(n));
						}
					}
				}
				models.add(model);
			}
			// The caller and mListInfo share this same list object.
			mListInfo.mInfos = models;
			inputStream.close();
		} catch (Exception e) {
			return null;
		}
		return models;
	}

	/**
	 * For an element, getTextContent joins the text of all its descendants; the null fallback
	 * gives "" so callers can trim safely.
	 */
	private static String text(Node node) {
		String value = node.getTextContent();
		return value != null ? value : "";
	}

	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// Each feature is set in its own try, so a parser that rejects one still gets the others
		// switched off.
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时忽略
			}
		}
	}
}
