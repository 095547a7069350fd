/*
 * Declares methods for parsing XML from an InputStream, reading a root Element, and adding,
 * fetching and counting held objects.
 */
package com.zalbedor.XmlHandler;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface IHander {
	public void Get_User_Tip(Element root);
	public int Get_ArrayList();
	public int Get_ArrayList(Object _object);
	public void ADD_Object(Object _object);
	public Object Get_Object();
	public Object readXML(InputStream input);
	
 
}
