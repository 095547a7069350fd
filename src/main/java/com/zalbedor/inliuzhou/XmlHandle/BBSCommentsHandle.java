/*
 * Parses a forum comment list from XML into BBSCommentInfo objects, storing list-level attributes
 * on the shared mListInfo field. readXML first copies ver, comment_remind and isPage from the
 * root, also writing comment_remind as an integer into the MyApplication reached through
 * mActivity. It then builds one BBSCommentInfo per Table element, including a nested location
 * block and a Pic block whose PicInfo children become news_info_pic objects in info.pics.
 * mActivity is used both for that application write and for building image URLs. Any exception
 * makes the call return null for the whole list.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.BBSCommentInfo;
import com.zalbedor.inliuzhou.Model.BBSCommentListInfo;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.MyApplication;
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

public class BBSCommentsHandle extends DefaultHandler {
	public BaseActivity mActivity;
	
	/**
	 * Created once per handler and reused by every readXML call, so an attribute missing from a
	 * later response keeps the value from an earlier one.
	 */
	public BBSCommentListInfo mListInfo = new BBSCommentListInfo();
	
	public BBSCommentsHandle(BaseActivity activity){
		this.mActivity = activity;
	}
	
	public ArrayList<BBSCommentInfo> readXML(final String text) {
		if (text == null)
			return null;
		
		ArrayList<BBSCommentInfo> mInfoList = new ArrayList<BBSCommentInfo>();

		InputStream inputstream = new ByteArrayInputStream(text.getBytes());

		DocumentBuilderFactory builderfactory = DocumentBuilderFactory
				.newInstance();

		try {
			DocumentBuilder builder = builderfactory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

			Document document = builder.parse(inputstream);

			Element element = document.getDocumentElement();

			if(element.hasAttribute("ver")){
				mListInfo.ver = element.getAttribute("ver");
			}
			
			// The string is stored on mListInfo before it is parsed; if it is not an integer,
			// mListInfo already holds the new text, the application's commentRemind keeps its old
			// value, and readXML returns null.
			if(element.hasAttribute("comment_remind")){
				mListInfo.comment_remind = element.getAttribute("comment_remind");
				((MyApplication)mActivity.getApplication()).commentRemind = Integer.valueOf(element.getAttribute("comment_remind"));
			}
			
			if(element.hasAttribute("isPage")){
				mListInfo.isPage = element.getAttribute("isPage");
			}				
			
			// 通过tagName获得NodeList, NodeList构造了一个节点的列表
			NodeList Nodelist = element.getElementsByTagName("Table");

			for (int i = 0; i < Nodelist.getLength(); i++) {
				BBSCommentInfo info = new BBSCommentInfo();
				
				Element textelement = (Element) Nodelist.item(i);

				NodeList item = textelement.getChildNodes();

				for (int res = 0; res < item.getLength(); res++) {
					Node articles = item.item(res);

					if (articles.getNodeType() == Node.ELEMENT_NODE) {
						Element article = (Element) articles;

						// ID, CID and SID are kept as strings, so none of the top-level fields can
						// fail number parsing; every text field falls back to "" when its element
						// is empty.
						if ("ID".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.ID = article.getFirstChild()
										.getNodeValue();
							} else {
								info.ID = "";
							}
						} else if ("CID".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.CID = article.getFirstChild()
										.getNodeValue();
							} else {
								info.CID = "";
							}
						} else if ("SID".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.SID = article.getFirstChild()
										.getNodeValue();
							} else {
								info.SID = "";
							}
						} else if ("Subject".equals(article.getNodeName())) {

							if (article.getFirstChild() != null) {
								info.Subject = article.getFirstChild()
										.getNodeValue();
							} else {
								info.Subject = "";
							}

						} else if ("BBSContent".equals(article.getNodeName())) {

							if (article.getFirstChild() != null) {
								info.BBSContent = article.getFirstChild()
										.getNodeValue();
							} else {
								info.BBSContent = "";
							}

						} else if ("DateAndTime".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.DateAndTime = article.getFirstChild()
										.getNodeValue();
							} else {
								info.DateAndTime = "";
							}
						} else if ("ding".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.ding = article.getFirstChild().getNodeValue();
							} else {
								info.ding = "";
							}
						} else if ("comment".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.comment = article.getFirstChild().getNodeValue();
							} else {
								info.comment = "";
							}
						} else if ("NickName".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.NickName = article.getFirstChild().getNodeValue();
							} else {
								info.NickName = "";
							}
						} else if ("UserFace".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.UserFace = article.getFirstChild().getNodeValue();
							} else {
								info.UserFace = "";
							}
						} else if ("ipSource".equals(article.getNodeName())) {
							if (article.getFirstChild() != null) {
								info.ipSource = article.getFirstChild().getNodeValue();
							} else {
								info.ipSource = "";
							}
						} else if ("location".equals(article.getNodeName())) {
							// location children are matched by name without a node-type check;
							// text nodes are named "#text", so they never match. lat and lng stay
							// as text.
							NodeList lItem = article.getChildNodes();
							
							for (int sRes = 0; sRes < lItem.getLength(); sRes++) {
								Node sArticles = lItem.item(sRes);
								
								if ("lat".equals(sArticles.getNodeName())) {
									if (sArticles.getFirstChild() != null) {
										info.lat = sArticles.getFirstChild().getNodeValue();
									} else {
										info.lat = "";
									}
								}else if ("lng".equals(sArticles.getNodeName())) {
									if (sArticles.getFirstChild() != null) {
										info.lng = sArticles.getFirstChild().getNodeValue();
									} else {
										info.lng = "";
									}
								}else if ("address".equals(sArticles.getNodeName())) {
									if (sArticles.getFirstChild() != null) {
										info.address = sArticles.getFirstChild().getNodeValue();
									} else {
										info.address = "";
									}
								}
							}
						}else if ("Pic".equals(article.getNodeName())) {
							// PicInfo is searched at any depth inside Pic, and each match becomes
							// one news_info_pic appended to info.pics in document order; this
							// relies on BBSCommentInfo providing a non-null pics list.
							NodeList lItem = article.getElementsByTagName("PicInfo");
							
							for (int sRes = 0; sRes < lItem.getLength(); sRes++) {
								news_info_pic mInfo = new news_info_pic();
								
								Element sTextelement = (Element) lItem.item(sRes);
								
								NodeList sItem = sTextelement.getChildNodes();
								
								for (int sRess = 0; sRess < sItem.getLength(); sRess++) {
									Node sArticles = sItem.item(sRess);
									
									if (sArticles.getNodeType() == Node.ELEMENT_NODE) {
										Element sArticle = (Element) sArticles;
										
										if ("PicString".equals(sArticle.getNodeName())) {
											if (sArticle.getFirstChild() != null) {
												// A value starting with "http" is kept as is;
												// anything else is appended with no separator to a
												// fixed image-server prefix, so "/a.jpg" joins as
												// prefix + "/a.jpg", and the result goes with the
												// activity to Utils.Get_ImageServer_URL.
												if(sArticle.getFirstChild().getNodeValue().startsWith("http")){
													mInfo.picString = sArticle.getFirstChild().getNodeValue();
												}else{													
													mInfo.picString = Utils.Get_ImageServer_URL(
													"https://images.example/app_pic/Upload/File/app/image"
															+ sArticle.getFirstChild().getNodeValue(), this.mActivity);
												}
											} else {
												mInfo.picString = "";
											}
										} else if ("width".equals(sArticle.getNodeName())) {
											// An empty width, height, ding or id element leaves
											// that news_info_pic field at its default, while
											// non-numeric text throws and aborts the whole parse.
											if (sArticle.getFirstChild() != null) {
												mInfo.width = Integer.valueOf(sArticle.getFirstChild().getNodeValue());
											}
										} else if ("height".equals(sArticle.getNodeName())) {
											if (sArticle.getFirstChild() != null) {
												mInfo.height = Integer.valueOf(sArticle.getFirstChild().getNodeValue());
											}
										} else if ("ding".equals(sArticle.getNodeName())) {
											if (sArticle.getFirstChild() != null) {
												mInfo.ding = Integer.valueOf(sArticle.getFirstChild().getNodeValue());
											} 
										} else if ("id".equals(sArticle.getNodeName())) {
											if (sArticle.getFirstChild() != null) {
												mInfo.id = Integer.valueOf(sArticle.getFirstChild().getNodeValue());
											} 
										} 
									}
								}

								info.pics.add(mInfo);

							}
						}
					}
				}
				// Every Table yields an entry, even one with no recognised children.
				mInfoList.add(info);
			}

			inputstream.close();
		} catch (Exception e) {

			return null;
		}

		return mInfoList;
	}
}
