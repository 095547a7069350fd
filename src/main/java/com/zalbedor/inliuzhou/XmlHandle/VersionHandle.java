/*
 * Reads two kinds of server XML for the app. readPicInfo returns a fresh list of PicInfo, one per
 * picInfo element, and has no side effects. readVersionInfo returns nothing and instead writes
 * directly into the MyApplication held in mApp. It takes version details from a single Table, then
 * replacement lists of http, web service and image servers, and two lists of revelations_Config
 * endpoints. Both methods parse with an entity resolver that hands back empty input, and both stop
 * silently on the first exception: readPicInfo by returning null, readVersionInfo by leaving mApp
 * as far as it got.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.app.Application;

import com.zalbedor.inliuzhou.Model.PicInfo;
import com.zalbedor.inliuzhou.Model.revelations_Config;
import com.zalbedor.inliuzhou.Model.server_Config;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.md5;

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

public class VersionHandle extends DefaultHandler {

	/**
	 * Every value read by readVersionInfo lands here, and callers read it afterwards.
	 */
	public MyApplication mApp;
	
	public VersionHandle(Application app) {
		// The cast throws ClassCastException unless the Application passed in is a MyApplication.
		mApp = (MyApplication) app;
	}
	
	/**
	 * Returns null on null input or any failure. A field whose element is absent stays as a new
	 * PicInfo sets it, while a present but empty element becomes "".
	 */
	public ArrayList<PicInfo> readPicInfo(String content) {
		//如果没有返回数据，表示返回出错
		if(content == null)
			return null;
		//准备保存数据的模型
		ArrayList<PicInfo> models = new ArrayList<PicInfo>();
		//把返回的xml字符串转化为inputStream用于创建Document
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());
		//创建Document，加载返回的内容，解析root
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			// Every external entity or DTD the document names resolves to an empty source, so
			// parsing goes on without reading it; this has to be set before parse.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();

			// Matches picInfo at any depth under the root, in document order.
			NodeList list = root.getElementsByTagName("picInfo");
			for(int i=0; i<list.getLength(); i++){
				PicInfo model = new PicInfo();
				
				//分别取每个Model的数据
				Element element = (Element)list.item(i);
				NodeList nodes = element.getChildNodes();
				for(int j=0; j<nodes.getLength(); j++){
					Node node = nodes.item(j);
					if(node.getNodeType() == Node.ELEMENT_NODE){
						Element tempElement = (Element)node;
						if("pic".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.pic = tempElement.getFirstChild().getNodeValue();
							else
								model.pic = "";
						}
						else if("fullscreen".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.fullscreen = tempElement.getFirstChild().getNodeValue();
							else
								model.fullscreen = "";
						}
						else if("mediaType".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.mediaType = tempElement.getFirstChild().getNodeValue();
							else
								model.mediaType = "";
						}
						else if("videoUrl".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.videoUrl = tempElement.getFirstChild().getNodeValue();
							else
								model.videoUrl = "";
						}
						else if("pic_time".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.pic_time = tempElement.getFirstChild().getNodeValue();
							else
								model.pic_time = "";
						}
						else if("open_Class".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.open_Class = tempElement.getFirstChild().getNodeValue();
							else
								model.open_Class = "";
						}
						else if("nID".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.nID = tempElement.getFirstChild().getNodeValue();
							else
								model.nID = "";
						}
						else if("nString".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.nString = tempElement.getFirstChild().getNodeValue();
							else
								model.nString = "";
						}
						else if("nPic".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.nPic = tempElement.getFirstChild().getNodeValue();
							else
								model.nPic = "";
						}
						else if("nURL".equals(tempElement.getNodeName())){
							// Only nURL goes through Utils.escapeURL; the empty case skips that
							// call and stores "".
							if(tempElement.getFirstChild() != null)
								model.nURL = Utils.escapeURL(tempElement.getFirstChild().getNodeValue());
							else
								model.nURL = "";
						}
						else if("updateTime".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.updateTime = tempElement.getFirstChild().getNodeValue();
							else
								model.updateTime = "";
						}
						else if("cacheString".equals(tempElement.getNodeName())){
							if(tempElement.getFirstChild() != null)
								model.cacheString = tempElement.getFirstChild().getNodeValue();
							else
								model.cacheString = "";
						}
					}
				}
				models.add(model);
			}
			inputStream.close();
		} catch (Exception e) {
			return null;
		}
		return models;
	}
	
	/**
	 * Returns nothing: full and partial results both go straight into mApp, and null input leaves
	 * it untouched.
	 */
	public void readVersionInfo(String content) {
		// 如果没有返回数据，表示返回出错
		if (content == null)
			return;
		
		// 把返回的xml字符串转化为inputStream用于创建Document
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());
		
		// 创建Document，加载返回的内容，解析root
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			NodeList list = root.getElementsByTagName("Table");
			
			// Version fields are read only when exactly one Table exists; zero or two Tables skip
			// this block, but the server lists below are still read. Unlike readPicInfo, empty
			// elements here leave the previous value instead of writing "".
			if(list.getLength() == 1){
				Element element = (Element) list.item(0);
				NodeList nodes = element.getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element tempElement = (Element) node;
						if ("URL".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								mApp.version.url = Utils.escapeURL(tempElement.getFirstChild().getNodeValue());
						}
						else if ("Describe".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								mApp.version.describe = tempElement.getFirstChild().getNodeValue();
						}
						else if ("APK".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								mApp.version.apk = tempElement.getFirstChild().getNodeValue();
						}
						else if ("must".equals(tempElement.getNodeName())) {
							// Integer.valueOf throws on non-numeric text, which ends the whole
							// method and skips every later section.
							if (tempElement.getFirstChild() != null)
								mApp.version.must = Integer.valueOf(tempElement.getFirstChild().getNodeValue());
						}
						else if ("android_Version".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								mApp.version.version = tempElement.getFirstChild().getNodeValue();
						}
						else if ("hash".equals(tempElement.getNodeName())) {
							// hash keeps the result of md5.Md5 on the text, not the text itself.
							if (tempElement.getFirstChild() != null)
								mApp.hash = md5.Md5(tempElement.getFirstChild().getNodeValue());
						}
						else if ("silence".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								mApp.silence = Integer.parseInt(tempElement.getFirstChild().getNodeValue());
						}
						else if ("show_beizi".equals(tempElement.getNodeName())) {
							if (tempElement.getFirstChild() != null)
								mApp.showBeiZi = Integer.parseInt(tempElement.getFirstChild().getNodeValue());
						}
					}
				}
			}
						
			// A list is cleared only when new entries exist, so a response without this tag keeps
			// the old servers. With entries, the old ones are replaced wholesale: two old and
			// three new give three.
			list = root.getElementsByTagName("httpServer_info");
			if (list.getLength() > 0)
				mApp.httpServer.clear();
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				server_Config sc = new server_Config();
				// There is no null check here, so an empty httpServer_info element throws and ends
				// the method after this list was cleared and partly refilled.
				sc.param = node.getFirstChild().getNodeValue();
				mApp.httpServer.add(sc);
			}
			
			list = root.getElementsByTagName("webServiceServer_info");
			if (list.getLength() > 0)
				mApp.webServiceServer.clear();
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				server_Config sc = new server_Config();
				sc.param = node.getFirstChild().getNodeValue();
				mApp.webServiceServer.add(sc);
			}
			
			list = root.getElementsByTagName("imageServer_info");
			if (list.getLength() > 0)
				mApp.imageServer.clear();
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				server_Config sc = new server_Config();
				sc.param = node.getFirstChild().getNodeValue();
				mApp.imageServer.add(sc);
			}
			
			// Each Revelations_Info gives one revelations_Config, with ip and port taken from its
			// children; a missing child leaves that field as the new object sets it.
			list = root.getElementsByTagName("Revelations_Info");
			if (list.getLength() > 0)
				mApp.revelations.clear();
			for (int i = 0; i < list.getLength(); i++) {
				NodeList nl = list.item(i).getChildNodes();
				revelations_Config rc = new revelations_Config();
				for (int j = 0; j < nl.getLength(); j++) {
					Node node = nl.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element tempElement = (Element) node;
						if ("Revelations_IP".equals(tempElement.getNodeName())) {
							rc.ip = tempElement.getFirstChild().getNodeValue();
						}
						else if ("Revelations_Port".equals(tempElement.getNodeName())) {
							// A non-numeric port throws, ending the method with this list cleared
							// and only the earlier entries added.
							rc.port = Integer.valueOf(tempElement.getFirstChild().getNodeValue());
						}
					}
				}
				mApp.revelations.add(rc);
			}
			
			// Same shape as the block above, with Web_-prefixed tag names, filling
			// web_revelations.
			list = root.getElementsByTagName("Web_Revelations_Info");
			if (list.getLength() > 0)
				mApp.web_revelations.clear();
			for (int i = 0; i < list.getLength(); i++) {
				NodeList nl = list.item(i).getChildNodes();
				revelations_Config rc = new revelations_Config();
				for (int j = 0; j < nl.getLength(); j++) {
					Node node = nl.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element tempElement = (Element) node;
						if ("Web_Revelations_IP".equals(tempElement.getNodeName())) {
							rc.ip = tempElement.getFirstChild().getNodeValue();
						}
						else if ("Web_Revelations_Port".equals(tempElement.getNodeName())) {
							rc.port = Integer.valueOf(tempElement.getFirstChild().getNodeValue());
						}
					}
				}
				mApp.web_revelations.add(rc);
			}
			
			// Reached only if every section parsed; any exception jumps to the empty handler with
			// no report to the caller.
			inputStream.close();
		} catch (Exception e) {

		}
	}
}
