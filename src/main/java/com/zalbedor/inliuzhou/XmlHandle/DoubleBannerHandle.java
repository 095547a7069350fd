/*
 * Parses the market home page carousel XML into DoubleBannerInfo items, one per Table, and keeps
 * the root's media_type on the handler. The DOM builder gets an entity resolver that answers every
 * external entity or DTD with an empty source, so only the given string is read. Each Table's
 * element children are matched by name: plain text fields are trimmed, while the address fields go
 * untrimmed through Utils.escapeURL. Any exception, including a malformed document, is logged and
 * yields null rather than a partial list.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.DoubleBannerInfo;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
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

/**
 * Reads the carousel of the market home page (Get_Double_Index_Banner.aspx):
 * <pre>
 * &lt;NewDataSet media_type="0"&gt;              media_type: "0" image carousel, "1" video carousel
 *   &lt;Table&gt;
 *     &lt;ID&gt;1&lt;/ID&gt;
 *     &lt;Act&gt;news&lt;/Act&gt;                        screen tag for Utils.changeTagName ("" = no action)
 *     &lt;Title&gt;...&lt;/Title&gt;
 *     &lt;Pic&gt;https://.../banner.jpg&lt;/Pic&gt;
 *     &lt;Video&gt;https://.../clip.mp4&lt;/Video&gt;     played when media_type is "1"
 *     &lt;SharePic&gt;...&lt;/SharePic&gt;
 *     &lt;Url&gt;...&lt;/Url&gt;
 *     &lt;ContentID&gt;123&lt;/ContentID&gt;              numeric nID of the screen opened (may be empty)
 *     &lt;BackgroundColor&gt;#RRGGBB&lt;/BackgroundColor&gt; page background behind this item
 *     &lt;BackgroundImage&gt;https://...&lt;/BackgroundImage&gt; (wins over the colour)
 *   &lt;/Table&gt; ...
 * &lt;/NewDataSet&gt;
 * </pre>
 * A missing element keeps the model's "" default; readXML returns null on null input or a parse
 * error.
 */
public class DoubleBannerHandle extends DefaultHandler
{
	/**
	 * Root attribute media_type: "0" images, "1" videos. "0" when the feed does not say.
	 */
	public String media_type = "0";

	public ArrayList<DoubleBannerInfo> readXML(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}

		ArrayList<DoubleBannerInfo> mList = new ArrayList<DoubleBannerInfo>();

		// The bytes are always UTF-8, so a document that declares another encoding would be
		// decoded differently from how it was encoded.
		InputStream stream = new ByteArrayInputStream(mXml.getBytes(StandardCharsets.UTF_8));

		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();

	    try
	    {
	    	DocumentBuilder builder=factory.newDocumentBuilder();
	    	builder.setEntityResolver(new EntityResolver()
	    	{
	    		@Override
	    		public InputSource resolveEntity(String publicId, String systemId)
	    		{
	    			// An empty reader stands in for every external entity or DTD, so parsing never
	    			// reads anything beyond the given string.
	    			return new InputSource(new StringReader(""));
	    		}
	    	});
	        Document doc = builder.parse(stream);

	        Element root=doc.getDocumentElement();
	        // Overwritten only when the attribute is present, so a handler reused for a document
	        // without it keeps the earlier value; " 1 " becomes "1".
	        if(root.hasAttribute("media_type"))
			{
	        	this.media_type = root.getAttribute("media_type").trim();
			}

	        // Table elements at any depth, in document order; a document without any gives an
	        // empty list.
	        NodeList nodes=root.getElementsByTagName("Table");
			for(int i=0;i<nodes.getLength();i++)
			{
				Element node = (Element) nodes.item(i);
				DoubleBannerInfo mItem = new DoubleBannerInfo();

				NodeList mChildNodes = node.getChildNodes();
				for(int j = 0; j < mChildNodes.getLength(); j++)
				{
					Node nd = mChildNodes.item(j);
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						Element mChiledElement = (Element) nd;
						String name = mChiledElement.getNodeName();
						// Only the first child node is read. An empty element gives "", and a text
						// child gives its text; if the first child is a nested element, its node
						// value is null, a trimmed field then throws, and the catch returns null
						// for the whole list.
						String value = mChiledElement.getFirstChild() != null ? mChiledElement.getFirstChild().getNodeValue() : "";
						if("ID".equals(name))
						{
							mItem.ID = value.trim();
						}
						else if("Act".equals(name))
						{
							mItem.Act = value.trim();
						}
						else if("Title".equals(name))
						{
							mItem.Title = value.trim();
						}
						else if("Pic".equals(name))
						{
							mItem.Pic = Utils.escapeURL(value);
						}
						else if("Video".equals(name))
						{
							mItem.Video = Utils.escapeURL(value);
						}
						else if("SharePic".equals(name))
						{
							mItem.SharePic = Utils.escapeURL(value);
						}
						else if("Url".equals(name))
						{
							mItem.Url = Utils.escapeURL(value);
						}
						else if("ContentID".equals(name))
						{
							mItem.ContentID = value.trim();
						}
						else if("BackgroundColor".equals(name))
						{
							mItem.BackgroundColor = value.trim();
						}
						else if("BackgroundImage".equals(name))
						{
							mItem.BackgroundImage = Utils.escapeURL(value);
						}
					}
				}
				// Every item is logged through LogUtils.e, so its toString output appears once per
				// Table on each parse.
				LogUtils.e("DoubleBannerHandle", "mItem = " + mItem);
				mList.add(mItem);
			}
			stream.close();
	        return mList;
	    }
	    catch(Exception e)
	    {
	    	LogUtils.e("WLH", "DoubleBannerHandle " + e.toString());
	    	return null;
	    }
	}
}
