/*
 * Shows a list of LiveInfo items as cards, each inflated from list_item_live and held in a
 * StyleOneHolder whose constructor scales sizes and margins against the supplied screen width.
 * bindStyleOne fills each card and stores its adapter position as the tag of the root layout. One
 * shared click listener reads that tag back to find the item and open a destination. Items with a
 * non-empty act field are routed by the name Utils.changeTagName returns, and all other items open
 * LiveActivity. Callers can block navigation with setClicked(true) until they set it back to
 * false.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Activity.LiveActivity;
import com.zalbedor.inliuzhou.Model.LiveInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Width passed to every Utils.setSize and Utils.setMargins call, so item dimensions scale with
     * the screen.
     */
    private int mScreenWidth;
    /**
     * Backing list, stored as given to the constructor; getItemCount and the click listener read
     * it directly, so callers change it in place and then notify the adapter.
     */
    private ArrayList<LiveInfo> mInfos;
    /**
     * Used to resolve resources, read the night-mode setting, load images with Glide and start
     * destinations.
     */
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * When true, item clicks skip navigation but still reach the analytics tracking call at the
     * end of onClick.
     */
    private boolean isClicked = false;

    /**
     * Navigation stays suspended or enabled until the flag is set again; no code here resets it.
     */
    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public LiveListAdapter(ArrayList<LiveInfo> data, Activity activity, Fragment fragment, int width) {
        mInfos = data;
        mActivity = activity;
        mFragment = fragment;
        mScreenWidth = width;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed only so the root's layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live,parent,false);
        // Only one view type exists, so viewType is not consulted.
        return new StyleOneHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleOneHolder) {
            bindStyleOne((StyleOneHolder)holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the root layout gets this listener in bindStyleOne, so this check passes for
            // item clicks; its tag holds the adapter position as an Integer, turned back into an
            // index with toString and Integer.valueOf.
            if (view.getId() == R.id.lay_main) {
                // An empty list or a set isClicked flag skips navigation entirely.
                if (mInfos.size() != 0 && isClicked == false) {
                    LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ position = " + (view.getTag().toString()));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // A non-empty act means the item names its own destination; an item with a
                    // null or empty act is opened as a live item in the else branch.
                    if (mInfos.get(Integer.valueOf(view.getTag().toString())).act != null && !mInfos.get(Integer.valueOf(view.getTag().toString())).act.equals("")) {
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ ID = " + mInfos.get(Integer.valueOf(view.getTag().toString())).nID);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ open_class = " + mInfos.get(Integer.valueOf(view.getTag().toString())).act);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nURL =" + mInfos.get(Integer.valueOf(view.getTag().toString())).nURL);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nString =" + mInfos.get(Integer.valueOf(view.getTag().toString())).nString);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ nPic =" + mInfos.get(Integer.valueOf(view.getTag().toString())).nPic);
                        // When Utils.changeTagName returns null, nothing is opened for this item.
                        String actTag = Utils.changeTagName(mInfos.get(Integer.valueOf(view.getTag().toString())).act);
                        if (actTag != null) {
                            // This one name is handed to Utils.openWxApplet together with nURL
                            // instead of starting an activity by class name.
                            if (actTag.equals("com.zalbedor.WxApplet")) {
                                Utils.openWxApplet(mActivity, mInfos.get(Integer.valueOf(view.getTag().toString())).nURL);
                            } else {
                                // Any other name is used as an activity class name; extras carry
                                // nID as an int, the trimmed nURL only when it is non-null,
                                // nString and nPic.
                                intent.setClassName(mActivity, actTag);
                                bundle.putInt("nID", Integer.valueOf(mInfos.get(Integer.valueOf(view.getTag().toString())).nID));
                                if (mInfos.get(Integer.valueOf(view.getTag().toString())).nURL != null){
                                    bundle.putString("nURL", mInfos.get(Integer.valueOf(view.getTag().toString())).nURL.trim());
                                }
                                bundle.putString("nString", mInfos.get(Integer.valueOf(view.getTag().toString())).nString);
                                bundle.putString("nPic", mInfos.get(Integer.valueOf(view.getTag().toString())).nPic);
                                intent.putExtras(bundle);
                                mActivity.startActivity(intent);
                            }
                        }
                    } else {
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ ID = " + Integer.valueOf(mInfos.get(Integer.valueOf(view.getTag().toString())).id));
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ subject = " + mInfos.get(Integer.valueOf(view.getTag().toString())).subject);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ subject_info = " + mInfos.get(Integer.valueOf(view.getTag().toString())).subject_info);
                        LogUtils.e("WLH", "item click+++++++++++++++++++++++++++++++++++++++++ picString = " + mInfos.get(Integer.valueOf(view.getTag().toString())).picString);
                        // Live items go to LiveActivity with their id, title text and picture.
                        intent.setClass(mActivity, LiveActivity.class);
                        bundle.putInt("nID", mInfos.get(Integer.valueOf(view.getTag().toString())).id);
                        // nString falls back to subject_info when subject is null, while
                        // shareSubject always carries subject, even when it is null.
                        if (mInfos.get(Integer.valueOf(view.getTag().toString())).subject != null) {
                            bundle.putString("nString", mInfos.get(Integer.valueOf(view.getTag().toString())).subject);
                        } else {
                            bundle.putString("nString", mInfos.get(Integer.valueOf(view.getTag().toString())).subject_info);
                        }
                        bundle.putString("shareSubject", mInfos.get(Integer.valueOf(view.getTag().toString())).subject);
                        bundle.putString("nPic", mInfos.get(Integer.valueOf(view.getTag().toString())).picString);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                }
            }
            // Runs for every click, including clicks that the checks above skip.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * 带有一张图片的类型
     */
    private class StyleOneHolder extends RecyclerView.ViewHolder{

        TextView mTitleTxt;
        TextView mInfoTxt;
        ImageView mImg;
        ImageView mPlayBtn;
        LinearLayout mRootLy;
        ImageView mIcon;
        View line;
        RelativeLayout imgLay;

        public StyleOneHolder(@NonNull View itemView) {
            // Sizes and margins are applied once here, so rebinding a recycled holder does not
            // redo them.
            super(itemView);
            mRootLy = (LinearLayout) itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth ,12, 12, 12, 12);
            mTitleTxt = (TextView) itemView.findViewById(R.id.txt_title);
            mInfoTxt = (TextView) itemView.findViewById(R.id.txt_info);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            // The image, play button and icon get sizes from fixed design values scaled through
            // Utils.setSize with mScreenWidth.
            Utils.setSize(mImg, 2, mScreenWidth, 337, 190);
            imgLay = itemView.findViewById(R.id.rl_img);
            Utils.setMargins(imgLay, 1, mScreenWidth, 0, 12, 0, 12);
            mPlayBtn = (ImageView) itemView.findViewById(R.id.playBtn);
            Utils.setSize(mPlayBtn, 2, mScreenWidth, 46, 46);
            mIcon = (ImageView) itemView.findViewById(R.id.img_ico);
            Utils.setSize(mIcon, 1, mScreenWidth, 21, 12);
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line, 1, mScreenWidth, 12, 0, 12, 0);

            // Night mode is read when the holder is created: in dark mode the image and icon are
            // dimmed to 70% opacity, otherwise they are fully opaque.
            Configuration config = mActivity.getResources().getConfiguration();
            int uiMode = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (Utils.isNightMode(uiMode)) {
                mImg.setAlpha(0.7f);
                mIcon.setAlpha(0.7f);
            } else {
                mImg.setAlpha(1f);
                mIcon.setAlpha(1f);
            }
        }
    }

    /**
     * The tag must be the current position, because the shared listener uses it to look up the
     * item.
     */
    private void bindStyleOne(StyleOneHolder holder, int position){
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        // Title size comes from Utils.setTitleFontSizer on every bind.
        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        // With a null subject the title text is cleared.
        if (mInfos.get(position).subject != null) {
            holder.mTitleTxt.setText(mInfos.get(position).subject.trim());
        } else {
            holder.mTitleTxt.setText("");
        }
        // Utils.formatDiffTime turns dateandtime into the text shown in the info line.
        holder.mInfoTxt.setText(Utils.formatDiffTime(mInfos.get(position).dateandtime));
        // A picString that is empty or only whitespace hides the whole image area and gives the
        // title a 32-unit margin through Utils.setMargins instead.
        if (mInfos.get(position).picString.trim().equals("")) {
            holder.imgLay.setVisibility(View.GONE);
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 32);
        } else {
            holder.imgLay.setVisibility(View.VISIBLE);
            // Glide loads only when GlideLoadUtils.checkGlideLoad allows it for this activity;
            // otherwise the image view keeps whatever it showed before.
            if (GlideLoadUtils.checkGlideLoad(mActivity)){
                // The address comes from BaseTools.PicStringHelper with 600; the image is not
                // cached on disk, shows ico_small while loading and is rounded by
                // GlideRoundTransform with 3.
                Glide.with(mActivity)
                        .load(BaseTools.PicStringHelper(mInfos.get(position).picString, 600))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ico_small)
                        .transform(new GlideRoundTransform(mActivity, 3))
                        .into(holder.mImg);
            }
            // The play button is hidden for every item that has a picture.
            holder.mPlayBtn.setVisibility(View.GONE);
        }
        // An empty ico hides the icon.
        if (mInfos.get(position).ico.equals("")) {
            holder.mIcon.setVisibility(View.GONE);
        } else {
            holder.mIcon.setVisibility(View.VISIBLE);
            // Values starting with http load as remote images; any other value is treated as a
            // drawable name in the app package.
            if (mInfos.get(position).ico.startsWith("http")) {
                if (GlideLoadUtils.checkGlideLoad(mActivity)){
                    Glide.with(mActivity)
                            .load(mInfos.get(position).ico)
                            .fitCenter()
                            .into(holder.mIcon);
                }
            } else {
                // getIdentifier returns 0 when no drawable has that name.
                int resID = mActivity.getResources().getIdentifier(mInfos.get(position).ico, "drawable", mActivity.getPackageName());
                if (GlideLoadUtils.checkGlideLoad(mActivity)){
                    Glide.with(mActivity)
                            .load(resID)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.mIcon);
                }
            }
        }
    }
}
