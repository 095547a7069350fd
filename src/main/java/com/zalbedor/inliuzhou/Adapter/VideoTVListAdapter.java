/*
 * Lists the video section's TV entries as RecyclerView rows, each with a rounded thumbnail and a
 * title, and opens the player for the tapped entry. Each holder sets its sizes, margins and
 * night-mode image alpha once, when it is created. bindStyleZero fills the title and image and
 * stores the position as the row tag. The shared click listener turns that tag back into an index
 * and passes the entry's ID, URL and name to PlayVideoActivity.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.zalbedor.inliuzhou.Activity.PlayVideoActivity;
import com.zalbedor.inliuzhou.Model.VideoTVInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * 视频下面的栏目页面 Adapter
 */

public class VideoTVListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private int mScreenWidth;
    private ArrayList<VideoTVInfo> mInfos;
    private Activity mActivity;

    public VideoTVListAdapter(ArrayList<VideoTVInfo> modelInfos, Activity activity, int screenWidth){
        this.mInfos=modelInfos;
        this.mActivity=activity;
        this.mScreenWidth=screenWidth;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the category row layout; viewType is ignored, so one holder type serves every
        // row.
        View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_category,parent,false);
        return new StyleZeroHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof  StyleZeroHolder){
            bindStyleZero((StyleZeroHolder)holder,position);
        }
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
            Utils.setMargins(mRootLy,1,mScreenWidth,12,12,12,12);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mImg = itemView.findViewById(R.id.img);
            // The image alpha is 0.7 in night mode and 1 otherwise, decided once per holder when
            // it is created.
            if(Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode&Configuration.UI_MODE_NIGHT_MASK)){
                mImg.setAlpha(0.7f);
            }else{
                mImg.setAlpha(1f);
            }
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
            // Acts only on row taps while the list is non-empty; a tag of 0 means mInfos.get(0).
            if (larID == R.id.lay_main && mInfos.size() != 0) {
                Intent intent = new Intent(mActivity, PlayVideoActivity.class);
                Bundle data=new Bundle();
                data.putInt("nID",mInfos.get(Integer.valueOf(v.getTag().toString())).ID);
                // Besides the ID, the player gets the entry's URL under "nURL" and its name under
                // "nString".
                data.putString("nURL",mInfos.get(Integer.valueOf(v.getTag().toString())).URL);
                data.putString("nString",mInfos.get(Integer.valueOf(v.getTag().toString())).ListName);
                intent.putExtras(data);
                mActivity.startActivity(intent);
            }
            // Reported for every click, including ones that start nothing.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    private void bindStyleZero(StyleZeroHolder holder,int position){
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        // ListName is trimmed with no null check, so every entry must carry a name.
        holder.mTitleTxt.setText(mInfos.get(position).ListName.trim());
        // The image load is skipped when checkGlideLoad rejects the activity; there is no disk
        // cache, ico_small shows meanwhile, and the path goes through PicStringHelper with 250.
        if (GlideLoadUtils.checkGlideLoad(mActivity)) {
            Glide.with(mActivity)
                    .load(BaseTools.PicStringHelper(mInfos.get(position).picString,250))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small)
                    .transform(new GlideRoundTransform(mActivity,3))
                    .into(holder.mImg);
        }
    }
}
