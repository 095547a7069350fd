/*
 * Parses an XML feed into a transfer_main_List with one transfer_main per Table, and accumulates
 * successive results on the handler. For each Table, readXML reads the location element's
 * coordinates and address, then every PicInfo into a news_info_pic list. It then reads the Table's
 * direct children for text, counters and date, plus the list-level CID and SID. The fresh list is
 * returned, and a caller passes it to ADD_Object, which appends its items to the handler's own
 * transfer list. Get_Object and Get_ArrayList report on that accumulated list.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.Model.transfer_main;
import com.zalbedor.inliuzhou.Model.transfer_main_List;

import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class transfer_main_Handler extends Default_Handler implements IHander {


	Boolean currentElement = false;
	String  currentValue = null;
	/**
	 * Running collection built up by ADD_Object. Its inner list is created in the constructor so
	 * ADD_Object can append to it directly.
	 */
	public transfer_main_List transfer = null;
	/**
	 * Reassigned for every Table, so after readXML it refers to the last item parsed, or keeps its
	 * earlier value when there were no Tables.
	 */
	public transfer_main _transfer = null;
	StringBuffer sb = new StringBuffer();

	public transfer_main_Handler() {
		transfer = new transfer_main_List();
		transfer.transfer = new ArrayList<transfer_main>();
	}
	
	@Override
	public Object readXML(InputStream ins) {
		transfer_main_List city = new transfer_main_List();
		// Stays 0 when the document has no Table, letting a caller tell an empty result from a
		// filled one. It becomes 1 once an item is added.
		city.update = 0;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = db.parse(ins);

			Element root = doc.getDocumentElement();

			// Receives the root element before any Table is read.
			Get_User_Tip(root);


			NodeList newsList = root.getElementsByTagName("Table");
			for (int i = 0; i < newsList.getLength(); i++) {
				_transfer = new transfer_main();
				Element news_element = (Element) newsList.item(i);
				// Searches all descendants of the Table but uses only the first location. A Table
				// without one leaves tagElement null, and the resulting exception makes the whole
				// result null.
				NodeList tagElements = news_element.getElementsByTagName("location");
				Element tagElement = (Element) tagElements.item(0);
				NodeList tagList=tagElement.getChildNodes();
				for (int n = 0; n < tagList.getLength(); n++) {
					org.w3c.dom.Node tags = tagList.item(n);
					if (tags.getNodeType() == Node.ELEMENT_NODE) {
						Element tagEle = (Element) tags;
						if ("lat".equals(tagEle.getNodeName())) {
							if(tagEle.getFirstChild()!=null){
								// "24.3" parses to 24.3, and an empty element gives 0.0.
								// Non-numeric text aborts the parse with null.
								_transfer.lat = Double.parseDouble(tagEle.getFirstChild().getNodeValue());
							}else{
								_transfer.lat = 0.0;
							}
						} else if ("lng".equals(tagEle.getNodeName())) {
							if(tagEle.getFirstChild()!=null){
								_transfer.lng = Double.parseDouble(tagEle.getFirstChild().getNodeValue());
							}else{
								_transfer.lng = 0.0;
							}
						}else if("address".equals(tagEle.getNodeName())){
							if(tagEle.getFirstChild()!=null){
								// An empty address element leaves the field unset rather than
								// assigning "".
								_transfer.address = tagEle.getFirstChild().getNodeValue();
							}
						}


					}
				}

				//获取图片
				NodeList PicInfoElements = news_element.getElementsByTagName("PicInfo");

				// A new picture list is made per item, so every transfer_main gets a list, empty
				// when its Table has no PicInfo.
				_transfer.bbs_pic = new ArrayList<news_info_pic>();
				// PicInfo elements are matched at any depth under the Table and are added in
				// document order.
				for(int pic = 0;pic < PicInfoElements.getLength();pic++){
					news_info_pic  picInfo = new news_info_pic();
					NodeList tagList2=PicInfoElements.item(pic).getChildNodes();
					for (int n = 0; n < tagList2.getLength(); n++) {
						org.w3c.dom.Node tags = tagList2.item(n);
						if (tags.getNodeType() == Node.ELEMENT_NODE) {
							Element tagEle = (Element) tags;
							if("PicString".equals(tagEle.getNodeName())){
								if(tagEle.getFirstChild().getNodeValue() != null){
									// A value already starting with "http" is kept as is. Any
									// other value is appended to a fixed image base path, so
									// "/a.jpg" becomes that base followed by "/a.jpg".
									if(tagEle.getFirstChild().getNodeValue().startsWith("http")){
										picInfo.picString = tagEle.getFirstChild().getNodeValue();
									}else{
										picInfo.picString = "https://img.example/app_pic/Upload/File/app/image" + tagEle.getFirstChild().getNodeValue();
									}
								}
							}else if("width".equals(tagEle.getNodeName())){
								// width, height, ding and id have no empty check, so an empty
								// element aborts the whole parse with null.
								picInfo.width = new Integer(tagEle.getFirstChild().getNodeValue());
							}else if("height".equals(tagEle.getNodeName())){
								picInfo.height = new Integer(tagEle.getFirstChild().getNodeValue());
							}else if ("ding".equals(tagEle.getNodeName())){
								picInfo.ding = new Integer(tagEle.getFirstChild().getNodeValue());
							}else if ("id".equals(tagEle.getNodeName())){
								picInfo.id = new Integer(tagEle.getFirstChild().getNodeValue());
							}
						}
					}
					_transfer.bbs_pic.add(picInfo);
				}


				// This pass reads only the Table's direct children, separate from the location and
				// PicInfo lookups above.
				NodeList elements = news_element.getChildNodes();
				for (int m = 0; m < elements.getLength(); m++) {
					org.w3c.dom.Node element = elements.item(m);
					if (element.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) element;
						if ("Subject".equals(elem.getNodeName())) {
							if(elem.getFirstChild()!=null){
								_transfer.subject=elem.getFirstChild().getNodeValue().trim();
							}
						} else if ("BBSContent".equals(elem.getNodeName())) {
							if(elem.getFirstChild()!=null){
								_transfer.bbsContent = elem.getFirstChild().getNodeValue().trim();
							}
						} else if ("NickName".equals(elem.getNodeName())) {
							// NickName is read without a null check, unlike Subject and
							// BBSContent, so an empty NickName element makes the whole result
							// null.
							_transfer.nickName = elem.getFirstChild().getNodeValue().trim();
						} else if ("user_ico".equals(elem.getNodeName())) {
							if(elem.getFirstChild()!=null){
								_transfer.user_ico=elem.getFirstChild().getNodeValue().trim();
							}
						} else if ("UserFace".equals(elem.getNodeName())) {
							if(elem.getFirstChild()!=null){
								if(elem.getFirstChild().getNodeValue() != null){
									if(elem.getFirstChild().getNodeValue().startsWith("http")){
										_transfer.userFace = elem.getFirstChild().getNodeValue();
									}else{
										_transfer.userFace = "https://img.example/app_pic/Upload/File/app/face" + elem.getFirstChild().getNodeValue();
									}
								}else{
									_transfer.userFace = "";
								}
							}
						}else if ("DateAndTime".equals(elem.getNodeName())) {
							//替换T,只去时间前边的日期,后边时分秒不要
							String str=elem.getFirstChild().getNodeValue();
							// The text before the first "T" is kept in dateandtime and the time
							// part is dropped. Text without a "T" is kept whole.
							String[] arry=str.split("T");
							_transfer.dateandtime =arry[0];
							SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm");
							// Hyphens become slashes so the Date(String) constructor can parse the
							// value. When the time was cut off at "T", sample_dateandtime shows
							// month-day followed by 00:00.
							Date date=new Date(arry[0].replace('-', '/'));
							//把格式化后的时间赋值给字符串
							_transfer.sample_dateandtime=sdf.format(date);
						} else if ("ID".equals(elem.getNodeName())) {
							_transfer.id = new Integer(elem.getFirstChild().getNodeValue());
						} else if ("ding".equals(elem.getNodeName())) {
							_transfer.ding = new Integer(elem.getFirstChild().getNodeValue());
						} else if ("comment".equals(elem.getNodeName())) {
							_transfer.comment = new Integer(elem.getFirstChild().getNodeValue());
						}else if ("FID".equals(elem.getNodeName())) {
							_transfer.fid = new Integer(elem.getFirstChild().getNodeValue());
						}else if("State".equals(elem.getNodeName())){
							_transfer.state = new Integer(elem.getFirstChild().getNodeValue());
						}else if("ipSource".equals(elem.getNodeName())){
							_transfer.ipSource=elem.getFirstChild().getNodeValue();
						} else if ("CID".equals(elem.getNodeName())) {
							// CID and SID are set on the list, not the item. When several Tables
							// carry them, the last one wins.
							city.cid = new Integer(elem.getFirstChild().getNodeValue());
						} else if ("SID".equals(elem.getNodeName())) {
							city.sid = new Integer(elem.getFirstChild().getNodeValue());
						}
					}
				}
				city.transfer.add(_transfer);
				city.update = 1;
			}
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return city;
	}

	@Override
	public void ADD_Object(Object object) {
		// The argument must be a transfer_main_List; any other type fails the cast.
		transfer_main_List msg = (transfer_main_List)object; 
		// Only positive ids overwrite, so a result whose cid is 0 keeps the value stored earlier.
		if(msg.cid>0){
			transfer.cid = msg.cid;
		}
		if(msg.sid>0){
			transfer.sid = msg.sid;
		}
		if(msg.transfer!=null){
			// Items are appended rather than replaced, so results accumulate in the order they are
			// added.
			transfer.transfer.addAll(msg.transfer);
		}
	}

	@Override
	public int Get_ArrayList() {
		// Counts items gathered across all ADD_Object calls, not just the latest result.
		return transfer.transfer.size();
	}

	@Override
	public Object Get_Object() {
		return transfer;
	}

	@Override
	public int Get_ArrayList(Object object) {
		// A null argument gives 0. Otherwise this is the item count of the passed list,
		// independent of the handler's own list.
		if(object == null){
			return 0;
		}else{
			return ((transfer_main_List)object).transfer.size();
		}
	}

	@Override
	public int Get_ver() {
		// init_bundle_main runs before thread_size is read, as it also does in Set_ver.
		init_bundle_main();
		return my_bundle_main.thread_size;
	}

	@Override
	public void Set_ver(int val) {
		init_bundle_main();
		my_bundle_main.thread_size = val;
	}
}
