/*
 * Backs a picture grid for choosing up to nine images. Cells show the chosen files from mPics
 * through Glide. While fewer than nine are chosen, one extra trailing cell shows the add button.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Model.file_list_Config;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.util.ArrayList;

/**
 * 图片选择器
 */
public class SelectPictureAdapter extends BaseAdapter {

    private int mScreenWidth;
    private Context mContext=null;
    /**
     * Public and held by reference, so callers that add or remove pictures change what getCount
     * and getView see on the next refresh.
     */
    public ArrayList<file_list_Config> mPics=new ArrayList<file_list_Config>();
    private LayoutInflater inflater;
    public SelectPictureAdapter(ArrayList<file_list_Config> mPics, int width,Context mContext) {
        this.mPics = mPics;
        this.mScreenWidth=width;
        this.mContext=mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        //最多选9张
        int size = mPics.size();
        // The extra cell is the add button. With 3 pictures this gives 4 cells, the button at
        // position 3; with 9 or more it gives exactly the picture count and no button.
        return size < 9 ? size + 1 : size;
    }

    @Override
    public file_list_Config getItem(int position) {
        return mPics.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell is reused, and its size, margins and tag are set again below on every
        // call.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_grid, parent, false);
        final ImageView iv = (ImageView) BaseViewHolder.get(convertView, R.id.iv_item);
        Utils.setSize(iv,2,mScreenWidth,107,107);
        Utils.setMargins(iv,2,mScreenWidth,12,12,0,0);

        // 显示"+"按钮的设置
        // 当position比图片数量大的时候，我们就认为是要显示添加按钮
        if (position > mPics.size() - 1) {
            // A null tag under R.id.imageid marks the add cell, while picture cells store their
            // uri there. This lets the two kinds of cell be told apart by reading the tag.
            iv.setTag(R.id.imageid,null);
            if(GlideLoadUtils.checkGlideLoad(mContext)){
                Glide.with(mContext)
                        .load(R.drawable.newssource_btn_photo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(iv);
            }


        } else {
            iv.setTag(R.id.imageid, mPics.get(position).uri);
            if(GlideLoadUtils.checkGlideLoad(mContext)){
                Glide.with(mContext)
                        .load(mPics.get(position).uri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(iv);
            }

        }
        return convertView;
    }
}
