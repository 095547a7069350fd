/*
 * Shows one news article in a two-page pager, with the article in a BrowserFragment on page 0 and
 * its comments in a CommentFragment on page 1. A bottom bar offers commenting with emoji,
 * favoriting, liking and sharing, and a header button reads the article aloud in chunks. Network
 * work runs either through WebService, which is built with loadHandler, or on executorService
 * threads, and results are posted back to the main thread as numbered messages that loadHandler's
 * switch handles. Fields such as nID, mFavoritesInfo, mShareBitmap, mEmojiInfos and the chunk
 * index mStringNumber carry state between these paths. init must read the article id and URL
 * before initView builds the fragments, and analytics page start and end events bracket each
 * article id shown.
 */
package com.zalbedor.inliuzhou.Activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.zalbedor.inliuzhou.Adapter.ContentPagerAdapter;
import com.zalbedor.inliuzhou.Adapter.EmojiGridAdapter;
import com.zalbedor.inliuzhou.Adapter.EmojiViewPagerAdapter;
import com.zalbedor.inliuzhou.Fragment.BrowserFragment;
import com.zalbedor.inliuzhou.Fragment.CommentFragment;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.FavoritesInfo;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.SensorsDataUtils.SensorsDataAPIHelper;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.CenterAlignImageSpan;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.CirclePageIndicator;
import com.zalbedor.inliuzhou.View.EmojiGridView;
import com.zalbedor.inliuzhou.View.FontDialog;
import com.zalbedor.inliuzhou.View.ViewPagerSlide;
import com.zalbedor.inliuzhou.XmlHandle.EmojiHandle;
import com.zalbedor.inliuzhou.XmlHandle.FavInfoHandler;
import com.zalbedor.inliuzhou.XmlHandle.NewsSpeechHandler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.zalbedor.inliuzhou.WebChromeClient.BaseWebChromeClient;

/**
 * Implements WbShareCallback so that the Weibo share result, handed to the SDK through
 * doResultIntent in onActivityResult, comes back to onComplete, onError or onCancel.
 */
