/*
 * Holds one page of live entries. mInfos is null until it is assigned.
 */
package com.zalbedor.inliuzhou.Model;

import java.util.ArrayList;

/**
 * 作用:直播列表Model
 */
public class LiveListInfo {
    public String comment_remind;
    public String isPage;
    public String ver;
    public ArrayList<LiveInfo> mInfos;

}
