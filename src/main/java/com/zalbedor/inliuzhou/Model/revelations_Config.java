/*
 * Holds an ip string and a port number; port defaults to 0.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

public class revelations_Config implements Serializable{
	/**
	 * ip 地址  
	 */
	public String ip = null;
	/**
	 * 端口
	 */
	public int port;
}
