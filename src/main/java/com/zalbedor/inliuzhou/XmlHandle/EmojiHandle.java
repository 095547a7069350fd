/*
 * Parses an XML string into a list of EmojiInfo entries, each pairing a face_picString with a
 * face_tag read from the child elements of one Table element. The DOM is built with external
 * entities resolved to empty content, and entries are added in document order. Null input or any
 * exception returns null without logging.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.EmojiInfo;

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

public class EmojiHandle extends DefaultHandler
{
	public BaseActivity mActivity;
	
	public  EmojiHandle(BaseActivity mContext)
	{
		this.mActivity = mContext;
	}
	
	/**
	 * Returns null for null input or on any parse or read failure. Valid XML without Table
	 * elements gives an empty list.
	 */
	public ArrayList<EmojiInfo> readEmojiInfo(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}
		
		ArrayList<EmojiInfo> mList = new ArrayList<EmojiInfo>();	
		
		InputStream stream = new ByteArrayInputStream(mXml.getBytes());   
									
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
	
	    try
	    { 
	    	DocumentBuilder builder=factory.newDocumentBuilder();  
	    	// Any external entity resolves to an empty string, so no external content is read.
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
	        
	        // getElementsByTagName also matches nested Table elements at any depth.
	        NodeList nodes=root.getElementsByTagName("Table");  
			for(int i=0;i<nodes.getLength();i++)
			{  
				Element node = (Element) nodes.item(i);  
				EmojiInfo mItem = new EmojiInfo();
				
				NodeList mChildNodes = node.getChildNodes(); 
				for(int j = 0; j < mChildNodes.getLength(); j++)
				{
					Node nd = mChildNodes.item(j); 
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						Element mChiledElement = (Element) nd;  
						// Both fields are trimmed, and an empty element yields an empty string.
						// Any other child tag is ignored.
						if("face_picString".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.face_picString = mChiledElement.getFirstChild().getNodeValue().trim();  
							}
							else
							{
								mItem.face_picString ="";
							}
						}  
						else if("face_tag".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.face_tag = mChiledElement.getFirstChild().getNodeValue().trim();
							}
							else
							{
								mItem.face_tag ="";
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
	    	// Failures are swallowed here: partially built items are dropped and nothing is
	    	// logged.
	    	return null;
	    } 
	}
}
