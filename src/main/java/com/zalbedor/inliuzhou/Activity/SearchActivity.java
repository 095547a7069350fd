/*
 * Search screen that reads a keyword and a video-tab flag from the launching intent, lays out a
 * top bar with back, search, clear and right buttons, and focuses the text field with a delayed
 * soft keyboard. The first search makes the tab strip visible and builds four result pages (news,
 * forum, video, activity) in a ViewPager, each seeded with the typed text. Later searches keep
 * those pages and call each fragment's reload method with the new text. Tab selection restyles the
 * custom tab views and updates currentTabId, and every click and search is reported to analytics
 * helpers.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Adapter.ContentPagerAdapter;
import com.zalbedor.inliuzhou.Fragment.SearchActivityFragment;
import com.zalbedor.inliuzhou.Fragment.SearchBBSFragment;
import com.zalbedor.inliuzhou.Fragment.SearchNewsFragment;
import com.zalbedor.inliuzhou.Fragment.SearchVideoFragment;
import com.zalbedor.inliuzhou.Model.NewsType;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * Handles its own button clicks through onClick, so each clickable view registers this activity as
 * its listener.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mTopLy;
    private ImageView mSearchBtn;
    private TextView mSearchTxt;
    private TabLayout mTabTl;
    private ViewPagerSlide mContentVp;

    private ImageView mLeftBtn, mRightBtn, mClearBtn;

    /**
     * Filled from the "keyword" extra in onCreate; Bundle.getString returns null when the key is
     * absent, so this can become null.
     */
    private String keyWord = "";
    //记录当前TabId
    private int currentTabId = 0;

    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    /**
     * Created lazily in init(); its switch has no cases, so every message goes to the default
     * Handler handling.
     */
    private Handler loadHandler = null;

    private LinearLayout mSearchLay;
    /**
     * Stays null until the first search calls initFragment; the reload branch in search depends on
     * it having been built.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * Order matters: positions 0 to 3 hold the ids 1, 4, 3, 5, so position 2 is the video page.
     */
    private ArrayList<NewsType> mTypeInfo;

    private ContentPagerAdapter contentAdapter;
    private InputMethodManager mInputMethodManager;
    LinearLayout activityRoot;
    /**
     * When true, the first search opens on tab index 2, the video page.
     */
    private boolean isKandianshi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23 and up the status bar becomes translucent, so content would be drawn under it
        // without the spacer below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏透明
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_search);
        //状态栏占位高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Looks up the system status bar dimen by name; a result of 0 means not found, and the
            // spacer then gets zero height.
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statushei = 0;
            if (statusBarHeightId > 0) {
                //获取状态栏高度
                statushei = getResources().getDimensionPixelSize(statusBarHeightId);
            }
            // The spacer is given full display width and status bar height, so the rest of the
            // layout starts below the translucent bar; RelativeLayout params mean its parent must
            // be a RelativeLayout.
            LinearLayout lay = (LinearLayout) findViewById(R.id.toptop);
            android.widget.RelativeLayout.LayoutParams warp = new android.widget.RelativeLayout.LayoutParams(
                    getWindowManager().getDefaultDisplay().getWidth(), statushei);
            lay.setLayoutParams(warp);
        }

        Bundle data = new Bundle();
        // Extras are null when the activity is started without any, and the defaults then stay in
        // place.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            keyWord = bundle.getString("keyword");
            isKandianshi = bundle.getBoolean("isKandianshi");
        }
        initView();
    }

    @Override
    protected void init() {
        // The null check makes repeated calls to init() reuse the same Handler.
        if (loadHandler == null) {
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    private void initView() {
        activityRoot=findViewById(R.id.ly_root);
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //顶部栏高度
        mTopLy = (LinearLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, -1, 48);
        //顶部拦返回键
        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 1, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);
        //搜索框
        mSearchLay = (LinearLayout) findViewById(R.id.ly_search);
        Utils.setSize(mSearchLay, 1, mScreenWidth, -1, 35);
        mSearchBtn = (ImageView) findViewById(R.id.search_txt_imageView);
        Utils.setSize(mSearchBtn, 1, mScreenWidth, 19, 19);
        Utils.setMargins(mSearchBtn, 1, mScreenWidth, 12, 0, 7, 0);
        mSearchBtn.setOnClickListener(this);
        mClearBtn = (ImageView) findViewById(R.id.clear_txt_imageView);
        Utils.setSize(mClearBtn, 1, mScreenWidth, 19, 19);
        Utils.setMargins(mClearBtn, 1, mScreenWidth, 7, 0, 12, 0);
        mClearBtn.setOnClickListener(this);
        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 1, mScreenWidth, 10, 0, 12, 0);
        mRightBtn.setOnClickListener(this);
        mSearchTxt = (TextView) findViewById(R.id.txt_search);
        mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Soft keyboard action buttons may call this with a null event; it then returns
                // false and no search runs.
                if (keyEvent != null) {
                    // 只响应Enter键的Down事件
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        search();
                        return true;
                    }
                }
                return false;
            }
        });
        mSearchTxt.requestFocus();
        //延迟弹出软键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                mInputMethodManager.showSoftInput(mSearchTxt, 0);
            }
        }, 500);
        //选择框
        mTabTl = (TabLayout) findViewById(R.id.tl_tab);
        Utils.setSize(mTabTl, 1, mScreenWidth, 360, 38);
        // The built-in indicator is removed; selection is shown by the item_iv view inside each
        // custom tab instead.
        mTabTl.setSelectedTabIndicator(null);
        //内容
        mContentVp = (ViewPagerSlide) findViewById(R.id.vp_content);
        // With four pages and a limit of 4, every page stays alive, so each fragment survives
        // between searches.
        mContentVp.setOffscreenPageLimit(4);
    }

    @Override
    public void onClick(View view) {
        // The search icon and the right button share the search path; tracking below runs for
        // every click, including ids not matched here.
        switch (view.getId()) {
            case R.id.search_txt_imageView:
            case R.id.btn_right:
                search();
                break;
            case R.id.clear_txt_imageView:
                mSearchTxt.setText("");
                break;
            case R.id.btn_left:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    private void search() {
        // Hides the keyboard through the root view's window token, whatever view currently has
        // focus.
        mInputMethodManager.hideSoftInputFromWindow(activityRoot.getWindowToken(), 0); //强制隐藏键盘
        // The tab strip's visibility serves as the flag that the pages exist: the first search
        // builds them, and later ones reuse them.
        if (mTabTl.getVisibility() != View.VISIBLE) {
            mTabTl.setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            initTab();

        } else {
            //获取每一个fragment重新加载数据
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);
                if (fragment instanceof SearchNewsFragment)
                    ((SearchNewsFragment) fragment).ReLoadNews(mSearchTxt.getText().toString());
                else if (fragment instanceof SearchBBSFragment) {
                    ((SearchBBSFragment) fragment).ReLoadBBS(mSearchTxt.getText().toString());
                } else if (fragment instanceof SearchVideoFragment) {
                    ((SearchVideoFragment) fragment).ReLoadVideoList(mSearchTxt.getText().toString());
                } else if (fragment instanceof SearchActivityFragment) {
                    ((SearchActivityFragment) fragment).ReLoadActList(mSearchTxt.getText().toString());
                }
            }
        }
        // Records the raw text, even when empty, after either branch.
        SensorsDataAPIHelper.Search(mSearchTxt.getText().toString());


    }

    private void initTab() {
        // Ids passed here pick the fragment type in initFragment; the label order sets the tab
        // order.
        mTypeInfo = new ArrayList<>();
        createNewsTypeInfo("新闻", 0, 1);
        createNewsTypeInfo("论坛", 0, 4);
        createNewsTypeInfo("视频", 0, 3);
        createNewsTypeInfo("活动", 0, 5);
        initFragment();
        // setupWithViewPager creates one tab per adapter page, so it must follow initFragment;
        // getTabAt(i) below then exists for each of the four indexes.
        mTabTl.setupWithViewPager(mContentVp);
        // For example, with the flag set, currentTabId becomes 2 and the loop below highlights
        // "视频" and moves the pager to page 2.
        if (isKandianshi) {
            currentTabId = 2;
        }
        for (int i = 0; i < mTypeInfo.size(); i++) {
            TabLayout.Tab tabItem = mTabTl.getTabAt(i);
            tabItem.setCustomView(R.layout.item_tab_layout_news_type);
            TextView tv = (TextView) tabItem.getCustomView().findViewById(R.id.item_tv);
            tv.setText(mTypeInfo.get(i).CIDString);
            tv.setTag(i);
            View iv = tabItem.getCustomView().findViewById(R.id.item_iv);
            Utils.setSize(iv, 2, mScreenWidth, 31, 2);
            // The listener is only attached after this loop, so the starting tab is styled and
            // selected by hand here.
            if (currentTabId == i) {
                tv.setTextColor(Color.argb(255, 229, 0, 18));
                tv.setAlpha(0.7f);
                iv.setVisibility(View.VISIBLE);
                mContentVp.setCurrentItem(currentTabId);
            }
            // In night mode the indicator bar is dimmed to 0.7 alpha, otherwise it is fully
            // opaque.
            if (Utils.isNightMode(currentNightMode)) {
                iv.setAlpha(0.7f);
            } else {
                iv.setAlpha(1f);
            }
        }
        mTabTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a custom view are only tracked, and currentTabId is left unchanged.
                if (tab.getCustomView() == null) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);

                    return;
                }
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                tv.setTextColor(Color.argb(255, 229, 0, 18));
                tv.setAlpha(0.7f);
                View iv = tab.getCustomView().findViewById(R.id.item_iv);
                iv.setVisibility(View.VISIBLE);
                // Reads the position from the TabLayout rather than the tab, keeping currentTabId
                // equal to the page the pager shows.
                currentTabId = mTabTl.getSelectedTabPosition();
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.item_tv);
                // Unselected text is light grey (179) at night and mid grey (128) by day, and the
                // red highlight alpha is reset to 1.
                if (Utils.isNightMode(currentNightMode)) {
                    tv.setTextColor(Color.argb(255, 179, 179, 179));
                } else {
                    tv.setTextColor(Color.argb(255, 128, 128, 128));
                }
                tv.setAlpha(1f);
                View iv = tab.getCustomView().findViewById(R.id.item_iv);
                iv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initFragment() {
        mFragments = new ArrayList<>();
        for (int i = 0; i < mTypeInfo.size(); i++) {
            // IDs are numeric strings built by createNewsTypeInfo, so Integer.valueOf succeeds;
            // each id from 1 to 5 adds exactly one page, which keeps page indexes in step with tab
            // indexes.
            if (Integer.valueOf(mTypeInfo.get(i).ID) == 1) {
                Bundle bundle = new Bundle();
                // Only the news page receives the category id as "cid".
                bundle.putString("cid", mTypeInfo.get(i).ID);
                bundle.putString("keyWord", mSearchTxt.getText().toString());
                SearchNewsFragment fragment = new SearchNewsFragment();
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            } else if (Integer.valueOf(mTypeInfo.get(i).ID) == 2) {
                // Id 2 yields an empty placeholder Fragment; initTab does not register that id.
                mFragments.add(new Fragment());
            } else if (Integer.valueOf(mTypeInfo.get(i).ID) == 3) {
                Bundle bundle = new Bundle();
                bundle.putString("keyWord", mSearchTxt.getText().toString());
                bundle.putString("order_type", "");
                SearchVideoFragment fragment = new SearchVideoFragment();
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            } else if (Integer.valueOf(mTypeInfo.get(i).ID) == 4) {
                Bundle bundle = new Bundle();
                // The forum page is passed a fixed nID of 2.
                bundle.putInt("nID", 2);
                bundle.putString("keyWord", mSearchTxt.getText().toString());
                SearchBBSFragment fragment = new SearchBBSFragment();
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            } else if (Integer.valueOf(mTypeInfo.get(i).ID) == 5) {
                Bundle bundle = new Bundle();
                bundle.putString("keyWord", mSearchTxt.getText().toString());
                SearchActivityFragment fragment = new SearchActivityFragment();
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            }

        }
        // The adapter gets the activity's fragment manager and the list in tab order.
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), mFragments);
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * Converts the numeric ids to strings, which is the form initFragment later parses back with
     * Integer.valueOf.
     */
    private void createNewsTypeInfo(String cname, int fid, int id) {
        NewsType newsinfo = new NewsType();
        newsinfo.CIDString = cname;
        newsinfo.FID = "" + fid;
        newsinfo.ID = "" + id;
        mTypeInfo.add(newsinfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers to the default handling, so the back key closes the screen as usual.
        return super.onKeyDown(keyCode, event);
    }
}
