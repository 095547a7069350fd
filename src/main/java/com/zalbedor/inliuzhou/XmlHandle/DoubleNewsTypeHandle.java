/*
 * Reads a list of news category tabs from an XML string, producing one DoubleNewsType per Table
 * element under the root. The string is parsed into a DOM with external entities resolved to empty
 * content. Each Table's element children are then matched by name: ID, Title and CID are stored as
 * text, and SelectImage and UnSelectImage are passed through Utils.escapeURL. Null input or any
 * exception returns null, and exceptions are logged.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.DoubleNewsType;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class DoubleNewsTypeHandle extends DefaultHandler
{
	/**
	 * Returns null only for null input or on failure. A document with no Table elements gives an
	 * empty list.
	 */
	public ArrayList<DoubleNewsType> readXML(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}
		
		ArrayList<DoubleNewsType> mList = new ArrayList<DoubleNewsType>();	
		
		InputStream stream = new ByteArrayInputStream(mXml.getBytes());   
									
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
	
	    try
	    { 
	    	DocumentBuilder builder=factory.newDocumentBuilder();  
	    	// External entity and DTD references resolve to an empty reader, so they contribute no
	    	// content to the document.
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
	        
	        // Finds Table elements at any depth, not only as direct children of the root.
	        NodeList nodes=root.getElementsByTagName("Table");  
			for(int i=0;i<nodes.getLength();i++)
			{  
				Element node = (Element) nodes.item(i);  
				DoubleNewsType mItem = new DoubleNewsType();
				
				NodeList mChildNodes = node.getChildNodes(); 
				for(int j = 0; j < mChildNodes.getLength(); j++)
				{
					Node nd = mChildNodes.item(j); 
					// Skips whitespace and other non-element nodes. A child tag not listed below
					// leaves the matching field unset.
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						Element mChiledElement = (Element) nd;  
						if("ID".equals(mChiledElement.getNodeName()))
						{  
							// An empty element has no first child and becomes an empty string;
							// only the first child's value is taken.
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
							// Only Title is trimmed; ID and CID are kept exactly as written.
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.Title = mChiledElement.getFirstChild().getNodeValue().trim();
							}
							else
							{
								mItem.Title ="";
							}
						}
						else if("CID".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.CID = mChiledElement.getFirstChild().getNodeValue();
							}
							else
							{
								mItem.CID ="";
							}
						}
						else if("SelectImage".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								// Both image fields are run through Utils.escapeURL before being
								// stored.
								mItem.SelectImage = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());
							}
							else
							{
								mItem.SelectImage ="";
							}
						}
						else if("UnSelectImage".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.UnSelectImage = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());
							}
							else
							{
								mItem.UnSelectImage ="";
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
	    	// Logs the exception text and discards any items already parsed.
	    	LogUtils.e("mNewsTypeInfo", "e =" + e.toString());
	    	
	    	return null;
	    } 
	}
}
