/*
 * Holds a user's account data as public fields and is Serializable, so the whole object can be
 * written to an object stream or passed between components as one value. toString lists all
 * seventeen fields by name, strings in quotes and ints bare.
 */
package com.zalbedor.inliuzhou.Model;

import java.io.Serializable;

/**
 * Describe : 用户的基本信息
 * 类名 : UserInfo
 */
public class UserInfo implements Serializable{
    public String username;
    public String password;
    /**
     * Int fields left unset read as 0, and String fields read as null.
     */
    public int wx;
    public String nickname;
    public String usertel;
    public String useremail;
    /**
     * These flags are ints rather than booleans, so each keeps whatever number the source
     * supplied.
     */
    public int isValidEmail;
    public int isValidTel;
    public int isValidUser;
    public String picstring;
    public String smk_no;
    public int smk_ID;
    public int userID;
    public int pay;

    /**
     * A plain string field, written by Serializable along with the others.
     */
    public String login_hash;

    public String another_name;
    public String phone;

    @Override
    public String toString() {
        return "UserInfo{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", wx=" + wx +
                ", nickname='" + nickname + '\'' +
                ", usertel='" + usertel + '\'' +
                ", useremail='" + useremail + '\'' +
                ", isValidEmail=" + isValidEmail +
                ", isValidTel=" + isValidTel +
                ", isValidUser=" + isValidUser +
                ", picstring='" + picstring + '\'' +
                ", smk_no='" + smk_no + '\'' +
                ", smk_ID=" + smk_ID +
                ", userID=" + userID +
                ", pay=" + pay +
                ", login_hash='" + login_hash + '\'' +
                ", another_name='" + another_name + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
