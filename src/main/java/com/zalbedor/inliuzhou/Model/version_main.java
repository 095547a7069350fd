/*
 * Collects server lists, picture entries, a hash and a version_index. The constructor builds each
 * list empty, so none is null after construction, while hash, guide and uuID stay null.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * version.xml
 * 模块说明: 使用xml的数据
 * 
 */
public class version_main implements Serializable{ 
	/**
	 * 服务表
	 */
	public ArrayList<revelations_Config> revelations = null;  
	public ArrayList<revelations_Config> web_revelations = null;
	/**
	 * 代理网关
	 */
	public ArrayList<server_Config> httpServer = null;    
	/**
	 * 代理网关Server
	 */
	public ArrayList<server_Config> webServiceServer = null;   
	/**
	 * 图片服务器
	 */
	public ArrayList<server_Config> imageServer = null;  
	
	public ArrayList<pic_Config> pic_Server = null;  
	/**
	 * hash
	 */
	public String hash = null; 
	/**
	 * 版本更新
	 */
	public version_index version = null;    	
	
	/**
	 * A list, separate from the guide string below, whose name differs only in case.
	 */
	public ArrayList<server_Config> Guide = null; 
	public String guide;//guide
	public String uuID; //uuID
	/**
	 * Also creates version, so callers can read its fields without first checking the wrapper for
	 * null.
	 */
	public version_main(){
		revelations = new ArrayList<revelations_Config>();
		web_revelations = new ArrayList<revelations_Config>();
		version = new version_index();
		httpServer = new ArrayList<server_Config>();
		webServiceServer = new ArrayList<server_Config>();
		imageServer = new ArrayList<server_Config>();
		pic_Server = new ArrayList<pic_Config>();
		Guide =  new ArrayList<server_Config>(); 
	}
}
