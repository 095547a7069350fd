/*
 * Shows two fragment pages, a FavouriteNewsFragment and a FavouriteBBSFragment, under a tab strip,
 * with one page per entry in mTypeInfo. init fills mTypeInfo. initView then calls initFragment to
 * build one fragment per entry, binds the tab strip to the pager, and gives each tab a custom view
 * labelled from the matching entry. currentTabId is shared by the initial tab styling and the
 * selection listener, which restyles tabs as the selection moves. A result for request code 1
 * either rebuilds the pages or closes the screen.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Adapter.ContentPagerAdapter;
import com.zalbedor.inliuzhou.Fragment.FavouriteBBSFragment;
import com.zalbedor.inliuzhou.Fragment.FavouriteNewsFragment;
import com.zalbedor.inliuzhou.Model.NewsType;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class UserFavouritesActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTopLy;
    private ImageView mLeftBtn;
    private TextView mCenterTxt;
    private ImageView mRightBtn, mMoreBtn;

    private TabLayout mTabTl;
    private ViewPagerSlide mContentVp;
    /**
     * Index of the tab drawn as selected. It starts at 0, so the first tab is highlighted and
     * shown when initView runs, and the selection listener updates it.
     */
    private int currentTabId = 0;
    /**
     * Tab entries in display order. Each entry's FID picks the fragment type and its CIDString
     * becomes the tab label. initView and initFragment both read this list, so it must be filled
     * before either of them runs.
     */
    private ArrayList<NewsType> mTypeInfo;
    private ArrayList<Fragment> mFragments;
    private ContentPagerAdapter contentAdapter;
    private WebService mWebService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above the status bar is made translucent, and the spacer sized below takes
        // up the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_user_favourite);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Looks up the platform's status bar height dimension by name. If the lookup fails the
            // id is 0 and the spacer height stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight1 = 0;
            if (resourceId > 0) {
                statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout mphoneHead = findViewById(R.id.toptop);
            RelativeLayout.LayoutParams localObject = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight1);
            mphoneHead.setLayoutParams(localObject);
        }
        if (Utils.isNightMode(currentNightMode))
            Utils.setAndroidNativeLightStatusBar(UserFavouritesActivity.this, false);
        else
            Utils.setAndroidNativeLightStatusBar(UserFavouritesActivity.this, true);

        initView();
    }

    @Override
    protected void init() {
        // Tab order follows insertion order: the FID 0 entry becomes tab 0 and the FID 1 entry
        // becomes tab 1.
        mTypeInfo = new ArrayList<>();
        createNewsTypeInfo("新闻资讯", 0, 1);
        createNewsTypeInfo("扯坛聊天", 1, 1);
        mWebService = new WebService(this, "http://tempuri.org/", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebService.isLoggedIn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 is handled, and a missing Intent is ignored. A
        // true "result" extra rebuilds the pages with a fresh adapter, while false closes the
        // activity.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                boolean result = bundle.getBoolean("result");
                if (result) {
                    initFragment();
                } else {
                    finish();
                }
            }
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
        mCenterTxt.setText(getString(R.string.my_favourite));

        mRightBtn = findViewById(R.id.btn_right);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);

        mMoreBtn = findViewById(R.id.btn_more);
        mMoreBtn.setOnClickListener(this);
        mMoreBtn.setVisibility(View.GONE);

        mTabTl = findViewById(R.id.tl_tab);
        Utils.setSize(mTabTl, 1, mScreenWidth, 360, 48);
        mTabTl.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabTl.setSelectedTabIndicator(null);
        mContentVp = findViewById(R.id.vp_content);
        // With only two pages, a limit of 2 keeps both fragments attached while the other page is
        // shown.
        mContentVp.setOffscreenPageLimit(2);
        // The adapter must be set before setupWithViewPager, because the tab strip builds its tabs
        // from the pager's pages. The loop below assumes tab i exists for each mTypeInfo entry,
        // which holds while every entry has FID 0 or 1.
        initFragment();
        mTabTl.setupWithViewPager(mContentVp);

        //一个一个的设置自定义布局
        for (int i = 0; i < mTypeInfo.size(); i++) {
            TabLayout.Tab tab = mTabTl.getTabAt(i);
            tab.setCustomView(R.layout.item_tab_layout_news_type);
            TextView textView = tab.getCustomView().findViewById(R.id.item_tv);
            textView.setText(mTypeInfo.get(i).CIDString);
            textView.setTag(i);

            View view = tab.getCustomView().findViewById(R.id.item_iv);
            Utils.setSize(view, 2, mScreenWidth, 61, 2);

            // Only the tab at currentTabId gets the highlight colour and a visible indicator here.
            // The other tabs keep the layout's default look until the listener restyles them. In
            // night mode the highlighted tab is dimmed to 70% opacity.
            if (currentTabId == i) {
                textView.setTextColor(Color.argb(0XFF, 0XE5, 0X00, 0X12));
                view.setVisibility(View.VISIBLE);
                mContentVp.setCurrentItem(currentTabId);
                if (Utils.isNightMode(currentNightMode)) {
                    textView.setAlpha(0.7f);
                    view.setAlpha(0.7f);
                } else {
                    textView.setAlpha(1.0f);
                    view.setAlpha(1.0f);
                }
            }

        }

        mTabTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a custom view are only reported to analytics and are left unstyled.
                if (tab.getCustomView() == null) {
                    //解决tablayout 自定义布局后 无法自动埋点 ---切记这里千万不能马虎
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    return;
                }
                TextView textView = tab.getCustomView().findViewById(R.id.item_tv);
                textView.setTextColor(Color.argb(0XFF, 0XE5, 0X00, 0X12));
                View view = tab.getCustomView().findViewById(R.id.item_iv);
                view.setVisibility(View.VISIBLE);
                // Stores the selected index in currentTabId, the same field initView uses to pick
                // the highlighted tab.
                currentTabId = mTabTl.getSelectedTabPosition();
                if (Utils.isNightMode(currentNightMode)) {
                    textView.setAlpha(0.7f);
                    view.setAlpha(0.7f);
                } else {
                    textView.setAlpha(1.0f);
                    view.setAlpha(1.0f);
                }
                //解决tablayout 自定义布局后 无法自动埋点 ---切记这里千万不能马虎
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                TextView textView = tab.getCustomView().findViewById(R.id.item_tv);
                // An unselected tab goes back to the grey colour, its indicator becomes INVISIBLE
                // so it still keeps its space, and opacity returns to full regardless of night
                // mode.
                textView.setTextColor(Color.argb(0XFF, 0X80, 0X80, 0X80));
                View view = tab.getCustomView().findViewById(R.id.item_iv);
                view.setVisibility(View.INVISIBLE);
                textView.setAlpha(1.0f);
                view.setAlpha(1.0f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void initFragment() {
        // Each call creates a new list and a new adapter, so a second call from onActivityResult
        // replaces the pager's pages instead of appending to them. An entry whose FID is neither 0
        // nor 1 adds no fragment.
        mFragments = new ArrayList<>();
        for (int i = 0; i < mTypeInfo.size(); i++) {
            if (Integer.valueOf(mTypeInfo.get(i).FID) == 0) {
                FavouriteNewsFragment mFavouriteNewsFragment = new FavouriteNewsFragment();
                mFragments.add(mFavouriteNewsFragment);
            } else if (Integer.valueOf(mTypeInfo.get(i).FID) == 1) {
                FavouriteBBSFragment mFavouriteBBSFragment = new FavouriteBBSFragment();
                mFragments.add(mFavouriteBBSFragment);
            }
        }
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), mFragments);
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * The numeric ids are turned into strings by concatenation; for example FID 1 is stored as
     * "1", which initFragment parses back with Integer.valueOf.
     */
    private void createNewsTypeInfo(String CIDString, int FID, int ID) {
        NewsType mInfo = new NewsType();
        mInfo.CIDString = CIDString;
        mInfo.FID = "" + FID;
        mInfo.ID = "" + ID;
        mTypeInfo.add(mInfo);
    }

    @Override
    public void onClick(View v) {
        // Only the back button closes the screen; the right and more buttons are hidden and fall
        // to default. Every click is still passed to analytics afterwards.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
