/*
 * Parses an XML string into a list of FusionResult entries, one per Table element found anywhere
 * under the root. Each Table's element children supply FusionURL and XMLContent, both passed
 * through Utils.escapeURL, and an integer state. The DOM is built with external entities resolved
 * to empty content. Null input or any exception, including a non-numeric state, returns null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.FusionResult;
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

public class FusionHandle extends DefaultHandler
{
	/**
	 * Returns null for null input or on failure; otherwise returns a list in document order that
	 * may be empty.
	 */
	public ArrayList<FusionResult> readXML(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}
		
		ArrayList<FusionResult> mList = new ArrayList<FusionResult>();	
		
		InputStream stream = new ByteArrayInputStream(mXml.getBytes());   
									
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
	
	    try
	    { 
	    	DocumentBuilder builder=factory.newDocumentBuilder();  
	    	// External entity references resolve to empty content, so they add nothing to the
	    	// document.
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
	        
	        NodeList nodes=root.getElementsByTagName("Table");  
			for(int i=0;i<nodes.getLength();i++)
			{  
				Element node = (Element) nodes.item(i);  
				FusionResult mItem = new FusionResult();
				
				NodeList mChildNodes = node.getChildNodes(); 
				for(int j = 0; j < mChildNodes.getLength(); j++)
				{
					Node nd = mChildNodes.item(j); 
					// Only element children are read, and tags not named below are ignored.
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						Element mChiledElement = (Element) nd;  
						// An empty <FusionURL/> or <XMLContent/> gives an empty string; only the
						// first child's text is escaped and stored.
						if("FusionURL".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.FusionURL = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());  
							}
							else
							{
								mItem.FusionURL ="";
							}
						}  
						else if("XMLContent".equals(mChiledElement.getNodeName()))
						{  
							if(mChiledElement.getFirstChild()!=null)
							{
								mItem.XMLContent = Utils.escapeURL(mChiledElement.getFirstChild().getNodeValue());
							}
							else
							{
								mItem.XMLContent ="";
							}
						}
						else if("state".equals(mChiledElement.getNodeName()))
						{
							if(mChiledElement.getFirstChild()!=null)
							{
								// state must be integer text. For example, "2" gives 2, while "ok"
								// throws NumberFormatException, which is caught below and turns
								// the whole result into null. An empty <state/> gives -1, and a
								// missing state element leaves the field at its initial value.
								mItem.state = Integer.parseInt(mChiledElement.getFirstChild().getNodeValue());  
							}
							else
							{
								mItem.state = -1;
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
	    	// No logging is done; items already parsed are discarded.
	    	return null;
	    } 
	}
}
