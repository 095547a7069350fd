/*
 * Holds one news list item as public string fields and implements Parcelable, so an item can be
 * put into a Bundle or Intent and rebuilt on the other side. writeToParcel writes all 27 fields as
 * strings in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * is the hook the platform uses to rebuild items, through that constructor. The wrapper adapter
 * reads VideoURL and Style from this class to choose a row's view type.
 */
package com.zalbedor.inliuzhou.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作用：新闻列表Model
 */
public class NewsInfo implements Parcelable {
    /**
     * ID
     */
    public String ID;
    /**
     * Subject
     */
    public String Subject;
    /**
     * Thumbnail
     */
    public String Thumbnail;
    /**
     * ThumbnailScale
     */
    public String ThumbnailScale;
    /**
     * DateAndTime
     */
    public String DateAndTime;
    /**
     * VideoID
     */
    public String VideoID;
    /**
     * Style
     */
    public String Style;
    /**
     * VideoURL
     */
    public String VideoURL;
    /**
     * InStr
     */
    public String InStr;
    /**
     * CIDString
     */
    public String CIDString;
    /**
     * Group_Thumbnail_1
     */
    public String Group_Thumbnail_1;
    /**
     * Group_Thumbnail_2
     */
    public String Group_Thumbnail_2;
    /**
     * Group_Thumbnail_3
     */
    public String Group_Thumbnail_3;
    /**
     * up
     */
    public String up;
    /**
     * down
     */
    public String down;
    /**
     * comment
     */
    public String comment;
    /**
     * news_order
     */
    public String news_order;
    /**
     * userface userface字段
     */
    public String userface;
    /**
     * nickname
     */
    public String nickname;


    /**
     * ico
     */
    public String ico;
    /**
     * icoURL
     */
    public String icoURL;
    /**
     * open_style
     */
    public String open_style;
    /**
     * open_class
     */
    public String open_class;
    /**
     * nURL
     */
    public String nURL;
    /**
     * nString
     */
    public String nString;
    /**
     * nID
     */
    public String nID;
    /**
     * nPic
     */
    public String nPic;

    /**
     * Leaves every field null. Used when items are filled field by field.
     */
    public NewsInfo() {
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so reordering either list, or adding a field to only one of them, shifts every later value
     * into the wrong field.
     */
    public NewsInfo(Parcel in) {
        VideoID = in.readString();
        VideoURL = in.readString();
        up = in.readString();
        down = in.readString();
        comment = in.readString();
        news_order = in.readString();
        userface = in.readString();
        nickname = in.readString();
        ID = in.readString();
        Subject = in.readString();
        CIDString = in.readString();
        InStr = in.readString();
        Thumbnail = in.readString();
        ThumbnailScale = in.readString();
        DateAndTime = in.readString();
        Style = in.readString();
        ico = in.readString();
        icoURL = in.readString();
        open_style = in.readString();
        open_class = in.readString();
        nURL = in.readString();
        nString = in.readString();
        nID = in.readString();
        nPic = in.readString();
        Group_Thumbnail_1 = in.readString();
        Group_Thumbnail_2 = in.readString();
        Group_Thumbnail_3 = in.readString();
    }


    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order starts with the video, count and author fields, then the core fields,
        // then the three group thumbnails. It must match the Parcel constructor line for line.
        dest.writeString(VideoID);
        dest.writeString(VideoURL);
        dest.writeString(up);
        dest.writeString(down);
        dest.writeString(comment);
        dest.writeString(news_order);
        dest.writeString(userface);
        dest.writeString(nickname);

        dest.writeString(ID);
        dest.writeString(Subject);
        dest.writeString(CIDString);
        dest.writeString(InStr);
        dest.writeString(Thumbnail);
        dest.writeString(ThumbnailScale);
        dest.writeString(DateAndTime);
        dest.writeString(Style);
        dest.writeString(ico);
        dest.writeString(icoURL);
        dest.writeString(open_style);
        dest.writeString(open_class);
        dest.writeString(nURL);
        dest.writeString(nString);
        dest.writeString(nID);
        dest.writeString(nPic);
        dest.writeString(Group_Thumbnail_1);
        dest.writeString(Group_Thumbnail_2);
        dest.writeString(Group_Thumbnail_3);

    }

    /**
     * The constant CREATOR.
     */
    public static final Creator<NewsInfo> CREATOR = new Creator<NewsInfo>() {
        // The platform calls this to allocate arrays of items, for example when a typed list is
        // read from a Parcel.
        @Override
        public NewsInfo[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new NewsInfo[size];
        }

        @Override
        public NewsInfo createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes exactly the 27 strings written
            // for one item.
            return new NewsInfo(in);
        }
    };
}
