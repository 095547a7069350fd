/*
 * Parses a page of live categories from an XML string into a list of LiveCategoryInfo, one per
 * Table element under the root. Each Table's CategoryName and URL child elements are read, and URL
 * passes through Utils.escapeURL. The root's isPage attribute is stored on the handler for the
 * caller to read after the call. The DOM is built with external entities resolved to empty
 * content. Null input or any exception returns null without logging.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.LiveCategoryInfo;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class GetLiveCategpryHandle extends DefaultHandler
{
	/**
	 * Starts as "1" and is overwritten only when the root has an isPage attribute. A response
	 * without that attribute keeps the value from the previous call on this instance.
	 */
	public String isPage = "1";		// 是否有下一页
	
	/**
	 * Returns null for null input or on failure; otherwise returns a list in document order that
	 * may be empty.
	 */
	public ArrayList<LiveCategoryInfo> readXML(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}
		
		ArrayList<LiveCategoryInfo> mList = new ArrayList<LiveCategoryInfo>();
		
		InputStream stream = new ByteArrayInputStream(mXml.getBytes());   
									
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
	
	    try
	    { 
	    	DocumentBuilder builder=factory.newDocumentBuilder();  
	    	// External entities resolve to empty content, so DOCTYPE references add nothing to the
	    	// tree.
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
	        
	        if(root.hasAttribute("isPage"))
			{
	        	this.isPage = root.getAttribute("isPage"); 
			}
	        
	        // getElementsByTagName also picks up Table elements nested deeper than the root's
	        // children.
	        NodeList nodes=root.getElementsByTagName("Table");  
			for(int i=0;i<nodes.getLength();i++)
			{  
				Element node = (Element) nodes.item(i);  
				LiveCategoryInfo mItem = new LiveCategoryInfo();
				
				NodeList mChildNodes = node.getChildNodes(); 
				for(int j = 0; j < mChildNodes.getLength(); j++)
				{
					Node nd = mChildNodes.item(j); 
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						Element mChiledElement = (Element) nd;  
						// CategoryName is stored untrimmed, and an empty element gives an empty
						// string. Other child tags are ignored.
						if("CategoryName".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.CategoryName = mChiledElement.getFirstChild().getNodeValue();  
							}
							else
							{
								mItem.CategoryName ="";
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
					}
				}
				mList.add(mItem);
			}
			stream.close();
	        return mList;
	    }
	    catch(Exception e)
	    {  
	    	// Any failure discards the items parsed so far and returns null. isPage may already
	    	// have been updated from this document by then.
	    	return null;
	    } 
	}
}
