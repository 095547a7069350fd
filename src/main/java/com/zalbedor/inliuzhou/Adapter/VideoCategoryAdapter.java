/*
 * Shows video categories as RecyclerView rows, each with a rounded thumbnail and a trimmed
 * category name, and opens the matching list screen when a row is tapped. Each holder sizes and
 * spaces its views from the screen width once, when it is created. bindStyleZero fills the holder
 * for a position and stores that position as the row's tag. The one shared click listener reads
 * the tag back to find the category, so the tag must be set before a tap can be handled. The
 * category list is kept by reference, not copied.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Activity.VideoListActivity;
import com.zalbedor.inliuzhou.Model.VideoCategoryInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * 分类视频页面
 */
public class VideoCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Screen width passed to every Utils sizing and margin call in the holder, so row sizes scale
     * with the device.
     */
    private int mScreenWidth;
    private ArrayList<VideoCategoryInfo> mInfos;
    private Activity mActivity;

    public VideoCategoryAdapter(ArrayList<VideoCategoryInfo> modelInfos,Activity activity,int screenWidth){
        this.mInfos=modelInfos;
        this.mActivity=activity;
        this.mScreenWidth=screenWidth;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_category,parent,false);
        // viewType is ignored and every row gets the same holder, which is why onBindViewHolder
        // can cast without a check.
        return new StyleZeroHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStyleZero((StyleZeroHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    private class StyleZeroHolder extends RecyclerView.ViewHolder{
        LinearLayout mRootLy;
        ImageView mImg;
        TextView mTitleTxt;
        View line;


        public StyleZeroHolder(View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            // Margins are applied here, once per holder, rather than on each bind.
            Utils.setMargins(mRootLy,1,mScreenWidth,12,12,12,12);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mImg = itemView.findViewById(R.id.img);
            Utils.setSize(mImg,1,mScreenWidth,121,86);
            Utils.setMargins(mImg,1,mScreenWidth,0,0,28,0);
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line,1,mScreenWidth,12,0,12,0);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int larID = v.getId();
            // Only taps on the row root are handled, and only while the list has entries; the tag
            // set in bindStyleZero is the index, so tag 2 selects mInfos.get(2).
            if (larID == R.id.lay_main && mInfos.size() != 0) {
                Intent intent = new Intent();
                Bundle data=new Bundle();
                //跳到不同布局的列表
                if(mInfos.get(Integer.valueOf(v.getTag().toString())).act == null || mInfos.get(Integer.valueOf(v.getTag().toString())).act.equals("")){
                    // A null or empty act opens VideoListActivity, and REORDER_TO_FRONT brings an
                    // existing instance forward instead of stacking another; the name goes under
                    // both "nString" and "subject".
                    intent.setClass(mActivity,VideoListActivity.class);
                    data.putInt("nID",mInfos.get(Integer.valueOf(v.getTag().toString())).CID);
                    data.putString("nString",mInfos.get(Integer.valueOf(v.getTag().toString())).ListName);
                    data.putString("subject",mInfos.get(Integer.valueOf(v.getTag().toString())).ListName);
                    intent.putExtras(data);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mActivity.startActivity(intent);
                }else{
                    // Otherwise Utils.changeTagName maps act to an activity class name; if it
                    // returns null, the tap starts nothing.
                    String act = Utils.changeTagName(mInfos.get(Integer.valueOf(v.getTag().toString())).act);
                    if(act!=null){
                        intent.setClassName(mActivity,act);
                        data.putInt("nID",mInfos.get(Integer.valueOf(v.getTag().toString())).CID);
                        data.putString("nString",mInfos.get(Integer.valueOf(v.getTag().toString())).ListName);
                        data.putString("subject",mInfos.get(Integer.valueOf(v.getTag().toString())).ListName);
                        intent.putExtras(data);
                        mActivity.startActivity(intent);
                    }
                }
            }
            // Runs for every click, whether or not an activity was started.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    private void bindStyleZero(StyleZeroHolder holder,int position){
        // Stores the adapter position so the shared listener can find the item; a recycled holder
        // gets its tag overwritten on rebind.
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        // A null name shows as empty text instead of reaching trim.
        if (mInfos.get(position).ListName!= null) {
            holder.mTitleTxt.setText(mInfos.get(position).ListName.trim());
        } else {
            holder.mTitleTxt.setText("");
        }
        // The image load is skipped when GlideLoadUtils.checkGlideLoad rejects the activity; disk
        // caching is off, ico_small shows until the picture arrives, and the path goes through
        // BaseTools.PicStringHelper with 250.
        if (GlideLoadUtils.checkGlideLoad(mActivity)) {
            Glide.with(mActivity)
                    .load(BaseTools.PicStringHelper(mInfos.get(position).picString,250))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small)
                    .transform(new GlideRoundTransform(mActivity,3))
                    .into(holder.mImg);
        }
    }
}
