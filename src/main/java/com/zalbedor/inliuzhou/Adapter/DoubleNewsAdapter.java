/*
 * Binds a list of NewsInfo items into RecyclerView cards that all use one layout. Each holder
 * sizes and spaces its views from the screen width once, when it is created. Binding shows or
 * hides the thumbnail block, the play icon and the source icon, and fills in the title, like count
 * and comment count. Each card's root view stores its position as a tag, and a single shared click
 * listener reads that tag back to decide whether to open NewsDetailActivity, open a class named by
 * the item's open_class, or call Utils.openWxApplet.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class DoubleNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Kept by reference, not copied, and getmInfos returns the same object, so a caller that
     * changes this list changes what is bound and counted.
     */
    private ArrayList<NewsInfo> mInfos;
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Passed to every Utils.setSize and Utils.setMargins call in the holder, so view dimensions
     * follow the width given at construction.
     */
    private int mScreenWidth;

    public DoubleNewsAdapter(ArrayList<NewsInfo> infos, Activity activity, Fragment fragment, int screenWidth)
    {
        mInfos = infos;
        mActivity = activity;
        mFragment = fragment;
        mScreenWidth = screenWidth;
    }

    public ArrayList<NewsInfo> getmInfos() { return mInfos; }

    /**
     * The sizes and margins are applied only in the constructor, so a recycled holder keeps them
     * and binding never sets them again.
     */
    private class StyleDoubleHolder extends RecyclerView.ViewHolder
    {
        LinearLayout mRootLy;

        RelativeLayout imgLay;
        ImageView mImg;
        ImageView mPlayBtn;
        TextView mTitleTxt;

        ImageView mDingImg;
        TextView mDingTxt;

        ImageView mCommentImg;
        TextView mCommentTxt;

        ImageView mIcon;

        public StyleDoubleHolder(@NonNull View itemView)
        {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 0, 8, 8, 8);

            imgLay = itemView.findViewById(R.id.rl_img);
            mImg = itemView.findViewById(R.id.img);
            Utils.setSize(mImg, 2, mScreenWidth, 164, -1);
            mPlayBtn = itemView.findViewById(R.id.playBtn);
            Utils.setSize(mPlayBtn, 2, mScreenWidth, 23, 23);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            Utils.setMargins(mTitleTxt, 1, mScreenWidth, 8, 12, 8, 12);

            LinearLayout mLayoutInfo = itemView.findViewById(R.id.ly_info);
            Utils.setMargins(mLayoutInfo, 1, mScreenWidth, 8, 0, 8, 12);
            mDingImg = itemView.findViewById(R.id.iv_ding);
            Utils.setSize(mDingImg, 1, mScreenWidth, 18, 18);
            mDingTxt = itemView.findViewById(R.id.txt_ding);
            Utils.setMargins(mDingTxt, 1, mScreenWidth, 2, 0, 8, 0);
            mCommentImg = itemView.findViewById(R.id.iv_comment);
            Utils.setSize(mCommentImg, 1, mScreenWidth, 18, 18);
            mCommentTxt = itemView.findViewById(R.id.txt_comment);
            Utils.setMargins(mCommentTxt, 1, mScreenWidth, 2, 0, 0, 0);
            mIcon = itemView.findViewById(R.id.img_ico);
            Utils.setSize(mIcon, 1, mScreenWidth, 21, 12);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Passing false keeps the inflated row out of the parent, because RecyclerView attaches it
        // itself; the parent is still used for the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_style_double, parent, false);
        return new StyleDoubleHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // This cast cannot fail because onCreateViewHolder only ever builds StyleDoubleHolder,
        // whatever the view type.
        bindStyleDouble((StyleDoubleHolder)holder, position);
    }

    private void bindStyleDouble(StyleDoubleHolder holder, int position)
    {
        // The listener does not know which card was tapped, so it reads this tag. A card bound at
        // position 3 has tag 3, and the listener turns it back into 3 with toString and parse.
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);

        // A thumbnail that is null or only whitespace hides the whole image block, so the play
        // button is only shown or hidden when a thumbnail exists.
        if (mInfos.get(position).Thumbnail != null && !mInfos.get(position).Thumbnail.trim().equals(""))
        {
            holder.imgLay.setVisibility(View.VISIBLE);

            LogUtils.e("DoubleNewsAdapter", "ID= " + mInfos.get(position).ID);
            LogUtils.e("DoubleNewsAdapter", "Subject= " + mInfos.get(position).Subject);
            LogUtils.e("DoubleNewsAdapter", "Thumbnail= " + mInfos.get(position).Thumbnail);
            LogUtils.e("DoubleNewsAdapter", "================================================================ ");

            // The image loads only when checkGlideLoad returns true; otherwise the ImageView keeps
            // whatever a recycled holder last showed.
            if (GlideLoadUtils.checkGlideLoad(mActivity))
            {
                // Disk caching is off for this request, so the thumbnail is fetched again whenever
                // the in-memory cache misses; the placeholder shows until the load finishes.
                Glide.with(mActivity).load(BaseTools.PicStringHelper(mInfos.get(position).Thumbnail,250)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small).transform(new GlideRoundTransform(mActivity, 3, false, false, true, true)).into(holder.mImg);
            }

            // The play overlay marks items that have a non-blank VideoURL; a blank or
            // whitespace-only URL hides it.
            if (mInfos.get(position).VideoURL != null && !mInfos.get(position).VideoURL.trim().equals(""))
            {
                holder.mPlayBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mPlayBtn.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.imgLay.setVisibility(View.GONE);
        }

        // The size is set again on every bind, so a change in the value from
        // Utils.setTitleFontSizer shows up on rebound rows without new holders.
        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        if (mInfos.get(position).Subject != null)
        {
            holder.mTitleTxt.setText(mInfos.get(position).Subject.trim());
        }
        else
        {
            holder.mTitleTxt.setText("");
        }

        holder.mDingTxt.setText(mInfos.get(position).up.trim());
        holder.mCommentTxt.setText(mInfos.get(position).comment.trim());
        // An empty icoURL hides the icon. A value starting with "http" is loaded as a remote URL,
        // and any other value is treated as the name of a drawable in this package.
        if (mInfos.get(position).icoURL.equals(""))
        {
            holder.mIcon.setVisibility(View.GONE);
        }
        else
        {
            holder.mIcon.setVisibility(View.VISIBLE);
            if (mInfos.get(position).icoURL.startsWith("http"))
            {
                if (GlideLoadUtils.checkGlideLoad(mActivity))
                {
                    Glide.with(mActivity).load(mInfos.get(position).icoURL).fitCenter().into(holder.mIcon);
                }
            }
            else
            {
                // getIdentifier returns 0 when no drawable has that name, and that 0 is then
                // handed to Glide as the resource to load.
                int icoId = mActivity.getResources().getIdentifier(mInfos.get(position).icoURL, "drawable", mActivity.getPackageName());
                if (GlideLoadUtils.checkGlideLoad(mActivity))
                {
                    Glide.with(mActivity).load(icoId).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.mIcon);
                }
            }
        }
    }

    @Override
    public int getItemCount() { return mInfos.size(); }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The empty-list check keeps the lookups below from running against a list that has
            // been cleared since binding.
            if (v.getId() == R.id.lay_main && mInfos.size() != 0)
            {
                LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ position = " + Integer.valueOf(v.getTag().toString()));
                LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ ID = " + mInfos.get(Integer.valueOf(v.getTag().toString())).ID);
                LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ open_class = " + mInfos.get(Integer.valueOf(v.getTag().toString())).open_class);
                LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nID = " + mInfos.get(Integer.valueOf(v.getTag().toString())).nID);
                LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nURL =" + mInfos.get(Integer.valueOf(v.getTag().toString())).nURL);
                LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nString =" + mInfos.get(Integer.valueOf(v.getTag().toString())).nString);
                LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nPic =" + mInfos.get(Integer.valueOf(v.getTag().toString())).nPic);

                Intent intentDetail = new Intent();
                Bundle bundle = new Bundle();
                // With no open_class, the item opens in NewsDetailActivity with extras built from
                // its own ID, Subject and Thumbnail.
                if (mInfos.get(Integer.valueOf(v.getTag().toString())).open_class == null || mInfos.get(Integer.valueOf(v.getTag().toString())).open_class.equals(""))
                {
                    intentDetail.setClass(mActivity, NewsDetailActivity.class);
                    // nID is put only when ID is non-empty, and parseInt throws for text that is
                    // not a whole number, such as "12a".
                    if (!TextUtils.isEmpty(mInfos.get(Integer.parseInt(v.getTag().toString())).ID))
                    {
                        bundle.putInt("nID", Integer.parseInt(mInfos.get(Integer.parseInt(v.getTag().toString())).ID));
                    }
                    bundle.putString("nString", mInfos.get(Integer.valueOf(v.getTag().toString())).Subject);
                    bundle.putString("nPic", mInfos.get(Integer.valueOf(v.getTag().toString())).Thumbnail);
                    if (mInfos.get(Integer.valueOf(v.getTag().toString())).nURL != null)
                    {
                        bundle.putString("nURL", mInfos.get(Integer.valueOf(v.getTag().toString())).nURL.trim());
                    }
                    intentDetail.putExtras(bundle);
                    mActivity.startActivity(intentDetail);
                }
                else
                {
                    // The raw open_class goes through Utils.changeTagName. A null result means
                    // nothing opens for the tap, though the click is still tracked below.
                    String className = com.zalbedor.inliuzhou.Utils.Utils.changeTagName(mInfos.get(Integer.valueOf(v.getTag().toString())).open_class);
                    if (className != null)
                    {
                        // This exact name goes to Utils.openWxApplet with the item's nURL instead
                        // of starting an activity.
                        if (className.equals("com.zalbedor.WxApplet"))
                        {
                            com.zalbedor.inliuzhou.Utils.Utils.openWxApplet(mActivity, mInfos.get(
                                    Integer.valueOf(v.getTag().toString())).nURL);
                        }
                        else
                        {
                            // Any other name is started as an activity in this package. Its extras
                            // come from nID, nString and nPic rather than from ID, Subject and
                            // Thumbnail, and are sent under the same keys.
                            intentDetail.setClassName(mActivity, className);

                            if (!TextUtils.isEmpty(mInfos.get(Integer.parseInt(v.getTag().toString())).nID))
                            {
                                bundle.putInt("nID", Integer.parseInt(mInfos.get(Integer.parseInt(v.getTag().toString())).nID));
                            }
                            if (mInfos.get(Integer.valueOf(v.getTag().toString())).nURL != null)
                            {
                                bundle.putString("nURL", mInfos.get(Integer.valueOf(v.getTag().toString())).nURL.trim());
                            }
                            bundle.putString("nString", mInfos.get(Integer.valueOf(v.getTag().toString())).nString);
                            bundle.putString("nPic", mInfos.get(Integer.valueOf(v.getTag().toString())).nPic);
                            intentDetail.putExtras(bundle);
                            mActivity.startActivity(intentDetail);
                        }
                    }
                }
            }
            // Runs after every click, whichever branch ran and even when nothing was opened.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
