/*
 * Holds UserReplyInfo comments; mInfos stays null until assigned.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

public class UserReplyListInfo {
    public ArrayList<UserReplyInfo> mInfos;

    public String ver;
    public String comment_remind;
    public String isPage;
}
