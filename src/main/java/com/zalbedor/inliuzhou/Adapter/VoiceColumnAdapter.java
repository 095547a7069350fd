/*
 * Renders a list of voice column items as rows, each showing a trimmed title and a play icon. Row
 * views are inflated from one layout and sized against the screen width passed to the constructor.
 * A single shared click listener turns a tapped row's tag back into its list position and asks the
 * host VoiceColumnActivity to play that item. On each bind, the host activity's current position
 * and playing state decide which row is highlighted and which icon it shows.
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

import com.zalbedor.inliuzhou.Activity.VoiceColumnActivity;
import com.zalbedor.inliuzhou.Model.VoiceColumnInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class VoiceColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes made through getmInfos() affect what
     * getItemCount() and binding see.
     */
    private ArrayList<VoiceColumnInfo.ListItem> mInfos;
    private Activity mActivity;
    private Fragment mFragment;
    private int mScreenWidth;

    /**
     * The activity must be non-null, because each holder's constructor reads its resources to
     * detect night mode.
     */
    public VoiceColumnAdapter (ArrayList<VoiceColumnInfo.ListItem> list , Activity activity , Fragment fragment ,int width) {
        mInfos = list;
        mActivity = activity;
        mFragment = fragment;
        mScreenWidth = width;
    }

    public ArrayList<VoiceColumnInfo.ListItem> getmInfos() {
        return mInfos;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one layout, so every view type gets a StyleListenHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_voice_column, parent, false);
        return new StyleListenHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleListenHolder) {
            bindStyleListen((StyleListenHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    private void bindStyleListen (StyleListenHolder holder, int position) {
        LogUtils.e("WLH" ,"bindStyleListen = " + mInfos.get(position).nString.trim());
        // The position is stored as the tag so the shared listener can recover which item was
        // tapped; rebinding a recycled row overwrites the old tag.
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        holder.mTitleTxt.setText(mInfos.get(position).nString.trim());
        // Only a VoiceColumnActivity host exposes a playing position and state; any other host
        // leaves every row in the default look.
        if(mActivity instanceof VoiceColumnActivity) {
            if(((VoiceColumnActivity)mActivity).mPosition == position) {
                // Icon and title highlight follow the activity's playing state for the current item
                switch (((VoiceColumnActivity)mActivity).mPlayingState){
                    // States outside 1 to 4 change nothing here, so a recycled row keeps whatever
                    // icon and selection it had before.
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
            }else {
                holder.mTitleTxt.setSelected(false);
                holder.mPlayBtn.setImageResource(R.drawable.btn_voice_entryplay_default);
            }
        }else {
            holder.mTitleTxt.setSelected(false);
            holder.mPlayBtn.setImageResource(R.drawable.btn_voice_entryplay_default);
        }
    }

    /**
     * One listener instance is shared by every row, which is why the position has to come from the
     * view tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.lay_main) {
                // The tag is parsed back into an int; a row bound at position 3 carries tag 3, so
                // playVoice(3) is called.
                LogUtils.e("WLH" ,"VoiceColumnAdapter " + Integer.parseInt(view.getTag().toString()));
                LogUtils.e("WLH" ,"VoiceColumnAdapter " + mInfos.get(Integer.parseInt(view.getTag().toString())).nURL);
                // Play-all is switched off on the activity before it is asked to play the single
                // tapped position.
                if(mActivity instanceof VoiceColumnActivity){
                    ((VoiceColumnActivity)mActivity).setNeedPlayALL(false);
                    ((VoiceColumnActivity)mActivity).playVoice(Integer.parseInt(view.getTag().toString()));
                }

            }
            // Analytics tracking runs for every click, whether or not the view id matched.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * The holder is an inner, non-static class so its constructor can read the adapter's
     * mScreenWidth and mActivity.
     */
    private class StyleListenHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        TextView mTitleTxt;
        ImageView mPlayBtn;
        View line;

        public StyleListenHolder(@NonNull View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setSize(mRootLy, 1, mScreenWidth, -1, 42);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            Utils.setMargins(mTitleTxt, 1, mScreenWidth, 12, 0, 0, 0);
            mPlayBtn = itemView.findViewById(R.id.btn_play);
            Utils.setSize(mPlayBtn, 1, mScreenWidth, 15, 15);
            Utils.setMargins(mPlayBtn, 1, mScreenWidth, 12, 0, 12, 0);

            // The uiMode value is masked to its night bits; in night mode the play icon is drawn
            // at 70% opacity, otherwise fully opaque.
            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                mPlayBtn.setAlpha(0.7f);
            } else {
                mPlayBtn.setAlpha(1.0f);
            }
        }
    }


}