public class NewsDetailActivity extends BaseActivity implements
        View.OnClickListener, WbShareCallback {

    /**
     * Created in init with loadHandler. The code passed to each call here (2 for favorite info, 3
     * for the favorite toggle, 4 for like, 5 for a comment) is the same number that a loadHandler
     * case handles.
     */
    private WebService mWebService;

    private RelativeLayout mTopLy, mOffLineLy;
    private ImageView mLeftBtn, mRightBtn, mMoreBtn, mSpeechBtn, mOffLineImg;
    private TextView mCenterTxt;
    private ViewPagerSlide mContentVp;
    private ContentPagerAdapter contentAdapter;
    private BrowserFragment mBrowserFragment;
    private CommentFragment mCommentFragment;


    private EmojiViewPagerAdapter mEmojiVpAdapter;
    private ViewPager mEmojiVp;
    private ImageView mEmojiBtn;
    private EmojiInfo mCurrentEmoji;
    private EmojiHandle mEmojiHandle;


    /**
     * Full-screen layer shown behind the comment editor and the share panel. Tapping it or
     * pressing back runs showTransparent(false), which closes every panel it covers.
     */
    private RelativeLayout mTransparentLay;

    private LinearLayout mBottomLy, mCommentLy, mEmojiLy, mShareAndSetLy;
    private RelativeLayout mEditLy;
    private ImageView mEditImg, mCommentImg, mFavoriteImg, mLikeImg,
            mShareImg, mPostCommentBtn;
    private TextView mEditTxt, mCountTxt;
    private EditText mCommentTxt;

    /**
     * Stays 0 until init reads the intent, and becomes -999 when the launch had no extras, in
     * which case the activity finishes. ReLoadNews replaces it when another article is shown in
     * place.
     */
    private int nID = 0;
    private String nURL;

    private String mRealString;
    private String nPicString;
    private String nSubject;


    /**
     * getEmoji and getNewsToSpeech share this and executorService. Both create them lazily, so
     * either method may run first.
     */
    private GetURLString loadtask = null;
    private ExecutorService executorService = null;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ImageView mAdImg;
    private TabLayout mShareTab;
    private TabLayout mSetTab;
    private View mSetLine;
    private TextView mCancelBtn;
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<EmojiInfo>();

    private List<GridView> gridList = new ArrayList<GridView>();
    private List<EmojiGridAdapter> gridAdapterList = new ArrayList<EmojiGridAdapter>();

    private ArrayList<String> mShareTxt = new ArrayList<String>();
    /**
     * Paired by index with mShareTxt. The tab loop in initView reads entry i of both, so the two
     * must keep the same length and order.
     */
    public int[] mShareImgIds = {R.drawable.panel_sns_wechat, R.drawable.panel_sns_moments, R.drawable.panel_sns_weibo};

    private ArrayList<String> mSetTxt = new ArrayList<String>();
    /**
     * Paired by index with mSetTxt in the same way as the share icons: entry 0 is the font item
     * and entry 1 is copy-link.
     */
    public int[] mSetImgIds = {R.drawable.panel_more_fonts, R.drawable.panel_more_link};

    private InputMethodManager mInputMethodManager;
    private IWXAPI api;
    private IWBAPI mWBAPI;
    /**
     * Filled off the main thread by case 6 of loadHandler with a 100×100 crop of the article
     * picture. While it is null, both share methods fall back to R.drawable.share.
     */
    private Bitmap mShareBitmap = null;

    private NewsSpeechHandler mSpeechHandler;

    private String sort_name = "";
    private String is_original = "";
    /**
     * Analytics defaults. setMoreInfo overwrites keyword and content_type only with non-empty
     * values, so these remain when the page sends blanks.
     */
    private String keyword = "柳州，资讯";
    private String content_type = "资讯";
    private int publish_date = 0;

    /**
     * True between the PageStart sent by setMoreInfo and its matching PageEnd. onDestroy sends
     * PageEnd only while this is true, and ReLoadNews clears it after ending the previous article.
     */
    private boolean isPageStart = false;

    private FavoritesInfo mFavoritesInfo;

    /**
     * Together with needShowSpeechBtn, this gates the speech button in case 7 of loadHandler, and
     * both must be true for the button to show.
     */
    private boolean initTtsSuccess = true;//初始化成功表示
    private boolean needShowSpeechBtn = false;//是否要展示文字转语音按钮
    private boolean isPauseing = false;//朗读暂停状态标识
    private FontDialog mFontDialog;
    /**
     * init reads this from the "fontnum" preference and maps a stored -1 to 1. getFontsize turns
     * 0, 1 and 2 into 24, 20 and 16.
     */
    private int mFontNum = 1;//1-正常

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the support library's saved fragment state keeps the FragmentManager from
        // recreating old fragment instances. initView always builds a fresh BrowserFragment and
        // CommentFragment instead.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }

        super.onCreate(savedInstanceState);
        // The speech utility has to exist before createSynthesizer is called. mTtsInitListener
        // reports whether the synthesizer started, and onClick repeats these steps when mTts is
        // null.
        SpeechUtility.createUtility(MyApplication.getInstance(), "appid=YOUR_IFLYTEK_APP_ID");
        // 设置日志显示
        Setting.setShowLog(false);
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(MyApplication.getInstance(), mTtsInitListener);
        // On API 23 and above the status bar is made translucent, so the layout draws under it.
        // The block below gives the top spacer the status bar's height to keep the title bar clear
        // of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_news_detail);
        SoftHideKeyBoardUtil.assistActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //给layout设置高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Looks the platform dimension up by name. The id is 0 when no such resource exists,
            // which leaves a spacer of zero height.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight;
            if (id > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(id);
            } else {
                //如果获取不到
                statusBarHeight = 0;
            }
            LinearLayout toptop = (LinearLayout) findViewById(R.id.toptop);
            // Width is the display width and height is the status bar height. For example, a 72 px
            // status bar gives a spacer as wide as the screen and 72 px tall.
            RelativeLayout.LayoutParams toptop_params = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            toptop.setLayoutParams(toptop_params);
        }
        // The light status bar style is turned off in night mode and on otherwise.
        if (Utils.isNightMode(currentNightMode)) {
            Utils.setAndroidNativeLightStatusBar(this, false);
        } else {
            Utils.setAndroidNativeLightStatusBar(this, true);
        }
        // Registers with Weibo before the views are built, so mWBAPI already exists when
        // onActivityResult forwards results to it.
        regToWb();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPauseing is set by onSpeakPaused in mTtsListener, so speech paused by onPause
        // continues when the user returns. A pause the user chose with the button also resumes
        // here.
        if (null != mTts && isPauseing) {
            mTts.resumeSpeaking();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses speech that is active. The paused state that results is what onResume
        // checks.
        if (null != mTts && mTts.isSpeaking()) {
            mTts.pauseSpeaking();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the speech and releases the synthesizer before the final analytics event is sent.
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
        // Pairs with the PageStart sent in setMoreInfo. If that never ran, no end event is sent.
        if (isPageStart) {
            SensorsDataAPIHelper.PageEnd("文章详情页",
                    "https://app.example/news/share_news.aspx?id=" + nID,
                    String.valueOf(nID),
                    nSubject, keyword,
                    content_type, 0);
        }
    }

    /**
     * 不保存Activity的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Replaces the id, picture and title used by sharing and analytics, then posts message 6 so
     * loadHandler fetches a fresh share thumbnail. Unlike init, this method uses the picture
     * string as given, without BaseTools.PicStringHelper.
     */
    public void setShareInfo(int nID, String nPicString, String nSubject) {
        LogUtils.e("WLH", "setShareInfo+++++++++++++++++");
        LogUtils.e("WLH", "nID " + nID);
        LogUtils.e("WLH", "picString " + nPicString);
        LogUtils.e("WLH", "Subject " + nSubject);
        this.nID = nID;
        this.nPicString = nPicString;
        this.nSubject = nSubject;
        if (loadHandler != null) {
            Message msg = loadHandler.obtainMessage();
            msg.what = 6;
            loadHandler.sendMessage(msg);
        }
    }

    /**
     * Stores the article metadata and opens the analytics page view for the current nID, so it
     * should run after nID and nSubject are final. Blank keyword or content_type values keep the
     * earlier ones; for example, a keyword of "" leaves the field default in place. It sets
     * isPageStart so that onDestroy later closes the view.
     */
    public void setMoreInfo(String sort_name, String is_original, String keyword, String content_type, int publish_date) {
        LogUtils.e("WLH", "setMoreInfo+++++++++++++++++");
        LogUtils.e("WLH", "sort_name = " + sort_name);
        LogUtils.e("WLH", "is_original = " + is_original);
        LogUtils.e("WLH", "keyword = " + keyword);
        LogUtils.e("WLH", "content_type = " + content_type);
        LogUtils.e("WLH", "publish_date = " + publish_date);
        this.sort_name = sort_name;
        this.is_original = is_original;
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        }
        if (!TextUtils.isEmpty(content_type)) {
            this.content_type = content_type;
        }
        this.publish_date = publish_date;
        isPageStart = true;
        SensorsDataAPIHelper.PageStart("文章详情页",
                "https://app.example/news/share_news.aspx?id=" + nID,
                String.valueOf(nID),
                nSubject, this.keyword,
                this.content_type, 0);
        SensorsDataAPIHelper.readArticle(this.publish_date, nPicString, String.valueOf(nID), nSubject, this.sort_name, this.is_original, this.keyword, this.content_type, 0);
    }

    /**
     * Fills the share and settings label lists that initView later turns into tabs. startShare and
     * doSet also compare against these labels to pick an action, and the method then reads the
     * article from the intent extras.
     */
    @Override
    protected void init() {
        mShareTxt.add(getString(R.string.weixin));
        mShareTxt.add(getString(R.string.wxtimeline));
        mShareTxt.add(getString(R.string.weibo));

        mSetTxt.add(getString(R.string.font));
        mSetTxt.add(getString(R.string.copy_link));

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // WebService delivers its replies through loadHandler. Because loadHandler is a field
        // initializer, it already exists when init runs.
        mWebService = new WebService(NewsDetailActivity.this,
                "http://tempuri.org/", loadHandler);

        // The nString and nPic extras hold the title and the picture. The picture passes through
        // PicStringHelper with 120 before message 6 starts loading the thumbnail.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            nID = extra.getInt("nID");
            nURL = extra.getString("nURL");
            nSubject = extra.getString("nString");
            nPicString = extra.getString("nPic");
            if (nPicString != null) {
                nPicString = BaseTools.PicStringHelper(nPicString, 120);
                if (loadHandler != null) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 6;
                    loadHandler.sendMessage(msg);
                }
            }
        } else {
            // Without extras there is no article to show, so the activity shows a toast and
            // finishes with nID set to -999.
            nID = -999;
            showToast("获取新闻失败，请重试");
            finish();
        }
        BaseTools.setSharedPreferences(this);
        // A stored value of -1 is treated as 1, the normal size.
        mFontNum = BaseTools.GetVal("fontnum");
        if (mFontNum == -1) {
            mFontNum = 1;
        }
    }

    /**
     * Switches to another article id without recreating the activity. It ends analytics for the
     * old id, points the comments at the new id, refreshes favorite and like state, and stops any
     * speech so the button returns to its play icon. PageEnd reads this.nID before the field is
     * overwritten, and the next PageStart is left to setMoreInfo.
     */
    public void ReLoadNews(int nID) {
        isPageStart = false;
        SensorsDataAPIHelper.PageEnd("文章详情页",
                "https://app.example/news/share_news.aspx?id=" + this.nID,
                String.valueOf(this.nID),
                nSubject, keyword,
                content_type, 0);
        this.nID = nID;
        if (mCommentFragment != null) {
            mCommentFragment.ReLoadComment(nID);
        }
        getUserFavourite();
        if (null != mTts) {
            mTts.stopSpeaking();
            mSpeechBtn.setImageResource(R.drawable.nav_icon_voice_play);
            isPauseing = false;
        }
    }

    /**
     * Builds every view and listener. Sizes and margins go through Utils.setSize and
     * Utils.setMargins with mScreenWidth and fixed layout numbers. The fragments are created here
     * from nID and nURL, so init must already have read the extras.
     */
    private void initView() {
        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0,
                10, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        mCenterTxt.setVisibility(View.INVISIBLE);

        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 0,
                12, 0);
        mRightBtn.setOnClickListener(this);

        mMoreBtn = (ImageView) findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mMoreBtn, 2, mScreenWidth, 0, 0,
                12, 0);
        mMoreBtn.setOnClickListener(this);

        mSpeechBtn = (ImageView) findViewById(R.id.btn_speech);
        Utils.setSize(mSpeechBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mSpeechBtn, 2, mScreenWidth, 0, 0,
                12, 0);
        mSpeechBtn.setOnClickListener(this);

        mContentVp = (ViewPagerSlide) findViewById(R.id.vp_content);
        // A limit of 2 keeps both pages alive, so switching between the article and the comments
        // does not rebuild the web view.
        mContentVp.setOffscreenPageLimit(2);

        // Cleared before adding so the list holds exactly the two pages the adapter indexes: 0 for
        // the article and 1 for the comments.
        fragments.clear();
        final Bundle bundle1 = new Bundle();
        bundle1.putInt("nID", nID);
        // The starting article font size comes from getFontsize; for example, a stored fontnum of
        // 2 gives 16.
        bundle1.putInt("mFontsize", getFontsize());
        bundle1.putString("nURL", nURL);
        bundle1.putBoolean("isNews", true);
        mBrowserFragment = new BrowserFragment();
        mBrowserFragment.setArguments(bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("nID", nID);
        mCommentFragment = new CommentFragment();
        mCommentFragment.setArguments(bundle2);
        fragments.add(mBrowserFragment);
        fragments.add(mCommentFragment);

        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager(),
                fragments);
        mContentVp.setAdapter(contentAdapter);
        mContentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Page 0 is the article, where the badge shows the comment count again. Counts
                // below 10 are padded with spaces, so 7 becomes " 7 ". Page 1 is the comments,
                // where the header shows the "N条评论" text and the badge shows 文.
                if (arg0 == 0) {
                    //还原数字

                    mCenterTxt.setVisibility(View.INVISIBLE);
                    if (mFavoritesInfo != null) {
                        if (mFavoritesInfo.comment != null && Integer.valueOf(mFavoritesInfo.comment) < 10) {
                            mCountTxt.setText(" " + mFavoritesInfo.comment + " ");
                        } else {
                            mCountTxt.setText(mFavoritesInfo.comment);
                        }
                    }
                } else if (arg0 == 1) {
                    mCenterTxt.setVisibility(View.VISIBLE);
                    mCountTxt.setText("文");

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        mOffLineLy = (RelativeLayout) findViewById(R.id.lay_offline);
        mOffLineImg = (ImageView) findViewById(R.id.img_offline);
        Utils.setSize(mOffLineImg, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mOffLineImg, 2, mScreenWidth, 0, 88 * 2, 0, 0);

        // A tap on the overlay reaches onClick, which closes all panels through
        // showTransparent(false).
        mTransparentLay = (RelativeLayout) findViewById(R.id.transparentOverlay);
        mTransparentLay.setOnClickListener(this);
        mBottomLy = (LinearLayout) findViewById(R.id.ly_bottom);
        Utils.setSize(mBottomLy, 2, mScreenWidth, -1, 48);

        mEditLy = (RelativeLayout) findViewById(R.id.ly_edit);
        Utils.setSize(mEditLy, 1, mScreenWidth, 134, 35);
        mEditLy.setOnClickListener(this);

        mEditImg = (ImageView) findViewById(R.id.txt_imageView);
        Utils.setSize(mEditImg, 2, mScreenWidth, 19, 19);
        Utils.setMargins(mEditImg, 2, mScreenWidth, 10, 0, 6, 0);

        mEditTxt = (TextView) findViewById(R.id.txt_comment);
        mEditTxt.setText("我来说两句");

        mCommentImg = (ImageView) findViewById(R.id.iv_comment);
        Utils.setSize(mCommentImg, 2, mScreenWidth, 29, 29);
        mCommentImg.setOnClickListener(this);

        mCountTxt = (TextView) findViewById(R.id.txt_count);

        mFavoriteImg = (ImageView) findViewById(R.id.iv_favorite);
        Utils.setSize(mFavoriteImg, 2, mScreenWidth, 29, 29);
        mFavoriteImg.setOnClickListener(this);

        //检查收藏状态，以更新收藏图标
        getUserFavourite();

        mLikeImg = (ImageView) findViewById(R.id.iv_like);
        Utils.setSize(mLikeImg, 2, mScreenWidth, 29, 29);
        mLikeImg.setOnClickListener(this);

        mShareImg = (ImageView) findViewById(R.id.iv_share);
        Utils.setSize(mShareImg, 2, mScreenWidth, 29, 29);
        mShareImg.setOnClickListener(this);

        mCommentLy = (LinearLayout) findViewById(R.id.ll_comment);
        mCommentLy.setOnClickListener(this);
        mCommentTxt = (EditText) findViewById(R.id.etx_content);
        Utils.setSize(mCommentTxt, 2, mScreenWidth, 337, 129);
        Utils.setMargins(mCommentTxt, 2, mScreenWidth, 12, 12, 12, 12);
        mCommentTxt.setOnClickListener(this);
        // The send button is clickable only while the box holds text, and its image switches
        // between the selected and default pictures to match. ADD_Comment disables it again while
        // a post is in flight, and message 5 re-enables it.
        mCommentTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mPostCommentBtn.setClickable(true);
                    // checkGlideLoad guards every Glide call in this class. When it returns false,
                    // the image update is simply skipped.
                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                        Glide.with(mContext).load(R.drawable.cmttool_btn_submit_selected).into(mPostCommentBtn);
                    }
                } else {
                    mPostCommentBtn.setClickable(false);
                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                        Glide.with(mContext).load(R.drawable.cmttool_btn_submit_default).into(mPostCommentBtn);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEmojiLy = (LinearLayout) findViewById(R.id.ly_emoji);
        Utils.setSize(mEmojiLy, 1, mScreenWidth, 337, 175);
        Utils.setMargins(mEmojiLy, 1, mScreenWidth, 12, 0, 12, 12);
        // Parses the face list that getEmoji downloads into EmojiInfo objects.
        mEmojiHandle = new EmojiHandle(this);


        mEmojiVp = (ViewPager) findViewById(R.id.vp_emoji);
        mEmojiVpAdapter = new EmojiViewPagerAdapter();
        mEmojiVp.setAdapter(mEmojiVpAdapter);

        // Follows mEmojiVp, with one dot for each 28-emoji page that message 1 builds.
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        Utils.setMargins(mIndicator, 1, mScreenWidth, 0, 6, 0, 12);
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mEmojiVp);

        // Starts the emoji download now. The pager is filled later, when message 1 arrives.
        getEmoji();

        mEmojiBtn = (ImageView) findViewById(R.id.btn_emoji);
        Utils.setSize(mEmojiBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mEmojiBtn, 2, mScreenWidth, 12, 0, 0, 12);
        mEmojiBtn.setOnClickListener(this);

        mPostCommentBtn = (ImageView) findViewById(R.id.btn_send);
        Utils.setSize(mPostCommentBtn, 2, mScreenWidth, 58, 29);
        Utils.setMargins(mPostCommentBtn, 2, mScreenWidth, 0, 0, 12, 12);
        mPostCommentBtn.setOnClickListener(this);
        // Starts disabled because the comment box is empty at this point.
        mPostCommentBtn.setClickable(false);

        mShareAndSetLy = (LinearLayout) findViewById(R.id.ll_share_set);

        mAdImg = (ImageView) findViewById(R.id.img_advertising);
        Utils.setSize(mAdImg, 1, mScreenWidth, 360, 67);

        mShareTab = (TabLayout) findViewById(R.id.tab_share);
        Utils.setSize(mShareTab, 1, mScreenWidth, 360, 111);
        // Scrollable tabs with no selection indicator. They work as a row of buttons, not as a
        // selection.
        mShareTab.setTabGravity(TabLayout.GRAVITY_FILL);
        mShareTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        mShareTab.setSelectedTabIndicator(null);
        // Each tab gets a custom view with its label and icon. The tag stores the index, but the
        // click path reads the selected tab position instead.
        for (int i = 0; i < mShareTxt.size(); i++) {
            TabLayout.Tab itemTab = mShareTab.newTab();
            itemTab.setCustomView(R.layout.item_tab_layout_share_set);
            TextView tv = (TextView) itemTab.getCustomView().findViewById(R.id.item_tv);
            Utils.setSize(tv, 2, mScreenWidth, 90, -1);
            tv.setText(mShareTxt.get(i));
            tv.setTag(i);
            ImageView iv = (ImageView) itemTab.getCustomView().findViewById(R.id.item_iv);
            Utils.setSize(iv, 2, mScreenWidth, 46, 46);
            Utils.setMargins(iv, 2, mScreenWidth, 0, 0, 0, 9);
            iv.setImageResource(mShareImgIds[i]);
            mShareTab.addTab(itemTab);
        }
        // Both selection and reselection share, so tapping the same platform twice shares twice.
        // startShare maps the position back to a label in mShareTxt.
        mShareTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                startShare(mShareTab.getSelectedTabPosition());
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                startShare(mShareTab.getSelectedTabPosition());
            }
        });

        mSetTab = (TabLayout) findViewById(R.id.tab_set);
        Utils.setSize(mSetTab, 1, mScreenWidth, 360, 111);
        mSetTab.setTabGravity(TabLayout.GRAVITY_FILL);
        mSetTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        mSetTab.setSelectedTabIndicator(null);
        for (int i = 0; i < mSetTxt.size(); i++) {
            TabLayout.Tab itemTab = mSetTab.newTab();
            itemTab.setCustomView(R.layout.item_tab_layout_share_set);
            TextView tv = (TextView) itemTab.getCustomView().findViewById(R.id.item_tv);
            Utils.setSize(tv, 2, mScreenWidth, 90, -1);
            tv.setText(mSetTxt.get(i));
            tv.setTag(i);
            ImageView iv = (ImageView) itemTab.getCustomView().findViewById(R.id.item_iv);
            Utils.setSize(iv, 2, mScreenWidth, 46, 46);
            Utils.setMargins(iv, 2, mScreenWidth, 0, 0, 0, 9);
            iv.setImageResource(mSetImgIds[i]);
            mSetTab.addTab(itemTab);
        }
        // Same pattern for the settings row: both selection and reselection call doSet with the
        // selected position.
        mSetTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                doSet(mSetTab.getSelectedTabPosition());
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                doSet(mSetTab.getSelectedTabPosition());
            }
        });

        mSetLine = findViewById(R.id.line_set);

        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
        Utils.setSize(mCancelBtn, 1, mScreenWidth, 360, 48);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * @Title: getEmoji
     * @Description: 获取表情
     */
    private void getEmoji() {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        // The whole download runs on a pool thread. It fetches the face list, parses it, posts
        // message 1 so the pager is built on the main thread, loads a 50×50 bitmap for each emoji,
        // and finally hands the list to the comment fragment.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String mStringYL = null;
                try {
                    String type = "Get_Face_List.aspx";
                    String getString = Utils.Get_httpServer_URL(NewsDetailActivity.this) + type;
                    String mURLString = Utils.changeURL(getString, NewsDetailActivity.this, false);
                    // An IOException leaves mStringYL null, and that null is still passed to
                    // readEmojiInfo on the next step.
                    mStringYL = loadtask.GetString(mURLString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The list is replaced, not appended to. Message 1 builds its pages from this new
                // list.
                mEmojiInfos = mEmojiHandle.readEmojiInfo(mStringYL);
                // Message 1 is posted before the bitmap loop below, so the grid pages can be built
                // while the bitmaps are still loading.
                if (loadHandler != null) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 1;
                    loadHandler.sendMessage(msg);
                }
                for (int i = 0; i < mEmojiInfos.size(); i++) {
                    try {
                        if (GlideLoadUtils.checkGlideLoad(mContext)){
                            // The blocking get() is acceptable because this runs off the main
                            // thread. Each loaded bitmap is stored on its EmojiInfo.
                            Bitmap bitmap = Glide.with(mContext)
                                    .asBitmap()
                                    .load(mEmojiInfos.get(i).face_picString.trim())
                                    .centerCrop()
                                    .into(50, 50)
                                    .get();
                            mEmojiInfos.get(i).bitmap = bitmap;
                        }
                    } catch (Exception e) {
                        // A failed image load hides the emoji button. The change goes through
                        // runOnUiThread because views may only be changed on the main thread.
                        runOnUiThread(() -> mEmojiBtn.setVisibility(View.GONE));
                    }
                }
                // Hands the list, with whatever bitmaps did load, to the comment fragment together
                // with the current article id.
                mCommentFragment.setmEmojiInfos(mEmojiInfos, nID);
            }
        });
    }

    @Override
    public void onNetChange(boolean active) {
        super.onNetChange(active);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the overlay, then leaves full-screen video, and
        // only then falls through to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTransparentLay.getVisibility() == View.VISIBLE) {
                showTransparent(false);
                return true;
            } else {
                // Full-screen video in the browser page is closed through the custom view callback
                // that the fragment stored.
                if (mBrowserFragment != null && mBrowserFragment.isFullScreen && mBrowserFragment.mCustomViewCallback != null) {
                    mBrowserFragment.mCustomViewCallback.onCustomViewHidden();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Routes each clicked view by its id. The analytics click event after the switch runs for
        // every id, including the speech branch that leaves the switch early with break.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                // Attaches an empty Bundle. REORDER_TO_FRONT brings an already running search
                // screen forward instead of stacking a new one.
                Intent intent_search = new Intent();
                intent_search.setClass(this, SearchActivity.class);
                Bundle args = new Bundle();
                intent_search.putExtras(args);
                intent_search
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent_search);
                break;
            // The more button shows the share row together with the font and copy-link row, while
            // iv_share further down shows only the share row.
            case R.id.btn_more:
                showTransparent(true);
                showShareAndSet(true, true);
                break;
            case R.id.transparentOverlay:
                showTransparent(false);
                break;
            case R.id.ly_edit:
                showTransparent(true);
                showCommentView(true);
                break;
            // Tapping the text field closes the emoji panel and brings the keyboard back.
            case R.id.etx_content:
                showEmojiView(false);
                break;
            case R.id.iv_comment:
                // Toggles between the article page and the comments page.
                if (mContentVp.getCurrentItem() == 0) {
                    mContentVp.setCurrentItem(1);
                } else if (mContentVp.getCurrentItem() == 1) {
                    mContentVp.setCurrentItem(0);
                }
                break;
            case R.id.iv_favorite:
                Control_User_Favorites();
                break;
            case R.id.iv_like:
                Control_User_Rank();
                break;
            case R.id.iv_share:
                showTransparent(true);
                showShareAndSet(true, false);
                break;
            case R.id.btn_cancel:
                showTransparent(false);
                break;
            case R.id.btn_emoji:
                if (mEmojiLy.getVisibility() == View.VISIBLE) {
                    showEmojiView(false);
                } else {
                    showEmojiView(true);
                }

                break;
            case R.id.btn_send:
                ADD_Comment();
                break;
            case R.id.btn_speech:
                // With no synthesizer, the SDK is set up again and a toast asks the user to retry.
                // Nothing is spoken on this click.
                if (null == mTts) {
                    // 合成对象创建失败，重新创建
                    SpeechUtility.createUtility(MyApplication.getInstance(), "appid=YOUR_IFLYTEK_APP_ID");
                    // 设置日志显示
                    Setting.setShowLog(false);
                    // 初始化合成对象
                    mTts = SpeechSynthesizer.createSynthesizer(MyApplication.getInstance(), mTtsInitListener);

                    this.showToast("创建语音对象失败，请重试");
                    break;
                }
                // The button has three states: paused resumes, speaking pauses, and idle fetches
                // the text and starts from the first chunk. The mTtsListener callbacks keep
                // isPauseing up to date.
                if (isPauseing) {
                    LogUtils.e("WLH", "2222222222222");
                    mTts.resumeSpeaking();
                } else {
                    if (mTts.isSpeaking()) {
                        LogUtils.e("WLH", "1111111111111");
                        mTts.pauseSpeaking();
                    } else {
                        LogUtils.e("WLH", "33333333333333333333333");
                        showToast("开始文字转语音，请稍候");
                        // 设置参数
                        setParam();
                        getNewsToSpeech();
                    }
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The emoji panel and the keyboard replace each other. Showing the panel hides the keyboard
     * and changes the toggle icon to a keyboard; hiding it opens the keyboard on the comment box
     * and restores the emoji icon.
     */
    private void showEmojiView(boolean isShow) {
        if (isShow) {
            mEmojiLy.setVisibility(View.VISIBLE);
            mInputMethodManager.hideSoftInputFromWindow(mCommentLy.getWindowToken(), 0);
            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                Glide.with(mContext).load(R.drawable.cmttool_icon_keyboard).into(mEmojiBtn);
            }
        } else {
            mEmojiLy.setVisibility(View.GONE);
            mInputMethodManager.showSoftInput(mCommentTxt, 0);
            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                Glide.with(mContext).load(R.drawable.cmttool_icon_emoji).into(mEmojiBtn);
            }
        }
    }

    /**
     * Focuses the box before showing its layout. The keyboard is toggled only when the emoji panel
     * is hidden, so an open emoji panel is not covered by it.
     */
    private void showCommentView(boolean isShow) {
        if (isShow) {
            mCommentTxt.requestFocus();
            mCommentLy.setVisibility(View.VISIBLE);
            if (mEmojiLy.getVisibility() != View.VISIBLE) {
                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } else {
            mCommentLy.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding resets every panel the overlay hosts: the keyboard, the comment editor and the share
     * and settings panel. Any path that closes the overlay therefore leaves the same state behind.
     */
    private void showTransparent(boolean isShow) {
        if (isShow) {
            mTransparentLay.setVisibility(View.VISIBLE);
        } else {
            mTransparentLay.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(mCommentLy.getWindowToken(), 0);
            showCommentView(false);
            showShareAndSet(false, false);

        }
    }

    /**
     * The first flag shows or hides the whole panel. The second flag matters only when showing,
     * and adds the font and copy-link row with its divider.
     */
    private void showShareAndSet(boolean showShareAndSet, boolean showSet) {
        if (showShareAndSet) {
            mShareAndSetLy.setVisibility(View.VISIBLE);
            if (showSet) {
                mSetTab.setVisibility(View.VISIBLE);
                mSetLine.setVisibility(View.VISIBLE);
            } else {
                mSetTab.setVisibility(View.GONE);
                mSetLine.setVisibility(View.GONE);
            }
        } else {
            mShareAndSetLy.setVisibility(View.GONE);
        }
    }

    /**
     * @param position
     * @Title: share
     * @Description:分享
     */
    @JavascriptInterface
    public void startShare(int position) {
        // The tab position becomes an action by comparing labels, so the position must lie within
        // mShareTxt. A label that matches none of the three leaves type empty.
        String type = "";
        if (mShareTxt.get(position).equals(getString(R.string.weixin))) {
            share2weixin(0);
            type = "weixin";
        } else if (mShareTxt.get(position).equals(getString(R.string.wxtimeline))) {
            share2weixin(1);
            type = "wxtimeline";
        } else if (mShareTxt.get(position).equals(getString(R.string.weibo))) {
            share2weibo();
            type = "weibo";
        }
        // The share log and the analytics event run whether or not the platform app was installed.
        MyApplication.getInstance().saveShareLog(type, "https://app.example/news/share_news.aspx?id=" + nID);
        // Maps the type to a platform number for analytics: weixin gives 1, wxtimeline gives 2,
        // weibo gives 4, and an empty type keeps 5.
        int platform = 5;
        switch (type) {
            case "wxtimeline":
                platform = 2;
                break;
            case "weixin":
                platform = 1;
                break;
            case "weibo":
                platform = 4;
                break;
        }
        SensorsDataAPIHelper.Share(platform, sort_name, nSubject, "https://app.example/news/share_news.aspx?id=" + nID, String.valueOf(nID), 0);
    }


    /**
     * Creates a fresh Weibo API object and registers it with the app key, redirect URL and scope
     * list. It runs in onCreate and again before each Weibo share, replacing mWBAPI each time.
     */
    private void regToWb() {

        // 创建微博API接口类对象
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, authInfo);
    }

    /**
     * Builds a message of text, image and web page from nSubject, nID and the share bitmap.
     * Without the Weibo client, it only shows a toast. The result arrives later through
     * onActivityResult and the WbShareCallback methods.
     */
    private void share2weibo() {
        regToWb();

        if (!mWBAPI.isWBAppInstalled()) {
            this.showToast("您还未安装微博客户端");
            return;
        }

        Bitmap bitmap;
        if (mShareBitmap != null) {
            bitmap = mShareBitmap;
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = "【“在柳州”客户端：" + nSubject + "】";
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        weiboMessage.imageObject = imageObject;

        WebpageObject webpageObject = new WebpageObject();
        // A random UUID gives each shared page object its own identify value.
        webpageObject.identify = UUID.randomUUID().toString();
        webpageObject.title = "详情点击";
        webpageObject.description = "详情点击";
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            // The same bitmap is also encoded as JPEG at quality 85 for the page thumbnail. If
            // encoding fails, thumbData stays unset and the share still goes out.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            webpageObject.thumbData = output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        webpageObject.actionUrl = "https://app.example/news/share_news.aspx?id=" + nID;
        webpageObject.defaultText = "详情点击";
        weiboMessage.mediaObject = webpageObject;
        mWBAPI.shareMessage(weiboMessage, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result code 1 and a true "result" extra refreshes the user info and
        // then the favorite state, so the icons match the user WebService now knows.
        if (requestCode == 1 && resultCode == 1 && data != null && data.getExtras().getBoolean("result")) {
            mWebService.RefreshUserInfo();
            getUserFavourite();
        }
        // Any result that carries data is offered to the Weibo API, which reports back through
        // this class's WbShareCallback methods.
        if (data != null) {
            if (mWBAPI != null) {
                mWBAPI.doResultIntent(data, this);
            }
        }
        // File chooser results from the browser page's web view are passed back to the fragment.
        if (mBrowserFragment != null) {
            if (requestCode == BaseWebChromeClient.FILECHOOSER_RESULTCODE) {
                mBrowserFragment.seActivityResult(resultCode, data);
            }
        }
    }

    @Override
    public void onComplete() {
        // Only a successful share closes the overlay. Error and cancel leave the panel open.
        this.showToast(getString(R.string.share_success));
        showTransparent(false);
    }

    @Override
    public void onError(UiError uiError) {
        this.showToast(getString(R.string.share_fail));
    }

    @Override
    public void onCancel() {
        this.showToast(getString(R.string.share_cancel));
    }

    /**
     * @Title: regToWx
     * @Description:向微信注册应用
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // share2weixin calls this every time, so api is created on the first WeChat share and
        // rebuilt on each later one.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * @param scene
     * @Title: share2weixin
     * @Description:分享到微信朋友圈或者好友
     */
    private void share2weixin(int scene) {
        // Sends the article link with its title, a fixed description and a thumbnail, either to a
        // chat when scene is 0 or to moments when scene is 1.
        regToWx();
        if (api.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://app.example/news/share_news.aspx?id=" + nID;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = nSubject;
            msg.description = "来自“在柳州”客户端";
            Bitmap thumb;
            if (mShareBitmap != null) {
                thumb = mShareBitmap;
            } else {
                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            }

            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction string is the current time in milliseconds, which differs from one
            // request to the next.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (scene == 1) {
                // Moments sharing needs a supported API level of at least this constant. Below it
                // the user gets a toast and the overlay stays open.
                if (api.getWXAppSupportAPI() < 553779201) {
                    this.showToast("您的微信版本过低，不支持分享到朋友圈");

                    return;
                }
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            api.sendReq(req);
        } else {
            this.showToast("您还未安装微信客户端");
            return;
        }
        // Reached only after a request was sent, since both early returns skip closing the
        // overlay.
        showTransparent(false);
    }

    /**
     * Matches the label at the tapped index and either opens the font dialog or copies the link.
     * In both cases it then closes the overlay.
     */
    private void doSet(int i) {
        if (mSetTxt.get(i).equals(getString(R.string.font))) {
            showFontDialog();
        } else if (mSetTxt.get(i).equals(getString(R.string.copy_link))) {
            copyLink();
        }

        showTransparent(false);
    }

    /**
     * Each pick saves the number under "fontnum" and pushes the size into the page through its
     * change_fontsize script. For example, choosing 0 runs change_fontsize(24).
     */
    private void showFontDialog() {
        mFontDialog = new FontDialog(mContext, mScreenWidth, mFontNum);
        mFontDialog.setOnFontClickListener(new FontDialog.OnFontClickListener() {
            @Override
            public void click(int num) {
                mFontNum = num;
                BaseTools.SetVal("fontnum", mFontNum);
                if (mBrowserFragment != null) {
                    int version = android.os.Build.VERSION.SDK_INT;
                    // Before API 18, the script runs through loadUrl with a javascript: URL, after
                    // first going through the analytics hook. Newer versions use
                    // evaluateJavascript, and the returned value is ignored.
                    if (version < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        WebView webView = mBrowserFragment.tencent_webview;
                        String url = "javascript:change_fontsize(" + getFontsize() + ")";
                        JSHookAop.loadUrl(webView, url);
                        webView.loadUrl(url);
                    } else {
                        final WebView webView = mBrowserFragment.tencent_webview;
                        webView.evaluateJavascript("javascript:change_fontsize(" + getFontsize() + ")", new com.tencent.smtt.sdk.ValueCallback<String>() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                            }
                        });
                    }
                }
            }
        });
        mFontDialog.show();
    }

    /**
     * Any number outside 0 to 2 keeps the default of 20.
     */
    private int getFontsize() {
        int size = 20;
        if (mFontNum == 0) { //大字
            size = 24;
        } else if (mFontNum == 1) {//正常
            size = 20;
        } else if (mFontNum == 2) {//小字
            size = 16;
        }
        return size;
    }

    /**
     * Puts the share link for the current nID on the clipboard as plain text.
     */
    private void copyLink() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("Label", "https://app.example/news/share_news.aspx?id=" + nID);
        cmb.setPrimaryClip(clipData);
        this.showToast(getString(R.string.link_copied));
    }

    public void getUserFavourite() {
        // The 2 passed here is the code handled by case 2 of loadHandler, which sets
        // mFavoritesInfo and updates the icons and counts.
        mWebService.Get_User_Favorites_info(2, nID, 0, new FavInfoHandler());
    }

    /**
     * Disables the favorite button until message 3 re-enables it, so repeated taps do not send
     * overlapping toggles. Users who are not logged in only see a toast.
     */
    public void Control_User_Favorites() {
        if (mWebService.isLoggedIn()) {
            mFavoriteImg.setClickable(false);
            mWebService.Control_User_Favorites(3, nID, 0, null);
        } else {
            showToast("请先登录");
        }
    }

    /**
     * Same pattern for the like button: it stays disabled until message 4 turns it back on.
     */
    public void Control_User_Rank() {
        if (mWebService.isLoggedIn()) {
            mLikeImg.setClickable(false);
            mWebService.Control_User_Rank(nID, 0, 0, 4, null);
        } else {
            showToast("请先登录");
        }
    }

    /**
     * Posts the text in the comment box. Message 5 then re-enables send, clears the box and closes
     * the editor.
     */
    private void ADD_Comment() {
        if (mWebService.isLoggedIn()) {
            mPostCommentBtn.setClickable(false);
            mWebService.ADD_Comment_V2(nID, 0, mCommentTxt.getText().toString(), 5, null);
        } else {
            showToast("请先登录");
        }
    }

    //控制是否展示播报按钮，1为展示
    public void showSpeechBtn(int show) {
        // Any value other than 1 hides the button. The change is applied by message 7, so it runs
        // on the main thread that loadHandler belongs to.
        LogUtils.e(null, "showSpeechBtn = " + show);
        if (show == 1) {
            needShowSpeechBtn = true;
        } else {
            needShowSpeechBtn = false;
        }
        if (loadHandler != null) {
            Message msg = loadHandler.obtainMessage();
            msg.what = 7;
            loadHandler.sendMessage(msg);
        }
    }

    /**
     * Created with the activity on the main thread, so every message below runs there. Codes: 1
     * emoji list, 2 favorite info, 3 favorite toggle, 4 like, 5 comment posted, 6 share thumbnail,
     * 7 speech button, 8 start speaking, 1025 speech text failed.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Background work and WebService can post messages after destroy, and those messages
            // are dropped before any view is touched.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (mEmojiInfos == null) {
                        return;
                    }
                    // A page holds 28 emojis in 7 columns, and the count is rounded up. For
                    // example, 60 emojis give 60/28 = 2 with remainder 4, so 3 pages; 56 give
                    // exactly 2; an empty list gives none.
                    int pageSize = mEmojiInfos.size() % 28 == 0 ? mEmojiInfos.size() / 28 : mEmojiInfos.size() / 28 + 1;
                    for (int pageI = 0; pageI < pageSize; pageI++) {
                        final EmojiGridView grid = new EmojiGridView(mContext);
                        final EmojiGridAdapter adapter = new EmojiGridAdapter(mContext, mScreenWidth, mEmojiInfos, pageI);
                        gridAdapterList.add(adapter);
                        grid.setNumColumns(7);
                        // The page index in the tag lets the click listener find this page's
                        // adapter in gridAdapterList.
                        grid.setTag(pageI);
                        grid.setAdapter(adapter);
                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                // mCurrentEmoji also works as a busy flag: taps are ignored while
                                // one emoji image is loading, and onResourceReady clears it.
                                if (mCurrentEmoji == null) {
                                    mCurrentEmoji = gridAdapterList.get(Integer.valueOf(parent.getTag().toString())).mEmojiInfos.get(position);
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(mCurrentEmoji.face_picString.trim())
                                                .override(50, 50)
                                                .into(new CustomTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        // The span covers the whole face tag, so the box
                                                        // draws the image while its text still holds the
                                                        // tag. When the comment is posted,
                                                        // getText().toString() sends the tag.
                                                        final SpannableString spanString = new SpannableString(mCurrentEmoji.face_tag);
                                                        // A drawable with no bounds draws at zero size, so
                                                        // the bounds are set to its own intrinsic size.
                                                        resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                                                        CenterAlignImageSpan span = new CenterAlignImageSpan(resource, 1);
                                                        spanString.setSpan(span, 0, mCurrentEmoji.face_tag.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                                                        mCommentTxt.append(spanString);
                                                        mCurrentEmoji = null;
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                                    }
                                                });
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackListView(parent, v, position);
                            }
                        });
                        gridList.add(grid);
                    }
                    // All pages are handed to the pager adapter in one call.
                    mEmojiVpAdapter.add(gridList);
                    break;
                case 2:


                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if (msg.obj != null) {
                        WebServiceInfo item = (WebServiceInfo) msg.obj;
                        if (item.state == 0) {//做了收藏信息更新，所以在获取信息的同时更新图标状态
                            mFavoritesInfo = (FavoritesInfo) item.obj;
                            if (mFavoritesInfo == null) {
                                return;
                            }
                            // A noComment value of -1 locks the pager on the article and hides
                            // both the comment entry and the comment area.
                            if (mFavoritesInfo.noComment == -1) {
                                mContentVp.setCurrentItem(0);
                                mContentVp.setNoScroll(true);
                                mEditLy.setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.ly_comment)).setVisibility(View.GONE);
                            }
                            mCenterTxt.setText(mFavoritesInfo.comment + "条评论");
                            // The badge appears only for a positive count, padded with spaces
                            // below 10 as in onPageSelected.
                            if (mFavoritesInfo.comment != null && Integer.valueOf(mFavoritesInfo.comment) > 0) {
                                mCountTxt.setVisibility(View.VISIBLE);
                                if (Integer.valueOf(mFavoritesInfo.comment) < 10) {
                                    mCountTxt.setText(" " + mFavoritesInfo.comment + " ");
                                } else {
                                    mCountTxt.setText(mFavoritesInfo.comment);
                                }
                            } else {
                                mCountTxt.setVisibility(View.GONE);
                            }
                            // A non-zero fav or rank shows the selected icon only when the user is
                            // logged in, checked without opening a login screen. Otherwise the
                            // default icon is shown.
                            if (mFavoritesInfo.fav == 0) {
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_default).into(mFavoriteImg);
                                }
                            } else {
                                if (mWebService.isLoggedInWithOutJump()) {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_selected).into(mFavoriteImg);
                                    }
                                } else {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_default).into(mFavoriteImg);
                                    }
                                }
                            }
                            if (mFavoritesInfo.rank == 0) {
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with(mContext).load(R.drawable.tabmenu_icon_like_default).into(mLikeImg);
                                }
                            } else {
                                if (mWebService.isLoggedInWithOutJump()) {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(R.drawable.tabmenu_icon_like_selected).into(mLikeImg);
                                    }
                                } else {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(R.drawable.tabmenu_icon_like_default).into(mLikeImg);
                                    }
                                }
                            }
                            // Passes the like state and the like count to the article page.
                            mBrowserFragment.setDing(mFavoritesInfo.rank, mFavoritesInfo.ding);
                        } else {
                            // A non-zero state shows whatever text the reply carried.
                            if (item.obj != null) {
                                showToast(item.obj.toString());
                            }
                        }
                    }

                    break;
                case 3:
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    // Re-enabled first so the button works again whatever the outcome.
                    mFavoriteImg.setClickable(true);
                    if (msg.obj != null) {
                        WebServiceInfo item = (WebServiceInfo) msg.obj;
                        if (item.state != 0) {
                            if (item.obj != null) {
                                showToast(item.obj.toString());
                            }

                        }
                        // Icon and analytics follow the reply text. The add-favorite text selects
                        // the icon and sends Favor, the remove text resets it and sends UnFavor,
                        // and any other text changes neither.
                        if ("新闻添加收藏".equals(String.valueOf(item.obj))) {
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_selected).into(mFavoriteImg);
                            }
                            SensorsDataAPIHelper.Favor("https://app.example/news/share_news.aspx?id=" + nID,
                                    sort_name,
                                    nSubject,
                                    "https://app.example/news/share_news.aspx?id=" + nID,
                                    String.valueOf(nID), 0);
                        } else if ("新闻取消收藏".equals(String.valueOf(item.obj))) {
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_default).into(mFavoriteImg);
                            }
                            SensorsDataAPIHelper.UnFavor("https://app.example/news/share_news.aspx?id=" + nID,
                                    sort_name,
                                    nSubject,
                                    "https://app.example/news/share_news.aspx?id=" + nID,
                                    String.valueOf(nID), 0);
                        }
                    }
                    break;
                case 4:
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    mLikeImg.setClickable(true);
                    if (msg.obj != null) {
                        WebServiceInfo item = (WebServiceInfo) msg.obj;
                        if (item.state != 0) {
                            if (item.obj != null) {
                                showToast(item.obj.toString());
                            }

                        }
                        // A like success selects the icon and raises the local ding count, while a
                        // dislike success resets the icon and lowers the count. Both push the new
                        // count to the article page without fetching it again.
                        if ("新闻顶成功".equals(String.valueOf(item.obj))) {
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Glide.with(mContext).load(R.drawable.tabmenu_icon_like_selected).into(mLikeImg);
                            }
                            if (mFavoritesInfo != null) {
                                mFavoritesInfo.ding++;
                                mBrowserFragment.setDing(1, mFavoritesInfo.ding);
                            }
                            SensorsDataAPIHelper.Like(sort_name,
                                    nSubject,
                                    "https://app.example/news/share_news.aspx?id=" + nID,
                                    String.valueOf(nID), 0);
                        } else if ("新闻踩成功".equals(String.valueOf(item.obj))) {
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Glide.with(mContext).load(R.drawable.tabmenu_icon_like_default).into(mLikeImg);
                            }
                            if (mFavoritesInfo != null) {
                                mFavoritesInfo.ding--;
                                mBrowserFragment.setDing(0, mFavoritesInfo.ding);
                            }
                        }
                    }
                    break;
                case 5:
                    // Runs on any reply, success or not: it re-enables send, empties the box,
                    // closes the editor and shows the server's text.
                    mPostCommentBtn.setClickable(true);
                    mCommentTxt.setText("");
                    showTransparent(false);
                    if (msg.obj != null) {
                        WebServiceInfo item = (WebServiceInfo) msg.obj;
                        if (item.obj != null) {
                            showToast(item.obj.toString());
                        }
                    }
                    SensorsDataAPIHelper.Comment(sort_name,
                            nSubject,
                            "https://app.example/news/share_news.aspx?id=" + nID,
                            String.valueOf(nID), 0);
                    break;
                case 6:
                    // Skips blank picture strings and leaves mShareBitmap unchanged. Otherwise a
                    // pool thread loads a 100×100 center crop; on any failure mShareBitmap becomes
                    // null, so shares use the built-in image.
                    if (nPicString != null && !nPicString.trim().equals("")) {
                        if (executorService == null) {
                            executorService = Executors.newCachedThreadPool();
                        }
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Bitmap bitmap = Glide.with(mContext)
                                                .asBitmap()
                                                .load(nPicString.trim())
                                                .centerCrop()
                                                .into(100, 100)
                                                .get();
                                        mShareBitmap = bitmap;
                                    }
                                } catch (Exception e) {
                                    LogUtils.e("WLH", "e = " + e);
                                    mShareBitmap = null;
                                }
                            }
                        });
                    }
                    break;
                case 7:
                    //控制播报按钮的展示
                    if (needShowSpeechBtn && initTtsSuccess) {
                        // Both flags must be true. The hidden case uses INVISIBLE, so the button
                        // keeps its space in the header.
                        mSpeechBtn.setVisibility(View.VISIBLE);
                    } else {
                        mSpeechBtn.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 8:
                    // Logs each parsed chunk, then speaks the chunk at mStringNumber if it exists
                    // and is not empty. getNewsToSpeech resets that index to 0, and onCompleted
                    // chains the later chunks.
                    for (int i = 0; i < mSpeechHandler.mStrings.size(); i++) {
                        LogUtils.e("WLH", i + "====" + mSpeechHandler.mStrings.get(i));
                    }
                    if (mStringNumber < mSpeechHandler.mStrings.size() && mSpeechHandler.mStrings.get(mStringNumber) != null && !mSpeechHandler.mStrings.get(mStringNumber).equals("")) {
                        mTts.startSpeaking(mSpeechHandler.mStrings.get(mStringNumber), mTtsListener);
                    } else {
                        showToast("获取文本失败，请重试！");
                    }
                    break;
                case 1025:
                    showToast(getString(R.string.speech_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //相关正文语音合成返回相关内容
    private void getNewsToSpeech() {
        // Same lazy setup as in getEmoji. The NewsSpeechHandler is created once and reused for
        // every article.
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        if (mSpeechHandler == null) {
            mSpeechHandler = new NewsSpeechHandler();
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String mStringYL = null;
                try {
                    // Requests the current article's text with len=2000. The parser then splits
                    // the reply into mSpeechHandler.mStrings.
                    String mURLString = Utils.changeURL(Utils.Get_httpServer_URL(NewsDetailActivity.this)
                            + "NewsToSpeech.aspx?id=" + nID + "&len=2000", NewsDetailActivity.this, false);
                    mStringYL = loadtask.GetString(mURLString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtils.e("WLH", "NEWS_TO_SPEECH = " + mStringYL);
                // A null result from an IOException and the error string from GetString both end
                // in message 1025.
                if (mStringYL == null || mStringYL.equals("getStringError")) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 1025;
                    loadHandler.sendMessage(msg);
                } else {
                    mSpeechHandler.readXML(mStringYL);
                    // Reset before message 8, so speaking starts from the first chunk.
                    mStringNumber = 0;
                    if (loadHandler != null) {
                        Message message = loadHandler.obtainMessage();
                        message.what = 8;
                        loadHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    // 语音合成对象
    private SpeechSynthesizer mTts;

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // Cloud synthesis uses the voicer field with a fixed speed, pitch and volume of 50.
            // Local synthesis sets an empty voice name.
            mTts.setParameter("engine_type", "cloud");
            mTts.setParameter("tts_data_notify", "1");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
            //设置合成语速
            mTts.setParameter("speed", "50");
            //设置合成音调
            mTts.setParameter("pitch", "50");
            //设置合成音量
            mTts.setParameter("volume", "50");
        } else {
            mTts.setParameter("engine_type", "local");
            // 设置本地合成发音人
            mTts.setParameter("voice_name", "");
        }
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频是否打断音乐播放
        mTts.setParameter("request_audio_focus", "false");

        // 设置音频保存格式和路径
        mTts.setParameter("audio_format", "pcm");
        // The synthesized audio is saved as PCM at msc/tts.pcm under the app's external files
        // directory.
        mTts.setParameter("tts_audio_path", MyApplication.getInstance().getExternalFilesDir(null) + "/msc/tts.pcm");
    }

    /**
     * Only the value "cloud" selects the cloud branch in setParam; any other value selects local.
     */
    private String mEngineType = "cloud";
    private String voicer = "xiaoyan";

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            LogUtils.e(null, "InitListener init() code = " + code);
            // A non-zero code counts as failure and only shows a toast. Success posts message 7,
            // which shows the button if the page also asked for it.
            if (code != 0) {
                showToast("语音转化初始化失败，请重试！");
            } else {
                // 初始化成功，之后可以调用startSpeaking方法
                initTtsSuccess = true;
                if (loadHandler != null) {
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 7;
                    loadHandler.sendMessage(msg);
                }
            }
        }
    };

    private int mPercentForBuffering = 0;
    private int mPercentForPlaying = 0;
    private Vector<byte[]> container = new Vector<byte[]>();

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // The listener callbacks keep isPauseing and the button icon in step: begin and resume
            // show the pause icon, and paused shows the play icon.
            isPauseing = false;
            mSpeechBtn.setImageResource(R.drawable.nav_icon_voice_pause);
            LogUtils.e(null, "onSpeakBegin  =  " + isPauseing);
        }

        @Override
        public void onSpeakPaused() {
            isPauseing = true;
            mSpeechBtn.setImageResource(R.drawable.nav_icon_voice_play);
            LogUtils.e(null, "onSpeakPaused  =  " + isPauseing);
        }

        @Override
        public void onSpeakResumed() {
            isPauseing = false;
            mSpeechBtn.setImageResource(R.drawable.nav_icon_voice_pause);
            LogUtils.e(null, "onSpeakResumed  =  " + isPauseing);
        }

        @Override
        public void onCompleted(SpeechError error) {
            LogUtils.e(null, "onCompleted " + mStringNumber);
            // A finished chunk moves mStringNumber on and starts the next chunk if it is
            // non-empty. With 3 chunks, finishing index 2 makes it 3, which equals the size, so
            // the play icon returns. An error shows its description and leaves the index where it
            // was.
            if (error == null) {
                mStringNumber++;
                if (mStringNumber < mSpeechHandler.mStrings.size() && mSpeechHandler.mStrings.get(mStringNumber) != null && !mSpeechHandler.mStrings.get(mStringNumber).equals("")) {
                    mTts.startSpeaking(mSpeechHandler.mStrings.get(mStringNumber), mTtsListener);
                    mSpeechBtn.setImageResource(R.drawable.nav_icon_voice_pause);
                } else {
                    mSpeechBtn.setImageResource(R.drawable.nav_icon_voice_play);
                }
            } else {
                showToast(error.getPlainDescription(true));
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }
    };
    /**
     * Index into mSpeechHandler.mStrings of the chunk being spoken. getNewsToSpeech resets it and
     * onCompleted advances it.
     */
    private int mStringNumber = 0;
}
