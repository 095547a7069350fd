/*
 * Holds one list entry as eight public strings and lets Android pass it between components through
 * a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two lists must change together.
 */
package com.zalbedor.inliuzhou.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describe : 专题 列表  信息实体
 * 类名 : SpecialNewsInfo
 */
public  class SpecialNewsInfo implements Parcelable{
    public String ID;
    public String CIDName;
    public String Subject;
    public String PicString;
    public String DateString;
    public String MediaTimeString;
    public String act;
    public String nURL;

    /**
     * The Android framework calls this to rebuild single instances and arrays when a parcel is
     * read back.
     */
    public static final Creator<SpecialNewsInfo> CREATOR = new Creator<SpecialNewsInfo>()
    {
        @Override
        public SpecialNewsInfo[] newArray(int size)
        {
            return new SpecialNewsInfo[size];
        }

        @Override
        public SpecialNewsInfo createFromParcel(Parcel source)
        {
            SpecialNewsInfo info = new SpecialNewsInfo(source);
            return info;
        }
    };

    public SpecialNewsInfo(){}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping any two reads
     * would put values into the wrong fields without an error.
     */
    public SpecialNewsInfo(Parcel source){
        ID = source.readString();
        CIDName = source.readString();
        Subject = source.readString();
        PicString = source.readString();
        DateString = source.readString();
        MediaTimeString = source.readString();
        act = source.readString();
        nURL = source.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags){
        parcel.writeString(ID);
        parcel.writeString(CIDName);
        parcel.writeString(Subject);
        parcel.writeString(PicString);
        parcel.writeString(DateString);
        parcel.writeString(MediaTimeString);
        parcel.writeString(act);
        parcel.writeString(nURL);
    }
}
