/*
 * Holds version update data as strings plus the int must flag, which reads 0 when not set.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

public class version_index implements Serializable {
	/**
	 * 文件路径
	 */
	public String url = null;
	/**
	 * 支持板块
	 */
	public String apk = null;   
	/**
	 * 版本号
	 */
	public String version = null;   
	/**
	 * 描述
	 */
	public String describe = null; 
	public int must; //是否强制更新
}
