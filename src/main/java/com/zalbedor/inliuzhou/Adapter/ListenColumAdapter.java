/*
 * Shows one rounded cover image per ListenColumInfo in a RecyclerView and turns a tap on a row
 * into navigation. Each row's root layout is tagged with its adapter position, and one shared
 * click listener reads that tag back to find the item. When the item's act is non-empty,
 * Utils.changeTagName maps it to a class name: the WxApplet name opens a mini program with nURL,
 * any other name starts that activity with the item's fields as extras, and a null mapping does
 * nothing. An empty or null act opens VoiceColumnActivity instead.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Activity.VoiceColumnActivity;
import com.zalbedor.inliuzhou.Model.ListenColumInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class ListenColumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, also handed out by getmInfos; item count and click lookups read it
     * directly, so whoever changes it must notify the adapter.
     */
    private ArrayList<ListenColumInfo> mInfos;
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Used only when a holder is built, as the reference width passed to the Utils sizing calls.
     */
    private int mScreenWidth;

    public ListenColumAdapter(ArrayList<ListenColumInfo> infos, Activity activity, Fragment fragment, int screenWidth) {
        mInfos = infos;
        mActivity = activity;
        mFragment = fragment;
        mScreenWidth = screenWidth;
    }

    public ArrayList<ListenColumInfo> getmInfos() {
        return mInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_column_listen, parent, false);
        // There is a single view type, so every holder is a StyleListenHolder; onBindViewHolder
        // still checks the type before binding.
        return new ListenColumAdapter.StyleListenHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListenColumAdapter.StyleListenHolder) {
            bindStyleListen((ListenColumAdapter.StyleListenHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    /**
     * An inner class, so it can read mScreenWidth and mActivity; sizing and night-mode alpha are
     * applied once per holder, not on each bind, and so stay as they were when the holder was
     * created.
     */
    private class StyleListenHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        ImageView mImg;

        public StyleListenHolder(@NonNull View itemView) {
            super(itemView);

            mRootLy = itemView.findViewById(R.id.lay_main);

            mImg = itemView.findViewById(R.id.img);
            Utils.setSize(mImg, 1, mScreenWidth, 107, 149);
            Utils.setMargins(mImg, 1, mScreenWidth, 0, 5, 0, 5);

            // Keeps only the night bits of uiMode; in night mode the image is dimmed to 70%
            // opacity, otherwise fully opaque.
            int nightModeFlags = mActivity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            if(Utils.isNightMode(nightModeFlags)) {
                mImg.setAlpha(0.7f);
            }else {
                mImg.setAlpha(1.0f);
            }
        }
    }

    /**
     * A single instance shared by every row; it relies on the Integer tag set in bindStyleListen,
     * which is turned back into an index with toString and parseInt.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lay_main) {
                // With an empty list the click opens nothing, but it is still reported to tracking
                // below.
                if (mInfos.size() != 0) {
                    LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ position = " + Integer.parseInt(v.getTag().toString()));
                    LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ ID = " + mInfos.get(Integer.parseInt(v.getTag().toString())).nID);
                    LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ act = " + mInfos.get(Integer.parseInt(v.getTag().toString())).act);
                    LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nURL =" + mInfos.get(Integer.parseInt(v.getTag().toString())).nURL);
                    LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nString =" + mInfos.get(Integer.parseInt(v.getTag().toString())).nString);
                    LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nPic =" + mInfos.get(Integer.parseInt(v.getTag().toString())).nPic);
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    // A non-empty act decides the target through the mapped class name; a null or
                    // empty one falls to the default voice column screen.
                    if (mInfos.get(Integer.parseInt(v.getTag().toString())).act != null && !mInfos.get(Integer.parseInt(v.getTag().toString())).act.equals("")) {
                        String className = Utils.changeTagName(mInfos.get(Integer.parseInt(v.getTag().toString())).act);
                        // If the mapping returns null, nothing is started and the Intent and
                        // Bundle are discarded.
                        if (className != null) {
                            if (className.equals("com.zalbedor.WxApplet")) {
                                Utils.openWxApplet(mActivity, mInfos.get(Integer.parseInt(v.getTag().toString())).nURL);
                            } else {
                                intent.setClassName(mActivity, className);
                                // nID is held as text and parsed here, so a non-numeric value
                                // throws NumberFormatException before the activity starts.
                                mBundle.putInt("nID", Integer.parseInt(mInfos.get(Integer.parseInt(v.getTag().toString())).nID));
                                // nURL is trimmed and added only when present; the receiving
                                // activity sees no nURL key otherwise.
                                if (mInfos.get(Integer.parseInt(v.getTag().toString())).nURL != null) {
                                    mBundle.putString("nURL", mInfos.get(Integer.parseInt(v.getTag().toString())).nURL.trim());
                                }
                                mBundle.putString("nString", mInfos.get(Integer.parseInt(v.getTag().toString())).nString);
                                mBundle.putString("nPic", mInfos.get(Integer.parseInt(v.getTag().toString())).nPic);
                                intent.putExtras(mBundle);
                                mActivity.startActivity(intent);
                            }
                        }
                    } else {
                        // This default path sends nID, nString and nPic but never nURL.
                        intent.setClass(mActivity, VoiceColumnActivity.class);
                        mBundle.putInt("nID", Integer.parseInt(mInfos.get(Integer.parseInt(v.getTag().toString())).nID));
                        mBundle.putString("nString", mInfos.get(Integer.parseInt(v.getTag().toString())).nString);
                        mBundle.putString("nPic", mInfos.get(Integer.parseInt(v.getTag().toString())).nPic);
                        intent.putExtras(mBundle);
                        mActivity.startActivity(intent);
                    }
                }
            }
            // Runs for every click, whichever branch was taken or skipped.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void bindStyleListen(StyleListenHolder holder, int position) {
        // The tag must be refreshed on every bind, because recycled views move between positions
        // and the listener reads the index from it.
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        // When the check fails no load is started and the ImageView is left as it is.
        if (GlideLoadUtils.checkGlideLoad(mActivity)) {
            // Disk caching is turned off, ico_small shows while loading, and the corners are
            // rounded with a radius argument of 3.
            Glide.with(mActivity).load(mInfos.get(position).nPic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ico_small)
                    .transform(new GlideRoundTransform(mActivity, 3))
                    .into(holder.mImg);
        }
    }
}
