/*
 * Holds a single string param, null until assigned, and is Serializable.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

public class server_Config implements Serializable{
	/**
	 * Url
	 */
	public String param = null;
}
