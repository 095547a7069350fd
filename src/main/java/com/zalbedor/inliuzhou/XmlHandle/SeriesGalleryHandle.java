/*
 * Parses an XML string whose Table elements carry their data as attributes, not child elements,
 * into GalleryInfo entries. A Table with a WxApplet attribute is not listed; it fills
 * mWxAppletInfo instead, and each later such Table replaces it, so only the last one survives.
 * Each attribute is copied only when present, so missing ones leave the model's defaults. Only the
 * gallery nURL is passed through Utils.escapeURL.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.content.Context;

import com.zalbedor.inliuzhou.Model.GalleryInfo;
import com.zalbedor.inliuzhou.Model.WxAppletInfo;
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
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class SeriesGalleryHandle extends DefaultHandler{
	private Context mContext;

	/**
	 * Not cleared at the start of readXML, so a document without a WxApplet Table leaves the
	 * object from an earlier call in place; it is null until one is seen.
	 */
	public WxAppletInfo mWxAppletInfo;

	public SeriesGalleryHandle(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns null for null input or after logging any exception. Otherwise it returns the gallery
	 * list, which is empty when every Table is a WxApplet row.
	 */
	public ArrayList<GalleryInfo> readXML(String str) {
		if (str == null)
			return null;
		ArrayList<GalleryInfo> mInfos = new ArrayList<GalleryInfo>();

		InputStream xml = new ByteArrayInputStream(str.getBytes());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Every entity or external DTD lookup resolves to empty input, so parsing reads only
			// the given string.
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document dom = builder.parse(xml);

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Table");
			
			LogUtils.e("WLH", "items.getLength() = " + items.getLength());

			for (int i = 0; i < items.getLength(); i++) {
				Element news_Info = (Element) items.item(i);
				// For example, <Table WxApplet="a" subject="s"/> sets mWxAppletInfo with WxApplet
				// a and subject s and adds nothing to the list, while <Table subject="s"/> adds
				// one GalleryInfo.
				if(news_Info.hasAttribute("WxApplet")){
					mWxAppletInfo = new WxAppletInfo();
					mWxAppletInfo.WxApplet = news_Info.getAttribute("WxApplet");
					
					if(news_Info.hasAttribute("subject")){
						mWxAppletInfo.subject = news_Info.getAttribute("subject");
					}
					
					if(news_Info.hasAttribute("picString")){
						mWxAppletInfo.picString = news_Info.getAttribute("picString");
					}
					
					if(news_Info.hasAttribute("nID")){
						mWxAppletInfo.nID = news_Info.getAttribute("nID");
					}
					
					if(news_Info.hasAttribute("nString")){
						mWxAppletInfo.nString = news_Info.getAttribute("nString");
					}
					
					if(news_Info.hasAttribute("nPic")){
						mWxAppletInfo.nPic = news_Info.getAttribute("nPic");
					}
					
					if(news_Info.hasAttribute("act")){
						mWxAppletInfo.act = news_Info.getAttribute("act");
					}
					
					if(news_Info.hasAttribute("nURL")){
						mWxAppletInfo.nURL = news_Info.getAttribute("nURL");
					}

				}else{
					GalleryInfo mInfo = new GalleryInfo();
					
					if(news_Info.hasAttribute("cacheString")){
						mInfo.cacheString = news_Info.getAttribute("cacheString");
					}
					
					if(news_Info.hasAttribute("updateTime")){
						mInfo.updateTime = news_Info.getAttribute("updateTime");
					}
					
					if(news_Info.hasAttribute("subject")){
						mInfo.subject = news_Info.getAttribute("subject");
					}
					
					if(news_Info.hasAttribute("picString")){
						mInfo.picString = news_Info.getAttribute("picString");
					}
					
					if(news_Info.hasAttribute("act")){
						mInfo.act = news_Info.getAttribute("act");
					}
					
					if(news_Info.hasAttribute("nID")){
						mInfo.nID = news_Info.getAttribute("nID");
					}
					
					if(news_Info.hasAttribute("nString")){
						mInfo.nString = news_Info.getAttribute("nString");
					}
					
					if(news_Info.hasAttribute("nPic")){
						mInfo.nPic = news_Info.getAttribute("nPic");
					}
					
					if(news_Info.hasAttribute("nURL")){
						mInfo.nURL = Utils.escapeURL(news_Info.getAttribute("nURL"));
					}
					
					mInfos.add(mInfo);
				}
			}
			xml.close();
		} catch (Exception e) {
			LogUtils.e("WLH", ""+e.toString());
			return null;
		}
		LogUtils.e("WLH", "WxAppletInfo = " + mWxAppletInfo);
		LogUtils.e("WLH", "mGalleryInfos = " + mInfos.size());
		return mInfos;
	}
}
