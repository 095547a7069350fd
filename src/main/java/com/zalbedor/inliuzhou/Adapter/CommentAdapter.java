/*
 * A RecyclerView adapter that draws a list of comments, one row each, with an avatar, name,
 * official badge, time, reply count, origin label, content and up to three reply previews.
 * onCreateViewHolder inflates a single layout into StyleZeroHolder, which looks up its views once
 * and sets their sizes and margins from the screen width. onBindViewHolder hands each row to
 * bindStyleZero, which fills the views and stores the row position as a tag on the row's root. One
 * shared click listener reads that tag back, finds the comment and opens CommentsReplyActivity
 * with its ID and reply count.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.CommentsReplyActivity;
import com.zalbedor.inliuzhou.Model.CommentInfo;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * There is only one row type, so every position gets the same holder and layout.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity mActivity;
    /**
     * The adapter holds the caller's list itself and reads it on every count and bind, so any
     * change to that list only appears once rows are bound again.
     */
    private ArrayList<CommentInfo> mInfos;
    /**
     * Chooses how text is rendered: when the list is non-empty, text goes through
     * Utils.changeText; when it is empty, the content is set as raw text and the previews go
     * through Html.fromHtml. It must never be null, because size() is called on every bind.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<>();
    private Fragment mFragment;
    /**
     * Only the holder constructor reads this value, when it sets view sizes and margins through
     * Utils.
     */
    private int mScreenWidth;

    /**
     * Replaces the emoji list by reference; rows already on screen keep their old text until they
     * are bound again.
     */
    public void setmEmojiInfos(ArrayList<EmojiInfo> infos){
        mEmojiInfos = infos;
    }

    public CommentAdapter(ArrayList<CommentInfo> infos, ArrayList<EmojiInfo> emojiInfos, Activity activity, Fragment fragment, int screenWidth){
        mInfos = infos;
        mEmojiInfos = emojiInfos;
        mActivity = activity;
        mFragment = fragment;
        mScreenWidth = screenWidth;
    }


    /**
     * viewType is ignored, so every holder is a StyleZeroHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_comment,viewGroup,false);
        viewHolder = new CommentAdapter.StyleZeroHolder(view);
        return viewHolder;
    }

    /**
     * The instanceof check only guards the cast; with a single row type it always passes.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        StyleZeroHolder temp;
        if (viewHolder instanceof StyleZeroHolder){
            temp = (StyleZeroHolder) viewHolder;
            bindStyleZero(temp,i);
        }
    }

    /**
     * An inner class rather than a static one, so it can read mScreenWidth. Size and margin calls
     * run once per holder and are not repeated on bind.
     */
    private class StyleZeroHolder extends RecyclerView.ViewHolder{

        LinearLayout mRootLy;
        ImageView faceView,systemView;
        TextView nameTxt,timeTxt,replyTxt,contentTxt,announceTxt_1,announceTxt_2,announceTxt_3,announceCountTxt,ipTxt;
        LinearLayout announceLy;

        public StyleZeroHolder(View itemView) {
            super(itemView);

            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy,1,mScreenWidth,12,12,12,12);

            faceView = itemView.findViewById(R.id.iv_userface);
            Utils.setSize(faceView,2,mScreenWidth,35,35);
            Utils.setMargins(faceView,2,mScreenWidth,0,0,12,0);

            nameTxt = itemView.findViewById(R.id.txt_name);

            systemView = itemView.findViewById(R.id.iv_system);
            Utils.setSize(systemView,2,mScreenWidth,21,12);
            Utils.setMargins(systemView,2,mScreenWidth,10,0,0,0);

            timeTxt = itemView.findViewById(R.id.txt_time);
            Utils.setMargins(timeTxt,2,mScreenWidth,0,6,0,0);

            replyTxt = itemView.findViewById(R.id.txt_reply_number);
            Utils.setMargins(replyTxt,2,mScreenWidth,12,0,0,0);

            ipTxt = itemView.findViewById(R.id.txt_ip);
            Utils.setMargins(ipTxt,2,mScreenWidth,12,0,0,0);

            contentTxt = itemView.findViewById(R.id.txt_content);
            Utils.setMargins(contentTxt,1,mScreenWidth,0,6,0,0);

            announceLy = itemView.findViewById(R.id.ly_announce);
            Utils.setMargins(announceLy,1,mScreenWidth,0,12,0,0);

            announceTxt_1 = itemView.findViewById(R.id.txt_announce_1);
            Utils.setMargins(announceTxt_1,1,mScreenWidth,12,12,12,6);

            announceTxt_2 = itemView.findViewById(R.id.txt_announce_2);
            Utils.setMargins(announceTxt_2,1,mScreenWidth,12,0,12,6);

            announceTxt_3 = itemView.findViewById(R.id.txt_announce_3);
            Utils.setMargins(announceTxt_3,1,mScreenWidth,12,0,12,6);

            announceCountTxt = itemView.findViewById(R.id.txt_announce_count);
            Utils.setMargins(announceCountTxt,1,mScreenWidth,12,0,12,6);

            // This view is not kept as a field; only its margins are set.
            Utils.setMargins(itemView.findViewById(R.id.view_announce),1,mScreenWidth,12,0,12,6);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    /**
     * Rows are recycled, so every branch below sets both its shown and hidden states, or a blank
     * text, so that nothing from the previous row is left behind.
     */
    private void bindStyleZero(final StyleZeroHolder viewHolder, final int i){
        // The click listener turns this tag back into an index into mInfos, so it holds the
        // position at bind time.
        viewHolder.mRootLy.setTag(i);
        viewHolder.mRootLy.setOnClickListener(mOnClickListener);
        if (mInfos.get(i).NickName!=null)
            viewHolder.nameTxt.setText(mInfos.get(i).NickName.trim());
        else
            viewHolder.nameTxt.setText("");
        // A trimmed user_ico equal to "manger" shows the official badge and a red name. Any other
        // value, or null, hides the badge and uses blue.
        if (mInfos.get(i).user_ico!=null&&mInfos.get(i).user_ico.trim().equals("manger")){
            // Each Glide load in this method runs only when GlideLoadUtils.checkGlideLoad returns
            // true for the activity.
            if (GlideLoadUtils.checkGlideLoad(mActivity))
            Glide.with(mActivity).load(R.drawable.newspanel_icon_official).into(viewHolder.systemView);
            viewHolder.systemView.setVisibility(View.VISIBLE);
            viewHolder.nameTxt.setTextColor(Color.argb(255,229,0,18));
            // Only the uiMode night bits are passed on. In night mode the badge and name are
            // dimmed to 0.7 alpha.
            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)){
                viewHolder.systemView.setAlpha(0.7f);
                viewHolder.nameTxt.setAlpha(0.7f);
            }else {
                viewHolder.systemView.setAlpha(1.0f);
                viewHolder.nameTxt.setAlpha(1.0f);
            }
        }else {
            viewHolder.systemView.setVisibility(View.GONE);
            viewHolder.nameTxt.setTextColor(Color.argb(255,64,101,153));
        }
        viewHolder.timeTxt.setText(mInfos.get(i).DateAndTime);
        // announce is a numeric string parsed with Integer.valueOf. A non-numeric value throws
        // NumberFormatException. For example, "5" shows "5条回复" and the preview block, while "0" or
        // null hides both.
        if (mInfos.get(i).announce!=null&&Integer.valueOf(mInfos.get(i).announce)>0){
            viewHolder.replyTxt.setVisibility(View.VISIBLE);
            viewHolder.replyTxt.setText(mInfos.get(i).announce + "条回复");
            viewHolder.announceLy.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.replyTxt.setVisibility(View.GONE);
            viewHolder.announceLy.setVisibility(View.GONE);
        }
        // A null or empty ipSource gives blank text rather than a bare "来自".
        if (!TextUtils.isEmpty(mInfos.get(i).ipSource)){
            viewHolder.ipTxt.setText("来自"+mInfos.get(i).ipSource);
        }
        else
            viewHolder.ipTxt.setText("");
        if (mEmojiInfos.size() > 0)
            viewHolder.contentTxt.setText(Utils.changeText(mInfos.get(i).BBSContent, mEmojiInfos,(BaseActivity) mActivity));
        else
            viewHolder.contentTxt.setText(mInfos.get(i).BBSContent);
        // Preview slots follow the size of AnnounceContent, which must not be null. With a size of
        // 2, slots one and two are shown and slot three is hidden. Previews are limited to the
        // first three entries.
        if (mInfos.get(i).AnnounceContent.size() > 0){
            if (mEmojiInfos.size() > 0)
                viewHolder.announceTxt_1.setText(Utils.changeText(mInfos.get(i).AnnounceContent.get(0), mEmojiInfos,(BaseActivity) mActivity));
            else
                viewHolder.announceTxt_1.setText(Html.fromHtml(mInfos.get(i).AnnounceContent.get(0)));
            viewHolder.announceTxt_1.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.announceTxt_1.setVisibility(View.GONE);
        }
        if (mInfos.get(i).AnnounceContent.size() > 1){
            if (mEmojiInfos.size() > 0)
                viewHolder.announceTxt_2.setText(Utils.changeText(mInfos.get(i).AnnounceContent.get(1), mEmojiInfos,(BaseActivity) mActivity));
            else
                viewHolder.announceTxt_2.setText(Html.fromHtml(mInfos.get(i).AnnounceContent.get(1)));
            viewHolder.announceTxt_2.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.announceTxt_2.setVisibility(View.GONE);
        }
        if (mInfos.get(i).AnnounceContent.size() > 2){
            if (mEmojiInfos.size() > 0)
                viewHolder.announceTxt_3.setText(Utils.changeText(mInfos.get(i).AnnounceContent.get(2), mEmojiInfos,(BaseActivity) mActivity));
            else
                viewHolder.announceTxt_3.setText(Html.fromHtml(mInfos.get(i).AnnounceContent.get(2)));
            viewHolder.announceTxt_3.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.announceTxt_3.setVisibility(View.GONE);
        }
        // The "view all" label appears only when the reply count is above the three preview slots.
        // For example, "5" gives "查看全部5条回复", while "3" hides it.
        if (mInfos.get(i).announce!=null&&Integer.valueOf(mInfos.get(i).announce)>3){
            viewHolder.announceCountTxt.setVisibility(View.VISIBLE);
            viewHolder.announceCountTxt.setText("查看全部"+mInfos.get(i).announce+"条回复");
        }
        else {
            viewHolder.announceCountTxt.setVisibility(View.GONE);
        }
        if (mInfos.get(i).UserFace!=null&&!mInfos.get(i).UserFace.trim().equals("")){
            String uri;
            // Values starting with "http" are used as full URLs. Anything else is treated as a
            // path under the fixed media base.
            if(mInfos.get(i).UserFace.startsWith("http")){
                uri = BaseTools.PicStringHelper(mInfos.get(i).UserFace,-1);
            }
            else{
                // The relative value is appended with no separator, so it has to carry its own
                // leading slash if one is needed.
                String url = "https://media.example/app_pic/Upload/File/app/face" + mInfos.get(i).UserFace;
                uri = BaseTools.PicStringHelper(url,-1);
            }
            // Disk caching is off, so each bind fetches again. The image is cropped to a circle
            // and shows the default icon until it loads.
            if (GlideLoadUtils.checkGlideLoad(mActivity))
            Glide.with(mActivity).load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.ico)
                    .into(viewHolder.faceView);
        }
        else {
            // A missing or blank UserFace shows the default icon, also cropped to a circle.
            if (GlideLoadUtils.checkGlideLoad(mActivity))
            Glide.with(mActivity).load(R.drawable.ico)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder.faceView);
        }
    }

    /**
     * One listener is shared by every row. It knows which comment was tapped only from the tag set
     * in bindStyleZero.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int nID;
            String mReplyNum;
            // Only the row root is handled. Other ids fall through to the tracking call alone.
            switch (v.getId()) {
                case R.id.lay_main:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(mActivity, CommentsReplyActivity.class);
                    // Both the tag and the comment ID are strings parsed with Integer.valueOf. The
                    // reply count is passed on unparsed as "mReplyNum".
                    nID = Integer.valueOf(mInfos.get(Integer.valueOf(v.getTag().toString())).ID);
                    mReplyNum = mInfos.get(Integer.valueOf(v.getTag().toString())).announce;
                    bundle.putInt("nID", nID);
                    bundle.putString("mReplyNum", mReplyNum);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    break;
            }
            // Runs after the switch for every click, whether or not it was handled.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
