/*
 * Parses an XML string into a list of VideoTVInfo entries, one per Table element, and records the
 * root element's isPage attribute on the handler. readXML builds a DOM and reads the root
 * attribute. It then walks each Table's direct child elements and copies the text of the known
 * tags into the matching fields. A failure while parsing or reading a number drops the whole
 * result and returns null, never a partial list.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.VideoTVInfo;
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

public class VideoTVHandle extends DefaultHandler {

    public BaseActivity mActivity;
    /**
     * This value is kept across calls. readXML overwrites it only when the root element carries
     * isPage, so a document without the attribute leaves the value from the previous parse, or "1"
     * on a new handler.
     */
    public String isPage="1";

    public VideoTVHandle(BaseActivity activity){
        super();
        mActivity = activity;
    }

    /**
     * Returns null for null input, for XML that will not parse, and for any Table whose ID text is
     * not an integer. An empty list means the document parsed but held no Table elements.
     */
    public ArrayList<VideoTVInfo> readXML(String str){
        if(str == null)
            return null;

        ArrayList<VideoTVInfo> mInfos = new ArrayList<VideoTVInfo>();
        // getBytes encodes the string with the platform default charset before the parser reads
        // the bytes.
        InputStream inputStream = new ByteArrayInputStream(str.getBytes());
        // 实例化DocumentBuilderFactory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Every external DTD or entity the document names resolves to an empty source, so the
            // parse never fetches the referenced system id.
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // 通过输入源构造一个Document
            Document doc = db.parse(inputStream);
            Element root = doc.getDocumentElement();


            //判断节点是否存在isPage属性
            if (root.hasAttribute("isPage")){
                String attr = root.getAttribute("isPage");
                isPage=attr;
            }

            // getElementsByTagName searches all descendants, so Table elements nested at any depth
            // are returned in document order.
            NodeList tables = root.getElementsByTagName("Table");
            for(int i = 0;i < tables.getLength();i++){
                VideoTVInfo info = new VideoTVInfo();
                Element VideoTV_element = (Element)tables.item(i);
                // Only direct children are examined. The ELEMENT_NODE check skips text and
                // whitespace nodes between tags.
                NodeList elements = VideoTV_element.getChildNodes();
                for(int m = 0;m < elements.getLength();m++){
                    Node element = elements.item(m);
                    if(element.getNodeType() == Node.ELEMENT_NODE){
                        Element elem = (Element)element;
                        if("ID".equals(elem.getNodeName())){
                            if(elem.getFirstChild() != null){
                                // For <ID>42</ID> this stores 42. Non-numeric text throws
                                // NumberFormatException, which the catch turns into a null result
                                // for the whole document.
                                info.ID = Integer.valueOf(elem.getFirstChild().getNodeValue());
                            }else{
                                // An empty element has no child node, so missing text maps to 0
                                // here and to "" for the string fields below.
                                info.ID = 0;
                            }
                        }else if("ListName".equals(elem.getNodeName())){
                            if(elem.getFirstChild() != null){
                                // Only the first child node is read, so text broken up by a
                                // comment or CDATA section keeps just its first run.
                                info.ListName=elem.getFirstChild().getNodeValue();
                            }else{
                                info.ListName = "";
                            }
                        }else if("URL".equals(elem.getNodeName())){
                            if(elem.getFirstChild() != null){
                                // URL is the only field passed through Utils.escapeURL; the other
                                // string fields keep the raw text.
                                info.URL=Utils.escapeURL(elem.getFirstChild().getNodeValue());
                            }else{
                                info.URL = "";
                            }
                        }else if("picString".equals(elem.getNodeName())){
                            if(elem.getFirstChild() != null){
                                info.picString=elem.getFirstChild().getNodeValue();
                            }else{
                                info.picString = "";
                            }
                        }else if("CurrentPlay".equals(elem.getNodeName())){
                            if(elem.getFirstChild() != null){
                                info.CurrentPlay=elem.getFirstChild().getNodeValue();
                            }else{
                                info.CurrentPlay = "";
                            }
                        }else if("Live_picString".equals(elem.getNodeName())){
                            if(elem.getFirstChild() != null){
                                info.Live_picString=elem.getFirstChild().getNodeValue();
                            }else{
                                info.Live_picString = "";
                            }
                        }else if("PlayPic".equals(elem.getNodeName())){
                            if(elem.getFirstChild() != null){
                                info.PlayPic=elem.getFirstChild().getNodeValue();
                            }else{
                                info.PlayPic = "";
                            }

                        }
                    }
                }
                // An entry is added for every Table even if none of its children matched, leaving
                // those fields as VideoTVInfo initializes them.
                mInfos.add(info);
            }
            inputStream.close();

        }catch(Exception e){
            return null;
        }
        return mInfos;
    }
}
