/*
 * Shows news categories as tabs over a swipeable pager, under the same header as the single-list
 * news screen. initView lays out the header, the offline layer and the tab strip, then calls
 * LoadTab. LoadTab fetches the category XML on a pooled background thread, parses it with
 * NewsTypeHandle into mNewsTypeInfo, and posts a message to loadHandler on the main thread. A what
 * of 3 builds one page and one custom tab per category and reselects currentTabId. A what of 1024
 * shows the offline layer, and tapping that layer calls LoadTab again.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Adapter.ContentPagerAdapter;
import com.zalbedor.inliuzhou.Fragment.LiveListFragment;
import com.zalbedor.inliuzhou.Fragment.NewsListFragment;
import com.zalbedor.inliuzhou.Fragment.NewsPageFragment;
import com.zalbedor.inliuzhou.Model.NewsType;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.NewsTypeHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsMultipleListActivity extends BaseActivity implements NewsPageFragment.RefreshListener, View.OnClickListener {
    //自定义类：存放该栏目
    private bundle_main mBundleMain = new bundle_main();

    //TabLayout控件
    private TabLayout mTabLy;
    //ViewPager
    private ViewPagerSlide mContentVp;
    //栏目数据
    private ArrayList<NewsType> mNewsTypeInfo;
    //Fragment列表
    private ArrayList<Fragment> mNewsFragments;
    //栏目数据解析类
    private NewsTypeHandle mNewsTypeHandle;
    //viewpage适配器
    private ContentPagerAdapter contentAdapter;
    /**
     * Created on the first LoadTab call and reused on every retry.
     */
    private GetURLString loadtask = null;
    /**
     * Created lazily in LoadTab and reused for every later fetch.
     */
    private ExecutorService executorService = null;
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mCenterTxt;

    //离线界面
    private RelativeLayout mOffLineLy;

    //新闻栏目顶部LAY是否正在前台
    private boolean isNewsTypLayOnTop = true;

    //当前显示tab的位置
    private int currentTabId = 0;


    /**
     * Built with no Looper argument while the activity is constructed, so it binds to the main
     * thread's Looper and every view change below runs on the UI thread.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 3:
                    if (msg.arg2 == -1) {
                        showToast(getString(R.string.up_data_fail));
                        //显示离线界面
                        mOffLineLy.setVisibility(View.VISIBLE);
                    } else {
                        //关闭离线界面
                        mOffLineLy.setVisibility(View.GONE);
                        // A fresh list on every successful load, so a retry replaces the pages
                        // instead of appending to them.
                        mNewsFragments = new ArrayList<>();
                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {
                            // Each ID must parse as an integer, or NumberFormatException is thrown
                            // here on the main thread. IDs -1 and -2 get a blank Fragment, -3 gets
                            // the live list, and any other value gets a NewsListFragment. For
                            // example, ID "12" with Type "a" becomes a NewsListFragment whose
                            // arguments are cid "12" and type "a".
                            if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -1) {
                                mNewsFragments.add(new Fragment());
                            } else if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -2) {
                                mNewsFragments.add(new Fragment());
                            } else if (Integer.valueOf(mNewsTypeInfo.get(i).ID) == -3) {
                                //直播
                                LiveListFragment fragment = new LiveListFragment();
                                mNewsFragments.add(fragment);
                            } else {
                                Bundle data = new Bundle();
                                data.putString("cid", mNewsTypeInfo.get(i).ID);
                                data.putString("type", mNewsTypeInfo.get(i).Type);
                                NewsListFragment fragment = new NewsListFragment();
                                fragment.setArguments(data);
                                mNewsFragments.add(fragment);
                            }
                        }
                        //重置数据Adapter的数据
                        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), mNewsFragments);
                        mContentVp.setAdapter(contentAdapter);
                        // The tabs are recreated from the adapter's pages, so tab i lines up with
                        // category i; getTabAt(i) depends on there being one tab per category.
                        mTabLy.setupWithViewPager(mContentVp);

                        for (int i = 0; i < mNewsTypeInfo.size(); i++) {
                            TabLayout.Tab tab = mTabLy.getTabAt(i);
                            // With a custom view the default tab label is not used, so the text
                            // colour and underline are set by hand here and in the listener.
                            tab.setCustomView(R.layout.item_tab_layout_news_type);
                            TextView tabTV;
                            tabTV = tab.getCustomView().findViewById(R.id.item_tv);
                            tabTV.setText(mNewsTypeInfo.get(i).CIDString);
                            tabTV.setTag(i);
                            View tabIV;
                            tabIV = tab.getCustomView().findViewById(R.id.item_iv);
                            Utils.setSize(tabIV, 2, mScreenWidth, 31, 2);

                            // Only the tab at currentTabId is highlighted and brought up in the
                            // pager. On the first load that is tab 0; after a reload it is the tab
                            // the user last selected.
                            if (currentTabId == i) {
                                tabTV.setTextColor(Color.argb(255, 229, 0, 18));
                                tabIV.setVisibility(View.VISIBLE);
                                mContentVp.setCurrentItem(currentTabId);
                            }

                        }

                        //设置Tab监听
                        mTabLy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Tabs without a custom view skip the styling but are still
                                // reported to tracking.
                                if (tab.getCustomView() != null) {
                                    TextView tabTV;
                                    tabTV = tab.getCustomView().findViewById(R.id.item_tv);
                                    tabTV.setTextColor(Color.argb(255, 229, 0, 18));
                                    View tabIV;
                                    tabIV = tab.getCustomView().findViewById(R.id.item_iv);
                                    tabIV.setVisibility(View.VISIBLE);

                                    // The index is kept in the field so that a later rebuild of
                                    // the tabs can highlight the same tab again.
                                    currentTabId = mTabLy.getSelectedTabPosition();
                                }
                                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                // Nothing is styled when the tab has no custom view.
                                if (tab.getCustomView() == null) {
                                    return;
                                }
                                TextView tabTV;
                                tabTV = tab.getCustomView().findViewById(R.id.item_tv);
                                tabTV.setTextColor(Color.argb(255, 128, 128, 128));
                                View tabIV;
                                tabIV = tab.getCustomView().findViewById(R.id.item_iv);
                                // INVISIBLE, unlike GONE, keeps the underline's space, so the
                                // label does not shift when the tab is deselected.
                                tabIV.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });
                    }
                    break;
                // A null result or the error string from LoadTab ends up here. The offline layer
                // stays clickable, so tapping it retries the fetch.
                case 1024:
                    //显示离线界面
                    mOffLineLy.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }

    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removed before super.onCreate, so the fragment manager does not rebuild old pages; the
        // pager gets fresh ones on the next load.
        if(savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);

        // Android 6.0及以上设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_news_multiple_list);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The spacer is set to the status bar height because the status bar was made translucent
        // above. It falls back to 0 when the dimension resource is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取status_bar_height资源的id
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int h = 0;
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                h = getResources().getDimensionPixelSize(resourceId);
            }
            //设置toptop高度
            LinearLayout layout_toptop;
            layout_toptop = findViewById(R.id.toptop);
            RelativeLayout.LayoutParams layoutParams;
            layoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), h);
            layout_toptop.setLayoutParams(layoutParams);
        }

        initView();

    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Utils.initBundleMain fills the whole bundle_main from the extras.
            mBundleMain = Utils.initBundleMain(bundle);
        } else {
            // Without extras, placeholder values are used: "none" for the URL and picture, 在柳州 as
            // the subject, and nID 0.
            mBundleMain.nURL = "none";
            mBundleMain.nPic = "none";
            mBundleMain.subject = "在柳州";
            mBundleMain.nString = null;
            mBundleMain.nID = 0;
        }

        // The extras may carry no subject, and the title shown in initView needs a value.
        if (mBundleMain.subject == null) {
            mBundleMain.subject = "在柳州";
        }


    }

    private void initView() {

        mTopLy = findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = findViewById(R.id.txt_center);
        mCenterTxt.setText(mBundleMain.subject);

        mRightBtn = findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 10, 0, 12, 0);
        mRightBtn.setOnClickListener(this);

        mOffLineLy = findViewById(R.id.lay_offline);
        mOffLineLy.setOnClickListener(this);
        ImageView ims_offline;
        ims_offline = findViewById(R.id.img_offline);
        Utils.setSize(ims_offline, 2, mScreenWidth, 144, 144);
        Utils.setMargins(ims_offline, 2, mScreenWidth, 0, 176, 0, 0);


        mTabLy = findViewById(R.id.lay_tab);
        Utils.setSize(mTabLy, 1, mScreenWidth, -1, 38);

        mContentVp = findViewById(R.id.vp_content);

        // Runs last, after every view it and the handler touch (offline layer, tab strip, pager)
        // has been found.
        LoadTab();
    }

    private void LoadTab() {
        // Without a connection only a toast is shown and no fetch starts.
        if (Utils.isConnect(mContext)) {
            mNewsTypeHandle = new NewsTypeHandle(mContext);
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // what is set only when data arrives. On failure a separate handler message
                    // with what 1024 is sent instead.
                    Message message = new Message();
                    String str = null;
                    try {
                        //读取httpServer_URL
                        String str_httpServer_URL = Utils.Get_httpServer_URL(NewsMultipleListActivity.this);
                        //读取栏目列表
                        String spnews_Info = str_httpServer_URL + "Get_News_Category_v3.aspx";
                        spnews_Info = Utils.changeURL(spnews_Info, NewsMultipleListActivity.this, false);

                        str = loadtask.GetString(spnews_Info);
                        message.arg2 = 1;

                    } catch (IOException e) {
                        e.printStackTrace();
                        message.arg2 = -1;
                    }

                    // str stays null when GetString throws, so both an IOException and the
                    // "getStringError" result lead to the 1024 path.
                    if (str == null || str.equals("getStringError")) {
                        //无数据
                        Message msg = loadHandler.obtainMessage();
                        msg.what = 1024;
                        loadHandler.sendMessage(msg);
                    } else {
                        //有数据
                        mNewsTypeInfo = mNewsTypeHandle.readXML(str);
                        message.what = 3;
                        loadHandler.sendMessage(message);
                    }
                }
            });
        } else {
            //没有网络
            showToast(getString(R.string.un_connect_tip));
        }
    }

    /**
     * The RefreshListener callback does nothing here.
     */
    @Override
    public void sendMessage(boolean value) {

    }

    @Override
    public void onClick(View view) {
        Intent MIntent;
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                MIntent = new Intent();
                MIntent.setClass(this, SearchActivity.class);
                Bundle bundle = new Bundle();
                MIntent.putExtras(bundle);
                MIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(MIntent);
                break;
            case R.id.lay_offline:
                // Retries the category fetch, then falls into default, which only breaks, so
                // tracking below still runs.
                LoadTab();
            default:
                break;
        }

        // 神策数据点击统计
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

}
