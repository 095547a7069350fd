/*
 * Holds user account fields much like UserInfo, adding comment_remind and ipSource but without
 * password, wx or phone.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

public class user_info_Config implements Serializable {
	/** 
	 * 用户名
	 */
	public String username;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 头像
	 */
	public String picstring;
	/**
	 * 邮箱
	 */
	public String useremail;
	/**
	 * 电话
	 */
	public String usertel;
	
	public int isValidEmail;
	public int isValidTel;
	public int isValidUser;
	
	public String smk_no;   //智慧卡编号
	public int smk_ID  ;    //枢纽ID
	public int userID  ; 
	public int pay   ;	
	public int comment_remind; //是否有评论
	public String login_hash;  //登录标识 
	public String another_name;
	public String ipSource;
}
