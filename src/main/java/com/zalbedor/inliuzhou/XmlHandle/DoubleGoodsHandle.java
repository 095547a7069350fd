/*
 * Turns an XML string into a list of DoubleGoodsInfo records, one per Table element under the
 * root, and stores the root's category and number attributes on the handler itself. readXML wraps
 * the string in a byte stream and parses it into a DOM, with external entities resolved to empty
 * content. It then matches each Table's element children by tag name into fields of a fresh
 * record. Null input or any exception yields null, so callers must tell a null result from an
 * empty list, which means valid XML with no Table. Because category and number live on the
 * instance, they keep earlier values when a later document lacks those attributes.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.DoubleGoodsInfo;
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

public class DoubleGoodsHandle extends DefaultHandler
{
    /**
     * Set from the root's category attribute on each parse that gets that far. It is left
     * unchanged, null at first, when the attribute is absent.
     */
    public String category;
    /**
     * Same rule as category, read from the root's number attribute.
     */
    public String number;

	/**
	 * Returns null for null input or on any exception; otherwise returns a list in document order,
	 * which may be empty.
	 */
	public ArrayList<DoubleGoodsInfo> readXML(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}
		
		ArrayList<DoubleGoodsInfo> mList = new ArrayList<DoubleGoodsInfo>();	
		
		InputStream stream = new ByteArrayInputStream(mXml.getBytes());  
									
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
	
	    try
	    { 
	    	DocumentBuilder builder=factory.newDocumentBuilder();  
	    	// Every external entity or DTD reference resolves to an empty reader. The parser
	    	// therefore reads no content for those references, and a DOCTYPE pointing at an
	    	// unreachable system id does not stop the parse.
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
	        if(root.hasAttribute("category"))
			{
	        	this.category = root.getAttribute("category");
			}
	        if(root.hasAttribute("number"))
			{
	        	this.number = root.getAttribute("number");
			}
	        
	        // getElementsByTagName searches all descendants, not just direct children. Table
	        // elements nested at any depth therefore each become a record.
	        NodeList nodes=root.getElementsByTagName("Table");  
			for(int i=0;i<nodes.getLength();i++)
			{  
				Element node = (Element) nodes.item(i);  
				DoubleGoodsInfo mItem = new DoubleGoodsInfo();
				
				NodeList mChildNodes = node.getChildNodes(); 
				for(int j = 0; j < mChildNodes.getLength(); j++)
				{
					Node nd = mChildNodes.item(j); 
					// Text, whitespace and comment nodes between child elements are skipped. Child
					// names not matched below are ignored, and the corresponding field keeps its
					// initial value.
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						Element mChiledElement = (Element) nd;  
						if("ID".equals(mChiledElement.getNodeName()))
						{  
							// An empty element such as <ID/> has no first child, so the field
							// becomes an empty string. Only the first child node's value is read.
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.ID = mChiledElement.getFirstChild().getNodeValue();  
							}
							else
							{
								mItem.ID ="";
							}
						}  
						else if("Act".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								// Act and Title are trimmed, while ID and ContentID keep any
								// surrounding whitespace.
								mItem.Act = mChiledElement.getFirstChild().getNodeValue().trim();
							}
							else
							{
								mItem.Act ="";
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
						else if("Pic".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								// Pic, Video, SharePic and Url all pass through Utils.escapeURL
								// before being stored; the other fields are stored without it.
								mItem.Pic = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());
							}
							else
							{
								mItem.Pic ="";
							}
						} 
						else if("Video".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.Video = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());
							}
							else
							{
								mItem.Video ="";
							}
						}
						else if("SharePic".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.SharePic = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());
							}
							else
							{
								mItem.SharePic ="";
							}
						}
						else if("Url".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.Url = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());
							}
							else
							{
								mItem.Url ="";
							}
						}
						else if("ContentID".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.ContentID = mChiledElement.getFirstChild().getNodeValue();
							}
							else
							{
								mItem.ContentID ="";
							}
						}
					}
				}
				// Logs each finished record through its string form before adding it.
				LogUtils.e("DoubleGoodsHandle", "mItem = " + mItem);
				mList.add(mItem);
			}
			stream.close();
	        return mList;	// 返回mList
	    }
	    catch(Exception e)
	    {  
	    	LogUtils.e("WLH", "MarketHomeFragment" + e.toString());

	    	return null;
	    } 
	}
}
