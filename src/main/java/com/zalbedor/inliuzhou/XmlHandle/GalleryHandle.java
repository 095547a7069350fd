/*
 * Builds GalleryInfo entries from an XML string, one per Table element under the root. Unlike the
 * child-element handlers, it reads every field from the Table's attributes. The DOM is built with
 * external entities resolved to empty content. A Table without a picString attribute produces no
 * entry, and nURL, picLeftColor and picRightColor pass through Utils.escapeURL. Null input or any
 * exception returns null, and exceptions are logged.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import android.content.Context;

import com.zalbedor.inliuzhou.Model.GalleryInfo;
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

public class GalleryHandle extends DefaultHandler
{
	private Context mContext;
	
	public GalleryHandle(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Returns null for null input or on failure; otherwise returns the entries that have
	 * picString, in document order.
	 */
	public ArrayList<GalleryInfo> readXML(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}
		
		ArrayList<GalleryInfo> mList = new ArrayList<GalleryInfo>();
		
		InputStream stream = new ByteArrayInputStream(mXml.getBytes());   
									
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
	
	    try
	    { 
	    	DocumentBuilder builder=factory.newDocumentBuilder();  
	    	// Any external entity resolves to an empty reader, so no outside content enters the
	    	// parse.
	    	builder.setEntityResolver(new EntityResolver()
	    	{
	    		@Override
	    		public InputSource resolveEntity(String publicId, String systemId)
	    		{
	    			return new InputSource(new StringReader(""));
	    		}
	    	});
	        Document doc = builder.parse(stream);  
	        
	        Element root=doc.getDocumentElement();
	        
	        // Matches Table elements at any depth, not only direct children of the root.
	        NodeList nodes=root.getElementsByTagName("Table");  
			for(int i=0;i<nodes.getLength();i++)
			{  
				GalleryInfo mItem = new GalleryInfo();
				Element node = (Element) nodes.item(i);  
				
				// Each attribute is copied only when present; an absent attribute leaves the field
				// at GalleryInfo's initial value.
				if(node.hasAttribute("cacheString"))
				{
					mItem.cacheString = node.getAttribute("cacheString");
				}
				
				if(node.hasAttribute("updateTime"))
				{
					mItem.updateTime = node.getAttribute("updateTime");
				}
				
				if(node.hasAttribute("subject"))
				{
					mItem.subject = node.getAttribute("subject");
				}
				
				// entries without a picture are skipped
				if(node.hasAttribute("picString"))
				{
					mItem.picString = node.getAttribute("picString");
				}
				else
				{
					continue;
				}
				
				if(node.hasAttribute("act"))
				{
					mItem.act = node.getAttribute("act");
				}
				
				if(node.hasAttribute("nID"))
				{
					mItem.nID = node.getAttribute("nID");
				}
				
				if(node.hasAttribute("nString"))
				{
					mItem.nString = node.getAttribute("nString");
				}
				
				if(node.hasAttribute("nPic"))
				{
					mItem.nPic = node.getAttribute("nPic");
				}
				
				// These three attributes go through Utils.escapeURL; all the others are stored as
				// written.
				if(node.hasAttribute("nURL"))
				{
					mItem.nURL = Utils.escapeURL(node.getAttribute("nURL"));
				}
				
				if(node.hasAttribute("picLeftColor"))
				{
					mItem.picLeftColor= Utils.escapeURL(node.getAttribute("picLeftColor"));
				}
				
				if(node.hasAttribute("picRightColor"))
				{
					mItem.picRightColor= Utils.escapeURL(node.getAttribute("picRightColor"));
				}
				
				mList.add(mItem);
			}
			stream.close();
	        return mList;
	    }
	    catch(Exception e)
	    {  
	    	// Logs the exception and drops any entries already collected.
	    	LogUtils.e("WLH", "" + e.toString());
	    	
	    	return null;
	    } 
	}
	
}
