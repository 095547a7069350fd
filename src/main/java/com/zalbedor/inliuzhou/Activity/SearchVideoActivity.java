/*
 * Runs a video search screen: a search box, a tab strip with three result pages, and a right-hand
 * drawer for filtering by a date range and by video categories. On start it sizes the views, opens
 * the keyboard and fetches the category list on a background thread; the worker fills the shared
 * category list and posts to loadHandler, which refreshes the drawer's grid. Picking dates and
 * categories only updates mStartTime, mEndTime and mCids. search() builds the tab pages on its
 * first call and pushes the current keyword and filters into every page on later calls.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Adapter.ContentPagerAdapter;
import com.zalbedor.inliuzhou.Adapter.VideoColumnAdapter;
import com.zalbedor.inliuzhou.Fragment.SearchVideoFragment;
import com.zalbedor.inliuzhou.Model.NewsType;
import com.zalbedor.inliuzhou.Model.VideoCategoryInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.NoScrollGridView;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.VideoCategoryHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the click listener for every button it wires up; onClick dispatches on the view id.
 */
public class SearchVideoActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout activityRoot;
    private LinearLayout mTopLy, mSearchLay, mTabLy, mSelectBtn;
    private ImageView mLeftBtn, mRightBtn, mSearchBtn, mClearBtn;
    private TextView mSearchTxt;
    private TabLayout mTabTl;
    private ViewPagerSlide mContentVp;
    /**
     * Filled from the launching intent's "keyword" extra in onCreate, and stays empty when there
     * are no extras.
     */
    private String keyWord = "";
    /**
     * Index of the selected tab; initTab highlights this tab, and onTabSelected updates it.
     */
    private int currentTabId = 0;
    private VideoColumnAdapter mGridAdapter;
    private InputMethodManager mInputMethodManager;

    /**
     * Tab descriptors built by initTab; the index of each matches the index of its page in
     * mFragments.
     */
    private ArrayList<NewsType> mTypeInfo;
    /**
     * One SearchVideoFragment per tab, created in initFragment; stays null until the first search,
     * which is why search() builds the tabs before reloading them.
     */
    private ArrayList<Fragment> mFragments;
    private ContentPagerAdapter contentAdapter;

    //加载数据
    private String nURL;
    /**
     * Created on the first call to LoadVideoCategory and reused by later calls.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;
    /**
     * Created in init(); the loader worker posts its result here so the grid is refreshed on the
     * thread that owns the handler.
     */
    private Handler loadHandler = null;

    //选择框
    private RelativeLayout mRightDrawerLayout;
    public DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerbar;

    private NoScrollGridView mGridView;
    private TextView mTimeStartBtn, mTimeEndBtn, mCancelBtn, mConfimBtn;
    private LinearLayout mGridLy;
    private DatePicker mDatePicker;
    private DatePicker.OnDateChangedListener mDateChangedListener;

    /**
     * Selects which bound onDateChanged writes; -1 means the picker is not open for either bound.
     */
    private int isStartOrEnd = -1; //0-开始日期，1-结束日期
    /**
     * A year of 0 marks that bound as unset, and the code tests the year alone for that. Months
     * are stored 1-based, so they are shifted back by one before being passed to DatePicker.init.
     */
    private int mStartYear = 0, mStartMonth = 0, mStartDay = 0, mEndYear = 0, mEndMonth = 0, mEndDay = 0;
    /**
     * Built as year-month-day with no zero padding, e.g. a third month and a seventh day give
     * "Y-3-7"; an empty string means no bound.
     */
    private String mStartTime = "", mEndTime = ""; //搜索时，传递给服务端的时间
    /**
     * Comma-separated CIDs of the selected categories, rebuilt in full on each grid tap; empty
     * when none is selected.
     */
    private String mCids = ""; //搜索时，传递给服务端的栏目ID

    /**
     * Parses the category XML returned by the server into VideoCategoryInfo objects.
     */
    private VideoCategoryHandle mHandle = new VideoCategoryHandle();
    /**
     * The same list instance is passed to VideoColumnAdapter. The loader therefore refills it in
     * place with clear/addAll rather than replacing it, so the adapter keeps seeing the current
     * data.
     */
    private ArrayList<VideoCategoryInfo> mVideoCategoryInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar lets the layout draw under the status bar, and the block
        // after setContentView then pads for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_search_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Looks up the platform's status bar height dimension. If the resource is not found,
            // the height stays 0 and the spacer views collapse.
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            if (resId > 0)
                height = getResources().getDimensionPixelSize(resId);
            LinearLayout toptop = (LinearLayout) findViewById(R.id.toptop);
            // Gives the top spacer, and the matching spacer in the drawer, the full display width
            // and the status bar height. The drawer's content then starts below the status bar
            // like the main content.
            RelativeLayout.LayoutParams toptop_LayoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), height);
            toptop.setLayoutParams(toptop_LayoutParams);

            LinearLayout toptopDrawer = (LinearLayout) findViewById(R.id.toptop_drawer);
            toptopDrawer.setLayoutParams(toptop_LayoutParams);
        }

        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        if (bundle != null)
            keyWord = bundle.getString("keyword");

        // The views must exist before initView wires them up, so initView runs after
        // setContentView.
        initView();
    }

    @Override
    protected void init() {
        if (loadHandler == null) {
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // A successful category load: the list has already been refilled on the
                        // worker thread, and the grid only needs notifying. arg2 is set to 1 on a
                        // successful fetch and to -1 after an IOException.
                        case 1:
                            if (msg.arg2 != -1) {
                                mGridAdapter.notifyDataSetChanged();
                            }
                            break;
                        // A failed or empty fetch shows a load-error toast and leaves the current
                        // list as it is.
                        case 0x400:
                            ((BaseActivity)(mContext)).showToast(getString(R.string.getString_error));
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    private void initView() {
        Utils.setAndroidNativeLightStatusBar(SearchVideoActivity.this, true);
        activityRoot = (LinearLayout) findViewById(R.id.ly_root);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mTopLy = (LinearLayout) findViewById(R.id.lay_top);
        // Utils.setSize and Utils.setMargins take a mode, the screen width, and design values; -1
        // is passed for a dimension that is left unset. The calls below follow the same pattern.
        Utils.setSize(mTopLy, 2, mScreenWidth, -1, 48);
        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 1, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 1, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);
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
        // Starts a search only for the ENTER key-down event. Editor actions that arrive with a
        // null KeyEvent return false, so the default handling applies.
        mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        search();
                        return true;
                    }
                }
                return false;
            }
        });
        mSearchTxt.requestFocus();

        // The keyboard is requested 500 ms later from a Timer thread instead of at once, after
        // focus has been requested.
        new Timer().schedule(new TimerTask() {
            public void run() {
                //显示软键盘
                mInputMethodManager.showSoftInput(mSearchTxt, 0);
            }//延迟弹出键盘
        }, 500);

        mTabLy = (LinearLayout) findViewById(R.id.ly_tab);
        mTabTl = (TabLayout) findViewById(R.id.tl_tab);
        Utils.setSize(mTabTl, 1, mScreenWidth, 270, 38);
        // Removes the built-in indicator; selection is instead shown by the custom tab view's
        // item_iv underline in initTab.
        mTabTl.setSelectedTabIndicator(null);

        mSelectBtn = (LinearLayout) findViewById(R.id.btn_select);
        Utils.setSize(mSelectBtn, 1, mScreenWidth, 90, 38);
        mSelectBtn.setOnClickListener(this);
        ImageView select_iv = (ImageView) findViewById(R.id.img_select);
        Utils.setSize(select_iv, 1, mScreenWidth, 12, 12);
        Utils.setMargins(select_iv, 1, mScreenWidth, 6, 0, 0, 0);

        mContentVp = (ViewPagerSlide) findViewById(R.id.vp_content);
        // A limit of 4 covers all three result pages, so none of them is destroyed when the user
        // switches tabs.
        mContentVp.setOffscreenPageLimit(4);

        //展开栏目列表
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, so swiping cannot open the drawer. It opens and closes only through
        // openRightLayout.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mRightDrawerLayout = (RelativeLayout) findViewById(R.id.drawer);
        Utils.setSize(mRightDrawerLayout, 4, mScreenWidth, 288, -1);
        TextView txt_title_time = (TextView) findViewById(R.id.txt_title_time);
        Utils.setMargins(txt_title_time, 1, mScreenWidth, 12, 12, 0, 12);
        mTimeStartBtn = (TextView) findViewById(R.id.txt_time_start);
        Utils.setSize(mTimeStartBtn, 1, mScreenWidth, 106, 35);
        Utils.setMargins(mTimeStartBtn, 1, mScreenWidth, 12, 0, 0, 0);
        mTimeStartBtn.setOnClickListener(this);
        View line_time = findViewById(R.id.line_time);
        Utils.setSize(line_time, 1, mScreenWidth, 31, -1);
        Utils.setMargins(line_time, 1, mScreenWidth, 12, 0, 12, 0);
        mTimeEndBtn = (TextView) findViewById(R.id.txt_time_end);
        Utils.setSize(mTimeEndBtn, 1, mScreenWidth, 106, 35);
        mTimeEndBtn.setOnClickListener(this);
        //隐藏datePicker顶部标题栏
        mDatePicker = (DatePicker) findViewById(R.id.datePicker);
        ((LinearLayout) ((ViewGroup) mDatePicker.getChildAt(0))
                .getChildAt(0)).setVisibility(View.GONE);
        long currentTime = new Date().getTime();//当前时间戳
        // Future days cannot be picked.
        mDatePicker.setMaxDate(currentTime);
        mDateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (isStartOrEnd == 0) {
                    // The order check runs only when the other bound (the end year) is already
                    // set; a first bound is accepted as is.
                    if (year != 0 && mEndYear != 0) {
                        //当mStartTime>mEndTime时，报错并提示
                        String mDateStart = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth,
                                mDateEnd = mEndYear + "-" + mEndMonth + "-" + mEndDay;
                        // When Utils.isDateOneBigger returns true for the start/end pair, a toast
                        // is shown and the picker is reset to the last accepted start (or to today
                        // if none). The early return leaves isStartOrEnd and the picker's
                        // visibility unchanged, so the user can pick again.
                        if (Utils.isDateOneBigger(mDateStart, mDateEnd)) {
                            showToast(getResources().getString(R.string.data_picker_error));
                            if (mStartYear != 0) {
                                mDatePicker.init(mStartYear, mStartMonth - 1, mStartDay, mDateChangedListener);
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mDateChangedListener);
                            }
                            return;
                        }
                    }
                    mStartYear = year;
                    mStartMonth = monthOfYear + 1;
                    mStartDay = dayOfMonth;
                    mTimeStartBtn.setText(mStartMonth + "月" + mStartDay + "日");
                    setmStartTime(mStartYear + "-" + mStartMonth + "-" + mStartDay);
                } else if (isStartOrEnd == 1) {
                    // Same check from the other side: it runs only when a start year is set, and
                    // compares the stored start with the newly picked end.
                    if (mStartYear != 0 && year != 0) {
                        //当mStartTime>mEndTime时，报错并提示
                        String mDateStart = mStartYear + "-" + mStartMonth + "-" + mStartDay,
                                mDateEnd = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        if (Utils.isDateOneBigger(mDateStart, mDateEnd)) {
                            showToast(getResources().getString(R.string.data_picker_error));
                            if (mEndYear != 0) {
                                mDatePicker.init(mEndYear, mEndMonth - 1, mEndDay, mDateChangedListener);
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mDateChangedListener);
                            }
                            return;
                        }
                    }
                    mEndYear = year;
                    mEndMonth = monthOfYear + 1;
                    mEndDay = dayOfMonth;
                    mTimeEndBtn.setText(mEndMonth + "月" + mEndDay + "日");
                    setmEndTime(mEndYear + "-" + mEndMonth + "-" + mEndDay);
                }
                // A date that is accepted closes the picker, brings back the category grid and
                // re-colours the Cancel button.
                isStartOrEnd = -1;
                mDatePicker.setVisibility(View.GONE);
                mGridLy.setVisibility(View.VISIBLE);
                checkCancelBtn();
            }
        };

        LinearLayout ly_btn = (LinearLayout) findViewById(R.id.ly_btn);
        Utils.setMargins(ly_btn, 1, mScreenWidth, 0, 0, 0, 35);
        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
        Utils.setSize(mCancelBtn, 2, mScreenWidth, 127, 35);
        mCancelBtn.setOnClickListener(this);
        mConfimBtn = (TextView) findViewById(R.id.btn_confirm);
        Utils.setSize(mConfimBtn, 2, mScreenWidth, 127, 35);
        mConfimBtn.setOnClickListener(this);

        TextView txt_title_column = (TextView) findViewById(R.id.txt_title_column);
        Utils.setMargins(txt_title_column, 1, mScreenWidth, 12, 12, 0, 6);
        mGridLy = (LinearLayout) findViewById(R.id.ly_column);
        mGridView = (NoScrollGridView) findViewById(R.id.gridview);
        Utils.setMargins(mGridView, 1, mScreenWidth, 8, 0, 0, 12);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridAdapter = new VideoColumnAdapter(mVideoCategoryInfos, mScreenWidth, this);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The columnid tag on the item's text view holds the selection flag as 0 or 1. A
                // tap flips both the tag and the isSelected field of the list entry, and any other
                // tag value leaves both unchanged.
                TextView cloumn_item_txt = (TextView)view.findViewById(R.id.txt_column);
                int flag = (int)cloumn_item_txt.getTag(R.id.columnid);
                LogUtils.e(null, "flag = " + flag);
                if (flag == 0) {
                    cloumn_item_txt.setTag(R.id.columnid, 1);
                    cloumn_item_txt.setBackgroundResource(R.drawable.bg_video_column_selected);
                    cloumn_item_txt.setTextColor(Color.parseColor("#FFFFFF"));
                    mVideoCategoryInfos.get(position).isSelected = true;
                } else if (flag == 1) {
                    cloumn_item_txt.setTag(R.id.columnid, 0);
                    cloumn_item_txt.setBackgroundResource(R.drawable.bg_video_column_normal);
                    // In the unselected look the text colour depends on night mode; the selected
                    // look uses white text in both modes.
                    if (!Utils.isNightMode(mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                        cloumn_item_txt.setTextColor(Color.parseColor("#262626"));
                    } else {
                        cloumn_item_txt.setTextColor(Color.parseColor("#B3B3B3"));
                    }
                    mVideoCategoryInfos.get(position).isSelected = false;
                }
                // Rebuilds the comma list from scratch in list order. For example, entries with
                // CID 5 and 9 selected give "5,9", and no selection gives "".
                String cids = "";
                for (int k = 0; k < mVideoCategoryInfos.size(); k++) {
                    if (mVideoCategoryInfos.get(k).isSelected) {
                        if (cids.equals(""))
                            cids += mVideoCategoryInfos.get(k).CID;
                        else
                            cids += ("," + mVideoCategoryInfos.get(k).CID);
                    }
                }
                setmCids(cids);
                SearchVideoActivity.this.checkCancelBtn();

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // The category list is fetched once, when the view is set up, from the server's category
        // page with cid=1.
        nURL = Utils.Get_httpServer_URL(SearchVideoActivity.this) + "Get_Video_Category_List_V2.aspx?cid=1";
        LoadVideoCategory();

        // Night mode dims the button backgrounds to alpha 179 of 255; the other branch keeps them
        // fully opaque.
        if (Utils.isNightMode(currentNightMode)) {
            mCancelBtn.getBackground().setAlpha(179);
            mConfimBtn.getBackground().setAlpha(179);
        } else {
            mCancelBtn.getBackground().setAlpha(255);
            mConfimBtn.getBackground().setAlpha(255);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.search_txt_imageView:
            // The search icon and the right button run the same search as the keyboard's ENTER
            // key.
            case R.id.btn_right:
                search();
                break;
            case R.id.clear_txt_imageView:
                mSearchTxt.setText("");
                break;
            case R.id.btn_select: //展开栏目筛选列表
                openRightLayout();
                break;
            // Cancel clears every filter but does not run a new search; pages pick up the cleared
            // values on the next search.
            case R.id.btn_cancel:
                reSetAll();
                break;
            // The drawer is open when Confirm can be tapped, so the toggle closes it before the
            // search runs.
            case R.id.btn_confirm:
                openRightLayout();
                search();
                break;
            case R.id.txt_time_start:
                showDataPicker(0);
                break;
            case R.id.txt_time_end:
                showDataPicker(1);
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Shows Cancel in its active style when any category is selected or either date label has
     * text. The labels are checked, not the stored years, because reSetAll and the date listener
     * keep both in step.
     */
    private void checkCancelBtn() {
        boolean isColunmSelect = false;
        for (int i = 0; i < mVideoCategoryInfos.size(); i++) {
            if (mVideoCategoryInfos.get(i).isSelected) {
                isColunmSelect = true;
            }
        }
        if (isColunmSelect == false && mTimeStartBtn.getText().equals("") && mTimeEndBtn.getText().equals("")) {
            mCancelBtn.setBackgroundResource(R.drawable.bg_video_column_normal);
            if (Utils.isNightMode(currentNightMode)) {
                mCancelBtn.getBackground().setAlpha(179);
            } else {
                mCancelBtn.getBackground().setAlpha(255);
            }
            mCancelBtn.setTextColor(Color.parseColor("#B3B3B3"));
        } else {
            mCancelBtn.setBackgroundResource(R.drawable.bg_video_column_selected);
            if (Utils.isNightMode(currentNightMode)) {
                mCancelBtn.getBackground().setAlpha(179);
            } else {
                mCancelBtn.getBackground().setAlpha(255);
            }
            mCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Clears both date bounds (years back to 0, labels and strings back to empty), returns the
     * picker to today and unselects every category. Notifying the adapter redraws the grid items
     * from the cleared flags.
     */
    private void reSetAll() {
        mStartYear = 0;
        mStartMonth = 0;
        mStartDay = 0;
        mTimeStartBtn.setText("");
        setmStartTime("");
        mEndYear = 0;
        mEndMonth = 0;
        mEndDay = 0;
        mTimeEndBtn.setText("");
        setmEndTime("");
        Calendar calendar = Calendar.getInstance();
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mDateChangedListener);
        for (int i = 0; i < mVideoCategoryInfos.size(); i++) {
            mVideoCategoryInfos.get(i).isSelected = false;
        }
        mGridAdapter.notifyDataSetChanged();
        mCancelBtn.setBackgroundResource(R.drawable.bg_video_column_normal);
        if (Utils.isNightMode(currentNightMode)) {
            mCancelBtn.getBackground().setAlpha(179);
        } else {
            mCancelBtn.getBackground().setAlpha(255);
        }
        mCancelBtn.setTextColor(Color.parseColor("#B3B3B3"));
        setmCids("");
    }

    private void setmStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    private void setmEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    private void setmCids(String mCids) {
        this.mCids = mCids;
    }

    /**
     * Calling with 0 (start) or 1 (end) toggles the shared picker. If it is open for the other
     * bound, it stays open and only switches target. If it is open for this bound, it closes and
     * the grid shows again. If it is closed, it opens for this bound and hides the grid.
     */
    private void showDataPicker(int type) {
        if (type == 0) {
            if (isStartOrEnd == 1) {
                showToast("切换至开始时间选择");
                isStartOrEnd = 0;
            } else if (mDatePicker.getVisibility() == View.VISIBLE) {
                mDatePicker.setVisibility(View.GONE);
                mGridLy.setVisibility(View.VISIBLE);
                isStartOrEnd = -1;
            } else if (mDatePicker.getVisibility() == View.GONE) {
                mDatePicker.setVisibility(View.VISIBLE);
                mGridLy.setVisibility(View.GONE);
                isStartOrEnd = 0;
            }
            // The picker is then re-initialised to the stored bound, or to today when that bound
            // is unset. The listener is passed again because init replaces it.
            if (mStartYear != 0) {
                mDatePicker.init(mStartYear, mStartMonth - 1, mStartDay, mDateChangedListener);
            } else {
                Calendar calendar = Calendar.getInstance();
                mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mDateChangedListener);
            }
        } else if (type == 1) {
            // Mirror of the start branch, for the end bound.
            if (isStartOrEnd == 0) {
                showToast("切换至结束时间选择");
                isStartOrEnd = 1;
            } else if (mDatePicker.getVisibility() == View.VISIBLE) {
                mDatePicker.setVisibility(View.GONE);
                mGridLy.setVisibility(View.VISIBLE);
                isStartOrEnd = -1;
            } else if (mDatePicker.getVisibility() == View.GONE) {
                mDatePicker.setVisibility(View.VISIBLE);
                mGridLy.setVisibility(View.GONE);
                isStartOrEnd = 1;
            }
            if (mEndYear != 0) {
                mDatePicker.init(mEndYear, mEndMonth - 1, mEndDay, mDateChangedListener);
            } else {
                Calendar calendar = Calendar.getInstance();
                mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mDateChangedListener);
            }
        }
    }

    /**
     * Toggles the right drawer, which is locked closed against swipes, so this is the only way to
     * open it.
     */
    private void openRightLayout() {
        if (mDrawerLayout.isDrawerOpen(mRightDrawerLayout)) {
            mDrawerLayout.closeDrawer(mRightDrawerLayout);
        } else {
            mDrawerLayout.openDrawer(mRightDrawerLayout);
        }
    }

    /**
     * The tab area is hidden until the first search, so that call builds the tabs and pages. Later
     * calls reload every existing page with the text, both date strings and the category list. The
     * keyboard is hidden in both cases.
     */
    private void search() {
        mInputMethodManager.hideSoftInputFromWindow(activityRoot.getWindowToken(), 0);
        if (mTabLy.getVisibility() != View.VISIBLE) {
            mTabLy.setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            initTab();
        } else {
            // Every element is cast to SearchVideoFragment; initFragment is the only place that
            // fills mFragments.
            for (int i = 0; i < mFragments.size(); i++) {
                ((SearchVideoFragment) mFragments.get(i)).ReLoadVideoList(mSearchTxt.getText().toString(), mStartTime, mEndTime, mCids);
            }
        }
        SensorsDataAPIHelper.Search(mSearchTxt.getText().toString());
    }

    /**
     * Creates three tabs whose IDs 1, 2 and 3 become each page's order_type argument. The
     * fragments must exist before setupWithViewPager, which creates one tab per adapter page;
     * getTabAt(i) relies on that count.
     */
    private void initTab() {
        mTypeInfo = new ArrayList<>();
        createNewsTypeInfo("推荐", 0, 1);
        createNewsTypeInfo("栏目", 0, 2);
        createNewsTypeInfo("日期", 0, 3);

        initFragment();
        mTabTl.setupWithViewPager(mContentVp);

        for (int i = 0; i < mTypeInfo.size(); i++) {
            TabLayout.Tab t = mTabTl.getTabAt(i);
            t.setCustomView(R.layout.item_tab_layout_video_type);
            TextView item_tv = t.getCustomView().findViewById(R.id.item_tv);
            item_tv.setText(mTypeInfo.get(i).CIDString);
            item_tv.setTag(i);
            View item_iv = t.getCustomView().findViewById(R.id.item_iv);
            Utils.setSize(item_iv, 2, mScreenWidth, 31, 2);
            // Only the tab at currentTabId starts highlighted, and the pager is moved to it so the
            // page matches the tab.
            if (currentTabId == i) {
                item_tv.setTextColor(Color.argb(0xFF, 0x1B, 0xB1, 0xE7));
                item_tv.setAlpha(0.7F);
                item_iv.setVisibility(View.VISIBLE);
                mContentVp.setCurrentItem(currentTabId);
            }
            if (Utils.isNightMode(currentNightMode)) {
                item_iv.setAlpha(0.7F);
            } else {
                item_iv.setAlpha(1.0F);
            }
        }

        mTabTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView item_tv = view.findViewById(R.id.item_tv);
                    item_tv.setTextColor(Color.argb(0xFF, 0x1B, 0xB1, 0xE7));
                    item_tv.setAlpha(0.7F);
                    view.findViewById(R.id.item_iv).setVisibility(View.VISIBLE);
                    // Only tabs with a custom view update currentTabId.
                    currentTabId = mTabTl.getSelectedTabPosition();
                }

                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Reverts the label to the grey of the current mode and hides the underline.
                // INVISIBLE rather than GONE keeps the tab's height stable.
                View view = tab.getCustomView();
                if (view == null) {
                    return;
                }

                TextView item_tv = view.findViewById(R.id.item_tv);
                if (Utils.isNightMode(currentNightMode)) {
                    item_tv.setTextColor(Color.argb(0xFF, 0xB3, 0xB3, 0xB3));
                } else {
                    item_tv.setTextColor(Color.argb(0xFF, 0x80, 0x80, 0x80));
                }
                item_tv.setAlpha(1.0F);
                view.findViewById(R.id.item_iv).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initFragment() {
        mFragments = new ArrayList<>();
        Bundle bundle;
        // Each page's arguments carry the search box text at the moment of the first search, the
        // tab's ID as order_type, and the isKandianshi flag. The date and category filters reach
        // the pages only through ReLoadVideoList.
        for (int i = 0; i < mTypeInfo.size(); i++) {
            bundle = new Bundle();
            bundle.putString("keyWord", mSearchTxt.getText().toString());
            bundle.putString("order_type", mTypeInfo.get(i).ID);
            bundle.putBoolean("isKandianshi", true);
            SearchVideoFragment f = new SearchVideoFragment();
            f.setArguments(bundle);
            mFragments.add(f);
        }
        LogUtils.e(null, "mFragments.size() = " + mFragments.size());
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), mFragments);
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * FID and ID are stored as strings; ID is the value later passed to each page as order_type.
     */
    private void createNewsTypeInfo(String CIDString, int FID, int ID) {
        NewsType info = new NewsType();
        info.CIDString = CIDString;
        info.FID = FID + "";
        info.ID = ID + "";
        mTypeInfo.add(info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without a network connection it only shows a toast and makes no request. Otherwise the pool
     * and the fetcher are created once and reused, and each call submits a new fetch.
     */
    private void LoadVideoCategory() {
        if (Utils.isConnect(mContext)) {
            if (executorService == null) {
                executorService = Executors.newCachedThreadPool();
            }
            if (loadtask == null) {
                loadtask = new GetURLString();
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Stays null when GetString throws, so an IOException also ends in the error
                    // branch below.
                    String getString = null;
                    Message msg = new Message();
                    try {
                        String URL = Utils.changeURL(nURL, SearchVideoActivity.this, false);
                        getString = loadtask.GetString(URL);
                        msg.arg2 = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.arg2 = -1;
                    }
                    // Besides null, the fetcher's "getStringError" result is treated as a failure.
                    // Only a successful result replaces the list contents, in place, before the
                    // handler is told to refresh the grid.
                    if (null != getString && !getString.equals("getStringError")) {
                        //开始解析XML
                        mVideoCategoryInfos.clear();
                        mVideoCategoryInfos.addAll(mHandle.readXML(getString));
                        msg.what = 1;
                        loadHandler.sendMessage(msg);
                    } else {
                        // The error message comes from obtainMessage and does not carry the arg2
                        // value set above; the handler does not read arg2 for this message.
                        Message msgError = loadHandler.obtainMessage();
                        msgError.what = 0x400;
                        loadHandler.sendMessage(msgError);
                    }
                }
            });
        } else {
            showToast(getString(R.string.un_connect_tip));
        }
    }
}
