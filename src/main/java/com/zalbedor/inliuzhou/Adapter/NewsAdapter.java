/*
 * Shows a list of NewsInfo items as RecyclerView rows in five layouts (small single image, large
 * single image, three images, video, and a horizontally scrolling special list) and routes row
 * taps to detail screens, mapped activity classes or the host's video player. onCreateViewHolder
 * picks a layout and holder from the view type it is given, and each holder fixes child sizes,
 * margins and night-mode dimming once from the screen width and the activity configuration.
 * onBindViewHolder then dispatches by holder class to a bind method that fills text, images and
 * visibility for one position. Each clickable view stores its position as a tag and shares one
 * listener, which reads mInfos or mSpecialNewsInfo back through that tag. The horizontal row
 * depends on setSpecialNewsInfo and on the needReload flag that setNeedReload resets.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Activity.NewsDetailActivity;
import com.zalbedor.inliuzhou.Activity.NewsSingleListActivity;
import com.zalbedor.inliuzhou.Activity.RadioActivity;
import com.zalbedor.inliuzhou.Fragment.FavouriteNewsFragment;
import com.zalbedor.inliuzhou.Fragment.LifeFragment;
import com.zalbedor.inliuzhou.Fragment.NewsListFragment;
import com.zalbedor.inliuzhou.Fragment.NewsPageFragment;
import com.zalbedor.inliuzhou.Fragment.SearchNewsFragment;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.Model.SpecialNewsListInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * Holds no per-row state of its own; every row's content comes from mInfos by position, except the
 * horizontal row, which comes from mSpecialNewsInfo.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes compared by equality in onCreateViewHolder; any other value falls back to
     * the NEWS_STYLE_0 layout and holder.
     */
    public final static int NEWS_STYLE_0 = 0; //单张小图
    public final static int NEWS_STYLE_1 = 1; //单张大图
    public final static int NEWS_STYLE_2 = 2; //三图
    public final static int NEWS_STYLE_VIDEO = 99; //视频新闻
    /**
     * Only has to differ from the other codes, since onCreateViewHolder checks each one with ==.
     */
    public final static int NEWS_STYLE_HRO = 970106; //横向滚动新闻

    /**
     * Backing list kept by reference, not copied; every bind method and the click listener index
     * it directly by adapter position.
     */
    private ArrayList<NewsInfo> mInfos;
    private Activity mActivity;
    /**
     * May be null; the click listener then checks whether mActivity is a NewsSingleListActivity or
     * RadioActivity for its pause and play calls.
     */
    private Fragment mFragment;
    /**
     * Passed to every Utils size and margin call and to the title line-count width; holders read
     * it when they are created.
     */
    private int mScreenWidth;
    /**
     * Data for the horizontal special row; set by setSpecialNewsInfo, cleared by setNeedReload,
     * and read by bindStyleHorizontalList and the more-text click.
     */
    private SpecialNewsListInfo mSpecialNewsInfo;

    /**
     * Stores references only, so later changes to the caller's list appear here once the caller
     * notifies the adapter.
     */
    public NewsAdapter(ArrayList<NewsInfo> mInfos, Activity mActivity, Fragment fragment, int screenWidth) {
        this.mInfos = mInfos;
        this.mActivity = mActivity;
        this.mFragment = fragment;
        this.mScreenWidth = screenWidth;
    }

    /**
     * Returns the same list instance the adapter reads, so a caller that edits it must notify the
     * adapter for the rows to change.
     */
    public ArrayList<NewsInfo> getmInfos() {
        return mInfos;
    }

    /**
     * Inflates without attaching to parent; an unknown viewType gets the same small-image layout
     * and StyleZeroHolder as NEWS_STYLE_0, so bindStyleZero binds it.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NEWS_STYLE_0) {
            View viewStyleZero = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_style0, parent, false);
            return new StyleZeroHolder(viewStyleZero);
        } else if (viewType == NEWS_STYLE_1) {
            View viewStyleOne = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_style1, parent, false);
            return new StyleOneHolder(viewStyleOne);
        } else if (viewType == NEWS_STYLE_2) {
            View viewStyleTwo = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_style2, parent, false);
            return new StyleTwoHolder(viewStyleTwo);
        } else if (viewType == NEWS_STYLE_VIDEO) {
            View viewStyleVideo = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_style_video, parent, false);
            return new StyleVideoHolder(viewStyleVideo);
        }else if (viewType == NEWS_STYLE_HRO) {
            View viewStyleHorizontalList = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_style_hro, parent, false);
            return new StyleHorizontalListHolder(viewStyleHorizontalList);
        } else {
            View viewStyleZero = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_style0, parent, false);
            return new StyleZeroHolder(viewStyleZero);
        }
    }

    /**
     * Dispatches on the holder's runtime class rather than the view type, so each holder gets the
     * bind method matching the layout it was built from; a holder of any other class is left
     * unbound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleZeroHolder) {
            bindStyleZero((StyleZeroHolder) holder, position);
        } else if (holder instanceof StyleOneHolder) {
            bindStyleOne((StyleOneHolder) holder, position);
        } else if (holder instanceof StyleTwoHolder) {
            bindStyleTwo((StyleTwoHolder) holder, position);
        } else if (holder instanceof StyleVideoHolder) {
            bindStyleVideo((StyleVideoHolder) holder, position);
        } else if (holder instanceof StyleHorizontalListHolder) {
            bindStyleHorizontalList((StyleHorizontalListHolder) holder, position);
        }
    }

    /**
     * The count is the list size alone, so the horizontal row has no extra position and has to
     * occupy one of mInfos' positions.
     */
    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    /**
     * Small-image row holder; child sizes and margins are applied once here, so bindStyleZero
     * changes only content, visibility, the text-block height and the title margin.
     */
    private class StyleZeroHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        LinearLayout mTxtLy;
        TextView mTitleTxt;
        TextView mInfoTxt;
        ImageView mImg;
        RelativeLayout imgLay;
        ImageView mPlayBtn;
        ImageView mIcon;
        View line;

        public StyleZeroHolder(@NonNull View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);
            mTxtLy = itemView.findViewById(R.id.lay_txt);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mInfoTxt = itemView.findViewById(R.id.txt_info);
            mImg = itemView.findViewById(R.id.img);
            Utils.setSize(mImg, 2, mScreenWidth, 121, 86);
            imgLay = itemView.findViewById(R.id.rl_img);
            Utils.setMargins(imgLay, 1, mScreenWidth, 12, 0, 0, 0);
            mPlayBtn = itemView.findViewById(R.id.playBtn);
            Utils.setSize(mPlayBtn, 2, mScreenWidth, 31, 31);
            mIcon = itemView.findViewById(R.id.img_ico);
            Utils.setSize(mIcon, 1, mScreenWidth, 21, 12);
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line, 1, mScreenWidth, 12, 0, 12, 0);

            // Night mode is read once from the activity's current configuration at creation; in
            // night mode the image and badge icon get alpha 0.7, and no bind method changes alpha
            // afterwards.
            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                mImg.setAlpha(0.7f);
                mIcon.setAlpha(0.7f);
            } else {
                mImg.setAlpha(1.0f);
                mIcon.setAlpha(1.0f);
            }
        }

    }

    /**
     * Large single-image row holder, built like StyleZeroHolder but with larger fixed image and
     * play-button values, different image-block margins and no separate text-block reference.
     */
    private class StyleOneHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        TextView mTitleTxt;
        TextView mInfoTxt;
        ImageView mImg;
        RelativeLayout imgLay;
        ImageView mPlayBtn;
        ImageView mIcon;
        View line;

        public StyleOneHolder(@NonNull View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mInfoTxt = itemView.findViewById(R.id.txt_info);
            mImg = itemView.findViewById(R.id.img);
            Utils.setSize(mImg, 2, mScreenWidth, 337, 190);
            imgLay = itemView.findViewById(R.id.rl_img);
            Utils.setMargins(imgLay, 1, mScreenWidth, 0, 12, 0, 12);
            mPlayBtn = itemView.findViewById(R.id.playBtn);
            Utils.setSize(mPlayBtn, 2, mScreenWidth, 46, 46);
            mIcon = itemView.findViewById(R.id.img_ico);
            Utils.setSize(mIcon, 1, mScreenWidth, 21, 12);
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line, 1, mScreenWidth, 12, 0, 12, 0);

            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                mImg.setAlpha(0.7f);
                mIcon.setAlpha(0.7f);
            } else {
                mImg.setAlpha(1.0f);
                mIcon.setAlpha(1.0f);
            }
        }
    }

    /**
     * Three-image row holder; the first two images get an extra margin value of 3 that the third
     * lacks, and imgLay is the LinearLayout that contains all three.
     */
    private class StyleTwoHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        TextView mTitleTxt;
        TextView mInfoTxt;
        ImageView mImg1, mImg2, mImg3;
        LinearLayout imgLay;
        ImageView mPlayBtn;
        ImageView mIcon;
        View line;

        public StyleTwoHolder(@NonNull View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mInfoTxt = itemView.findViewById(R.id.txt_info);
            mImg1 = itemView.findViewById(R.id.img1);
            Utils.setSize(mImg1, 2, mScreenWidth, 110, 79);
            Utils.setMargins(mImg1, 2, mScreenWidth, 0, 0, 3, 0);
            mImg2 = itemView.findViewById(R.id.img2);
            Utils.setSize(mImg2, 2, mScreenWidth, 110, 79);
            Utils.setMargins(mImg2, 2, mScreenWidth, 0, 0, 3, 0);
            mImg3 = itemView.findViewById(R.id.img3);
            Utils.setSize(mImg3, 2, mScreenWidth, 110, 79);
            imgLay = itemView.findViewById(R.id.ly_img);
            Utils.setMargins(imgLay, 1, mScreenWidth, 0, 12, 0, 12);
            mPlayBtn = itemView.findViewById(R.id.playBtn);
            Utils.setSize(mPlayBtn, 2, mScreenWidth, 31, 31);
            mIcon = itemView.findViewById(R.id.img_ico);
            Utils.setSize(mIcon, 1, mScreenWidth, 21, 12);
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line, 1, mScreenWidth, 12, 0, 12, 0);

            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                mImg1.setAlpha(0.7f);
                mImg2.setAlpha(0.7f);
                mImg3.setAlpha(0.7f);
                mIcon.setAlpha(0.7f);
            } else {
                mImg1.setAlpha(1.0f);
                mImg2.setAlpha(1.0f);
                mImg3.setAlpha(1.0f);
                mIcon.setAlpha(1.0f);
            }
        }

    }

    /**
     * Video row holder; videoLay gets the same size values as mImg, and videoLay and the
     * ProgressBar are only looked up and sized here, since no bind method in this class touches
     * them.
     */
    private class StyleVideoHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        TextView mTitleTxt;
        TextView mInfoTxt;
        ImageView mImg;
        RelativeLayout imgLay;
        RelativeLayout videoLay;
        ImageView mPlayBtn;
        ProgressBar mProgressBar;
        ImageView mIcon;
        View line;

        public StyleVideoHolder(@NonNull View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mInfoTxt = itemView.findViewById(R.id.txt_info);
            mImg = itemView.findViewById(R.id.img);
            Utils.setSize(mImg, 2, mScreenWidth, 337, 190);
            imgLay = itemView.findViewById(R.id.rl_img);
            Utils.setMargins(imgLay, 1, mScreenWidth, 0, 12, 0, 12);
            videoLay = itemView.findViewById(R.id.rl_video);
            Utils.setSize(videoLay, 2, mScreenWidth, 337, 190);
            mPlayBtn = itemView.findViewById(R.id.playBtn);
            Utils.setSize(mPlayBtn, 2, mScreenWidth, 46, 46);
            mProgressBar = itemView.findViewById(R.id.loading);
            Utils.setSize(mProgressBar, 2, mScreenWidth, 46, 46);
            mIcon = itemView.findViewById(R.id.img_ico);
            Utils.setSize(mIcon, 1, mScreenWidth, 21, 12);
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line, 1, mScreenWidth, 12, 0, 12, 0);

            if (Utils.isNightMode(mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                mImg.setAlpha(0.7f);
                mIcon.setAlpha(0.7f);
            } else {
                mImg.setAlpha(1.0f);
                mIcon.setAlpha(1.0f);
            }
        }
    }

    /**
     * Special-list row holder; newsAdapter starts null and is created only in
     * bindStyleHorizontalList, and no night-mode dimming is applied here.
     */
    private class StyleHorizontalListHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        TextView mTitleTxt;
        TextView mMoreTxt;
        RecyclerView mRecyclerView;
        View line;
        NewsHorizontalAdapter newsAdapter;

        public StyleHorizontalListHolder(@NonNull View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 0, 12, 0, 12);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            Utils.setMargins(mTitleTxt, 1, mScreenWidth, 12, 0, 0, 12);
            mMoreTxt = itemView.findViewById(R.id.text_more);
            Utils.setMargins(mMoreTxt, 1, mScreenWidth, 12, 0, 12, 12);
            mRecyclerView = itemView.findViewById(R.id.rv_list);
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line, 1, mScreenWidth, 12, 0, 12, 0);
        }
    }

    /**
     * Fills a small-image row: title and metadata text, a text-block height rule that depends on
     * the stored font setting and the measured line count, the optional thumbnail with play
     * marker, and the optional badge icon.
     */
    private void bindStyleZero(StyleZeroHolder holder, int position) {
        // The shared click listener parses this tag back with Integer.valueOf to find the item; it
        // is reset on every bind because holders are recycled across positions.
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);

        // Text size and text are set before Utils.getTextViewLines receives this TextView below.
        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        // A null Subject shows an empty title; otherwise leading and trailing whitespace is
        // trimmed.
        if (mInfos.get(position).Subject != null) {
            holder.mTitleTxt.setText(mInfos.get(position).Subject.trim());
        } else {
            holder.mTitleTxt.setText("");
        }

        // Integer arithmetic divides first: a 1080-pixel screen gives 1080 / 360 = 3, times 204 =
        // 612, while a 1000-pixel screen gives 2 * 204 = 408.
        int txtlines = Utils.getTextViewLines(holder.mTitleTxt, mScreenWidth / 360 * 204);
        // A stored value of -1 is treated as setting 1.
        int fontNum = BaseTools.GetVal("fontnum");
        fontNum = fontNum == -1 ? 1 : fontNum;
        LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams) holder.mTxtLy.getLayoutParams();
        // Setting 0 switches the text block to WRAP_CONTENT at three or more lines, settings 1 and
        // 2 at four or more, and every other case keeps MATCH_PARENT with no bottom title margin;
        // each branch sets the margin so a recycled row loses its old value. Example: -1 becomes
        // 1, so a four-line title wraps with bottom margin 12 and a three-line title does not.
        if (fontNum == 0 && txtlines >= 3) {
            txtParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 12);
        } else if (fontNum == 1 && txtlines >= 4) {
            txtParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 12);
        } else if (fontNum == 2 && txtlines >= 4) {
            txtParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 12);
        } else {
            txtParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 0);
        }

        // Joins the CIDString, the comment count followed by 评, and the relative time from
        // Utils.formatDiffTime, each separated by two spaces; CIDString "A" and comment 5 give "A
        // 5评  " followed by the time text.
        String info = mInfos.get(position).CIDString + "  " + mInfos.get(position).comment + "评  " + Utils.formatDiffTime(mInfos.get(position).DateAndTime);
        holder.mInfoTxt.setText(info);

        // A thumbnail counts only when non-null and not blank after trimming; both branches set
        // imgLay visibility so a recycled row does not keep the previous item's state.
        if (mInfos.get(position).Thumbnail != null && !mInfos.get(position).Thumbnail.trim().equals("")) {
            holder.imgLay.setVisibility(View.VISIBLE);
            // The load is skipped when GlideLoadUtils.checkGlideLoad returns false, leaving the
            // view's current drawable; otherwise disk caching is off, ico_small shows while
            // loading and GlideRoundTransform is applied with argument 3.
            if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                Glide.with(mActivity).load(BaseTools.PicStringHelper(mInfos.get(position).Thumbnail, 250))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small).transform(new GlideRoundTransform(mActivity, 3)).into(holder.mImg);
            }
            // The play marker is decided only inside the thumbnail branch and shows for any
            // non-blank VideoURL.
            if (mInfos.get(position).VideoURL != null && !mInfos.get(position).VideoURL.trim().equals("")) {
                holder.mPlayBtn.setVisibility(View.VISIBLE);
            } else {
                holder.mPlayBtn.setVisibility(View.GONE);
            }
        } else {
            holder.imgLay.setVisibility(View.GONE);
            // Without an image the title gets a bottom margin of 32, overriding the value the
            // font-setting branch chose above.
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 32);
        }

        // icoURL is dereferenced directly, so it must be non-null; an empty string hides the icon.
        if (mInfos.get(position).icoURL.equals("")) {
            holder.mIcon.setVisibility(View.GONE);
        } else {
            holder.mIcon.setVisibility(View.VISIBLE);
            // A value starting with http, which also covers https, loads as a network URL;
            // anything else is looked up as a drawable name in this app's package, where
            // getIdentifier returns 0 if no such drawable exists.
            if (mInfos.get(position).icoURL.startsWith("http")) {
                if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(mInfos.get(position).icoURL)
                            .fitCenter()
                            .into(holder.mIcon);
                }
            } else {
                int resId = mActivity.getResources().getIdentifier(mInfos.get(position).icoURL, "drawable", mActivity.getPackageName());
                if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(resId)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.mIcon);
                }
            }
        }
    }

    /**
     * Follows the same steps as bindStyleZero for a large-image row, without the font-setting
     * text-block rule, and passes 600 instead of 250 to BaseTools.PicStringHelper.
     */
    private void bindStyleOne(StyleOneHolder holder, int position) {
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);

        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        if (mInfos.get(position).Subject != null) {
            holder.mTitleTxt.setText(mInfos.get(position).Subject.trim());
        } else {
            holder.mTitleTxt.setText("");
        }

        String info = mInfos.get(position).CIDString + "  " + mInfos.get(position).comment + "评  " + Utils.formatDiffTime(mInfos.get(position).DateAndTime);
        holder.mInfoTxt.setText(info);

        if (mInfos.get(position).Thumbnail != null && !mInfos.get(position).Thumbnail.trim().equals("")) {
            holder.imgLay.setVisibility(View.VISIBLE);
            if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                Glide.with(mActivity).load(BaseTools.PicStringHelper(mInfos.get(position).Thumbnail, 600))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small).transform(new GlideRoundTransform(mActivity, 3)).into(holder.mImg);
            }
            if (mInfos.get(position).VideoURL != null && !mInfos.get(position).VideoURL.trim().equals("")) {
                holder.mPlayBtn.setVisibility(View.VISIBLE);
            } else {
                holder.mPlayBtn.setVisibility(View.GONE);
            }
        } else {
            holder.imgLay.setVisibility(View.GONE);
            // The 32 bottom margin is set only here; the thumbnail branch leaves the title margin
            // as it was.
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 32);
        }

        if (mInfos.get(position).icoURL.equals("")) {
            holder.mIcon.setVisibility(View.GONE);
        } else {
            holder.mIcon.setVisibility(View.VISIBLE);
            if (mInfos.get(position).icoURL.startsWith("http")) {
                if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(mInfos.get(position).icoURL)
                            .fitCenter()
                            .into(holder.mIcon);
                }
            } else {
                int resId = mActivity.getResources().getIdentifier(mInfos.get(position).icoURL, "drawable", mActivity.getPackageName());
                if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(resId)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.mIcon);
                }
            }
        }
    }

    /**
     * Three-image row: the strip is hidden only when all three group thumbnails are null, so one
     * non-null value shows the strip and loads all three slots, each guarded separately by
     * checkGlideLoad.
     */
    private void bindStyleTwo(StyleTwoHolder holder, int position) {
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);

        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        if (mInfos.get(position).Subject != null) {
            holder.mTitleTxt.setText(mInfos.get(position).Subject.trim());
        } else {
            holder.mTitleTxt.setText("");
        }

        String info = mInfos.get(position).CIDString + "  " + mInfos.get(position).comment + "评  " + Utils.formatDiffTime(mInfos.get(position).DateAndTime);
        holder.mInfoTxt.setText(info);

        if ((mInfos.get(position).Group_Thumbnail_1 == null && mInfos.get(position).Group_Thumbnail_2 == null && mInfos.get(position).Group_Thumbnail_3 == null)) {
            holder.imgLay.setVisibility(View.GONE);
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 32);
        } else {
            holder.imgLay.setVisibility(View.VISIBLE);
            if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                Glide.with(mActivity)
                        .load(BaseTools.PicStringHelper(mInfos.get(position).Group_Thumbnail_1, 250))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ico_small)
                        .transform(new GlideRoundTransform(mActivity, 3))
                        .into(holder.mImg1);
            }
            // The play-marker choice sits between the first and second image loads but depends
            // only on VideoURL.
            if (mInfos.get(position).VideoURL != null && !mInfos.get(position).VideoURL.trim().equals("")) {
                holder.mPlayBtn.setVisibility(View.VISIBLE);
            } else {
                holder.mPlayBtn.setVisibility(View.GONE);
            }

            if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                Glide.with(mActivity)
                        .load(BaseTools.PicStringHelper(mInfos.get(position).Group_Thumbnail_2, 250))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ico_small)
                        .transform(new GlideRoundTransform(mActivity, 3))
                        .into(holder.mImg2);
            }
            if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                Glide.with(mActivity)
                        .load(BaseTools.PicStringHelper(mInfos.get(position).Group_Thumbnail_3, 250))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ico_small)
                        .transform(new GlideRoundTransform(mActivity, 3))
                        .into(holder.mImg3);
            }
        }

        if (mInfos.get(position).icoURL.equals("")) {
            holder.mIcon.setVisibility(View.GONE);
        } else {
            holder.mIcon.setVisibility(View.VISIBLE);
            if (mInfos.get(position).icoURL.startsWith("http")) {
                if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(mInfos.get(position).icoURL)
                            .fitCenter()
                            .into(holder.mIcon);
                }
            } else {
                int resId = mActivity.getResources().getIdentifier(mInfos.get(position).icoURL, "drawable", mActivity.getPackageName());
                if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(resId)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.mIcon);
                }
            }
        }
    }

    /**
     * Video row: the cover block is hidden only when both Thumbnail and VideoURL are blank, so an
     * item with only a VideoURL still shows the block; the cover request passes 800 to
     * PicStringHelper.
     */
    private void bindStyleVideo(StyleVideoHolder holder, int position) {
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);

        holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
        if (mInfos.get(position).Subject != null) {
            holder.mTitleTxt.setText(mInfos.get(position).Subject.trim());
        } else {
            holder.mTitleTxt.setText("");
        }

        String info = mInfos.get(position).CIDString + "  " + mInfos.get(position).comment + "评  " + Utils.formatDiffTime(mInfos.get(position).DateAndTime);
        holder.mInfoTxt.setText(info);

        if ((mInfos.get(position).Thumbnail == null || mInfos.get(position).Thumbnail.trim().equals(""))
                && (mInfos.get(position).VideoURL == null || mInfos.get(position).VideoURL.trim().equals(""))) {
            holder.imgLay.setVisibility(View.GONE);
            Utils.setMargins(holder.mTitleTxt, 1, mScreenWidth, 0, 0, 0, 32);
        } else {
            holder.imgLay.setVisibility(View.VISIBLE);
            if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                Glide.with(mActivity)
                        .load(BaseTools.PicStringHelper(mInfos.get(position).Thumbnail, 800))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ico_small)
                        .transform(new GlideRoundTransform(mActivity, 3))
                        .into(holder.mImg);
            }
            // Only this style registers the cover block for clicks; its rl_img id sends the tap to
            // the host's playVideo with this position.
            holder.imgLay.setTag(position);
            holder.imgLay.setOnClickListener(mOnClickListener);
            // The play button is made visible only off Wi-Fi; on Wi-Fi this method leaves its
            // visibility as it was.
            if (!Utils.isWifi(mActivity)) {
                holder.mPlayBtn.setVisibility(View.VISIBLE);
            }
        }

        if (mInfos.get(position).icoURL.equals("")) {
            holder.mIcon.setVisibility(View.GONE);
        } else {
            holder.mIcon.setVisibility(View.VISIBLE);
            if (mInfos.get(position).icoURL.startsWith("http")) {
                if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(mInfos.get(position).icoURL)
                            .fitCenter()
                            .into(holder.mIcon);
                }
            } else {
                int resId = mActivity.getResources().getIdentifier(mInfos.get(position).icoURL, "drawable", mActivity.getPackageName());
                if(GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(resId)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.mIcon);
                }
            }
        }
    }

    // The horizontal list is only rebuilt once per reload request
    private boolean needReload = true;
    /**
     * Also clears mSpecialNewsInfo, so callers must call setSpecialNewsInfo after this, not
     * before, or the next horizontal bind finds null and builds nothing.
     */
    public  void setNeedReload(boolean reload){
        needReload = reload;
        mSpecialNewsInfo = null;
    }

    /**
     * Takes effect only at the next bind of the horizontal row while needReload is still true.
     */
    public void setSpecialNewsInfo(SpecialNewsListInfo specialNewsInfo) {
        this.mSpecialNewsInfo = specialNewsInfo;
    }

    public SpecialNewsListInfo getSpecialNewsInfo() {
        return mSpecialNewsInfo;
    }

    /**
     * Builds the inner list at most once per reload: with needReload set and data present it wires
     * the more-text click, the title, a new inner adapter and a horizontal layout manager, then
     * clears needReload so later binds, such as while scrolling, leave the existing inner list
     * alone; otherwise the holder is left unchanged.
     */
    private void bindStyleHorizontalList(StyleHorizontalListHolder holder, int position){
        LogUtils.e("DBG","StyleHorizontalListHolder ================== "+ needReload);
        if(needReload && mSpecialNewsInfo != null) {
            holder.mMoreTxt.setOnClickListener(mOnClickListener);
            holder.mTitleTxt.setTextSize(Utils.setTitleFontSizer());
            holder.mTitleTxt.setText(mSpecialNewsInfo.nString.trim());

            // A new NewsHorizontalAdapter replaces any earlier one and gets the special list's
            // items, its width and height values, the host references and the screen width.
            holder.newsAdapter = new NewsHorizontalAdapter(mSpecialNewsInfo.mInfos, mSpecialNewsInfo.width, mSpecialNewsInfo.height, mActivity, mFragment, mScreenWidth);
            holder.mRecyclerView.setLayoutManager(new LinearLayoutManagerWrapper(mActivity,LinearLayoutManager.HORIZONTAL,false));
            holder.mRecyclerView.setAdapter(holder.newsAdapter);
            needReload = false;
        }
    }

    /**
     * One listener shared by all rows; it dispatches on the clicked view's id and reads the item
     * through the integer position tag set at bind time.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_more: {
                    // The more-text view keeps this listener after setNeedReload nulls the data,
                    // so a null here ends the case.
                    if (mSpecialNewsInfo == null) {
                        break;
                    }
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ ID = "+ mSpecialNewsInfo.ID);
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ act = "+ mSpecialNewsInfo.act);
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ nURL ="+ mSpecialNewsInfo.nURL);
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ nString ="+ mSpecialNewsInfo.nString);
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // Navigation needs a non-empty act that Utils.changeTagName maps to a non-null
                    // tag; the com.zalbedor.WxApplet tag calls Utils.openWxApplet with nURL, and
                    // any other tag is used as an activity class name in this app's package.
                    if (mSpecialNewsInfo.act != null && !mSpecialNewsInfo.act.equals("")) {
                        String tag = Utils.changeTagName(mSpecialNewsInfo.act);
                        if (tag != null) {
                            if (tag.equals("com.zalbedor.WxApplet")) {
                                Utils.openWxApplet(mActivity, mSpecialNewsInfo.nURL);
                            }else {
                                intent.setClassName(mActivity, tag);
                                // A non-empty ID must be numeric text, since Integer.parseInt
                                // throws NumberFormatException otherwise; an empty ID sends no nID
                                // extra.
                                if (!TextUtils.isEmpty(mSpecialNewsInfo.ID)) {
                                    data.putInt("nID", Integer.parseInt(mSpecialNewsInfo.ID));
                                }
                                if (mSpecialNewsInfo.nURL != null) {
                                    data.putString("nURL", mSpecialNewsInfo.nURL.trim());
                                }
                                data.putString("nString", mSpecialNewsInfo.nString);
                                intent.putExtras(data);
                                mActivity.startActivity(intent);
                            }
                        }
                    }
                    break;
                }
                // Row tap: the empty-list guard avoids a lookup in an empty list, and the host's
                // video is paused before any navigation below.
                case R.id.lay_main:
                    if (mInfos.size() == 0) {
                        break;
                    }
                    // Fragment types are checked first; the activity types are used only when no
                    // fragment was supplied, and any other host gets no pause call.
                    if (mFragment instanceof NewsPageFragment) {
                        ((NewsPageFragment) mFragment).pauseVideo();
                    } else if (mFragment instanceof SearchNewsFragment) {
                        ((SearchNewsFragment) mFragment).pauseVideo();
                    } else if (mFragment instanceof NewsListFragment) {
                        ((NewsListFragment) mFragment).pauseVideo();
                    } else if (mFragment instanceof LifeFragment) {
                        ((LifeFragment) mFragment).pauseVideo();
                    } else if (mFragment instanceof FavouriteNewsFragment) {
                        ((FavouriteNewsFragment) mFragment).pauseVideo();
                    } else if (mFragment == null && mActivity instanceof NewsSingleListActivity) {
                        ((NewsSingleListActivity) mActivity).pauseVideo();
                    } else if (mFragment == null && mActivity instanceof RadioActivity) {
                        ((RadioActivity) mActivity).pauseVideo();
                    }

                    // Each lookup below re-parses the tag; the bind methods stored an Integer
                    // position, so toString followed by valueOf or parseInt yields that same
                    // position.
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ position = "+ Integer.valueOf(v.getTag().toString()));
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ ID = "+ mInfos.get(Integer.valueOf(v.getTag().toString())).ID);
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ open_class = "+ mInfos.get(Integer.valueOf(v.getTag().toString())).open_class);
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ nID = "+ mInfos.get(Integer.valueOf(v.getTag().toString())).nID);
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ nURL ="+ mInfos.get(Integer.valueOf(v.getTag().toString())).nURL);
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ nString ="+ mInfos.get(Integer.valueOf(v.getTag().toString())).nString);
                    LogUtils.e("DBG","item click+++++++++++++++++++++++++++++++++++++++++ nPic ="+ mInfos.get(Integer.valueOf(v.getTag().toString())).nPic);


                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // A non-empty open_class routes through the mapped tag with the item's nID,
                    // nString, nURL and nPic; otherwise the item opens in NewsDetailActivity using
                    // its ID, Subject and Thumbnail.
                    if (mInfos.get(Integer.valueOf(v.getTag().toString())).open_class != null
                            && !mInfos.get(Integer.valueOf(v.getTag().toString())).open_class.equals("")) {
                        // The read is reported before the tag is checked, so it is counted even
                        // when changeTagName returns null and nothing opens.
                        SensorsDataAPIHelper.readCount(mInfos.get(Integer.parseInt(v.getTag().toString())).nID,
                                mInfos.get(Integer.parseInt(v.getTag().toString())).CIDString,
                                mInfos.get(Integer.parseInt(v.getTag().toString())).nString,
                                mInfos.get(Integer.parseInt(v.getTag().toString())).nURL,0);
                        String tag = Utils.changeTagName(mInfos.get(Integer.valueOf(v.getTag().toString())).open_class);
                        if (tag != null) {
                            if (tag.equals("com.zalbedor.WxApplet")) {
                                Utils.openWxApplet(mActivity, mInfos.get(Integer.valueOf(v.getTag().toString())).nURL);
                            }else {
                                intent.setClassName(mActivity, tag);
                                // A non-empty nID must be numeric text, because Integer.parseInt
                                // throws otherwise; nString and nPic are put even when null.
                                if (!TextUtils.isEmpty(mInfos.get(Integer.parseInt(v.getTag().toString())).nID)) {
                                    data.putInt("nID", Integer.parseInt(mInfos.get(Integer.parseInt(v.getTag().toString())).nID));
                                }
                                if (mInfos.get(Integer.valueOf(v.getTag().toString())).nURL != null) {
                                    data.putString("nURL", mInfos.get(Integer.valueOf(v.getTag().toString())).nURL.trim());
                                }
                                data.putString("nString", mInfos.get(Integer.valueOf(v.getTag().toString())).nString);
                                data.putString("nPic", mInfos.get(Integer.valueOf(v.getTag().toString())).nPic);
                                intent.putExtras(data);
                                mActivity.startActivity(intent);
                            }
                        }
                    } else {
                        // The default path reports the read with the item's ID, Subject and a
                        // share link built from that ID, then opens NewsDetailActivity; nURL is
                        // added trimmed and only when non-null.
                        SensorsDataAPIHelper.readCount(mInfos.get(Integer.parseInt(v.getTag().toString())).ID,
                                mInfos.get(Integer.parseInt(v.getTag().toString())).CIDString,
                                mInfos.get(Integer.parseInt(v.getTag().toString())).Subject,
                                "https://a.news-portal.example/news/share_news.aspx?id=" + mInfos.get(Integer.parseInt(v.getTag().toString())).ID,0);
                        intent.setClass(mActivity, NewsDetailActivity.class);
                        if (!TextUtils.isEmpty(mInfos.get(Integer.parseInt(v.getTag().toString())).ID)) {
                            data.putInt("nID", Integer.parseInt(mInfos.get(Integer.parseInt(v.getTag().toString())).ID));
                        }
                        data.putString("nString", mInfos.get(Integer.valueOf(v.getTag().toString())).Subject);
                        data.putString("nPic", mInfos.get(Integer.valueOf(v.getTag().toString())).Thumbnail);
                        if (mInfos.get(Integer.valueOf(v.getTag().toString())).nURL != null) {
                            data.putString("nURL", mInfos.get(Integer.valueOf(v.getTag().toString())).nURL.trim());
                        }
                        intent.putExtras(data);
                        mActivity.startActivity(intent);
                    }
                    break;
                // Cover tap, registered only by bindStyleVideo; the host's playVideo receives the
                // tagged position through the same host checks as the pause case, and other hosts
                // do nothing.
                case R.id.rl_img:
                    if (mFragment instanceof NewsPageFragment) {
                        ((NewsPageFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    } else if (mFragment instanceof SearchNewsFragment) {
                        ((SearchNewsFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    } else if (mFragment instanceof NewsListFragment) {
                        ((NewsListFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    } else if (mFragment instanceof LifeFragment) {
                        ((LifeFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    } else if (mFragment instanceof FavouriteNewsFragment) {
                        ((FavouriteNewsFragment) mFragment).playVideo(Integer.valueOf(v.getTag().toString()));
                    } else if (mFragment == null && mActivity instanceof NewsSingleListActivity) {
                        ((NewsSingleListActivity) mActivity).playVideo(Integer.valueOf(v.getTag().toString()));
                    } else if (mFragment == null && mActivity instanceof RadioActivity) {
                        ((RadioActivity) mActivity).playVideo(Integer.valueOf(v.getTag().toString()));
                    }
                    break;
            }
            // Runs after the switch for every click, including the early breaks and ids that no
            // case handles.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

}
