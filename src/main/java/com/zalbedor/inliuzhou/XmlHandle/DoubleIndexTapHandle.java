/*
 * Parses an XML string describing a tab bar into one DoubleIndexTapInfo. The root attributes ver,
 * current_tab, background_color and background_image become its fields, and each Table element
 * becomes a TapItem appended to its mItems list. The DOM is built with external entities resolved
 * to empty content, and each Table's element children are matched by name into the item. Null
 * input returns null; any exception is logged and also returns null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.content.Context;

import com.zalbedor.inliuzhou.Model.DoubleIndexTapInfo;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class DoubleIndexTapHandle extends DefaultHandler
{
	private Context mContext;
	
	public DoubleIndexTapHandle(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * A new DoubleIndexTapInfo is built on every call, so no parsed state is kept on the handler
	 * between calls. Root attributes that are absent leave those fields at the object's initial
	 * values.
	 */
	public DoubleIndexTapInfo readXML(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}
		
		DoubleIndexTapInfo mTapInfo = new DoubleIndexTapInfo();	// 创建底部Tab对象
		
		InputStream stream = new ByteArrayInputStream(mXml.getBytes());  
		
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
	
	    try
	    { 
	    	DocumentBuilder builder=factory.newDocumentBuilder();  
	    	// Any external entity resolves to empty content, so DOCTYPE or entity references add
	    	// nothing to the parsed tree.
	    	builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
	        Document doc = builder.parse(stream);  
	        
	        Element root=doc.getDocumentElement();
	        if(root.hasAttribute("ver"))
			{
	        	mTapInfo.ver = root.getAttribute("ver");
			}
	        
	        if(root.hasAttribute("current_tab"))
			{
	        	mTapInfo.current_tab = root.getAttribute("current_tab");
			}
	        
	        if(root.hasAttribute("background_color"))
			{
	        	mTapInfo.background_color = root.getAttribute("background_color");
			}
	        
	        if(root.hasAttribute("background_image"))
			{
	        	mTapInfo.background_image = root.getAttribute("background_image");
			}
	        
	        // Matches Table elements at any depth below the root, in document order.
	        NodeList nodes=root.getElementsByTagName("Table");  
			for(int i=0;i<nodes.getLength();i++)
			{  
				Element node = (Element) nodes.item(i);  
				DoubleIndexTapInfo.TapItem mItem = new DoubleIndexTapInfo.TapItem();
				
				NodeList mChildNodes = node.getChildNodes(); 
				for(int j = 0; j < mChildNodes.getLength(); j++)
				{
					Node nd = mChildNodes.item(j); 
					// Only element children are examined; unknown tag names are ignored.
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						Element mChiledElement = (Element) nd;  
						// ID and Act keep their whitespace, Title is trimmed, and URL goes through
						// Utils.escapeURL. Any of them that is an empty element becomes an empty
						// string.
						if("ID".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.ID = mChiledElement.getFirstChild().getNodeValue();  
							}
							else
							{
								mItem.ID ="";
							}
						}  
						else if("Title".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.Title = mChiledElement.getFirstChild().getNodeValue().trim();
							}
							else
							{
								mItem.Title ="";
							}
						} 
						else if("URL".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.URL = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());
							}
							else
							{
								mItem.URL ="";
							}
						} 
						else if("Act".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.Act = mChiledElement.getFirstChild().getNodeValue();
							}
							else
							{
								mItem.Act ="";
							}
						}
					}
				}
				// Items are appended in the order their Table elements appear.
				mTapInfo.mItems.add(mItem);
			}
			stream.close();
	        return mTapInfo;
	    }
	    catch(Exception e)
	    {  
	    	LogUtils.e("WLH", "DoubleIndexTapHandle e =" + e.toString());
	    	
	    	return null;
	    } 
	}
}
