/*
 * Builds a "listen" screen that loads a banner, a row of radio tabs, a rotating news card, a
 * speakable news list and a paged column grid from one fused server request. LoadData fetches on a
 * worker thread, falls back to a disk cache, and posts the raw text to loadHandler. Case 10 of
 * loadHandler splits the response per endpoint, and the LoadGallery, LoadGridview, LoadNews and
 * LoadColum methods parse each part and post message codes 1, 2, 3 and 5, which fill the views on
 * the main thread. News rows are read aloud by fetching speech text for mInfos.get(mPosition) and
 * passing it to the shared TTSUtils instance. myTtsListener drives each row's play state and can
 * chain to the next row. The fields page, mPosition, mPlayingState and needPlayALL are shared
 * across these steps.
 */
package com.zalbedor.inliuzhou.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cc.fussen.cache.Cache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.iflytek.cloud.SpeechError;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.ListenColumAdapter;
import com.zalbedor.inliuzhou.Adapter.ListenNewsAdapter;
import com.zalbedor.inliuzhou.Adapter.MyBannerAdapter;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.GalleryInfo;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.Model.ListenColumInfo;
import com.zalbedor.inliuzhou.Model.NewsInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.FusionUtil;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.TTSUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyFloatView;
import com.zalbedor.inliuzhou.View.MyRefreshFooter;
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.FusionHandle;
import com.zalbedor.inliuzhou.XmlHandle.GridViewHandle;
import com.zalbedor.inliuzhou.XmlHandle.ListenColumHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsHandle;
import com.zalbedor.inliuzhou.XmlHandle.NewsSpeechHandler;
import com.zalbedor.inliuzhou.XmlHandle.SeriesGalleryHandle;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen state lives in the fields below, and every view update goes through loadHandler message
 * codes, so code that changes data on a worker thread must post a message rather than touch views.
 */
