/*
 * Shows the news home screen: a TabLayout of category tabs over a ViewPagerSlide of child pages,
 * one per category. The category list arrives as XML, either from results preloaded into
 * MyApplication (message 11) or from LoadData, which fetches it on a worker thread or reads the
 * file cache and then posts message 10. Every path ends in loadHandler: 10 and 11 call LoadTabV2,
 * which parses the XML and posts 3, and 3 styles the tab bar and rebuilds pages and tabs. A
 * delayed message 999 reports a slow load unless a later message removes it first, and mOffLineLy
 * shows on failures so a tap can retry.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.fussen.cache.Cache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.NewContentPagerAdapter;
import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.Model.NewsType;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.NewsTypeHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsHomeFragment extends BaseFragment {

    private static String TAG = "NewsHomeFragment";
    /**
     * Endpoint names set by initData. Case 11 checks which entry contains a preloaded result's
     * FusionURL, and only a match on index 1, the category endpoint, leads to any work.
     */
    private ArrayList<String> mUrls;
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    private NewsTypeHandle mNewsTypeHandle;
    private NewContentPagerAdapter contentAdapter;
    private TabLayout mTabLy;
    private ViewPagerSlide mContentVp;
    private RelativeLayout mOffLineLy;
    /**
     * Parsed category entries. Each entry with a non-null ID gets one page in mNewsFragments and
     * one tab, in the same order, so list positions match tab positions only after null IDs are
     * skipped.
     */
    private ArrayList<NewsType> mNewsTypeInfo;
    /**
     * Position of the selected tab and page. -1 means none chosen yet during a rebuild; case 3
     * then sets it to the tab whose ID is 99999, or falls back to 0.
     */
    private int currentTabId = -1;

    /**
     * Child pages handed to the pager adapter; cleared and refilled on every message 3.
     */
    private ArrayList<Fragment> mNewsFragments = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        // Fills the list only when it is missing or empty, so a repeated initData keeps the same
        // entries; the order matters because case 11 reads it by index.
        if (mUrls == null || mUrls.size() == 0) {
            mUrls = new ArrayList<>();
            mUrls.add("Get_Double_Index_Tap.aspx");
            mUrls.add("Get_Index_News_Category_V3.aspx");
            mUrls.add("https://a.news-portal.example/ajax/tq.aspx");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_home_news, container, false);


        mOffLineLy = mView.findViewById(R.id.lay_offline);
        // Tapping the offline notice reruns the whole load, including a fresh 999 timeout when
        // online.
        mOffLineLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        /*=======================================适配============================================*/
        /*-----------------------------离线提示---------------------------------------------*/
        ImageView mOffLineImg = mView.findViewById(R.id.img_offline);
        Utils.setSize(mOffLineImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mOffLineImg, 2, mScreenWidth, 0, 176, 0, 0);

        /*-----------------------------标题---------------------------------------------*/
        mTabLy = mView.findViewById(R.id.lay_tab);
        Utils.setSize(mTabLy, 1, mScreenWidth, -1, 38);
        // Night mode dims the tab bar background to 179/255, about 70% opacity. The same rule is
        // repeated wherever the background is replaced, because the alpha is set on whichever
        // drawable is current at that moment.
        if (Utils.isNightMode(currentNightMode)) {
            mTabLy.getBackground().setAlpha(179);
        } else {
            mTabLy.getBackground().setAlpha(255);
        }

        mContentVp = mView.findViewById(R.id.vp_content);

        // Results preloaded into the application skip the network: message 11 reads them on the
        // handler instead of calling LoadData.
        if (MyApplication.getInstance().preHomePageResultsV3 != null && MyApplication.getInstance().preHomePageResultsV3.size() > 0) {
            LogUtils.e(TAG, "use preHomePageResultsV3++++++++++++++++++++");
            Message msg = loadHandler.obtainMessage();
            msg.what = 11;
            loadHandler.sendMessage(msg);
        } else {
            LoadData();
        }

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.e(TAG, "setUserVisibleHint++++++++++++++++++++111 " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (mNewsFragments != null && mNewsFragments.size() > 0) {
            mNewsFragments.get(currentTabId).setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Parses the category XML into mNewsTypeInfo and posts message 3 with arg2 = 1 to build the
     * UI. If both the categories and the pages already exist, it returns early, so a second load
     * such as a retry keeps the current tabs. If readXML yields null, case 3 takes its failure
     * branch.
     */
    private void LoadTabV2(String v3) {
        LogUtils.e(TAG, "LoadTabV2++++++++++++++++++++");

        if (mNewsTypeInfo != null && mNewsTypeInfo.size() > 0) {
            if (mNewsFragments != null && mNewsFragments.size() > 0) {
                return;
            }
        }
        LogUtils.e(TAG, "LoadTabV2++++++++++++++++++++2");
        mNewsTypeHandle = new NewsTypeHandle(mContext);
        mNewsTypeInfo = mNewsTypeHandle.readXML(v3);
        Message message = loadHandler.obtainMessage();
        message.what = 3;
        message.arg2 = 1;
        loadHandler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                case 1024:
                    // Drops the pending timeout so the slow-load toast does not follow the failure
                    // toast.
                    loadHandler.removeMessages(999);
                    mOffLineLy.setVisibility(View.VISIBLE);
                    // getString and the toast need the fragment to be attached; the offline layout
                    // is shown either way.
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast(getString(R.string.getString_error));
                    }
                    break;
                // LoadData posts this 15 s ahead; reaching it means no 10, 11 or 1024 arrived
                // first to remove it.
                case 999:
                    LogUtils.e(TAG, "3999999999999999999999获取数据时间过长1");
                    if (isAdded()) {
                        ((BaseActivity) mContext).showToast("获取数据时间过长，请重试");
                    }
                    mOffLineLy.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // LoadTabV2 is the only code here that posts 3, always with arg2 = 1, so a
                    // null parse result is what leads to this branch.
                    if (msg.arg2 == -1 || mNewsTypeInfo == null) {
                        //没网/服务器无响应
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    } else {
                        // Success hides any offline notice left over from an earlier failure.
                        mOffLineLy.setVisibility(View.GONE);
                        LogUtils.e(TAG, "  mNewsTypeHandle.background_image = " + mNewsTypeHandle.background_image);
                        LogUtils.e(TAG, "  mNewsTypeHandle.background_color = " + mNewsTypeHandle.background_color);
                        // Background priority: a non-empty image URL loaded through Glide, then a
                        // non-empty colour string, then the bundled bg_head_home drawable. A
                        // colour string that cannot be parsed is only logged, and the earlier
                        // background stays.
                        if (mNewsTypeHandle.background_image != null && !mNewsTypeHandle.background_image.equals("")) {
                            try {
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    // The image loads asynchronously, so onResourceReady swaps the
                                    // drawable later and has to redo the night-mode alpha; until
                                    // then, the alpha set below applies to the old background.
                                    Glide.with((BaseActivity) mContext).load(mNewsTypeHandle.background_image).into(new CustomTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            mTabLy.setBackground(resource);
                                            if (Utils.isNightMode(currentNightMode)) {
                                                mTabLy.getBackground().setAlpha(179);
                                            } else {
                                                mTabLy.getBackground().setAlpha(255);
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "  mNewsTypeHandle.background_image = " + mNewsTypeHandle.background_image);
                                LogUtils.e(TAG, "e = " + e);
                            }
                        } else if (mNewsTypeHandle.background_color != null && !mNewsTypeHandle.background_color.equals("")) {
                            try {
                                mTabLy.setBackgroundColor(Color.parseColor(mNewsTypeHandle.background_color));
                            } catch (Exception e) {
                                LogUtils.e(TAG, " mNewsTypeHandle.background_color = " + mNewsTypeHandle.background_color);
                                LogUtils.e(TAG, "e = " + e);
                            }

                        } else {
                            mTabLy.setBackgroundResource(R.drawable.bg_head_home);
                        }
                        if (Utils.isNightMode(currentNightMode)) {
                            mTabLy.getBackground().setAlpha(179);
                        } else {
                            mTabLy.getBackground().setAlpha(255);
                        }
                        mTabLy.setVisibility(View.VISIBLE);
                        // Resets pages, tabs, listeners and the selection before rebuilding, so
                        // repeated 3 messages neither stack listeners nor duplicate pages.
                        mNewsFragments.clear();
                        mTabLy.removeAllTabs();
                        mTabLy.clearOnTabSelectedListeners();
                        currentTabId = -1;
                        for(int i = 0;i<mNewsTypeInfo.size();i++){
                            LogUtils.e(TAG, "mNewsTypeInfo = " +  mNewsTypeInfo.get(i).toString());
                            // Entries without an ID get no page; the second loop skips them the
                            // same way to keep the tabs aligned with the pages.
                            if(mNewsTypeInfo.get(i).ID == null){
                                continue;
                            }
                            // IDs -1 and -2 get an empty placeholder Fragment and -3 gets the live
                            // list. Any other number gets a NewsListFragment whose arguments carry
                            // the ID as cid and the entry's Type.
                            if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -1) {
                                mNewsFragments.add(new Fragment());
                            } else if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -2){
                                mNewsFragments.add(new Fragment());
                            } else if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -3) {
                                LiveListFragment live = new LiveListFragment();
                                mNewsFragments.add(live);
                            } else{
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("cid", mNewsTypeInfo.get(i).ID);
                                dataBundle.putString("type", mNewsTypeInfo.get(i).Type);
                                NewsListFragment list = new NewsListFragment();
                                list.setArguments(dataBundle);
                                mNewsFragments.add(list);
                            }
                        }

                        // setupWithViewPager creates one tab per adapter page, so the custom tab
                        // views below can only be attached after this call.
                        contentAdapter = new NewContentPagerAdapter(getChildFragmentManager(), 1, mNewsFragments);
                        mContentVp.setAdapter(contentAdapter);
                        contentAdapter.notifyDataSetChanged();
                        mTabLy.setupWithViewPager(mContentVp);
                        // tabIndex counts only entries with an ID. Example: IDs null, "5", "99999"
                        // give two pages; "5" styles tab 0, and "99999" styles tab 1 and makes
                        // currentTabId 1.
                        int tabIndex = 0;
                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {
                            // Entries with a null ID got no page, so they have no tab either.
                            if (mNewsTypeInfo.get(i).ID == null) {
                                continue;
                            }
                            TabLayout.Tab tab = mTabLy.getTabAt(tabIndex);
                            // Stops if the adapter produced fewer tabs than there are entries with
                            // IDs.
                            if(tab == null){
                                break;
                            }
                            tab.setCustomView(R.layout.item_tab_layout_home_news_type);
                            TextView mTabTv = tab.getCustomView().findViewById(R.id.item_tv);
                            Utils.setSize(mTabTv, 2, mScreenWidth, -1, -1);
                            Utils.setMargins(mTabTv, 2, mScreenWidth, 12, 0, 12, 0);
                            mTabTv.setText(mNewsTypeInfo.get(i).CIDString.trim());
                            mTabTv.setTag(tabIndex);
                            View mTabTLine = tab.getCustomView().findViewById(R.id.item_iv);
                            Utils.setSize(mTabTLine, 2, mScreenWidth, 17, 2);
                            // Every tab starts dimmed at 0.6; only the selected one is raised to
                            // 1.0 and shows its underline.
                            mTabTv.setAlpha(0.6f);
                            mTabTLine.setAlpha(0.6f);
                            // The category with ID 99999 opens as the default page. If several
                            // entries match, the last one wins, since each overwrites
                            // currentTabId.
                            if (mNewsTypeInfo.get(i).ID.equals("99999")) {
                                mTabTLine.setVisibility(View.VISIBLE);
                                mTabTv.setAlpha(1.0f);
                                mTabTLine.setAlpha(1.0f);
                                currentTabId = tabIndex;
                                mContentVp.setCurrentItem(currentTabId);
                            }
                            tabIndex++;
                        }
                        // With no 99999 entry, the first tab is used. The selection listener is
                        // attached only afterwards, so this highlight is applied directly.
                        if (currentTabId == -1) {
                            currentTabId = 0;
                            TabLayout.Tab tab = mTabLy.getTabAt(currentTabId);
                            if(tab == null){
                                // If there is no tab at all, this leaves the switch, so no
                                // selection listener is attached.
                                break;
                            }
                            TextView mTabTv = tab.getCustomView().findViewById(R.id.item_tv);
                            View mTabTLine = tab.getCustomView().findViewById(R.id.item_iv);
                            mTabTLine.setVisibility(View.VISIBLE);
                            mTabTv.setAlpha(1.0f);
                            mTabTLine.setAlpha(1.0f);
                            mContentVp.setCurrentItem(currentTabId);
                        }
                        // Keeps tab styling and currentTabId in step with the user's choice; tabs
                        // without a custom view are only reported for analytics.
                        mTabLy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                if(tab.getCustomView() == null){
                                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                                    return;
                                }
                                TextView mTabTv = tab.getCustomView().findViewById(R.id.item_tv);
                                View mTabTLine = tab.getCustomView().findViewById(R.id.item_iv);
                                mTabTLine.setVisibility(View.VISIBLE);
                                mTabTv.setAlpha(1.0f);
                                mTabTLine.setAlpha(1.0f);
                                currentTabId = mTabLy.getSelectedTabPosition();
                                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                if(tab.getCustomView() == null){
                                    return;
                                }
                                TextView mTabTv = tab.getCustomView().findViewById(R.id.item_tv);
                                View mTabTLine = tab.getCustomView().findViewById(R.id.item_iv);
                                mTabTLine.setVisibility(View.INVISIBLE);
                                mTabTv.setAlpha(0.6f);
                                mTabTLine.setAlpha(0.6f);
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    }
                    break;
                // Carries the category XML from the network or the cache; an empty string is
                // handled like a failed load.
                case 10:
                    loadHandler.removeMessages(999);
                    if (msg.obj == null || msg.obj.toString().equals("")) {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                        break;
                    }
                    // An exception thrown while LoadTabV2 parses shows the offline notice instead
                    // of reaching the looper.
                    try {
                        LoadTabV2(msg.obj.toString());
                    } catch (Exception e) {
                        mOffLineLy.setVisibility(View.VISIBLE);
                        if (isAdded()) {
                            ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                        }
                    }
                    break;
                case 11:
                    loadHandler.removeMessages(999);
                    // Walks a copy of the preloaded list and matches each result to mUrls by
                    // substring. Matches on index 0 or 2 are ignored. An index-1 match with state
                    // 1 parses its XML, and one with state -1 shows the offline notice.
                    ArrayList<FusionResult> task = new ArrayList<>();
                    task.addAll(MyApplication.getInstance().preHomePageResultsV3);
                    for (FusionResult result : task) {
                        LogUtils.e(TAG, "result  = " + result.toString());
                        if (mUrls.get(0).contains(result.FusionURL)) {
                        } else if (mUrls.get(1).contains(result.FusionURL)) {
                            if (result.state == 1) {
                                LoadTabV2(result.XMLContent);
                            } else if (result.state == -1) {
                                mOffLineLy.setVisibility(View.VISIBLE);
                                if (isAdded()) {
                                    ((BaseActivity) mContext).showToast(getString(R.string.up_data_fail));
                                }
                                // This break ends the for loop, not the switch, so later results
                                // are not examined.
                                break;
                            }
                        } else if (mUrls.get(2).contains(result.FusionURL)) {
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts a category load. Online, it schedules the 999 timeout 15 s ahead, creates the cached
     * thread pool and GetURLString on first use, and fetches on a worker thread. Offline, it reads
     * the cache on the calling thread and either posts 10 with the cached text or shows the
     * offline notice.
     */
    public void LoadData() {
        LogUtils.e(TAG, "LoadData++++++++++++++++++++");
        if (Utils.isConnect(mContext)) {
            Message msg = loadHandler.obtainMessage();
            msg.what = 999;
            loadHandler.sendMessageDelayed(msg, 15000);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Message message = loadHandler.obtainMessage();
                    String result = null;
                    try {
                        String url = Utils.changeURL(
                                Utils.Get_httpServer_URL((BaseActivity) mContext) + "Get_Index_News_Category_V3.aspx",
                                (BaseActivity) mContext, false);
                        // arg2 records whether the fetch threw (-1) or returned (1); case 10 does
                        // not read it.
                        result = loadtask.GetString(url);
                        message.arg2 = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg2 = -1;
                    }
                    // A null result or the "getStringError" marker falls back to the last cached
                    // copy; if that is missing too, 1024 is sent.
                    if (result == null || result.equals("getStringError")) {
                        String cacheString = Cache.with(MyApplication.getInstance()).
                                path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).
                                getCache("Get_Index_News_Category_V3.aspx", String.class);
                        LogUtils.e(TAG, "use cacheString 2222");
                        if (cacheString == null || cacheString.equals("")) {
                            //服务器无数据,本地无缓存
                            message.what = 1024;
                            loadHandler.sendMessage(message);
                        } else {
                            message.what = 10;
                            message.obj = cacheString;
                            loadHandler.sendMessage(message);
                        }
                    } else {
                        // A successful response replaces the cached copy, so later offline loads
                        // use it.
                        Cache.with(MyApplication.getInstance()).
                                path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).
                                saveCache("Get_Index_News_Category_V3.aspx", result);
                        message.what = 10;
                        message.obj = result;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        } else {
            String cacheString = Cache.with(MyApplication.getInstance()).
                    path(Utils.getCachFile(MyApplication.getInstance(), "inliuzhou")).
                    getCache("Get_Index_News_Category_V3.aspx", String.class);
            LogUtils.e(TAG, "use cacheString 1111  =  " + cacheString);
            if (cacheString == null || cacheString.equals("")) {
                //离线无缓存
                mOffLineLy.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    ((BaseActivity) mContext).showToast(getString(R.string.un_connect_tip));
                }
            } else {
                Message message = loadHandler.obtainMessage();
                message.what = 10;
                message.obj = cacheString;
                loadHandler.sendMessage(message);
            }
        }
    }
}
