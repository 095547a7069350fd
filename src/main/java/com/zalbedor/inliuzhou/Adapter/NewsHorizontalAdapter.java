/*
 * Feeds a horizontal RecyclerView row of news items from a list of SpecialNewsInfo, giving every
 * item the same layout and one view type. Each bound item stores its position as the tag of its
 * root layout and shares one click listener, which reads that tag back to find the item. A click
 * first pauses video in whichever host fragment or activity was passed in. It then reports the
 * read through SensorsDataAPIHelper and opens a target chosen from the item's act field. All sizes
 * and margins go through Utils helpers together with the screen width given at construction.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Activity.NewsSingleListActivity;
import com.zalbedor.inliuzhou.Activity.RadioActivity;
import com.zalbedor.inliuzhou.Fragment.FavouriteNewsFragment;
import com.zalbedor.inliuzhou.Fragment.LifeFragment;
import com.zalbedor.inliuzhou.Fragment.NewsListFragment;
import com.zalbedor.inliuzhou.Fragment.NewsPageFragment;
import com.zalbedor.inliuzhou.Fragment.SearchNewsFragment;
import com.zalbedor.inliuzhou.Model.SpecialNewsInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * 新闻横向布局item
 */

public class NewsHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, held by reference as passed in. getItemCount, binding and the click handler
     * all index it by position, so the list and the adapter's notifications have to stay in step.
     */
    private ArrayList<SpecialNewsInfo> mInfos;
    private int  mScreenWidth;
    /**
     * Image size values handed to Utils.setSize in the holder constructor. They are read only when
     * a holder is created, so changing them later affects only holders made afterwards.
     */
    public int width;
    public int height;

    private Activity mActivity;
    /**
     * May be null. The click listener then tries mActivity against the activity types that can
     * pause or play video.
     */
    private Fragment mFragment;

    /**
     * Returns the live list itself, so changes made through it show up on the next bind.
     */
    public ArrayList<SpecialNewsInfo> getmInfos() {
        return mInfos;
    }

    public NewsHorizontalAdapter(ArrayList<SpecialNewsInfo> mInfos, int width, int height, Activity mActivity, Fragment mFragment, int mScreenWidth) {

        this.mInfos = mInfos;
        this.mActivity=mActivity;
        this.mFragment=mFragment;
        this.mScreenWidth = mScreenWidth;
        this.width = width;
        this.height = height;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {

        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_style_hro_item, parent, false);

        StyleOneHolder holder = new StyleOneHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

       // The cast holds because onCreateViewHolder only ever creates StyleOneHolder.
       bindStyleOne((StyleOneHolder)holder,position);
    }

    @Override
    public int getItemCount() {

        return mInfos.size();
    }

    private void bindStyleOne(StyleOneHolder holder, int position){

        // The shared listener parses this tag back with toString and Integer.valueOf. Setting it
        // on every bind keeps a recycled view pointing at its current item.
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        LogUtils.e(null,"position = "+position);
        LogUtils.e(null,"size = "+mInfos.size());

        // Only the ends of the row differ. Position 0 passes 12 and 3, the last position passes 0
        // and 12, and the rest pass 0 and 3. With a single item, position 0 is also the last, and
        // the first branch wins.
        if(position == 0){
            Utils.setMargins(holder.mRootLy, 1, mScreenWidth, 12, 0, 3, 0);
        }
        else if(position == mInfos.size()-1){
            Utils.setMargins(holder.mRootLy,1,mScreenWidth,0,0,12,0);
        }
        else
        {
            Utils.setMargins(holder.mRootLy, 1, mScreenWidth, 0, 0, 3, 0);
        }



        // A null or blank PicString hides the whole image container. Otherwise the container is
        // made visible again, which matters when a recycled holder was hidden for an earlier item.
        if (mInfos.get(position).PicString != null && !mInfos.get(position).PicString.trim().equals("")) {

            holder.imgLay.setVisibility(View.VISIBLE);
            if (GlideLoadUtils.checkGlideLoad(mActivity)) {
                // The address comes from BaseTools.PicStringHelper with 600. It skips the disk
                // cache, shows ico_small until loaded, and is drawn through GlideRoundTransform
                // with 3.
                Glide.with(mActivity)
                        .load(BaseTools.PicStringHelper(mInfos.get(position).PicString, 600))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small).transform(new GlideRoundTransform(mActivity, 3))
                        .into(holder.mImg);
            }

        }
        else
        {
            holder.imgLay.setVisibility(View.GONE);
        }
    }




    @Override
    public int getItemViewType(int position) {

        // A single view type, and onCreateViewHolder ignores viewType anyway.
        return 1;
    }


    /**
     * Inner, non-static holder that reads the adapter's mScreenWidth, width and height when it is
     * created. Night mode is checked only here, so a holder keeps the alpha it got (0.7 at night,
     * 1.0 otherwise) for as long as it is reused.
     */
    private class StyleOneHolder extends RecyclerView.ViewHolder{

        LinearLayout mRootLy;
        ImageView mImg,mPlayBtn;
        RelativeLayout imgLay;
        public StyleOneHolder(View itemView) {
            super(itemView);
            mRootLy = (LinearLayout) itemView.findViewById(R.id.lay_main);
            // Default margin applied at creation; bindStyleOne replaces it for every position.
            Utils.setMargins(mRootLy,1,mScreenWidth,0,0,3,0);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            Utils.setSize(mImg, 2,mScreenWidth,width,height);
            imgLay = (RelativeLayout)itemView.findViewById(R.id.rl_img);
            mPlayBtn = (ImageView) itemView.findViewById(R.id.playBtn);
            Utils.setSize(mPlayBtn,2,mScreenWidth,31,31);
            // uiMode is masked with UI_MODE_NIGHT_MASK so that only the night bits reach
            // Utils.isNightMode.
            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                mImg.setAlpha(0.7f);
            }
            else
            {
                mImg.setAlpha(1.0f);
            }
        }
    }

    /**
     * One listener instance serves every row. It tells rows apart only through the position tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.lay_main:{
                    // The host checks run top to bottom and stop at the first match, so fragment
                    // types win over activity types. The activity types are tried only when
                    // mFragment is null, and a host that matches none of them is not paused.
                    if(mInfos.size()!=0){
                        if(mFragment instanceof NewsPageFragment) {
                            ((NewsPageFragment) mFragment).pauseVideo();
                        }
                        else if(mFragment instanceof SearchNewsFragment){
                            ((SearchNewsFragment) mFragment).pauseVideo();
                        }
                        else if(mFragment instanceof NewsListFragment){
                            ((NewsListFragment) mFragment).pauseVideo();
                        }
                        else if(mFragment instanceof LifeFragment){
                            ((LifeFragment) mFragment).pauseVideo();
                        }
                        else if(mFragment instanceof FavouriteNewsFragment){
                            ((FavouriteNewsFragment) mFragment).pauseVideo();
                        }
                        else if(mFragment==null && mActivity instanceof NewsSingleListActivity){
                            ((NewsSingleListActivity) mActivity).pauseVideo();
                        }
                        else if(mFragment==null && mActivity instanceof RadioActivity){
                            ((RadioActivity) mActivity).pauseVideo();
                        }
                        // Debug logging of the tapped item. It runs before act is checked, so it
                        // logs even when nothing is opened.
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ position = " + Integer.valueOf(v.getTag().toString()));
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ ID = " + mInfos.get(Integer.valueOf(v.getTag().toString())).ID);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ act = " + mInfos.get(Integer.valueOf(v.getTag().toString())).act);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nURL =" + mInfos.get(Integer.valueOf(v.getTag().toString())).nURL);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ Subject =" + mInfos.get(Integer.valueOf(v.getTag().toString())).Subject);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ CIDName =" + mInfos.get(Integer.valueOf(v.getTag().toString())).CIDName);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ PicString =" + mInfos.get(Integer.valueOf(v.getTag().toString())).PicString);

                        Intent intent=new Intent();
                        Bundle bundle = new Bundle();
                        // Nothing is tracked or opened when act is null or empty. Otherwise the
                        // read count is sent with the item's ID, CIDName and Subject, a video page
                        // address built from the ID, and 1.
                        if (mInfos.get(Integer.valueOf(v.getTag().toString())).act != null && !mInfos.get(Integer.valueOf(v.getTag().toString())).act.equals("")) {
                            SensorsDataAPIHelper.readCount(mInfos.get(Integer.parseInt(v.getTag().toString())).ID,
                                    mInfos.get(Integer.parseInt(v.getTag().toString())).CIDName,
                                    mInfos.get(Integer.parseInt(v.getTag().toString())).Subject,
                                    "https://video.example/video/video.aspx?id=" + mInfos.get(Integer.parseInt(v.getTag().toString())).ID,
                                    1);
                            // Utils.changeTagName maps act to a class name, and a null result
                            // means the click opens nothing. The special name compared below goes
                            // to Utils.openWxApplet with the item's nURL instead of starting an
                            // activity.
                            String activityName = Utils.changeTagName(mInfos.get(Integer.valueOf(v.getTag().toString())).act);
                            if(activityName!=null){
                                if(activityName.equals("com.zalbedor.WxApplet")){
                                    Utils.openWxApplet(mActivity,mInfos.get(Integer.valueOf(v.getTag().toString())).nURL);
                                }
                                else
                                {
                                    intent.setClassName(mActivity, activityName);
                                    // The extras are nID (ID passed through Integer.valueOf), nURL
                                    // (trimmed and added only when not null), nString from Subject
                                    // and nPic from PicString. setClassName resolves activityName
                                    // within mActivity's package.
                                    bundle.putInt("nID", Integer.valueOf(mInfos.get(Integer.valueOf(v.getTag().toString())).ID));
                                    if (mInfos.get(Integer.valueOf(v.getTag().toString())).nURL != null)
                                        bundle.putString("nURL", mInfos.get(Integer.valueOf(v.getTag().toString())).nURL.trim());
                                    bundle.putString("nString", mInfos.get(Integer.valueOf(v.getTag().toString())).Subject);
                                    bundle.putString("nPic", mInfos.get(Integer.valueOf(v.getTag().toString())).PicString);
                                    intent.putExtras(bundle);
                                    mActivity.startActivity(intent);
                                }
                            }

                        }
                    }
                }break;

                case R.id.rl_img:{
                    // Forwards the tag position to the host's playVideo, using the same host order
                    // and the same null-fragment rule as the pause chain above.
                    if(mFragment instanceof NewsPageFragment) {
                        ((NewsPageFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    }
                    else if(mFragment instanceof SearchNewsFragment){
                        ((SearchNewsFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    }
                    else if(mFragment instanceof NewsListFragment){
                        ((NewsListFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    }
                    else if(mFragment instanceof LifeFragment){
                        ((LifeFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    }
                    else if(mFragment instanceof FavouriteNewsFragment){
                        ((FavouriteNewsFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    }
                    else if(mFragment==null && mActivity instanceof NewsSingleListActivity){
                        ((NewsSingleListActivity) mActivity).playVideo(Integer.valueOf(v.getTag().toString()));
                    }
                    else if(mFragment==null && mActivity instanceof RadioActivity){
                        ((RadioActivity) mActivity).playVideo(Integer.valueOf(v.getTag().toString()));
                    }
                }break;

            }



            // Analytics click tracking runs after the switch for every click, whichever branch
            // ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
