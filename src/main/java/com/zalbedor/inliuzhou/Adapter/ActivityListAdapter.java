/*
 * Shows a list of ActivityInfo records as RecyclerView rows, each with a trimmed subject, a
 * start–end time range and an optional rounded image that Glide loads. Every row is a
 * StyleOneHolder, and its constructor scales margins and image size to the screen width given to
 * the adapter. Binding stores the row position as the root layout's tag. The shared click listener
 * reads that tag back to find the record and maps its act value through Utils.changeTagName. It
 * then either opens a WeChat mini program with nURL or starts the named activity with the record's
 * fields in a bundle.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Model.ActivityInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class ActivityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ActivityInfo> mInfos;//设置数据
    private Activity mActivity;
    private Fragment mFragment;
    private int mScreenWidth;
    private boolean isClicked = false;


    /**
     * The list is kept by reference, so getItemCount and each bind read it directly.
     */
    public ActivityListAdapter( ArrayList<ActivityInfo> infos,  Activity ac,
                                Fragment fr, int screenWidth){
        mInfos = infos;
        mActivity = ac;//glide加载图片时使用
        mFragment = fr;
        mScreenWidth = screenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the parent's layout params without attaching
        // the view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_act,parent,false);
        return new ActivityListAdapter.StyleOneHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns StyleOneHolder, so every row created here passes
        // this check.
        if (holder instanceof ActivityListAdapter.StyleOneHolder) {
            bindStyleOne((ActivityListAdapter.StyleOneHolder) holder, position);
        }
    }
    @Override
    public int getItemCount() {
        return mInfos.size();
    }



    private void bindStyleOne(ActivityListAdapter.StyleOneHolder h, int position) {
        // The click listener recovers the record from this tag, so it must be reset on every bind
        // as holders are recycled.
        h.mRootLy.setTag(position);
        h.mRootLy.setOnClickListener(mOnClickListener);
        h.mTitleTxt.setTextSize(Utils.setTitleFontSizer());//字体大小
        if (mInfos.get(position).subject != null) {
            h.mTitleTxt.setText(mInfos.get(position).subject.trim());
        }else {
            h.mTitleTxt.setText("");
        }
        // Each dash in both times becomes a slash. Unlike subject, neither time is null-checked.
        h.mInfoTxt.setText(mInfos.get(position).start_dateandtime.replace("-", "/") + " — " + mInfos.get(position).end_dateandtime.replace("-", "/"));//时间
        // A null or blank picString hides the image and reapplies the title margins through
        // Utils.setMargins.
        if (mInfos.get(position).picString == null || mInfos.get(position).picString.trim().equals("")) {//没有图
            h.mImg.setVisibility(View.GONE);
            Utils.setMargins(h.mTitleTxt,1,mScreenWidth,0,0,0,32);
        }else {
            h.mImg.setVisibility(View.VISIBLE);
            // When the Activity cannot be used by Glide, no load is started for this row.
            if (GlideLoadUtils.checkGlideLoad(mActivity)){ //检查当前是否可以使用glide加载
                // The disk cache is off, so each bind requests the image again. PicStringHelper
                // receives the trimmed string with 800, and the placeholder shows until the load
                // finishes.
                Glide.with(mActivity).
                        load(BaseTools.PicStringHelper(mInfos.get(position).picString.trim(), 800)).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        placeholder(R.drawable.ico_small).//加载完成前显示默认图
                        transform(new GlideRoundTransform(mActivity, 3)).
                        into(h.mImg);
            }

        }
    }

    private class StyleOneHolder extends RecyclerView.ViewHolder {

        LinearLayout mRootLy;
        TextView mTitleTxt, mInfoTxt;
        ImageView mImg;
        View line;

        /**
         * Sizes and margins are set once when the holder is created, not on each bind.
         */
        public StyleOneHolder(View v){
            super(v);
            mRootLy = (LinearLayout) v.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy,1,mScreenWidth,12,12,12,12);
            mTitleTxt = (TextView) v.findViewById(R.id.txt_title);
            mInfoTxt = (TextView) v.findViewById(R.id.txt_info);
            mImg = (ImageView) v.findViewById(R.id.img);
            Utils.setSize(mImg,1,mScreenWidth,337, 134);
            Utils.setMargins(mImg,1,mScreenWidth,0,12,0,12);
            line = v.findViewById(R.id.line);
            Utils.setMargins(line,1,mScreenWidth,12,0,12,0);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only clicks on the root layout of a non-empty list go on to navigation.
            if (view.getId() == R.id.lay_main && mInfos.size() != 0 && !isClicked) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // A null or empty act means the click only gets tracked.
                if (mInfos.get(Integer.valueOf(view.getTag().toString())).act != null && !mInfos.get(Integer.valueOf(view.getTag().toString())).act.equals("")) {
                    String classStr = Utils.changeTagName(mInfos.get(Integer.valueOf(view.getTag().toString())).act.trim());
                    // A null mapping from changeTagName starts nothing.
                    if (classStr != null) {
                        // This exact value opens the mini program with the record's nURL instead
                        // of starting an activity.
                        if (classStr.equals("com.zalbedor.WxApplet")) { //跳转微信小程序
                            Utils.openWxApplet(mActivity,mInfos.get(Integer.valueOf(view.getTag().toString())).nURL);
                        } else {
                            intent.setClassName(mActivity, classStr);
                            bundle.putInt("nID", mInfos.get(Integer.valueOf(view.getTag().toString())).nID);
                            bundle.putString("nString", mInfos.get(Integer.valueOf(view.getTag().toString())).nString);
                            // nURL is added, trimmed, only when present, while nString and nPic
                            // are added as they are.
                            if (mInfos.get(Integer.valueOf(view.getTag().toString())).nURL != null) {
                                bundle.putString("nURL", mInfos.get(Integer.valueOf(view.getTag().toString())).nURL.trim());
                            }
                            bundle.putString("nPic", mInfos.get(Integer.valueOf(view.getTag().toString())).nPic);
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                        }
                    }
                }
            }
            // Tracking runs for every click, whether or not a screen was opened.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };


}
