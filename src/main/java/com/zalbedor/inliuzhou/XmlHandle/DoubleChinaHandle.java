/*
 * Parses the China strip XML of the market home page into DoubleChinaInfo items, one per Table. It
 * follows the same path as the banner reader: the UTF-8 bytes go into a DOM builder whose entity
 * resolver returns an empty source for anything external, and each Table's element children are
 * matched by name. Text fields are trimmed, and the address fields go through Utils.escapeURL
 * untrimmed. The root element's attributes are not read, and any exception is logged and yields
 * null.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Model.DoubleChinaInfo;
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
 * Reads the "China" strip of the market home page (three linked images, ly_china):
 * <pre>
 * &lt;NewDataSet&gt;
 *   &lt;Table&gt;
 *     &lt;ID&gt;1&lt;/ID&gt;
 *     &lt;Act&gt;news&lt;/Act&gt;                  screen tag for Utils.changeTagName ("" = no action)
 *     &lt;Title&gt;...&lt;/Title&gt;
 *     &lt;Pic&gt;https://.../china.jpg&lt;/Pic&gt;
 *     &lt;Video&gt;...&lt;/Video&gt;
 *     &lt;SharePic&gt;...&lt;/SharePic&gt;
 *     &lt;Url&gt;...&lt;/Url&gt;
 *     &lt;ContentID&gt;123&lt;/ContentID&gt;        numeric nID of the screen opened (may be empty)
 *   &lt;/Table&gt; ...
 * &lt;/NewDataSet&gt;
 * </pre>
 * (the DoubleGoodsHandle shape). A missing element keeps the model's "" default; readXML returns
 * null on null input or a parse error.
 */
public class DoubleChinaHandle extends DefaultHandler
{
	public ArrayList<DoubleChinaInfo> readXML(String mXml)
	{
		if(mXml == null)
		{
			return null;
		}

		ArrayList<DoubleChinaInfo> mList = new ArrayList<DoubleChinaInfo>();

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
	    			// Every external entity or DTD resolves to empty input, so the parse reads
	    			// only the given string.
	    			return new InputSource(new StringReader(""));
	    		}
	    	});
	        Document doc = builder.parse(stream);

	        Element root=doc.getDocumentElement();
	        // Table elements at any depth, in document order; with none, the result is an empty
	        // list, not null.
	        NodeList nodes=root.getElementsByTagName("Table");
			for(int i=0;i<nodes.getLength();i++)
			{
				Element node = (Element) nodes.item(i);
				DoubleChinaInfo mItem = new DoubleChinaInfo();

				NodeList mChildNodes = node.getChildNodes();
				for(int j = 0; j < mChildNodes.getLength(); j++)
				{
					Node nd = mChildNodes.item(j);
					if(nd.getNodeType() == Node.ELEMENT_NODE)
					{
						Element mChiledElement = (Element) nd;
						String name = mChiledElement.getNodeName();
						// Only the first child node counts: an empty element reads "", and a
						// nested element as the first child gives null, which makes trim throw and
						// the whole call return null.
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
					}
				}
				// Logs each item's toString at error level, once per Table.
				LogUtils.e("DoubleChinaHandle", "mItem = " + mItem);
				mList.add(mItem);
			}
			stream.close();
	        return mList;
	    }
	    catch(Exception e)
	    {
	    	LogUtils.e("WLH", "DoubleChinaHandle " + e.toString());
	    	return null;
	    }
	}
}
