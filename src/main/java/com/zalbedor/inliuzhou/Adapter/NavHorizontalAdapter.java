/*
 * Feeds a horizontal RecyclerView with one icon-and-caption entry per item of a GridViewInfo, all
 * built from a single layout and holder type whose margins and image size come from Utils and the
 * screen width given to the constructor. bindStyleOne picks a selected or unselected look for each
 * item by comparing its nID with the ids held by the host, which is a NewsListFragment or a
 * NewsSingleListActivity. A single shared click listener reads the item's act value and opens a
 * mini program, reloads the host list, or starts an activity with the item's fields as extras.
 * mInfo, mActivity and mFragment are the state that binding and clicks both read.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.NewsSingleListActivity;
import com.zalbedor.inliuzhou.Fragment.NewsListFragment;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class NavHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for resources, Glide and starting screens; the image URL calls cast it to BaseActivity,
     * so it must be one.
     */
    private Activity mActivity;
    /**
     * Only tested with instanceof NewsListFragment; a null fragment fails that test and is handled
     * like a fragment of any other type.
     */
    private Fragment mFragment;
    /**
     * Item count, binding and clicks all read mItems directly, so both mInfo and its list must be
     * non-null before the adapter is attached.
     */
    public GridViewInfo mInfo;
    private int mScreenWidth;

    /**
     * Sizing and dimming are applied once, when the holder is created, not on each bind.
     */
    private class StyleOneHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        ImageView mImg;
        TextView mText;

        public StyleOneHolder(View v) {
            super(v);
            this.mRootLy = (LinearLayout) v.findViewById(R.id.lay_main);
            Utils.setMargins(this.mRootLy, 2, mScreenWidth, 10, 24, 10, 24);
            this.mImg = (ImageView) v.findViewById(R.id.iv_item);
            Utils.setSize(this.mImg, 1, mScreenWidth, 60, 46);
            this.mText = (TextView) v.findViewById(R.id.tv_item);
            Utils.setMargins(this.mText, 1, mScreenWidth, 0, 8, 0, 0);
            //夜间模式，图片变暗
            int nightModeFlags = mActivity.getResources().getConfiguration().uiMode&Configuration.UI_MODE_NIGHT_MASK;
            if(Utils.isNightMode(nightModeFlags)){
                mImg.setAlpha(0.7f);
            }else{
                mImg.setAlpha(1.0f);
            }
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it change what is shown.
     */
    public ArrayList<GridViewInfo.GridItem> getmInfos() {
        return mInfo.mItems;
    }

    public NavHorizontalAdapter(GridViewInfo info, Activity act, Fragment fragment, int screenWidth) {
        this.mInfo = info;
        this.mActivity = act;
        this.mFragment = fragment;
        this.mScreenWidth = screenWidth;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, whatever its view type, is inflated from item_hor_grid.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hor_grid, parent, false);
        return new StyleOneHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only StyleOneHolder.
        bindStyleOne((StyleOneHolder) holder, position);
    }

    public int getItemCount() {
        return this.mInfo.mItems.size();
    }

    public int getItemViewType(int position) {
        // A single constant, so every row shares one pool of holders.
        return 1;
    }

    /**
     * An item is shown as selected when the host's mSubid equals its nID, or when mSubid is "-999"
     * and the host's main id equals its nID. For example, with mSubid "-999" and a main id of "7",
     * an item with nID "7" is selected and one with nID "8" is not. When the host is neither type,
     * every item uses the unselected look.
     */
    private void bindStyleOne(StyleOneHolder holder, int position) {
        // Holders are reused, so the position is written on every bind; the click listener reads
        // it back as the item index.
        holder.mRootLy.setTag(Integer.valueOf(position));
        holder.mRootLy.setOnClickListener(this.mOnClickListener);
        // The fragment check comes first, so a NewsListFragment host decides the look even if the
        // activity is a NewsSingleListActivity.
        if (!(this.mFragment instanceof NewsListFragment)) {
            if (!(this.mActivity instanceof NewsSingleListActivity)) {
                // No image load is started for this bind unless checkGlideLoad passes.
                if (GlideLoadUtils.checkGlideLoad(this.mActivity)) {
                    Glide.with(this.mActivity).load(Utils.Get_ImageServer_URL(this.mInfo.mItems.get(position).mIcon, (BaseActivity) this.mActivity)).placeholder(R.drawable.entrypanel_icon_default).into(holder.mImg);
                }
                try {
                    // A null or empty color falls back to the resource color. Otherwise parseColor
                    // is used, and a string it cannot read throws; the catch below only logs it,
                    // leaving the text color as it was.
                    if (this.mInfo.mItems.get(position).fontUnselectedColor == null || this.mInfo.mItems.get(position).fontUnselectedColor.equals("")) {
                        holder.mText.setTextColor(this.mActivity.getResources().getColor(R.color.textColor_hor_grid));
                    } else {
                        holder.mText.setTextColor(Color.parseColor(this.mInfo.mItems.get(position).fontUnselectedColor));
                    }
                } catch (Exception e) {
                    LogUtils.e(null, position + "fontUnselectedColor = " + this.mInfo.mItems.get(position).fontUnselectedColor);
                    LogUtils.e(null, "e = " + e);
                }
            } else if (this.mActivity instanceof NewsSingleListActivity) {
                // This is the negation of the selected test; the activity side takes its main id
                // from mBundleMain.nID, turned into a string for the comparison.
                if (!((NewsSingleListActivity) this.mActivity).mSubid.equals(this.mInfo.mItems.get(position).nID)
                        && (!((NewsSingleListActivity) this.mActivity).mSubid.equals("-999") || !(((NewsSingleListActivity) this.mActivity).mBundleMain.nID + "").equals(this.mInfo.mItems.get(position).nID))) {
                    if (GlideLoadUtils.checkGlideLoad(this.mActivity)) {
                        Glide.with(this.mActivity).load(Utils.Get_ImageServer_URL(this.mInfo.mItems.get(position).mIcon, (BaseActivity) this.mActivity)).placeholder(R.drawable.entrypanel_icon_default).into(holder.mImg);
                    }
                    try {
                        if (this.mInfo.mItems.get(position).fontUnselectedColor == null || this.mInfo.mItems.get(position).fontUnselectedColor.equals("")) {
                            holder.mText.setTextColor(this.mActivity.getResources().getColor(R.color.textColor_hor_grid));
                        } else {
                            holder.mText.setTextColor(Color.parseColor(this.mInfo.mItems.get(position).fontUnselectedColor));
                        }
                    } catch (Exception e) {
                        LogUtils.e(null, position + "fontUnselectedColor = " + this.mInfo.mItems.get(position).fontUnselectedColor);
                        LogUtils.e(null, "e = " + e);
                    }
                } else {
                    // Selected look: selectPic is used when it is present, with mIcon as the
                    // fallback, and fontSelectedColor replaces fontUnselectedColor.
                    if (GlideLoadUtils.checkGlideLoad(this.mActivity)) {
                        if (this.mInfo.mItems.get(position).selectPic == null || this.mInfo.mItems.get(position).selectPic.equals("")) {
                            Glide.with(this.mActivity).load(Utils.Get_ImageServer_URL(this.mInfo.mItems.get(position).mIcon, (BaseActivity) this.mActivity)).placeholder(R.drawable.entrypanel_icon_default).into(holder.mImg);
                        } else {
                            Glide.with(this.mActivity).load(Utils.Get_ImageServer_URL(this.mInfo.mItems.get(position).selectPic, (BaseActivity) this.mActivity)).placeholder(R.drawable.entrypanel_icon_default).into(holder.mImg);
                        }
                    }
                    try {
                        if (this.mInfo.mItems.get(position).fontSelectedColor == null || this.mInfo.mItems.get(position).fontSelectedColor.equals("")) {
                            holder.mText.setTextColor(this.mActivity.getResources().getColor(R.color.textColor_hor_grid));
                        } else {
                            holder.mText.setTextColor(Color.parseColor(this.mInfo.mItems.get(position).fontSelectedColor));
                        }
                    } catch (Exception e) {
                        LogUtils.e(null, position + "fontSelectedColor = " + this.mInfo.mItems.get(position).fontSelectedColor);
                        LogUtils.e(null, "e = " + e);
                    }
                }
            }
        } else if (!((NewsListFragment) this.mFragment).mSubid.equals(this.mInfo.mItems.get(position).nID)
                && (!((NewsListFragment) this.mFragment).mSubid.equals("-999") || !((NewsListFragment) this.mFragment).mCid.equals(this.mInfo.mItems.get(position).nID))) {
            if (GlideLoadUtils.checkGlideLoad(this.mActivity)) {
                Glide.with(this.mActivity).load(Utils.Get_ImageServer_URL(this.mInfo.mItems.get(position).mIcon, (BaseActivity) this.mActivity)).placeholder(R.drawable.entrypanel_icon_default).into(holder.mImg);
            }
            try {
                if (this.mInfo.mItems.get(position).fontUnselectedColor == null || this.mInfo.mItems.get(position).fontUnselectedColor.equals("")) {
                    holder.mText.setTextColor(this.mActivity.getResources().getColor(R.color.textColor_hor_grid));
                } else {
                    holder.mText.setTextColor(Color.parseColor(this.mInfo.mItems.get(position).fontUnselectedColor));
                }
            } catch (Exception e) {
                LogUtils.e(null, position + "fontUnselectedColor = " + this.mInfo.mItems.get(position).fontUnselectedColor);
                LogUtils.e(null, "e = " + e);
            }
        } else {
            // Selected look for a fragment host, with the same selectPic and fontSelectedColor
            // fallbacks as the activity branch.
            if (GlideLoadUtils.checkGlideLoad(this.mActivity)) {
                if (this.mInfo.mItems.get(position).selectPic == null || this.mInfo.mItems.get(position).selectPic.equals("")) {
                    Glide.with(this.mActivity).load(Utils.Get_ImageServer_URL(this.mInfo.mItems.get(position).mIcon, (BaseActivity) this.mActivity)).placeholder(R.drawable.entrypanel_icon_default).into(holder.mImg);
                } else {
                    Glide.with(this.mActivity).load(Utils.Get_ImageServer_URL(this.mInfo.mItems.get(position).selectPic, (BaseActivity) this.mActivity)).placeholder(R.drawable.entrypanel_icon_default).into(holder.mImg);
                }
            }
            try {
                if (this.mInfo.mItems.get(position).fontSelectedColor == null || this.mInfo.mItems.get(position).fontSelectedColor.equals("")) {
                    holder.mText.setTextColor(this.mActivity.getResources().getColor(R.color.textColor_hor_grid));
                } else {
                    holder.mText.setTextColor(Color.parseColor(this.mInfo.mItems.get(position).fontSelectedColor));
                }
            } catch (Exception e) {
                LogUtils.e(null, position + "fontSelectedColor = " + this.mInfo.mItems.get(position).fontSelectedColor);
                LogUtils.e(null, "e = " + e);
            }
        }
        // The caption is set after every branch, so it is updated whichever look was chosen.
        holder.mText.setText(this.mInfo.mItems.get(position).subject);
    }

    /**
     * One listener instance is shared by all rows; it recovers the row from the view tag, not from
     * a captured position.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Only the root layout set up in bindStyleOne is handled here, but the tracking call
            // at the end runs for any view.
            if (view.getId() == R.id.lay_main) {
                // The tag holds the position from the last bind, which is the index into mItems.
                int index = Integer.parseInt(view.getTag().toString());
                LogUtils.e("WLH", "  act = " + NavHorizontalAdapter.this.mInfo.mItems.get(index).act);
                LogUtils.e("WLH", "  nID = " + NavHorizontalAdapter.this.mInfo.mItems.get(index).nID);
                LogUtils.e("WLH", "  nString = " + NavHorizontalAdapter.this.mInfo.mItems.get(index).nString);
                LogUtils.e("WLH", "  nURL = " + NavHorizontalAdapter.this.mInfo.mItems.get(index).nURL);
                LogUtils.e("WLH", "  nPic = " + NavHorizontalAdapter.this.mInfo.mItems.get(index).nPic);
                // A null or empty act makes the click do nothing except the tracking call.
                if (NavHorizontalAdapter.this.mInfo.mItems.get(index).act != null && !NavHorizontalAdapter.this.mInfo.mItems.get(index).act.equals("")) {
                    // When changeTagName returns null, the click does nothing except the tracking
                    // call.
                    String tag = Utils.changeTagName(NavHorizontalAdapter.this.mInfo.mItems.get(index).act);
                    if (tag != null) {
                        if (tag.equals("com.zalbedor.WxApplet")) {
                            // Only nURL is passed on for this action; the other item fields are
                            // not used.
                            Utils.openWxApplet(NavHorizontalAdapter.this.mActivity, NavHorizontalAdapter.this.mInfo.mItems.get(index).nURL);
                        }
                        // "com.zalbedor.RefreshList" reloads the host list with the item's nID instead
                        // of opening a screen. With neither host type, it does nothing.
                        else if (tag.equals("com.zalbedor.RefreshList")) {
                            if (NavHorizontalAdapter.this.mFragment instanceof NewsListFragment) {
                                ((NewsListFragment) NavHorizontalAdapter.this.mFragment).refreshList(NavHorizontalAdapter.this.mInfo.mItems.get(index).nID);
                            } else if (NavHorizontalAdapter.this.mActivity instanceof NewsSingleListActivity) {
                                ((NewsSingleListActivity) NavHorizontalAdapter.this.mActivity).refreshList(NavHorizontalAdapter.this.mInfo.mItems.get(index).nID);
                            }
                        } else {
                            // Any other tag is treated as the class name of the activity to start.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The overload that takes a Context resolves the class inside the
                            // app's own package.
                            intent.setClassName(NavHorizontalAdapter.this.mActivity, tag);
                            // nID must be a decimal integer string, e.g. "12" gives 12. Anything
                            // else makes Integer.valueOf throw NumberFormatException, and the
                            // screen opens without nID.
                            try {
                                bundle.putInt("nID", Integer.valueOf(NavHorizontalAdapter.this.mInfo.mItems.get(index).nID));
                            } catch (NumberFormatException e) {
                                LogUtils.e("WLH", "e = " + e);
                            }
                            // nURL is trimmed only when present, while nString and nPic are put in
                            // the bundle as they are, even when null.
                            if (NavHorizontalAdapter.this.mInfo.mItems.get(index).nURL != null) {
                                bundle.putString("nURL", NavHorizontalAdapter.this.mInfo.mItems.get(index).nURL.trim());
                            }
                            bundle.putString("nString", NavHorizontalAdapter.this.mInfo.mItems.get(index).nString);
                            bundle.putString("nPic", NavHorizontalAdapter.this.mInfo.mItems.get(index).nPic);
                            intent.putExtras(bundle);
                            // Started from mActivity, so the new screen is placed in the host
                            // activity's task.
                            NavHorizontalAdapter.this.mActivity.startActivity(intent);
                        }
                    }
                }
            }
            // Runs last on every click, whether or not one of the branches above acted.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
}
