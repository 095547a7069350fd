/*
 * Lists videos as RecyclerView rows, each with a rounded thumbnail, a title, a category-and-date
 * line and a duration, and opens the player when a row is tapped. Each holder fixes its sizes,
 * margins, image alpha and duration visibility once, when it is created. bindStyleZero fills the
 * text for a position and stores the position as the row tag. It also picks the text block's
 * height from how many lines the title wraps to under the current font setting. The shared click
 * listener reads the tag back, reports a read through SensorsDataAPIHelper.readCount, and then
 * starts PlayVideoActivity.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Activity.PlayVideoActivity;
import com.zalbedor.inliuzhou.Model.VideoInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * 视频列表页面
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<VideoInfo> mInfos;
    private Activity mActivity;
    private int mScreenWidth;
    /**
     * When true, every holder hides the duration text; it is set only through the constructor.
     */
    private Boolean isKandianshi=false;

    public VideoListAdapter(ArrayList<VideoInfo> modelInfos, Activity activity, int screenWidth,Boolean isshow){
        this.mInfos=modelInfos;
        this.mActivity=activity;
        this.mScreenWidth=screenWidth;
        this.isKandianshi=isshow;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video,parent,false);
        return new StyleZeroHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns StyleZeroHolder, so this check always passes.
        if(holder instanceof  StyleZeroHolder){
            bindStyleZero((StyleZeroHolder)holder,position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    private class StyleZeroHolder extends RecyclerView.ViewHolder{
        FrameLayout imgLay;
        LinearLayout mRootLy;
        LinearLayout mTxtLy;
        ImageView mImg;
        TextView mTitleTxt,mTimeTxt,mInfoTxt;
        View line;

        public StyleZeroHolder(View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy,1,mScreenWidth,12,12,12,12);
            mTxtLy=itemView.findViewById(R.id.lay_txt);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mInfoTxt = itemView.findViewById(R.id.txt_info);
            imgLay = itemView.findViewById(R.id.rl_img);
            Utils.setMargins(imgLay,1,mScreenWidth,0,0,12,0);
            mImg = itemView.findViewById(R.id.img);
            Utils.setSize(mImg,3,mScreenWidth,121, 86);
            mTimeTxt = (TextView) itemView.findViewById(R.id.time_txt);
            // INVISIBLE rather than GONE keeps the duration's space in the row layout.
            if(isKandianshi){
                mTimeTxt.setVisibility(View.INVISIBLE);//不需要显示视频时长
            }
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line,1,mScreenWidth,12,0,12,0);

            // Night mode is read once per holder, so the 0.7 dimming stays fixed for that holder
            // instead of being checked on each bind.
            if(Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode&Configuration.UI_MODE_NIGHT_MASK)){
                mImg.setAlpha(0.7f);
            }else{
                mImg.setAlpha(1f);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int larID = v.getId();
            // Acts only on row taps while the list is non-empty; the tag holds the index into
            // mInfos.
            if (larID == R.id.lay_main && mInfos.size() != 0) {
                //视频点击，上报阅读统计后跳转到播放页
                SensorsDataAPIHelper.readCount(mInfos.get(Integer.parseInt(v.getTag().toString())).ID+"",
                        mInfos.get(Integer.parseInt(v.getTag().toString())).CIDName,
                        mInfos.get(Integer.parseInt(v.getTag().toString())).Subject,
                        "https://video.example/video/video.aspx?id="+mInfos.get(Integer.parseInt(v.getTag().toString())).ID,1);
                // The read is reported before the player starts; the player gets the video ID as
                // "nID" and its subject as "nString".
                Intent intent = new Intent(mActivity, PlayVideoActivity.class);
                Bundle data=new Bundle();
                data.putInt("nID",mInfos.get(Integer.valueOf(v.getTag().toString())).ID);
                data.putString("nString",mInfos.get(Integer.valueOf(v.getTag().toString())).Subject);
                intent.putExtras(data);
                mActivity.startActivity(intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    };

    private void bindStyleZero(StyleZeroHolder holder,int position){
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        // The font size is applied before the lines are counted below, because the wrap count
        // depends on it.
        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        if (mInfos.get(position).Subject != null) {
            holder.mTitleTxt.setText(mInfos.get(position).Subject.trim());
        } else {
            holder.mTitleTxt.setText("");
        }
        // The integer division runs first, so the width becomes a whole multiple of 204: 1080
        // gives 3*204 = 612, but 1079 gives only 2*204 = 408.
        int LL=mScreenWidth/360 * 204;//txt最大宽度
        int lines = Utils.getTextViewLines(holder.mTitleTxt, LL);
        // A stored value of -1 is treated as setting 1.
        int fontNum = BaseTools.GetVal("fontnum");
        if (fontNum == -1) {
            fontNum = 1;
        }

        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)holder.mTxtLy.getLayoutParams();
        // Long titles (at least 3 lines at setting 0, or at least 4 lines at settings 1 and 2)
        // make the text block wrap its content and put a bottom margin of 12 under the title.
        // Every other case, including unknown settings, fills the parent height with no margin;
        // for example, setting 1 with 3 lines stays MATCH_PARENT.
        if (fontNum == 0 && lines >= 3) {
            lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            Utils.setMargins(holder.mTitleTxt,1,mScreenWidth,0,0,0,12);
        } else if (fontNum == 1 && lines >= 4) {
            lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            Utils.setMargins(holder.mTitleTxt,1,mScreenWidth,0,0,0,12);
        } else if (fontNum == 2 && lines >= 4) {
            lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            Utils.setMargins(holder.mTitleTxt,1,mScreenWidth,0,0,0,12);
        } else {
            lp.height= ViewGroup.LayoutParams.MATCH_PARENT;
            Utils.setMargins(holder.mTitleTxt,1,mScreenWidth,0,0,0,0);
        }

        // The category name and the date are joined with two spaces.
        holder.mInfoTxt.setText( mInfos.get(position).CIDName +"  "+ mInfos.get(position).DateString);
        holder.mTimeTxt.setText(mInfos.get(position).MediaTimeString);
        // The load is skipped when checkGlideLoad rejects the activity; there is no disk cache,
        // ico_small is the placeholder and the corners are rounded with radius 3.
        if (GlideLoadUtils.checkGlideLoad(mActivity)) {
            Glide.with(mActivity)
                    .load(BaseTools.PicStringHelper(mInfos.get(position).PicString,250))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small)
                    .transform(new GlideRoundTransform(mActivity,3))
                    .into(holder.mImg);
        }
    }
}
