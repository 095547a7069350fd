/*
 * Passes untyped objects and three ints; state, arg1 and arg2 start at -1 rather than 0.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

public class WebServiceInfo implements Serializable {
	/**
	 * 参数
	 */
	public Object param = null;
	public Object obj = null;

	public int state = -1;
	public int arg1 = -1; 
	public int arg2 = -1;  

	public Object param1 = null;
	public Object param2 = null;

}
