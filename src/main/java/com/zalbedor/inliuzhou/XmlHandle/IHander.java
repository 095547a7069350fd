/*
 * Declares handler methods that read XML from an InputStream, add and return an Object, get and
 * set an int version, and return int counts.
 */
package com.zalbedor.inliuzhou.XmlHandle;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface IHander
{
	public Object readXML(InputStream inStream);
	public void ADD_Object(Object object);
	
	public Object Get_Object();

	// 返回判别值
	public int Get_ver();
	
	public void Set_ver(int arg);
	
	public void Get_User_Tip(Element element);
	
	public int Get_ArrayList(Object object);
	public int Get_ArrayList();
}