public class ListenFreelyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mOffLineLy;
    private NestedScrollView mScrollView;
    private ArrayList<String> mUrls;
    /**
     * Replaced on each gallery load; its mWxAppletInfo feeds both the mini-program image in case 1
     * and the click in onClick.
     */
    private SeriesGalleryHandle mGalleryHandle;
    private GridViewHandle mGridHandle;
    private NewsHandle mNewsHandle = new NewsHandle(this);
    /**
     * Holds mListInfo, which case 5 reads for the online count and onLoadMore reads for isPage;
     * case 10 swaps in a fresh handle before page 1, and load-more reuses it.
     */
    private ListenColumHandle mColumHandle;

    private RefreshLayout mRefreshLayout;
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mCenterTxt;
    private RelativeLayout mListTitleLy, mColumnTitleLy;
    private Banner mBanner;
    private ImageView mNewsImg, mMiniprogramImg,mColumnImg;
    private TextView mNewsTitleTxt,mCountTxt;
    private LinearLayout mCountLy;
    private TabLayout mTabTl;
    private RecyclerView recyclerView, mColumGridView;

    private ArrayList<GalleryInfo> mGalleryInfos;
    private GridViewInfo mGridViewInfo;
    /**
     * Backing list shared with newsAdapter; it is cleared and refilled in place so the adapter
     * keeps the same list reference.
     */
    private ArrayList<NewsInfo> mInfos = new ArrayList<NewsInfo>();
    /**
     * Backing list shared with mColumAdapter; page 1 replaces its contents and later pages append
     * to them.
     */
    private ArrayList<ListenColumInfo> mColumInfos = new ArrayList<ListenColumInfo>();
    private MyBannerAdapter mBannerAdapter;
    private ListenNewsAdapter newsAdapter;
    private ListenColumAdapter mColumAdapter;
    private String nURL;
    /**
     * Created once on first use and reused by every background fetch in this class.
     */
    private GetURLString loadtask = null;
    /**
     * A cached thread pool created lazily by LoadData, LoadMoreColum and getNewsToSpeech; all
     * worker tasks in this class are submitted to it.
     */
    private ExecutorService executorService = null;
    private NewsSpeechHandler mSpeechHandler;
    /**
     * Index of the next item the news card shows; case 4 wraps it to 0 when it passes the end of
     * mInfos.
     */
    private int mNewsPosition = 0;
    /**
     * Current column page; case 10 resets it to 1, LoadMoreColum increments it before a request
     * and decrements it again if the request fails.
     */
    private int page=1;
    /**
     * Parsed result of the latest column page, written by LoadColum (possibly on a worker thread)
     * and read by case 5 on the main thread.
     */
    private ArrayList<ListenColumInfo> tmpColumInfo;

    /**
     * Created during field initialisation on the activity's main thread, so the no-argument
     * Handler binds to the main looper and every case below may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Timeout posted 15 s after LoadData starts; cases 10 and 1024 remove it, so it
                // fires only if neither arrives in time, and it does not cancel the running
                // request.
                case 999:
                    LogUtils.e(null, "999999999999999999999获取数据时间过长2");
                    ((BaseActivity) mContext).showToast("获取数据时间过长，请重试");
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
                // Gallery parsed by LoadGallery; arg2 of -1 marks a failed load, and any other
                // value fills the banner and the mini-program image.
                case 1:
                    if (msg.arg2 != -1) {
                        mOffLineLy.setVisibility(View.GONE);
                        if (mGalleryInfos != null && mGalleryInfos.size() != 0) {
                            LogUtils.e("WLH", "mGalleryInfos.size() = " + mGalleryInfos.size());

                            // The adapter and click listener are built only once; later loads
                            // reuse them through updateData.
                            if (mBannerAdapter == null) {
                                mBannerAdapter = new MyBannerAdapter(mContext, mGalleryInfos, mBanner.getViewPager2());
                                //设置adapter
                                mBanner.setAdapter(mBannerAdapter).setLoopTime(5 * 1000).addBannerLifecycleObserver(ListenFreelyActivity.this)//添加生命周期观察者
                                        .setIntercept(false)//设置是否拦截
                                        .setIndicator(new CircleIndicator(mContext))//设置轮播指示器circle
                                        .setIndicatorSelectedColor(Color.argb(128, 255, 1, 0))//设置选中的颜色
                                        .setIndicatorNormalColor(Color.argb(128, 241, 238, 238))//设置未选中的颜色
                                        .setIndicatorWidth(mScreenWidth / 55, mScreenWidth / 55);
                                // The listener reads mGalleryInfos at click time, so after a
                                // refresh the position indexes the newest list.
                                mBanner.setOnBannerListener((data, position) -> {
                                    LogUtils.e("WLH", "  act = " + mGalleryInfos.get(position).act);
                                    LogUtils.e("WLH", "  nID = " + mGalleryInfos.get(position).nID);
                                    LogUtils.e("WLH", "  nString = " + mGalleryInfos.get(position).nString);
                                    LogUtils.e("WLH", "  nURL = " + mGalleryInfos.get(position).nURL);
                                    LogUtils.e("WLH", "  nPic = " + mGalleryInfos.get(position).nPic);
                                    // An empty act does nothing; otherwise Utils.changeTagName
                                    // maps act to a target, and a null result also does nothing.
                                    if (mGalleryInfos.get(position).act != null && !mGalleryInfos.get(position).act.equals("")) {
                                        String className = Utils.changeTagName(mGalleryInfos.get(position).act);
                                        if (className != null) {
                                            // This special target opens a mini program using nURL
                                            // instead of starting an activity.
                                            if (className.equals("com.zalbedor.WxApplet")) {
                                                Utils.openWxApplet(mContext, mGalleryInfos.get(position).nURL);
                                            } else {
                                                Intent intent = new Intent();
                                                Bundle bundle = new Bundle();
                                                intent.setClassName(mContext, className);
                                                if (mGalleryInfos.get(position).nID != null)
                                                    bundle.putInt("nID", Integer.valueOf(mGalleryInfos.get(position).nID));
                                                if (mGalleryInfos.get(position).nURL != null)
                                                    bundle.putString("nURL", mGalleryInfos.get(position).nURL.trim());
                                                bundle.putString("nString", mGalleryInfos.get(position).nString);
                                                bundle.putString("nPic", mGalleryInfos.get(position).nPic);
                                                intent.putExtras(bundle);
                                                mContext.startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // On refresh the banner is stopped while data is swapped, then
                                // moved to item 1 with indicator position 0 and restarted, so the
                                // new data starts from its beginning.
                                mBanner.stop();
                                mBannerAdapter.updateData(mGalleryInfos);
                                mBanner.setCurrentItem(1, false);
                                mBanner.getIndicator().getIndicatorConfig().setCurrentPosition(0);
                                mBanner.start();
                            }
                        } else {
                            ((BaseActivity) mContext).showToast(getString(R.string.no_data));
                        }

                        // A non-empty picString from the gallery data replaces the default
                        // artwork; otherwise the bundled image is shown.
                        if (mGalleryHandle.mWxAppletInfo != null && mGalleryHandle.mWxAppletInfo.picString != null && !mGalleryHandle.mWxAppletInfo.picString.equals("")) {
                            if (GlideLoadUtils.checkGlideLoad(mContext))
                                Glide.with(mContext).load((BaseActivity) mContext).load(mGalleryHandle.mWxAppletInfo.picString).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small).into(mMiniprogramImg);
                        } else {
                            mMiniprogramImg.setImageResource(R.drawable.pic_voice_music);
                        }
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                    }
                    break;
                // Rebuilds the radio tabs from mGridViewInfo; removeAllTabs first keeps a refresh
                // from appending a second set.
                case 2:
                    mTabTl.removeAllTabs();
                    for (int i = 0; i < mGridViewInfo.mItems.size(); i++) {
                        TabLayout.Tab tab = mTabTl.newTab();
                        tab.setCustomView(R.layout.item_tab_layout_radio_v2);
                        LinearLayout root = tab.getCustomView().findViewById(R.id.root);
                        // The tab index is stored as the tag, so the click handler can find its
                        // item without capturing the loop variable.
                        root.setTag(i);
                        root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads back the index stored in the tag and takes the item from
                                // the current mGridViewInfo.
                                int position = Integer.parseInt(v.getTag().toString());
                                GridViewInfo.GridItem info = mGridViewInfo.mItems.get(position);
                                LogUtils.e("WLH", "  act = " + info.act);
                                LogUtils.e("WLH", "  nID = " + info.nID);
                                LogUtils.e("WLH", "  nURL = " + info.nURL);
                                LogUtils.e("WLH", "  subject = " + info.subject);
                                LogUtils.e("WLH", "  nString = " + info.nString);
                                LogUtils.e("WLH", "  nPic = " + info.nPic);
                                LogUtils.e("WLH", "  mIcon = " + info.mIcon);

                                // Same routing as the banner: a mapped act opens the mapped screen
                                // or mini program.
                                if (info.act != null && !info.act.equals("")) {
                                    String className = Utils.changeTagName(info.act);
                                    if (className != null) {
                                        if (className.equals("com.zalbedor.WxApplet")) {
                                            Utils.openWxApplet(mContext, info.nURL);
                                        } else {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            intent.setClassName(mContext, className);
                                            if (info.nID != null)
                                                bundle.putInt("nID", Integer.parseInt(info.nID));
                                            if (info.nURL != null)
                                                bundle.putString("nURL", info.nURL.trim());
                                            bundle.putString("nString", info.nString);
                                            bundle.putString("mIcon", info.mIcon);
                                            bundle.putString("nPic", info.nPic);
                                            intent.putExtras(bundle);
                                            mContext.startActivity(intent);
                                        }
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    intent.setClass(ListenFreelyActivity.this, PlayRadioActivity.class);
                                    bundle.putInt("nID", Integer.parseInt(info.nID));
                                    bundle.putString("nURL", info.nURL);
                                    bundle.putString("nString", info.nString);
                                    bundle.putString("mIcon", info.mIcon);
                                    bundle.putString("nPic", info.nPic);
                                    // REORDER_TO_FRONT brings an existing PlayRadioActivity in the
                                    // task forward instead of stacking a new one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        Utils.setSize(root, 1, mScreenWidth, 116, -1);
                        //根据size改变图片大小
                        ImageView iv_tab = tab.getCustomView().findViewById(R.id.item_iv);
                        Utils.setSize(iv_tab, 1, mScreenWidth, 107, 91);
                        if (GlideLoadUtils.checkGlideLoad(mContext))
                            Glide.with(mContext).load((BaseActivity) mContext).load(BaseTools.PicStringHelper(mGridViewInfo.mItems.get(i).nPic, 250)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ico_small).transform(new GlideRoundTransform(mContext, 3, false, false, true, true)).into(iv_tab);

                        LinearLayout ly_txt = tab.getCustomView().findViewById(R.id.ly_txt);
                        Utils.setSize(ly_txt, 1, mScreenWidth, 107, 49);

                        LinearLayout ly_fm = tab.getCustomView().findViewById(R.id.ly_fm);
                        Utils.setMargins(ly_fm, 1, mScreenWidth, 6, 0, 0, 0);

                        ImageView img_gif = tab.getCustomView().findViewById(R.id.img_gif);
                        Utils.setSize(img_gif, 1, mScreenWidth, 9, 9);
                        if (GlideLoadUtils.checkGlideLoad(mContext)) {
                            Glide.with((BaseActivity) mContext).load(R.drawable.icon_voice_playing_gif).into(img_gif);
                            Utils.setMargins(img_gif, 1, mScreenWidth, 0, 2, 6, 2);
                        }

                        // The label background is chosen by nID: "2" and "3" have their own
                        // drawables, and any other value uses the third.
                        if (mGridViewInfo.mItems.get(i).nID.equals("2")) {
                            ly_txt.setBackgroundResource(R.drawable.pic_voice_fmbg_p);
                        } else if (mGridViewInfo.mItems.get(i).nID.equals("3")) {
                            ly_txt.setBackgroundResource(R.drawable.pic_voice_fmbg_y);
                        } else {
                            ly_txt.setBackgroundResource(R.drawable.pic_voice_fmbg_r);
                        }
                        TextView txt_fm = (TextView) tab.getCustomView().findViewById(R.id.txt_fm);
                        Utils.setMargins(txt_fm, 1, mScreenWidth, 6, 2, 3, 2);
                        TextView txt_name = (TextView) tab.getCustomView().findViewById(R.id.txt_name);
                        Utils.setMargins(txt_name, 1, mScreenWidth, 6, 6, 0, 0);
                        // Names longer than 7 characters are split, e.g. a 10-character name puts
                        // characters 0–6 in txt_fm and 7–9 in txt_name; shorter names are shown
                        // whole in both views.
                        if (mGridViewInfo.mItems.get(i).nString.length() > 7) {
                            txt_fm.setText(mGridViewInfo.mItems.get(i).nString.substring(0, 7));
                            txt_name.setText(mGridViewInfo.mItems.get(i).nString.substring(7));
                        } else {
                            txt_fm.setText(mGridViewInfo.mItems.get(i).nString);
                            txt_name.setText(mGridViewInfo.mItems.get(i).nString);
                        }
                        mTabTl.addTab(tab);
                    }
                    break;
                // News parsed by LoadNews; a non-empty list replaces mInfos and restarts the news
                // card from index 0.
                case 3:
                    if (msg.arg2 != -1) {
                        if (tmpNewsInfo != null) {
                            mInfos.clear();
                            mInfos.addAll(tmpNewsInfo);
                            newsAdapter.notifyDataSetChanged();
                            if (mInfos.size() > 0 || tmpNewsInfo.size() > 0) {
                                mNewsPosition = 0;
                                // Removing pending 4s before posting keeps exactly one card tick
                                // queued.
                                loadHandler.removeMessages(4);
                                loadHandler.sendEmptyMessage(4);//通知新闻循环
                                mOffLineLy.setVisibility(View.GONE);
                            } else {
                                mOffLineLy.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(getString(R.string.up_data_fail));
                            mOffLineLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;

                // One news card tick: show item mNewsPosition, advance, and post the next tick
                // 5000 ms later.
                case 4:
                    try {
                        if (GlideLoadUtils.checkGlideLoad(mContext)) {
                            // Wraps the index, e.g. with 3 items the card shows indexes 0, 1, 2,
                            // and at 3 goes back to 0.
                            if (mNewsPosition >= mInfos.size()) mNewsPosition = 0;
                            // The thumbnail goes into a CustomTarget, so the fade from 0.5 to 1.0
                            // alpha over 500 ms runs only once the image is ready.
                            Glide.with((BaseActivity) mContext).load(BaseTools.PicStringHelper(mInfos.get(mNewsPosition).Thumbnail, 250)).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideRoundTransform(mContext, 3)).into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                                    alphaAnimation.setFillAfter(true);
                                    alphaAnimation.setDuration(500);
                                    mNewsImg.startAnimation(alphaAnimation);
                                    mNewsImg.setImageDrawable(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                            mNewsTitleTxt.setText(mInfos.get(mNewsPosition).Subject.trim());
                            // The index advances even before the image arrives, so the next tick
                            // shows the next item regardless.
                            mNewsPosition++;
                            loadHandler.removeMessages(4);
                            loadHandler.sendEmptyMessageDelayed(4, 5000);
                        }
                    } catch (Exception e) {
                        LogUtils.e(null, "e = " + e);
                    }
                    break;
                // No fresh data and no cache: both refresh spinners are closed, the timeout is
                // dropped and the offline layout is shown; LoadMoreColum also posts this code on
                // failure.
                case 1024:
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    loadHandler.removeMessages(999);
                    mOffLineLy.setVisibility(View.VISIBLE);
                    ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    break;
                // Fused response (fresh or cached): each FusionResult is matched to an endpoint by
                // whether mUrls.get(i) contains its FusionURL.
                case 10:
                    mRefreshLayout.finishRefresh();
                    loadHandler.removeMessages(999);
                    if (msg.obj != null && !msg.obj.toString().equals("")) {
                        try {
                            FusionHandle fusionHandle = new FusionHandle();
                            ArrayList<FusionResult> mResults = fusionHandle.readXML(msg.obj.toString());
                            LogUtils.e("WLH", "mResults.size()  = " + mResults.size());
                            //判断返回错误代码
                            for (FusionResult result : mResults) {
                                LogUtils.e("WLH", "result  = " + result.toString());
                                // Index order must match init: 0 gallery, 1 tabs, 2 news, 3
                                // columns.
                                if (mUrls.get(0).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        // These loaders run here on the main thread; each parses
                                        // its part and posts its own message, so the views update
                                        // after this case returns.
                                        LoadGallery(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        break;
                                    }
                                } else if (mUrls.get(1).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        LoadGridview(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        break;
                                    }
                                } else if (mUrls.get(2).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        LoadNews(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        break;
                                    }
                                } else if (mUrls.get(3).contains(result.FusionURL)) {
                                    if (result.state == 1) {
                                        // A fresh handle and page 1 make the next case 5 replace
                                        // the column list instead of appending to it.
                                        mColumHandle = new ListenColumHandle();
                                        page=1;
                                        LoadColum(result.XMLContent);
                                    } else if (result.state == -1) {
                                        mOffLineLy.setVisibility(View.VISIBLE);
                                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                        break;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            LogUtils.e("WLH", "e = " + e);
                            mOffLineLy.setVisibility(View.VISIBLE);
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    } else {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                    }
                    break;
                // Column page parsed by LoadColum; ends the load-more spinner whether or not the
                // page is usable.
                case 5:
                    mRefreshLayout.finishLoadMore();
                    if (msg.arg2 != -1) {
                        // The listener count label shows only when online is positive, e.g. 37
                        // gives "37人都在听"; otherwise it is hidden but keeps its space.
                        if (mColumHandle!=null && mColumHandle.mListInfo!=null && mColumHandle.mListInfo.online>0) {
                            mCountLy.setVisibility(View.VISIBLE);
                            mCountTxt.setText(mColumHandle.mListInfo.online + "人都在听");
                        }else
                            mCountLy.setVisibility(View.INVISIBLE);

                        if (tmpColumInfo != null) {
                            // Page 1 replaces the grid contents, and pages from LoadMoreColum
                            // (page 2 and up) append.
                            if(page==1)mColumInfos.clear();
                            mColumInfos.addAll(tmpColumInfo);
                            mColumAdapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.up_data_fail));
                            mOffLineLy.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(getString(R.string.up_data_fail));
                        mOffLineLy.setVisibility(View.VISIBLE);
                    }
                    break;
                // Posted by getNewsToSpeech when the speech text could not be fetched.
                case 1025:
                    showToast(getString(R.string.speech_error));
                    break;
                // Speech text was parsed into mSpeechHandler on the worker thread; speaking starts
                // here on the main thread.
                case 8:
                    TTSUtils.getInstance().startSpeaking(mSpeechHandler.mStrings);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * News parsed by LoadNews, kept apart from mInfos until case 3 copies it in on the main
     * thread.
     */
    private ArrayList<NewsInfo> tmpNewsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up the status bar is made translucent, and the spacer below is sized to
        // its height so content starts under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //透明状态栏
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Keeps the screen on for the whole time this activity is shown, such as during speech.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_listen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = 0;
            // Looks up the platform's status bar height resource; if it is not found, the height
            // stays 0 and the spacer collapses.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout linearLayout = findViewById(R.id.toptop);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            linearLayout.setLayoutParams(params);
        }
        // initView ends by calling LoadData, so all views and adapters exist before any handler
        // case can run.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the news card, which onPause stopped, but only when there are items to show.
        if (loadHandler != null && mInfos.size() > 0) {
            loadHandler.removeMessages(4);
            loadHandler.sendEmptyMessage(4);//通知新闻循环
        }
        // TTSUtils is a shared instance, so the listener is re-attached here in case another
        // screen replaced it while this one was in the background.
        TTSUtils.getInstance().setmMyTtsListener(myTtsListener);
        TTSUtils.getInstance().resumeSpeaking();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending tick stops the news card while the screen is not visible.
        if (loadHandler != null && mInfos.size() > 0) {
            loadHandler.removeMessages(4);
        }
        TTSUtils.getInstance().pauseSpeaking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends speech when the screen goes away, so the shared engine does not keep reading this
        // screen's text.
        TTSUtils.getInstance().stopSpeaking();
    }


    @Override
    protected void init() {
        TTSUtils.getInstance().setmMyTtsListener(myTtsListener);
        if (mUrls == null || mUrls.size() == 0) {
            mUrls = new ArrayList<String>();
            mUrls.add("Get_Series_gallery.aspx");
            mUrls.add("Get_DT_Nav_V2.aspx");
            // Requests news meant for speech from the last 48 hours, 10 per page.
            mUrls.add("Get_News_List_V5.aspx?toSpeech=1&hour=48&pagesize=10");
            // Always page 1 in the fused request; later pages come from LoadMoreColum with the
            // page field.
            mUrls.add("Get_Series_List.aspx?page=1");
        }
        mGalleryHandle = new SeriesGalleryHandle(mContext);
        mGridHandle = new GridViewHandle(mContext);
        mNewsHandle = new NewsHandle(this);
        mColumHandle = new ListenColumHandle();
    }

    private void initView() {
        mScrollView = (NestedScrollView) findViewById(R.id.scrollView);
        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 0, 0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        mCenterTxt.setText("畅听");
        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 58, 30);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 0, 12, 0);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.INVISIBLE);
        mOffLineLy = (RelativeLayout) findViewById(R.id.lay_offline);
        // Tapping the offline layout retries the full load if a connection is available, or shows
        // a hint otherwise.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnect(mContext)) {
                    LoadData();
                } else {
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView img_offline = (ImageView) findViewById(R.id.img_offline);
        Utils.setSize(img_offline, 2, mScreenWidth, 144, 144);
        Utils.setMargins(img_offline, 2, mScreenWidth, 0, 176, 0, 0);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        MyRefreshHeader header = new MyRefreshHeader(mContext);
        header.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(header);
        MyRefreshFooter footer = new MyRefreshFooter(mContext);
        footer.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshFooter(footer);
        // Pull-down reloads everything through LoadData; pull-up loads the next column page.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onLoadMore++++++++++++++");
                // isPage of 1 means more pages are available; the value must be numeric, as it is
                // parsed, and any other number marks the list as complete.
                if(Integer.parseInt(mColumHandle.mListInfo.isPage)==1){
                    // Shows the footer animation while LoadMoreColum runs; case 5 or case 1024
                    // finishes it.
                    mRefreshLayout.autoLoadMoreAnimationOnly();
                    LoadMoreColum();
                }else{
                    mRefreshLayout.setNoMoreData(true);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtils.e(null, "new RefreshLayout  onRefresh++++++++++++++");
                LoadData();
            }
        });
        mBanner = (Banner) findViewById(R.id.banner);
        Utils.setSize(mBanner, 1, mScreenWidth, 337, 125);
        Utils.setMargins(mBanner, 1, mScreenWidth, 12, 12, 12, 0);
        RelativeLayout ly_news_img = (RelativeLayout) findViewById(R.id.ly_news_img);
        Utils.setSize(ly_news_img, 1, mScreenWidth, 164, 125);
        Utils.setMargins(ly_news_img, 1, mScreenWidth, 12, 12, 0, 9);
        mNewsImg = (ImageView) findViewById(R.id.img_news);
        mNewsImg.setOnClickListener(this);
        ImageView img_news_mask = (ImageView) findViewById(R.id.img_news_mask);
        // The mask image is loaded once here with the same 3-unit rounded corners as the news
        // image.
        if (GlideLoadUtils.checkGlideLoad(mContext))
            Glide.with((BaseActivity) mContext).load(R.drawable.pic_voice_focusmask).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideRoundTransform(mContext, 3)).into(img_news_mask);

        mCountLy = (LinearLayout) findViewById(R.id.ly_count);
        Utils.setMargins(mCountLy, 2, mScreenWidth, 6, 0, 0, 0);
        ImageView img_count = (ImageView) findViewById(R.id.img_count);
        Utils.setSize(img_count, 1, mScreenWidth, 9, 9);
        if (GlideLoadUtils.checkGlideLoad(mContext)) {
            Glide.with((BaseActivity) mContext).load(R.drawable.icon_voice_playing_gif).into(img_count);
            Utils.setMargins(img_count, 1, mScreenWidth, 0, 2, 6, 2);
        }
        mCountTxt = (TextView) findViewById(R.id.txt_count);
        Utils.setMargins(mCountTxt, 1, mScreenWidth, 6, 2, 3, 2);
        mNewsTitleTxt = (TextView) findViewById(R.id.txt_news);
        Utils.setMargins(mNewsTitleTxt, 2, mScreenWidth, 6, 6, 0, 9);
        mMiniprogramImg = (ImageView) findViewById(R.id.img_miniprogram);
        Utils.setSize(mMiniprogramImg, 1, mScreenWidth, 164, 58);
        Utils.setMargins(mMiniprogramImg, 1, mScreenWidth, 9, 12, 12, 9);
        mMiniprogramImg.setOnClickListener(this);
        mColumnImg = (ImageView) findViewById(R.id.img_column);
        Utils.setSize(mColumnImg, 1, mScreenWidth, 164, 58);
        Utils.setMargins(mColumnImg, 1, mScreenWidth, 9, 0, 12, 9);
        mColumnImg.setOnClickListener(this);

        mTabTl = (TabLayout) findViewById(R.id.tl_tab);
        Utils.setSize(mTabTl, 1, mScreenWidth, 344, 140);
        Utils.setMargins(mTabTl, 1, mScreenWidth, 8, 0, 8, 12);
        // 设置tab模式
        mTabTl.setTabGravity(TabLayout.GRAVITY_CENTER);
        mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE);
        //隐藏原来的指示器
        mTabTl.setSelectedTabIndicator(null);

        mListTitleLy = (RelativeLayout) findViewById(R.id.lay_news_title);
        ImageView img_news_title = (ImageView) findViewById(R.id.img_news_title);
        Utils.setSize(img_news_title, 2, mScreenWidth, 122, 38);
        ImageView btn_play_all = (ImageView) findViewById(R.id.btn_play_all);
        Utils.setSize(btn_play_all, 2, mScreenWidth, 56, 15);
        Utils.setMargins(btn_play_all, 2, mScreenWidth, 0, 17, 12, 12);
        btn_play_all.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // The adapter shares mInfos, so case 3 only needs notifyDataSetChanged after refilling the
        // list.
        newsAdapter = new ListenNewsAdapter(mInfos, this, null, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(newsAdapter);
        // All item animations are zeroed and change animations turned off, so the single-row
        // redraws from refreshPlayingView and list swaps appear immediately.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mColumnTitleLy = (RelativeLayout) findViewById(R.id.lay_column_title);
        Utils.setMargins(mColumnTitleLy, 1, mScreenWidth, 0, 12, 0, 0);
        ImageView img_column_title = (ImageView) findViewById(R.id.img_column_title);
        Utils.setSize(img_column_title, 2, mScreenWidth, 122, 38);
        Utils.setMargins(img_column_title, 2, mScreenWidth, 0, 0, 0, 7);

        mColumGridView = (RecyclerView) findViewById(R.id.rv_columnt);
        Utils.setMargins(mColumGridView, 1, mScreenWidth, 7, 0, 7, 12);
        mColumAdapter = new ListenColumAdapter(mColumInfos, this, null, mScreenWidth);
        // Columns are laid out three per row.
        mColumGridView.setLayoutManager(new GridLayoutManager(this, 3));
        mColumGridView.setAdapter(mColumAdapter);

        // In night mode the image-heavy views are dimmed to 0.7 alpha; otherwise they are set back
        // to full opacity.
        if (Utils.isNightMode(currentNightMode)) {
            mBanner.setAlpha(0.7f);
            ly_news_img.setAlpha(0.7f);
            mMiniprogramImg.setAlpha(0.7f);
            mColumnImg.setAlpha(0.7f);
            mTabTl.setAlpha(0.7f);
            img_news_title.setAlpha(0.7f);
            btn_play_all.setAlpha(0.7f);
            img_column_title.setAlpha(0.7f);
        } else {
            mBanner.setAlpha(1.0f);
            ly_news_img.setAlpha(1.0f);
            mMiniprogramImg.setAlpha(1.0f);
            mColumnImg.setAlpha(1.0f);
            mTabTl.setAlpha(1.0f);
            img_news_title.setAlpha(1.0f);
            btn_play_all.setAlpha(1.0f);
            img_column_title.setAlpha(1.0f);
        }
        LoadData();
    }

    /**
     * Click handler for the fixed views; every branch also reports the click for tracking at the
     * end.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.img_news:
                // The news image scrolls down to the news list title instead of opening an item.
                mScrollView.smoothScrollTo(0, mListTitleLy.getTop());
                break;
            case R.id.btn_play_all:
                playAllNews();
                break;
            case R.id.img_miniprogram:
                // With mini-program data present, the same act routing as the banner applies;
                // without it a mini program is opened by a fixed id.
                if (mGalleryHandle != null && mGalleryHandle.mWxAppletInfo != null) {
                    LogUtils.e("WLH", "  act = " + mGalleryHandle.mWxAppletInfo.act);
                    LogUtils.e("WLH", "  nID = " + mGalleryHandle.mWxAppletInfo.nID);
                    LogUtils.e("WLH", "  nString = " + mGalleryHandle.mWxAppletInfo.nString);
                    LogUtils.e("WLH", "  nURL = " + mGalleryHandle.mWxAppletInfo.nURL);
                    LogUtils.e("WLH", "  nPic = " + mGalleryHandle.mWxAppletInfo.nPic);
                    if (mGalleryHandle.mWxAppletInfo.act != null && !mGalleryHandle.mWxAppletInfo.act.equals("")) {
                        String className = Utils.changeTagName(mGalleryHandle.mWxAppletInfo.act);
                        if (className != null) {
                            if (className.equals("com.zalbedor.WxApplet")) {
                                Utils.openWxApplet(mContext, mGalleryHandle.mWxAppletInfo.nURL);
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                intent.setClassName(mContext, className);
                                if (mGalleryHandle.mWxAppletInfo.nID != null)
                                    bundle.putInt("nID", Integer.parseInt(mGalleryHandle.mWxAppletInfo.nID));
                                if (mGalleryHandle.mWxAppletInfo.nURL != null)
                                    bundle.putString("nURL", mGalleryHandle.mWxAppletInfo.nURL.trim());
                                bundle.putString("nString", mGalleryHandle.mWxAppletInfo.nString);
                                bundle.putString("nPic", mGalleryHandle.mWxAppletInfo.nPic);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                } else {//没有小程序信息时打开默认小程序
                    Utils.openWxApplet(mContext, "gh_placeholder");
                }
                break;
            case R.id.img_column:
                // Scrolls down to the column section title.
                mScrollView.smoothScrollTo(0, mColumnTitleLy.getTop());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Arms a 15 s timeout (999), then fetches all four mUrls as one fused request on the pool.
     * Case 10 and case 1024 remove the timeout.
     */
    private void LoadData() {
        LogUtils.e(null, "Load ListenFreely++++++++++++++++++++");
        // Offline: nothing is requested, and the offline layout and a hint are shown.
        if (Utils.isConnect(mContext)) {
            // Clears any playback first, since the news list, and with it the meaning of
            // mPosition, is about to change.
            reSetView();
            Message message = loadHandler.obtainMessage();
            message.what = 999;
            loadHandler.sendMessageDelayed(message, 15000);
            if (executorService == null) executorService = Executors.newCachedThreadPool();
            if (loadtask == null) loadtask = new GetURLString();
            executorService.submit(() -> {
                Message msg = loadHandler.obtainMessage();
                String string1 = null;
                try {
                    // The four paths are combined into one URL by FusionUtil.buildURL, so a single
                    // request returns all parts.
                    String url1 = Utils.changeURL(FusionUtil.buildURL(mUrls), (BaseActivity) mContext, false);
                    // The pair arg2 = 1 or -1 records whether the request threw, but only msg.what
                    // decides which handler case runs.
                    string1 = loadtask.GetString(url1);
                    msg.arg2 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.arg2 = -1;
                }
                // A null result or the string "getStringError" counts as a failed fetch, and the
                // cached copy is used if one exists.
                if (string1 == null || string1.equals("getStringError")) {
                    // The cache lives under the app's "inliuzhou" cache directory with the key
                    // "ListenFreelyActivity".
                    String cacheString = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("ListenFreelyActivity", String.class);
                    LogUtils.e("WLH", "use cacheString ");
                    if (cacheString != null && !cacheString.equals("")) {
                        msg.what = 10;
                        msg.obj = cacheString;
                    } else {
                        msg.what = 1024;
                    }
                    loadHandler.sendMessage(msg);
                } else {
                    FusionHandle fusionHandle = new FusionHandle();
                    // Only responses that pass FusionUtil.checkResult are saved to the cache; a
                    // response that fails falls back to the cache like a failed fetch.
                    if (FusionUtil.checkResult(fusionHandle.readXML(string1))) {
                        Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).saveCache("ListenFreelyActivity", string1);
                        msg.what = 10;
                        msg.obj = string1;
                    } else {
                        String cacheString = Cache.with(MyApplication.getInstance()).path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).getCache("ListenFreelyActivity", String.class);
                        LogUtils.e("WLH", "use cacheString ");
                        if (cacheString != null && !cacheString.equals("")) {
                            msg.what = 10;
                            msg.obj = cacheString;
                        } else {
                            msg.what = 1024;
                        }
                    }
                    loadHandler.sendMessage(msg);
                }
            });
        } else {
            mOffLineLy.setVisibility(View.VISIBLE);
            ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
        }
    }

    /**
     * Stops speech, redraws the current row as idle, then clears the selected row and removes the
     * floating view.
     */
    private void reSetView() {
        // Clearing needPlayALL first keeps onCompleted from chaining into the next row while
        // speech is being stopped.
        needPlayALL = false;
        TTSUtils.getInstance().stopSpeaking();
        // The old row is redrawn before mPosition is cleared, because refreshPlayingView redraws
        // the row at mPosition.
        refreshPlayingView(1);
        // -506 matches no adapter position, so the next playVoice call always takes the "different
        // row" branch.
        mPosition = -506;
        MyFloatView.getInstance().delView();
    }

    /**
     * Each call replaces the handle, so mWxAppletInfo always comes from the latest gallery data.
     */
    private void LoadGallery(String content) {
        LogUtils.e(null, "LoadGalleryV2++++++++++++++++++++");
        mGalleryHandle = new SeriesGalleryHandle(mContext);
        mGalleryInfos = mGalleryHandle.readXML(content);
        Message msg = loadHandler.obtainMessage();
        msg.what = 1;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Replaces the grid handle, parses the tab items into mGridViewInfo, and posts code 2 to
     * rebuild the tabs.
     */
    private void LoadGridview(String content) {
        mGridHandle = new GridViewHandle(mContext);
        mGridViewInfo = mGridHandle.readXML(content);
        Message msg = loadHandler.obtainMessage();
        msg.what = 2;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Parses into tmpNewsInfo rather than mInfos, so the list behind the adapter changes only in
     * case 3 on the main thread.
     */
    private void LoadNews(String content) {
        mNewsHandle = new NewsHandle(this);
        tmpNewsInfo = mNewsHandle.readXML(content);
        Message msg = loadHandler.obtainMessage();
        msg.what = 3;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Uses the current mColumHandle, which case 10 has just replaced for page 1 and LoadMoreColum
     * reuses for later pages; it runs on the main thread from case 10 and on a worker thread from
     * LoadMoreColum.
     */
    private void LoadColum(String content) {
        LogUtils.e(null, "LoadColum++++++++++++++++++++"+content);
        tmpColumInfo = mColumHandle.readXML(content);
        // tmpColumInfo must not be null here, since size() is called on it for the log.
        LogUtils.e(null, "tmpColumInfo++++++++++++++++++++"+tmpColumInfo.size());
        Message msg = loadHandler.obtainMessage();
        msg.what = 5;
        msg.arg2 = 1;
        loadHandler.sendMessage(msg);
    }

    /**
     * Loads the next column page, e.g. page 1 shown leads to a request for page 2, with the result
     * appended in case 5.
     */
    private void LoadMoreColum() {
        if (Utils.isConnect(mContext)) {
            // page is incremented before the request and read again when the URL is built on the
            // worker thread.
            page++;
            LogUtils.e(null, "LoadMoreColum++++++++++++++++++++"+page);
            if (executorService == null) executorService = Executors.newCachedThreadPool();
            if (loadtask == null) loadtask = new GetURLString();
            executorService.submit(() -> {
                String string1 = null;
                Message msg = new Message();
                try {
                    String url1 = Utils.changeURL(Utils.Get_httpServer_URL(this) + "Get_Series_List.aspx?page=" + page, this,false);
                    string1 = loadtask.GetString(url1);
                    msg.arg2 = 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.arg2 = -1;
                }
                // On failure the counter is rolled back so a retry asks for the same page, and
                // code 1024 closes the spinners and shows the offline layout.
                if (string1 == null || string1.equals("getStringError")) {
                    page--;
                    msg = loadHandler.obtainMessage();
                    msg.what = 1024;
                    loadHandler.sendMessage(msg);
                } else {
                    LoadColum( string1);
                }
            });
        } else {
            mRefreshLayout.finishLoadMore();
            showToast(getString(R.string.un_connect_tip));
        }
    }

    /**
     * Lets other code switch the auto-advance that onCompleted applies after each item.
     */
    public void setNeedPlayALL(boolean needPlayALL) {
        this.needPlayALL = needPlayALL;
    }

    /**
     * Turns on auto-advance and starts at row 0; clearing mPosition first makes playVoice(0) fetch
     * fresh speech even if row 0 was the one selected.
     */
    private void playAllNews() {
        needPlayALL = true;
        TTSUtils.getInstance().stopSpeaking();
        refreshPlayingView(1);
        mPosition = -506;
        playVoice(0);
    }

    // 播放状态：1 初始，2 播放中，3 暂停，4 加载中
    public int mPlayingState=1;
    /**
     * Adapter index of the row being played, or -506 when no row is selected.
     */
    public int mPosition=-506;
    public boolean needPlayALL = false;

    /**
     * Stores the new state, then redraws only the row at mPosition; a failed redraw is logged and
     * ignored.
     */
    private void refreshPlayingView(int state){
        mPlayingState=state;
        try {
            LogUtils.e("WLH", "mPosition = " + mPosition);
            recyclerView.getAdapter().notifyItemChanged(mPosition);
        } catch (Exception e) {
            LogUtils.e("WLH", "e = " + e);
        }
    }
    /**
     * Tapping the current row toggles it: paused resumes (2), speaking pauses (3), and otherwise
     * its speech is fetched again (4). Any other row stops the old one, selects the new row and
     * fetches its speech.
     */
    public void playVoice(int position) {
        LogUtils.e("WLH", "mPosition = " + mPosition);
        LogUtils.e("WLH", "position = " + position);
        if (mPosition == position) {
            if (TTSUtils.getInstance().isPauseing()) {
                LogUtils.e("WLH", "222222 ");
                TTSUtils.getInstance().resumeSpeaking();
                refreshPlayingView(2);
            } else if (TTSUtils.getInstance().isSpeaking()) {
                LogUtils.e("WLH", "111111 ");
                TTSUtils.getInstance().pauseSpeaking();
                refreshPlayingView(3);
            } else {
                LogUtils.e("WLH", "333333 ");
                refreshPlayingView(4);
                getNewsToSpeech();
            }
        } else {
            LogUtils.e("WLH", "444444 ");
            TTSUtils.getInstance().stopSpeaking();
            // This runs while mPosition still points at the old row, so that row is redrawn idle
            // before the selection moves.
            refreshPlayingView(1);
            mPosition = position;
            refreshPlayingView(4);
            getNewsToSpeech();
        }
    }

    /**
     * 获取新闻语音
     */
    private void getNewsToSpeech() {
        if (executorService == null) executorService = Executors.newCachedThreadPool();
        if (loadtask == null) loadtask = new GetURLString();
        if (mSpeechHandler == null) mSpeechHandler = new NewsSpeechHandler();
        executorService.submit(() -> {
            String url = null;
            String str = null;
            try {
                // mPosition and mInfos are read when the task runs, not when it is submitted, so
                // the row selected at that moment is the one fetched.
                url = Utils.changeURL(Utils.Get_httpServer_URL(this) + "NewsToSpeech.aspx?id=" + mInfos.get(mPosition).ID + "&len=2000", this,false);
                str = loadtask.GetString(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtils.e("WLH", "NEWS_TO_SPEECH = " + str);
            if (str == null || str.equals("getStringError")) {
                Message msg = loadHandler.obtainMessage();
                msg.what = 1025;
                loadHandler.sendMessage(msg);
            } else {
                // The parsed text stays in mSpeechHandler.mStrings, which case 8 passes to the
                // speech engine.
                mSpeechHandler.readXML(str);
                if (loadHandler != null) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 8;
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Maps engine callbacks to the row's play state: begin and resume set 2, pause sets 3, and
     * completion sets 1.
     */
    private TTSUtils.MyTtsListener myTtsListener = new TTSUtils.MyTtsListener() {
        @Override
        public void onSpeakBegin() {
            LogUtils.e("WLH", "ListenFreelyActivity onSpeakBegin = ");
            refreshPlayingView(2);
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {
            LogUtils.e("WLH", "ListenFreelyActivity onSpeakPaused = ");
            refreshPlayingView(3);
        }

        @Override
        public void onSpeakResumed() {
            LogUtils.e("WLH", "ListenFreelyActivity onSpeakResumed = ");
            refreshPlayingView(2);
        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError e) {
            LogUtils.e("WLH", "ListenFreelyActivity onCompleted needPlayALL = " + needPlayALL);
            refreshPlayingView(1);
            // With auto-advance on, the next row plays until the last one finishes; e.g. with 3
            // items, completing index 2 gives 2 + 1 >= 3, so chaining stops and the flag is
            // cleared.
            if (needPlayALL) {
                if (mPosition + 1 >= mInfos.size()) {
                    LogUtils.e("WLH", "ListenFreelyActivity onCompleted 全部播放完了！！！ ");
                    needPlayALL = false;
                } else {
                    LogUtils.e("WLH", "ListenFreelyActivity onCompleted " + mPosition + " 播放完了接下来播放 " + (mPosition + 1));
                    playVoice(mPosition + 1);
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void reSetView() {
            refreshPlayingView(1);
        }
    };

}
