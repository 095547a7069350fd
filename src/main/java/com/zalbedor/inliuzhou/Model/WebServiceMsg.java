/*
 * Holds a response's state, message and flags, and starts with a non-null bundle_main.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

/**
 * Top XML
 * 
 */
public class WebServiceMsg implements Serializable {
	public int state;
	public int xml;
	public String msg;
	public bundle_main _bundle_main = new bundle_main();
	public int isClose; 
}
