/*
 * Lists NewsInfo items as numbered rows, each with a title and a play icon that mirror playback in
 * a hosting ListenFreelyActivity. On bind, the row whose position equals the host's mPosition
 * takes its title selection and icon from the host's mPlayingState, and every other row gets the
 * default play icon. A tap, only when the host is a ListenFreelyActivity, switches off play-all
 * and asks the host to play the tapped position, read from the row's tag. The first ten rows show
 * number_1 to number_10 drawables, looked up by name; later rows show a default avatar.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Activity.ListenFreelyActivity;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class ListenNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NewsInfo> mInfos;
    private Activity mActivity;
    private Fragment mFragment;
    private int mScreenWidth;

    public ListenNewsAdapter(ArrayList<NewsInfo> infos, Activity activity, Fragment fragment, int screenWidth) {
        mInfos = infos;
        mActivity = activity;
        mFragment = fragment;
        mScreenWidth = screenWidth;
    }

    public ArrayList<NewsInfo> getmInfos() {
        return mInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_news_style_listen, parent, false);
        return new ListenNewsAdapter.StyleListenHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListenNewsAdapter.StyleListenHolder) {
            bindStyleListen((ListenNewsAdapter.StyleListenHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    private class StyleListenHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        View line;
        ImageView mNumerImg;
        TextView mTitleTxt;
        ImageView mPlayBtn;

        public StyleListenHolder(@NonNull View itemView) {
            super(itemView);

            mRootLy = itemView.findViewById(R.id.lay_main);
            // Row height is fixed through Utils.setSize, with -1 passed as the width.
            Utils.setSize(mRootLy, 1, mScreenWidth, -1, 42);

            mNumerImg = itemView.findViewById(R.id.img_number);
            Utils.setSize(mNumerImg, 1, mScreenWidth, 15, 15);
            Utils.setMargins(mNumerImg, 1, mScreenWidth, 12, 0, 12, 0);

            mTitleTxt = itemView.findViewById(R.id.txt_title);

            mPlayBtn = itemView.findViewById(R.id.btn_play);
            Utils.setSize(mPlayBtn, 1, mScreenWidth, 15, 15);
            Utils.setMargins(mPlayBtn, 1, mScreenWidth, 12, 0, 12, 0);

            // Only the number and play icons are dimmed in night mode; the title text is not
            // touched.
            int nightModeFlags = mActivity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            if (Utils.isNightMode(nightModeFlags)) {
                mNumerImg.setAlpha(0.7f);
                mPlayBtn.setAlpha(0.7f);
            } else {
                mNumerImg.setAlpha(1.0f);
                mPlayBtn.setAlpha(1.0f);
            }
        }
    }

    /**
     * Shared by all rows; the tapped index comes from the tag set in bindStyleListen.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lay_main) {
                // Other host activities ignore the tap apart from tracking; play-all is cleared
                // before the tapped index is handed to playVoice.
                if (mActivity instanceof ListenFreelyActivity) {
                    ((ListenFreelyActivity) mActivity).setNeedPlayALL(false);
                    ((ListenFreelyActivity) mActivity).playVoice(Integer.parseInt(v.getTag().toString()));
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void bindStyleListen(ListenNewsAdapter.StyleListenHolder holder, int position) {
        // Subject must be non-null, since both the log call and the title trim it.
        LogUtils.e("WLH", "bindStyleListen = " + mInfos.get(position).Subject.trim());
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        // Font size is read from Utils on every bind, so a changed setting takes effect as rows
        // are rebound.
        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        holder.mTitleTxt.setText(mInfos.get(position).Subject.trim());
        if (mActivity instanceof ListenFreelyActivity) {
            // Only the host's current row reflects playback: state 1 shows the default play icon,
            // 2 selects the title with a pause icon, 3 shows the activated play icon, 4 a pause
            // icon without selection; any other value changes neither view.
            if (((ListenFreelyActivity) mActivity).mPosition == position) {
                switch (((ListenFreelyActivity) mActivity).mPlayingState) {
                    case 1:
                        holder.mTitleTxt.setSelected(false);
                        holder.mPlayBtn.setImageResource(R.drawable.btn_voice_entryplay_default);
                        break;
                    case 2:
                        holder.mTitleTxt.setSelected(true);
                        holder.mPlayBtn.setImageResource(R.drawable.btn_voice_entrypause_activated);
                        break;
                    case 3:
                        holder.mTitleTxt.setSelected(false);
                        holder.mPlayBtn.setImageResource(R.drawable.btn_voice_entryplay_activated);
                        break;
                    case 4:
                        holder.mTitleTxt.setSelected(false);
                        holder.mPlayBtn.setImageResource(R.drawable.btn_voice_entrypause_activated);
                        break;
                }
            } else {
                holder.mTitleTxt.setSelected(false);
                holder.mPlayBtn.setImageResource(R.drawable.btn_voice_entryplay_default);
            }
        } else {
            holder.mTitleTxt.setSelected(false);
            holder.mPlayBtn.setImageResource(R.drawable.btn_voice_entryplay_default);
        }
        // Numbering is 1-based: position 0 gets number_1 and position 9 number_10, while position
        // 10 gives tPos 11 and falls to the avatar.
        int tPos = position + 1;
        if (tPos <= 10) {
            // getIdentifier returns 0 when no drawable has that name.
            int resId = mActivity.getResources().getIdentifier("number_" + tPos, "drawable", mActivity.getPackageName());
            holder.mNumerImg.setImageResource(resId);
        } else {
            holder.mNumerImg.setImageResource(R.drawable.pic_voice_avatar_default);
        }
    }
}
