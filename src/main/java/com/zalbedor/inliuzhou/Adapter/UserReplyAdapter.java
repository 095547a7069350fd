/*
 * Renders a list of user comments: each row shows avatar, name, time, reply count, source text,
 * body and up to three reply previews. onCreateViewHolder inflates a single row layout and sizes
 * its views once through StyleZeroHolder. onBindViewHolder then hands each row to bindStyleZero,
 * which fills it from mInfos and mEmojiInfos. bindStyleZero also stores the row position as the
 * root view's tag. The shared click listener reads that tag to open CommentsReplyActivity for the
 * tapped comment.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.UserReplyInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class UserReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for starting activities and for Glide. It is cast to BaseActivity whenever emoji
     * conversion runs, so it must be a BaseActivity once mEmojiInfos is non-empty.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private ArrayList<UserReplyInfo> mInfos;
    /**
     * Starts empty and is replaced by the constructor or the setter. A non-empty list makes every
     * text field go through Utils.changeText instead of plain or HTML text.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<>();
    /**
     * Passed to every Utils.setSize and Utils.setMargins call in the holder, so layout sizes
     * follow the width given at construction.
     */
    private int mScreenWidth;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only taps on the row root open the reply screen, but every click is still reported
            // to the tracking helper below.
            if (v.getId() == R.id.lay_main) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(mActivity, CommentsReplyActivity.class);
                // The tag is the Integer position set in bindStyleZero, parsed back from its
                // string form. ID is a string, so a non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                bundle.putInt("nID", Integer.valueOf(mInfos.get(Integer.valueOf(v.getTag().toString())).ID));
                // The reply count is forwarded as the original string, not the parsed number.
                bundle.putString("mReplyNum", (mInfos.get(Integer.valueOf(v.getTag().toString())).announce));
                bundle.putBoolean("isShowNews", true);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Only swaps the reference and does not notify the adapter, so rows already bound keep their
     * old text until they are bound again.
     */
    public void setmEmojiInfos(ArrayList<EmojiInfo> mEmojiInfos) {
        this.mEmojiInfos = mEmojiInfos;
    }

    /**
     * Both lists are kept by reference, so the caller's later changes to them show up on the next
     * bind, and the caller must notify the adapter.
     */
    public UserReplyAdapter(ArrayList<UserReplyInfo> mInfos, ArrayList<EmojiInfo> emojiInfos, Activity mActivity, Fragment mFragment, int mScreenWidth) {
        this.mInfos = mInfos;
        mEmojiInfos = emojiInfos;
        this.mActivity = mActivity;
        this.mFragment = mFragment;
        this.mScreenWidth = mScreenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
        return new StyleZeroHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a StyleZeroHolder, so this check always
        // passes for this adapter.
        if (holder instanceof StyleZeroHolder) {
            bindStyleZero((StyleZeroHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    /**
     * Looks up views and applies scaled sizes and margins once per created holder, so binding only
     * sets content and visibility.
     */
    private class StyleZeroHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;//主布局
        ImageView faceView;//头像
        TextView nameTxt, timeTxt, replyTxt, ipTxt, contentTxt;//姓名 日期 回复数
        TextView announceTxt_1, announceTxt_2, announceTxt_3, announceCountTxt;//评论内容
        LinearLayout announceLy;//评论布局
        ImageView systemView;

        public StyleZeroHolder(View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);
            faceView = itemView.findViewById(R.id.iv_userface);
            Utils.setSize(faceView, 2, mScreenWidth, 35, 35);
            Utils.setMargins(faceView, 2, mScreenWidth, 0, 0, 12, 0);
            nameTxt = itemView.findViewById(R.id.txt_name);
            systemView = itemView.findViewById(R.id.iv_system);
            Utils.setSize(systemView, 2, mScreenWidth, 21, 12);
            Utils.setMargins(systemView, 2, mScreenWidth, 10, 0, 0, 0);
            timeTxt = itemView.findViewById(R.id.txt_time);
            Utils.setMargins(timeTxt, 2, mScreenWidth, 0, 6, 0, 0);
            replyTxt = itemView.findViewById(R.id.txt_reply_number);
            Utils.setMargins(replyTxt, 2, mScreenWidth, 12, 0, 0, 0);
            ipTxt = itemView.findViewById(R.id.txt_ip);
            Utils.setMargins(ipTxt, 2, mScreenWidth, 12, 0, 0, 0);
            contentTxt = itemView.findViewById(R.id.txt_content);
            Utils.setMargins(contentTxt, 1, mScreenWidth, 0, 6, 0, 0);
            announceLy = itemView.findViewById(R.id.ly_announce);
            Utils.setMargins(announceLy, 1, mScreenWidth, 0, 12, 0, 0);
            announceTxt_1 = itemView.findViewById(R.id.txt_announce_1);
            Utils.setMargins(announceTxt_1, 1, mScreenWidth, 12, 12, 12, 6);
            announceTxt_2 = itemView.findViewById(R.id.txt_announce_2);
            Utils.setMargins(announceTxt_2, 1, mScreenWidth, 12, 0, 12, 6);
            announceTxt_3 = itemView.findViewById(R.id.txt_announce_3);
            Utils.setMargins(announceTxt_3, 1, mScreenWidth, 12, 0, 12, 6);
            announceCountTxt = itemView.findViewById(R.id.txt_announce_count);
            Utils.setMargins(announceCountTxt, 1, mScreenWidth, 12, 0, 12, 6);
            // The separator view only needs margins, so no field keeps it.
            View view = itemView.findViewById(R.id.view_announce);
            Utils.setMargins(view, 1, mScreenWidth, 12, 0, 12, 6);
        }
    }

    private void bindStyleZero(StyleZeroHolder holder, int position) {
        // The tag must be reset on every bind because holders are recycled across positions; the
        // click listener relies on it to find the right comment.
        holder.mRootLy.setTag(position);//主页面
        holder.mRootLy.setOnClickListener(mOnClickListener);
        //头像开始
        if (mInfos.get(position).NickName != null) {
            holder.nameTxt.setText(mInfos.get(position).NickName.trim());
        } else {
            holder.nameTxt.setText("");
        }
        // Only a user_ico that trims to "manger" shows the badge and a red name (229, 0, 18).
        // Every other value, including null, hides the badge and uses blue-grey (64, 101, 153).
        // Both branches set the color so a recycled row never keeps the wrong one.
        if (mInfos.get(position).user_ico != null && mInfos.get(position).user_ico.trim().equals("manger")) {
            holder.systemView.setVisibility(View.VISIBLE);
            holder.nameTxt.setTextColor(Color.argb(255, 229, 0, 18));
        } else {
            holder.systemView.setVisibility(View.GONE);
            holder.nameTxt.setTextColor(Color.argb(255, 64, 101, 153));
        }
        //日期
        holder.timeTxt.setText(mInfos.get(position).DateAndTime);
        // announce is parsed as an integer. Null or 0 hides both the count and the preview block;
        // "2" shows "2条回复". A non-numeric value throws NumberFormatException.
        if (mInfos.get(position).announce != null && Integer.valueOf(mInfos.get(position).announce) > 0) {
            holder.replyTxt.setVisibility(View.VISIBLE);
            holder.replyTxt.setText(mInfos.get(position).announce + "条回复");
            holder.announceLy.setVisibility(View.VISIBLE);
        } else {
            holder.replyTxt.setVisibility(View.GONE);
            holder.announceLy.setVisibility(View.GONE);
        }
        // An empty or null source clears the text rather than leaving a recycled row's value.
        if (!TextUtils.isEmpty(mInfos.get(position).ipSource)) {
            holder.ipTxt.setText("来自" + mInfos.get(position).ipSource);
        } else {
            holder.ipTxt.setText("");
        }
        // The body is set as plain text when there are no emojis, while the previews below use
        // Html.fromHtml in that case, so only previews interpret markup.
        if (mEmojiInfos.size() > 0) {
            holder.contentTxt.setText(Utils.changeText(mInfos.get(position).BBSContent, mEmojiInfos, (BaseActivity) mActivity));
        } else {
            holder.contentTxt.setText(mInfos.get(position).BBSContent);
        }
        // Each of the three preview slots is shown only if AnnounceContent has an entry at that
        // index. For example, a list of 2 shows slots 1 and 2 and hides slot 3. AnnounceContent
        // must not be null.
        if (mInfos.get(position).AnnounceContent.size() > 0) {
            if (mEmojiInfos.size() > 0) {
                holder.announceTxt_1.setText(Utils.changeText(mInfos.get(position).AnnounceContent.get(0), mEmojiInfos, (BaseActivity) mActivity));
            } else {
                holder.announceTxt_1.setText(Html.fromHtml((mInfos.get(position).AnnounceContent.get(0))));
            }
            holder.announceTxt_1.setVisibility(View.VISIBLE);
        } else {
            holder.announceTxt_1.setVisibility(View.GONE);
        }
        if (mInfos.get(position).AnnounceContent.size() > 1) {
            if (mEmojiInfos.size() > 0) {
                holder.announceTxt_2.setText(Utils.changeText(mInfos.get(position).AnnounceContent.get(1), mEmojiInfos, (BaseActivity) mActivity));
            } else {
                holder.announceTxt_2.setText(Html.fromHtml((mInfos.get(position).AnnounceContent.get(1))));
            }
            holder.announceTxt_2.setVisibility(View.VISIBLE);
        } else {
            holder.announceTxt_2.setVisibility(View.GONE);
        }
        if (mInfos.get(position).AnnounceContent.size() > 2) {
            if (mEmojiInfos.size() > 0) {
                holder.announceTxt_3.setText(Utils.changeText(mInfos.get(position).AnnounceContent.get(2), mEmojiInfos, (BaseActivity) mActivity));
            } else {
                holder.announceTxt_3.setText(Html.fromHtml((mInfos.get(position).AnnounceContent.get(2))));
            }
            holder.announceTxt_3.setVisibility(View.VISIBLE);
        } else {
            holder.announceTxt_3.setVisibility(View.GONE);
        }
        // The "see all" line depends on the announce count, not on how many previews are loaded.
        // For example, "5" shows "查看全部5条回复" while at most three previews appear.
        if (mInfos.get(position).announce != null && Integer.valueOf(mInfos.get(position).announce) > 3) {
            holder.announceCountTxt.setVisibility(View.VISIBLE);
            holder.announceCountTxt.setText("查看全部" + mInfos.get(position).announce + "条回复");
        } else {
            holder.announceCountTxt.setVisibility(View.GONE);
        }
        // A null or blank UserFace falls through to the default icon, so a recycled row never
        // keeps another user's avatar.
        if (mInfos.get(position).UserFace != null && !mInfos.get(position).UserFace.trim().equals("")) {
            String faceUrl;
            // A value starting with "http" is used as a full address; anything else is appended to
            // the fixed base path. Either way it passes through PicStringHelper with -1, and
            // loading happens only when GlideLoadUtils.checkGlideLoad(mActivity) returns true.
            if (mInfos.get(position).UserFace.startsWith("http"))
                faceUrl = BaseTools.PicStringHelper(mInfos.get(position).UserFace, -1);
            else
                faceUrl = BaseTools.PicStringHelper("https://images.example/app_pic/Upload/File/app/face" + mInfos.get(position).UserFace, -1);
            //加载头像
            if (GlideLoadUtils.checkGlideLoad(mActivity))
                Glide.with(mActivity)
                        .load(faceUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(R.drawable.ico)
                        .into(holder.faceView);
        } else {
            // Loads the bundled icon with the same circle crop, so placeholder rows look like
            // loaded avatars.
            if (GlideLoadUtils.checkGlideLoad(mActivity))
                Glide.with(mActivity)
                        .load(R.drawable.ico)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(holder.faceView);
        }
    }
}
