/*
 * Binds a list of reply records to reply rows in a RecyclerView, using one layout and one holder
 * type for every row. StyleZeroHolder finds each child view and applies its size and margins once,
 * when the row is created. bindStyleZero then fills those views from mInfos on every bind,
 * choosing plain or root-reply text, a badge, an avatar and an optional news card. Taps on a row
 * or its news card go to the shared mOnClickListener, which reads the row position back from the
 * view tag and either posts the reply to loadHandler or opens NewsDetailActivity.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.ReplyInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * Holds the caller's list by reference, so any change made to that list elsewhere must be followed
 * by a notify call before RecyclerView shows it.
 */
public class CommentReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //客户评论列表
    private ArrayList<ReplyInfo> mInfos;
    /**
     * Emoji table used to convert codes in the reply text; while it is empty, text is shown
     * unchanged.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<EmojiInfo>();
    private Activity mActivity;
    /**
     * Receives a Message whenever a row body is tapped; the owner of this handler decides what
     * message code 3 triggers.
     */
    private Handler loadHandler;

    /**
     * When true, replies that have a Root_ID also show a card for the news item they belong to.
     */
    private boolean isShowNews = false;

    /**
     * Screen width handed to the Utils size and margin helpers when each holder is built.
     */
    private int mScreenWidth;

    /**
     * Arguments are kept as given. mActivity must be a BaseActivity, because emoji conversion
     * casts it to one, and mInfos must not be null, because getItemCount reads its size.
     */
    public CommentReplyAdapter(ArrayList<ReplyInfo> mInfos, ArrayList<EmojiInfo> mEmojiInfos, Activity mActivity, Handler loadHandler, int mScreenWidth, boolean isShowNews) {
        this.mInfos = mInfos;
        this.mEmojiInfos = mEmojiInfos;
        this.mActivity = mActivity;
        this.loadHandler = loadHandler;
        this.mScreenWidth = mScreenWidth;
        this.isShowNews = isShowNews;
    }

    /**
     * Swaps the emoji table without notifying the adapter, so only rows bound after this call use
     * it unless the caller refreshes the list.
     */
    public void setmEmojiInfos(ArrayList<EmojiInfo> mEmojiInfos) {
        this.mEmojiInfos = mEmojiInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reply, parent, false);
        return new StyleZeroHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates StyleZeroHolder, so this check always passes and only
        // guards the cast.
        if (holder instanceof StyleZeroHolder) {
            bindStyleZero((StyleZeroHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    private void bindStyleZero(StyleZeroHolder holder, int position) {

        // The position is stored as the tag so the shared click listener can find which reply was
        // tapped; it is refreshed each time the row is rebound.
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);

        //取得名字
        if (mInfos.get(position).NickName != null)
            holder.nameTxt.setText(mInfos.get(position).NickName.trim());
        else
            holder.nameTxt.setText("");

        holder.timeTxt.setText(mInfos.get(position).DateAndTime);

        LogUtils.e(null, "ipSource = " + mInfos.get(position).BBSContent);
        LogUtils.e(null, "ipSource = " + mInfos.get(position).ipSource);
        LogUtils.e(null, "ipSource ================================================= ");
        // A null or empty source clears the text explicitly, since a recycled row may still show
        // the previous reply's source.
        if (!TextUtils.isEmpty(mInfos.get(position).ipSource)) {
            holder.ipTxt.setText("来自" + mInfos.get(position).ipSource);
        } else
            holder.ipTxt.setText("");

        // A reply with no Root_ID shows its text in contentTxt with no divider; a reply with a
        // Root_ID uses rootContentTxt and shows the divider. Both views are toggled on every bind
        // because holders are reused across rows.
        if (mInfos.get(position).Root_ID == null) {
            holder.contentTxt.setVisibility(View.VISIBLE);
            holder.rootContentTxt.setVisibility(View.GONE);

            holder.line.setVisibility(View.GONE);

            // Conversion runs only when an emoji table is loaded; otherwise the raw BBSContent is
            // shown.
            if (mEmojiInfos.size() > 0)
                holder.contentTxt.setText(Utils.changeText(mInfos.get(position).BBSContent, mEmojiInfos, (BaseActivity) mActivity));
            else
                holder.contentTxt.setText(mInfos.get(position).BBSContent);
        } else {
            holder.contentTxt.setVisibility(View.GONE);
            holder.rootContentTxt.setVisibility(View.VISIBLE);

            holder.line.setVisibility(View.VISIBLE);

            if (mEmojiInfos.size() > 0)
                holder.rootContentTxt.setText(Utils.changeText(mInfos.get(position).BBSContent, mEmojiInfos, (BaseActivity) mActivity));
            else
                holder.rootContentTxt.setText(mInfos.get(position).BBSContent);
        }

        //官方账号标识
        if (mInfos.get(position).user_ico != null && mInfos.get(position).user_ico.trim().equals("manger")) {
            // user_ico equal to "manger" after trimming gets the official badge and its own name
            // color. A reply with a Root_ID gets the host badge, and any other reply hides the
            // badge. Each branch sets the color again so a recycled row does not keep the previous
            // one.
            if (GlideLoadUtils.checkGlideLoad(mActivity))
                Glide.with(mActivity)
                        .load(R.drawable.newspanel_icon_official)
                        .into(holder.systemView);

            holder.systemView.setVisibility(View.VISIBLE);
            holder.nameTxt.setTextColor(Color.argb(255, 229, 0, 18));

            // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits; in night mode the
            // badge and name are drawn at 0.7 alpha.
            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                holder.systemView.setAlpha((float) 0.7);
                holder.nameTxt.setAlpha((float) 0.7);
            } else {
                holder.systemView.setAlpha((float) 1.0);
                holder.nameTxt.setAlpha((float) 1.0);
            }

        } else if (mInfos.get(position).Root_ID != null) {
            //楼主
            if (GlideLoadUtils.checkGlideLoad(mActivity))
                Glide.with(mActivity)
                        .load(R.drawable.newspanel_icon_host)
                        .into(holder.systemView);

            holder.systemView.setVisibility(View.VISIBLE);
            holder.nameTxt.setTextColor(Color.argb(255, 64, 101, 153));
        } else {
            holder.systemView.setVisibility(View.GONE);
            holder.nameTxt.setTextColor(Color.argb(255, 64, 101, 153));
        }

        //头像
        if (mInfos.get(position).UserFace != null && !mInfos.get(position).UserFace.trim().equals("")) {
            // An avatar starting with http is used as a full URL; any other value is appended to
            // the fixed face-image path. Both go through PicStringHelper with -1.
            String sp;
            if (mInfos.get(position).UserFace.startsWith("http"))
                sp = BaseTools.PicStringHelper(mInfos.get(position).UserFace, -1);
            else
                sp = BaseTools.PicStringHelper("https://img.example/app_pic/Upload/File/app/face" + mInfos.get(position).UserFace, -1);

            // Each Glide load runs only when checkGlideLoad allows it for this activity. The
            // avatar skips the disk cache, is cropped to a circle, and shows the default icon
            // while loading.
            if (GlideLoadUtils.checkGlideLoad(mActivity))
                Glide.with(mActivity)
                        .load(sp)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(R.drawable.ico)
                        .into(holder.faceView);
        } else {
            // With no avatar, the default icon itself is loaded, still circle-cropped so it
            // matches real avatars.
            if (GlideLoadUtils.checkGlideLoad(mActivity))
                Glide.with(mActivity)
                        .load(R.drawable.ico)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(holder.faceView);
        }

        //新闻
        if (isShowNews && mInfos.get(position).Root_ID != null) {
            // The news card shows only when isShowNews is set and the reply has a Root_ID, which
            // the click handler later parses as the news id.
            holder.mNewsLy.setVisibility(View.VISIBLE);

            holder.mNewsLy.setTag(position);
            holder.mNewsLy.setOnClickListener(mOnClickListener);

            if (mInfos.get(position).news_title != null)
                holder.mTitleTxt.setText(mInfos.get(position).news_title.trim());
            else
                holder.mTitleTxt.setText("");

            // Builds category, comment count and relative time; for example, CIDString "City" with
            // countComment 12 gives "City  12评  " followed by Utils.formatDiffTime of
            // news_DateAndTime.
            holder.mInfoTxt.setText(mInfos.get(position).CIDString + "  " + mInfos.get(position).countComment + "评  " + Utils.formatDiffTime(mInfos.get(position).news_DateAndTime));

            //有新闻图片时显示图片，否则隐藏图片区域
            if (mInfos.get(position).news_picString != null && !mInfos.get(position).news_picString.trim().equals("")) {
                // The news thumbnail is fetched through PicStringHelper with 250, drawn with
                // rounded corners of radius 3, and shows the small icon as a placeholder.
                holder.imgLay.setVisibility(View.VISIBLE);

                if (GlideLoadUtils.checkGlideLoad(mActivity))
                    Glide.with(mActivity)
                            .load(BaseTools.PicStringHelper(mInfos.get(position).news_picString, 250))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ico_small)
                            .transform(new GlideRoundTransform(mActivity, 3))
                            .into(holder.mImg);
            } else {
                holder.imgLay.setVisibility(View.GONE);
                // Without a thumbnail, the image area is removed and the title gets new margins
                // through Utils.setMargins.
                Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 32);
            }

            // icoURL selects the tag icon: an empty value hides it, an http value is loaded as a
            // URL, and anything else is looked up as a drawable name in this app's package.
            if (mInfos.get(position).icoURL.equals(""))
                holder.mIcon.setVisibility(View.GONE);
            else {
                holder.mIcon.setVisibility(View.VISIBLE);

                if (mInfos.get(position).icoURL.startsWith("http")) {

                    if (GlideLoadUtils.checkGlideLoad(mActivity))
                        Glide.with(mActivity)
                                .load(mInfos.get(position).icoURL)
                                .fitCenter()
                                .into(holder.mIcon);

                } else {
                    // getIdentifier returns 0 when no drawable of that name exists.
                    int id = mActivity.getResources().getIdentifier(mInfos.get(position).icoURL, "drawable", mActivity.getPackageName());

                    if (GlideLoadUtils.checkGlideLoad(mActivity))
                        Glide.with(mActivity)
                                .load(id)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.mIcon);
                }
            }

            // The divider shown earlier for replies with a Root_ID is hidden again here, so it
            // appears only when the news card is absent.
            holder.line.setVisibility(View.GONE);
        } else {
            // Hidden explicitly so a recycled row that showed a news card does not keep it.
            holder.mNewsLy.setVisibility(View.GONE);
        }

    }

    /**
     * An inner class rather than a static one, because it reads mScreenWidth and mActivity from
     * the adapter while setting sizes, margins and night alpha.
     */
    private class StyleZeroHolder extends RecyclerView.ViewHolder {

        private LinearLayout mRootLy;

        private RelativeLayout mTitleLy;
        private ImageView faceView;
        private TextView nameTxt;
        private ImageView systemView;
        private TextView timeTxt;
        private TextView ipTxt;
        private TextView contentTxt;
        private TextView rootContentTxt;

        private View line;

        private LinearLayout mNewsLy;

        private TextView mTitleTxt;
        private TextView mInfoTxt;

        private ImageView mImg;
        private RelativeLayout imgLay;
        private ImageView mIcon;

        public StyleZeroHolder(View view) {
            super(view);

            mRootLy = view.findViewById(R.id.lay_main);
            // Sizes and margins are applied once here, not on bind, so every reuse of this holder
            // keeps them.
            Utils.setMargins(mRootLy, 1, mScreenWidth, 0, 12, 0, 12);

            mTitleLy = view.findViewById(R.id.lay_title);
            Utils.setMargins(mTitleLy, 1, mScreenWidth, 12, 0, 12, 0);

            faceView = view.findViewById(R.id.iv_userface);
            Utils.setSize(faceView, 2, mScreenWidth, 35, 35);
            Utils.setMargins(faceView, 2, mScreenWidth, 0, 0, 12, 0);

            nameTxt = view.findViewById(R.id.txt_name);

            systemView = view.findViewById(R.id.iv_system);
            Utils.setMargins(systemView, 2, mScreenWidth, 10, 0, 0, 0);

            timeTxt = view.findViewById(R.id.txt_time);
            Utils.setMargins(timeTxt, 2, mScreenWidth, 0, 6, 0, 0);

            ipTxt = view.findViewById(R.id.txt_ip);
            Utils.setMargins(ipTxt, 2, mScreenWidth, 12, 0, 0, 0);

            contentTxt = view.findViewById(R.id.txt_content);
            Utils.setMargins(contentTxt, 1, mScreenWidth, 0, 6, 0, 0);

            rootContentTxt = view.findViewById(R.id.txt_root_content);
            Utils.setMargins(rootContentTxt, 1, mScreenWidth, 12, 6, 12, 12);

            line = view.findViewById(R.id.line);
            Utils.setMargins(line, 1, mScreenWidth, 12, 0, 12, 0);

            mNewsLy = view.findViewById(R.id.lay_news);

            LinearLayout txtLay = view.findViewById(R.id.lay_txt);
            Utils.setMargins(txtLay, 1, mScreenWidth, 12, 12, 0, 12);

            mTitleTxt = view.findViewById(R.id.txt_title);
            mInfoTxt = view.findViewById(R.id.txt_info);

            mImg = view.findViewById(R.id.img);
            Utils.setSize(mImg, 2, mScreenWidth, 121, 86);

            imgLay = view.findViewById(R.id.rl_img);
            Utils.setMargins(imgLay, 1, mScreenWidth, 12, 12, 12, 12);

            mIcon = view.findViewById(R.id.img_ico);
            Utils.setSize(mIcon, 1, mScreenWidth, 21, 12);

            // Night-mode alpha for the thumbnail area and tag icon is set when the holder is
            // created, from the activity's configuration at that moment.
            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                imgLay.setAlpha((float) 0.7);
                mIcon.setAlpha((float) 0.7);
            } else {
                imgLay.setAlpha((float) 1.0);
                mIcon.setAlpha((float) 1.0);
            }
        }
    }

    /**
     * One listener is shared by every row body and news card. It branches on the id of the clicked
     * view, and both branches read the position tag set in bindStyleZero.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_main: {
                    Message msg = new Message();
                    // Sends message code 3 to loadHandler with the tapped ReplyInfo as obj.
                    msg.what = 3;
                    msg.obj = mInfos.get(Integer.valueOf(v.getTag().toString()));
                    loadHandler.sendMessage(msg);
                    break;
                }
                case R.id.lay_news: {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(mActivity, NewsDetailActivity.class);

                    // Root_ID is parsed as an integer and passed as nID to NewsDetailActivity; a
                    // Root_ID that is not a decimal number makes Integer.valueOf throw.
                    bundle.putInt("nID", Integer.valueOf(mInfos.get(Integer.valueOf(v.getTag().toString())).Root_ID));
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    break;
                }
            }
            // Reports the click to the analytics auto-track helper after either branch, including
            // for ids the switch does not match.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
