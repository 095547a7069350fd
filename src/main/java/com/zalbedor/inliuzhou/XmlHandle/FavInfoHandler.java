/*
 * Reads favourite, rating and comment statistics for a single item from an XML stream into a
 * FavoritesInfo. readXML parses the stream into a DOM, hands the root to the inherited
 * Get_User_Tip, then fills a new FavoritesInfo from the element children of the first Table only;
 * any later Table is ignored. The other methods implement IHander. ADD_Object and Get_Object set
 * and return the mFavoritesInfo field, which readXML neither reads nor writes. Get_ver and Set_ver
 * work on thread_size of the inherited my_bundle_main after calling init_bundle_main.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.FavoritesInfo;
import com.zalbedor.inliuzhou.Utils.LogUtils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class FavInfoHandler extends Default_Handler implements IHander 
{
	
	/**
	 * Starts with an empty FavoritesInfo, so Get_Object returns a non-null value before any
	 * ADD_Object call.
	 */
	public FavInfoHandler()
	{
		this.mFavoritesInfo = new FavoritesInfo();
	}
	
	Boolean currentElement = false;
	String currentValue = null;
	public FavoritesInfo mFavoritesInfo = null;
	StringBuffer sb = new StringBuffer();

	/**
	 * Returns a new FavoritesInfo and closes the given stream on success. On any exception it
	 * prints and logs the error and returns null.
	 */
	@Override
	public Object readXML(InputStream mInputStream)
	{
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
		
		try 
		{
            DocumentBuilder dbBuilder = factory.newDocumentBuilder(); 
            dbBuilder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            
            Document doc = dbBuilder.parse(mInputStream);
            
            Element root = doc.getDocumentElement();
            
            // Runs on the root before the Table is read, so whatever it does happens even when no
            // Table exists.
            Get_User_Tip(root);
            
            NodeList favInfoList = root.getElementsByTagName("Table");  
            FavoritesInfo info;
            
			info = new FavoritesInfo();
            
            // With no Table element, the returned object is a fresh FavoritesInfo holding only its
            // initial values.
            if(favInfoList.getLength() != 0)
			{
					Element newnode = (Element)favInfoList.item(0);
					
					NodeList mNodelist = newnode.getChildNodes();  	// 子结点
					
					for(int j = 0; j < mNodelist.getLength(); j++)
					{
						Node nd = mNodelist.item(j); 
						if(nd.getNodeType() == Node.ELEMENT_NODE)
						{
							Element mElement = (Element) nd; 
							if("fav".equals(mElement.getNodeName()))
							{
								// fav and rank are parsed without a null or empty check. An empty
								// <fav/> or non-numeric text throws, and the whole call returns
								// null.
								info.fav = Integer.parseInt(mElement.getFirstChild()
										.getNodeValue());
							}
							else if("rank".equals(mElement.getNodeName()))
							{
								info.rank = Integer.parseInt(mElement.getFirstChild()
										.getNodeValue());
							}
							else if("comment".equals(mElement.getNodeName()))
							{
								// comment, ding and noComment are set only when the element has
								// non-empty text; otherwise the field keeps its initial value.
								// ding and noComment must still hold integer text, or the call
								// returns null.
								if(mElement.getFirstChild() != null && 
										!mElement.getFirstChild().getNodeValue().isEmpty())
									info.comment = mElement.getFirstChild().getNodeValue().trim();
							}
							else if("ding".equals(mElement.getNodeName()))
							{
								if(mElement.getFirstChild() != null &&
										!mElement.getFirstChild().getNodeValue().isEmpty())
									info.ding = Integer.parseInt(mElement.getFirstChild()
										.getNodeValue());
							}
							else if("noComment".equals(mElement.getNodeName()))
							{
								if(mElement.getFirstChild() != null &&
									!mElement.getFirstChild().getNodeValue().isEmpty())
								info.noComment= Integer.parseInt(mElement.getFirstChild()
										.getNodeValue());
							}
						}
					}
			}
			// 关闭流
			mInputStream.close();
			
			
            return info;
        } catch (Exception e) 
        {
	        e.printStackTrace();
	        LogUtils.e("WLH", "EEEEEEEEEEEEEEEEEEEEEEEEE =" + e);
        }
        return null;
	}

	@Override
	public void ADD_Object(Object ADD) 
	{
		// Replaces the stored object with the argument cast to FavoritesInfo; another type throws
		// ClassCastException.
		this.mFavoritesInfo = (FavoritesInfo) ADD;
	}

	@Override
	public Object Get_Object()
	{
		return mFavoritesInfo;
	}

	/**
	 * Calls init_bundle_main before each access to my_bundle_main.
	 */
	@Override
	public int Get_ver() 
	{
		init_bundle_main();

		return this.my_bundle_main.thread_size;
	}

	@Override
	public void Set_ver(int mVer) 
	{
		init_bundle_main();	
		
		this.my_bundle_main.thread_size = mVer;
		
	}

	/**
	 * Both overloads return 1, whatever argument is passed.
	 */
	@Override
	public int Get_ArrayList() {
		return 1;
	}

	@Override
	public int Get_ArrayList(Object arrayListFlag) {
		return 1;
	}


}
