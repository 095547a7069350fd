/*
 * Shows a horizontal list of goods images in a RecyclerView and opens each item's target when it
 * is tapped. onCreateViewHolder inflates one layout, and its holder sizes the root margins and the
 * image from the screen width. bindStyleOne stores the position as the root view's tag and
 * attaches one shared click listener, which reads the tag back to find the item. The tapped item's
 * Act chooses between a mini-program launch and starting an Activity, with the item's ID, URL,
 * title and share picture passed as extras.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Model.DoubleGoodsInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class GoodsHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DoubleGoodsInfo> mInfos;
    private Activity mActivity;
    private Fragment mFragment;
    private int mScreenWidth;
    public int width, height;

    /**
     * Returns the adapter's own list, so a caller who edits it must notify the adapter before the
     * change shows.
     */
    public ArrayList<DoubleGoodsInfo> getmInfos() {
        return mInfos;
    }

    /**
     * infos is held by reference, so later changes to it are what getItemCount and the click
     * handler see.
     */
    public GoodsHorizontalAdapter(ArrayList<DoubleGoodsInfo> infos, Activity mActivity, Fragment mFragment, int screenWidth) {
        mInfos = infos;
        this.mActivity = mActivity;
        this.mFragment = mFragment;
        this.mScreenWidth = screenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_goods_style_hro_item, parent, false);
        RecyclerView.ViewHolder mVh = new StyleOneHolder(view);
        return mVh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final StyleOneHolder viewHolder = (StyleOneHolder) holder;
        bindStyleOne(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    private void bindStyleOne(final StyleOneHolder viewHolder, final int position) {

        // The tag is how the shared listener learns which item was tapped. It is reset on each
        // bind, so a recycled holder reports its new position.
        viewHolder.mRootLy.setTag(position);
        viewHolder.mRootLy.setOnClickListener(mOnClickListener);
        // Loads only when Pic has non-blank text and GlideLoadUtils.checkGlideLoad allows loading
        // into mActivity; otherwise the placeholder branch runs.
        if (mInfos.get(position).Pic != null && !mInfos.get(position).Pic.trim().equals("") && GlideLoadUtils.checkGlideLoad(mActivity)) {

            String tp = "";
            // The request URL comes from BaseTools.PicStringHelper(Pic, 600) rather than from Pic
            // itself.
            tp = BaseTools.PicStringHelper(mInfos.get(position).Pic, 600);
            // Disk caching is off for these images, so each bind fetches again unless Glide's
            // memory cache holds the image; ico_small shows while it loads.
            Glide.with(mActivity).load(tp).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small).transform(new GlideRoundTransform(mActivity,10)).into(viewHolder.mImg);
        } else {
            if (GlideLoadUtils.checkGlideLoad(mActivity)) {
                // Clearing cancels any load still pending for a recycled holder, which would
                // otherwise replace the placeholder with an earlier item's image.
                Glide.with(mActivity).clear(viewHolder.mImg);
            }
            viewHolder.mImg.setImageResource(R.drawable.ico_small);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder is a StyleOneHolder and the cast in
        // onBindViewHolder holds.
        return 1;
    }

    private class StyleOneHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        ImageView mImg;

        public StyleOneHolder(View view) {
            super(view);

            mRootLy = (LinearLayout) view.findViewById(R.id.lay_main);

            // Sizing happens once, when the holder is created from mScreenWidth, not on every
            // bind.
            Utils.setMargins(mRootLy, 1, mScreenWidth, 0, 0, 6, 0);

            mImg = (ImageView) view.findViewById(R.id.img);

            Utils.setSize(mImg, 1, mScreenWidth, 108, 144);
        }
    }

    /**
     * Shared by every item; the position comes from the tag set in bindStyleOne and is parsed back
     * with Integer.parseInt.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Only the root layout carries this listener, so the id check passes for item taps.
            if (viewId == R.id.lay_main)
            {
                LogUtils.e("WLH","  position = " + Integer.parseInt(view.getTag().toString()));
                LogUtils.e("WLH","  Act = " + mInfos.get(Integer.parseInt(view.getTag().toString())).Act);
                LogUtils.e("WLH","  ContentID = " + mInfos.get(Integer.parseInt(view.getTag().toString())).ContentID);
                LogUtils.e("WLH","  nString = " + mInfos.get(Integer.parseInt(view.getTag().toString())).Title);
                LogUtils.e("WLH","  Url = " + mInfos.get(Integer.parseInt(view.getTag().toString())).Url);
                LogUtils.e("WLH","  SharePic = " + mInfos.get(Integer.parseInt(view.getTag().toString())).SharePic);

                // An item with a null or empty Act opens nothing.
                if(mInfos.get(Integer.parseInt(view.getTag().toString())).Act != null && !mInfos.get(Integer.parseInt(view.getTag().toString())).Act.equals("")) {
                    String activity = Utils.changeTagName(mInfos.get(Integer.parseInt(view.getTag().toString())).Act);
                    if (activity != null) {
                        // This mapped name means a mini-program opened with the item's Url.
                        if(activity.equals("com.zalbedor.WxApplet"))
                        {
                            Utils.openWxApplet(mActivity,mInfos.get(Integer.parseInt(view.getTag().toString())).Url);
                        }
                        else//如果不是要打开小程序
                        {
                            Intent intent = new Intent();
                            Bundle extras = new Bundle();
                            // Opens an Activity in this app's package by class name. The extras
                            // use the same keys as the gallery banner (nID, nURL, nString, nPic),
                            // filled from ContentID, Url, Title and SharePic.
                            intent.setClassName(mActivity, activity);

                            if (mInfos.get(Integer.parseInt(view.getTag().toString())).ContentID != null) {
                                // A ContentID that does not parse as an integer is left out.
                                try {
                                    extras.putInt("nID", Integer.valueOf(mInfos.get(Integer.parseInt(view.getTag().toString())).ContentID));
                                } catch (NumberFormatException e) {
                                    LogUtils.e("WLH", "  bad ContentID");
                                }
                            }
                            if (mInfos.get(Integer.parseInt(view.getTag().toString())).Url != null) {
                                extras.putString("nURL", mInfos.get(Integer.parseInt(view.getTag().toString())).Url.trim());

                            }
                            extras.putString("nString", mInfos.get(Integer.parseInt(view.getTag().toString())).Title);
                            extras.putString("nPic", mInfos.get(Integer.parseInt(view.getTag().toString())).SharePic);

                            intent.putExtras(extras);
                            mActivity.startActivity(intent);
                        }
                    }
                }
            }
            // Runs on every click, including clicks that open nothing.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
    };
}
