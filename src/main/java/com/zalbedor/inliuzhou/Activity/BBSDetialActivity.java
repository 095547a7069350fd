/*
 * Shows one forum post's comment thread and lets the user comment or reply with inline emoji
 * images, toggle favorite and like state, and share the post to WeChat or Weibo. Network work runs
 * on a lazily created cached thread pool. Each result comes back as a Message to loadHandler,
 * whose what code picks the UI update on the main thread. The post id, title and picture arrive as
 * Intent extras read in init, which must run before initView, since initView shows the title and
 * calls mWebService. Comment paging state lives in page, mInfos and tmpInfo, and mShareBitmap
 * holds the preloaded share thumbnail.
 */
package com.zalbedor.inliuzhou.Activity;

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
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.zalbedor.inliuzhou.Adapter.BBSCommentAdapter;
import com.zalbedor.inliuzhou.Adapter.EmojiGridAdapter;
import com.zalbedor.inliuzhou.Adapter.EmojiViewPagerAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreBBSCommentWrapper;
import com.zalbedor.inliuzhou.Model.BBSCommentInfo;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.FavoritesInfo;
import com.zalbedor.inliuzhou.Model.ReplyInfo;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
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
import com.zalbedor.inliuzhou.View.MyRefreshHeader;
import com.zalbedor.inliuzhou.XmlHandle.BBSCommentsHandle;
import com.zalbedor.inliuzhou.XmlHandle.EmojiHandle;
import com.zalbedor.inliuzhou.XmlHandle.FavInfoHandler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * As a View.OnClickListener it routes every button tap through onClick. As a WbShareCallback it
 * receives the Weibo share outcome after onActivityResult forwards the result intent to the SDK.
 */
public class BBSDetialActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {
    private LoadMoreBBSCommentWrapper loadMoreWrapper;
    private ImageView mAdImg;
    private LinearLayout mBottomLy;
    private TextView mCancelBtn;
    private TextView mCenterTxt;
    /**
     * Reply target stored by showCommentView: null for a plain comment, otherwise the comment
     * being answered, whose NickName becomes the input hint.
     */
    private ReplyInfo mClickedInfo;
    public BBSCommentsHandle mCommentHandle;
    private LinearLayout mCommentLy;
    private EditText mCommentTxt;
    /**
     * Emoji whose image is being loaded into the input. While it is non-null, further emoji taps
     * are ignored; the load callback resets it to null.
     */
    private EmojiInfo mCurrentEmoji;
    private ImageView mEditImg;
    private RelativeLayout mEditLy;
    private TextView mEditTxt;
    private ImageView mEmojiBtn;
    private EmojiHandle mEmojiHandle;
    private LinearLayout mEmojiLy;
    private ViewPager mEmojiVp;
    private EmojiViewPagerAdapter mEmojiVpAdapter;
    private ImageView mFavoriteImg;
    private FavoritesInfo mFavoritesInfo;
    private InputMethodManager mInputMethodManager;
    private ImageView mLeftBtn;
    private ImageView mLikeImg;
    private ImageView mMoreBtn;
    private ImageView mPostCommentBtn;
    private String mRealString;
    private RefreshLayout mRefreshLayout;
    private ImageView mRightBtn;
    private View mSetLine;
    private TabLayout mSetTab;
    private LinearLayout mShareAndSetLy;
    private ImageView mShareImg;
    private TabLayout mShareTab;
    private RelativeLayout mTopLy;
    private RelativeLayout mTransparentLay;
    private IWXAPI api;
    private String share_ico;
    private String shareSubject;
    private RecyclerView recyclerView;
    private int nID;
    private String nString,nPic;
    private BBSCommentAdapter replyAdapter;
    private ArrayList<String> mShareTxt = new ArrayList<>();
    /**
     * Icons for the share tabs, indexed in step with the three labels added to mShareTxt in
     * initView; a label without an icon at the same index would fail in the tab-building loop.
     */
    public int[] mShareImgIds = {R.drawable.panel_sns_wechat, R.drawable.panel_sns_moments, R.drawable.panel_sns_weibo};
    private IWBAPI mWBAPI;

    /**
     * getEmoji replaces this reference on a worker thread before posting message 1; the handler
     * then passes it to the comment adapter and builds the emoji pages from it.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<>();
    /**
     * One grid per emoji page, in page order; its adapter sits at the same index in
     * gridAdapterList and is found from the grid's tag when an emoji is tapped.
     */
    private List<GridView> gridList = new ArrayList<>();
    private List<EmojiGridAdapter> gridAdapterList = new ArrayList<>();

    private WebService mWebService;

    //定义Handler
    private Handler loadHandler= new Handler(){
        // Main-thread dispatcher for every background result: 1 emoji list ready, 2 comment page
        // parsed, 3 reply to a comment, 4 post result, 5 start loading the share image, 6 favorite
        // and like state, 7 favorite toggled, 8 like toggled, 1024 fetch failed. The numbers 4, 6,
        // 7 and 8 are the same values passed into the mWebService calls below, and mWebService was
        // built with this handler.
        @Override
        public void handleMessage(Message msg) {
            // Ends the pull-to-refresh spinner on any message, so a refresh stops spinning whether
            // the reply was a comment page, an error or an unrelated result.
            mRefreshLayout.finishRefresh();
            switch (msg.what){
                case 1:             //得到评论的表情信息
                    // A null list leaves the emoji panel empty and also skips the first comment
                    // load, because ReLoadComment is only reached further down this case.
                    if (mEmojiInfos==null){
                        return;
                    }
                    // The adapter gets the emoji list before the comments are requested; the first
                    // comment page is only fetched from here.
                    replyAdapter.setmEmojiInfos(mEmojiInfos);
                    //加载评论数据
                    ReLoadComment();
                    //加载表情数据，每页28个
                    int count = mEmojiInfos.size()%28==0?mEmojiInfos.size()/28:(mEmojiInfos.size()/28+1);
                    // The page count is the list size divided by 28, rounded up: 30 emojis give
                    // 30/28 + 1 = 2 pages, 56 give exactly 2, and 0 give none. Each page is a
                    // 7-column grid whose adapter receives the whole list plus its page index i.
                    for (int i = 0; i < count; i++) {
                        EmojiGridView gridView = new EmojiGridView(mContext);
                        EmojiGridAdapter gridAdapter = new EmojiGridAdapter(mContext,mScreenWidth,mEmojiInfos,i);
                        gridAdapterList.add(gridAdapter);
                        gridView.setNumColumns(7);
                        // The page index stored as the tag is read back as a string and parsed in
                        // onItemClick to find this page's adapter.
                        gridView.setTag(i);
                        gridView.setAdapter(gridAdapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only one emoji image loads at a time. The position is relative
                                // to the tapped page's adapter, which is found through the page
                                // index in the parent grid's tag.
                                if (mCurrentEmoji==null){
                                    int index = Integer.valueOf(parent.getTag().toString());
                                    mCurrentEmoji = gridAdapterList.get(index).mEmojiInfos.get(position);
                                    if (GlideLoadUtils.checkGlideLoad(mContext)){
                                        Glide.with(mContext)
                                                .load(mCurrentEmoji.face_picString.trim())
                                                .override(50,50)
                                                .into(new CustomTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        // The span covers the whole face_tag text, so the
                                                        // EditText keeps the tag characters (which are what
                                                        // gets posted) while showing the image. setBounds
                                                        // uses the intrinsic size because a drawable with
                                                        // empty bounds draws nothing.
                                                        SpannableString ss = new SpannableString(mCurrentEmoji.face_tag);
                                                        resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                                                        CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(resource, ImageSpan.ALIGN_BASELINE);
                                                        ss.setSpan(imageSpan,0,mCurrentEmoji.face_tag.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                        mCommentTxt.append(ss);
                                                        // Clearing the field lets the next emoji tap
                                                        // through.
                                                        mCurrentEmoji = null;
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                                    }
                                                });
                                    }
                                }
                                // Analytics hook for list item clicks, called for every tap,
                                // including taps ignored while an image is loading.
                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                            }
                        });
                        gridList.add(gridView);
                    }
                    // All pages built in this pass are added to the pager at once, after the loop.
                    mEmojiVpAdapter.add(gridList);
                    break;
                case 2:      //评论信息
                    // 加载完成
                    loadMoreWrapper.setLoadState(2);
                    if (msg.arg2!=-1){
                        if (mCommentHandle!=null && tmpInfo!=null){
                            // Page 1 means a fresh load from ReLoadComment, so the old list is
                            // dropped before appending; later pages are appended to what is
                            // already shown. tmpInfo was written by the worker in getComment just
                            // before this message was sent.
                            if (page==1){
                                mInfos.clear();
                            }
                            mInfos.addAll(tmpInfo);
                            loadMoreWrapper.notifyDataSetChanged();
                        }else {
                            showToast(getString(R.string.up_data_fail));
                        }
                    }else {
                        showToast(getString(R.string.up_data_fail));
                    }
                    break;
                case 3:     //点击评论
                    // msg.obj must be a ReplyInfo; it becomes the reply target and fills the input
                    // hint.
                    showTransparent(true);
                    showCommentView(true,(ReplyInfo) msg.obj);
                    break;
                case 4:     //发表评论
                    //恢复点击事件
                    mPostCommentBtn.setClickable(true);
                    // Runs whatever the server answered: the send button turned off in ADD_Comment
                    // is enabled again, the input is cleared and the overlay is closed, which also
                    // hides the keyboard and the comment box. State 0 means success; otherwise obj
                    // may carry the server's message text.
                    mCommentTxt.setText("");
                    showTransparent(false);

                    if (msg.obj!=null){
                        WebServiceInfo webServiceInfo = (WebServiceInfo) msg.obj;
                        if (webServiceInfo.state != 0) {
                            if (webServiceInfo.obj != null) {
                                showToast(webServiceInfo.obj.toString());
                            }
                        } else {
                            showToast(getString(R.string.reply_success));
                        }
                    }
                    break;
                case 5: //得到分享的图片
                    // A null or blank share_ico leaves mShareBitmap null, and both share methods
                    // then use the bundled share drawable instead.
                    if (share_ico != null && !share_ico.trim().equals("")) {
                        if (executorService == null) {
                            executorService = Executors.newCachedThreadPool();
                        }
                        LogUtils.e("WLH", "share_ico = " + share_ico);
                        // Glide's get() blocks until the 100x100 center-cropped bitmap is ready,
                        // so it runs on the executor rather than the main thread. Any failure is
                        // logged and resets mShareBitmap to null.
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        mShareBitmap = Glide.with(mContext)
                                                .asBitmap().load(share_ico.trim()).centerCrop().into(100, 100).get();
                                    }
                                } catch (Exception e) {
                                    LogUtils.e("WLH", "e = " + e);
                                    mShareBitmap = null;
                                }
                            }
                        });
                    }
                    break;
                case 6: //得到属性信息
                    if (msg.obj != null) {
                        WebServiceInfo webServiceInfo = (WebServiceInfo) msg.obj;
                        if (webServiceInfo.state != 0) {
                            if (webServiceInfo.obj != null) {
                                showToast(webServiceInfo.obj.toString());
                            }
                        } else {
                            // On state 0, obj is cast to FavoritesInfo. For both fav and rank, 0
                            // shows the default icon; any other value shows the selected icon only
                            // when isLoggedInWithOutJump reports a logged-in user.
                            mFavoritesInfo = (FavoritesInfo) webServiceInfo.obj;
                            //设置收藏图像
                            if (mFavoritesInfo.fav == 0){
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_default).into(mFavoriteImg);
                                }
                            }else{
                                boolean is_logged = mWebService.isLoggedInWithOutJump();
                                if (is_logged){
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_selected).into(mFavoriteImg);
                                    }
                                }else{
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_default).into(mFavoriteImg);
                                    }
                                }
                            }
                            //设置赞图像
                            if (mFavoritesInfo.rank == 0){
                                if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                    Glide.with(mContext).load(R.drawable.tabmenu_icon_like_default).into(mLikeImg);
                                }
                            }else {
                                boolean is_logged = mWebService.isLoggedInWithOutJump();
                                if (is_logged){
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(R.drawable.tabmenu_icon_like_selected).into(mLikeImg);
                                    }
                                }else {
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext).load(R.drawable.tabmenu_icon_like_default).into(mLikeImg);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 7: //处理收藏功能
                    // Re-enables the favorite button that Control_User_Favorites disabled. Error
                    // text is shown first. The icon then follows the exact server text: the
                    // add-favorite message selects it, the cancel message reverts it, and any
                    // other text leaves it unchanged.
                    mFavoriteImg.setClickable(true);
                    if (msg.obj != null) {
                        WebServiceInfo webServiceInfo = (WebServiceInfo) msg.obj;
                        if (webServiceInfo.state != 0) {
                            if (webServiceInfo.obj != null) {
                                showToast(webServiceInfo.obj.toString());
                            }
                        }
                        if (webServiceInfo.obj != null && webServiceInfo.obj.toString().equals("新闻添加收藏")){
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_selected).into(mFavoriteImg);
                            }
                        }else if (webServiceInfo.obj != null && webServiceInfo.obj.toString().equals("新闻取消收藏")){
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Glide.with(mContext).load(R.drawable.tabmenu_icon_favorite_default).into(mFavoriteImg);
                            }
                        }
                    }
                    break;
                case 8: //处理赞和踩功能
                    // Re-enables the like button that Control_User_Rank disabled. The up-vote
                    // success text selects the icon, the down-vote success text reverts it, and
                    // any other reply leaves it as it was.
                    mLikeImg.setClickable(true);
                    if (msg.obj != null) {
                        WebServiceInfo webServiceInfo = (WebServiceInfo) msg.obj;
                        if (webServiceInfo.state != 0) {
                            if (webServiceInfo.obj != null) {
                                showToast(webServiceInfo.obj.toString());
                            }
                        }
                        if (webServiceInfo.obj != null && webServiceInfo.obj.toString().equals("帖子顶成功")){
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Glide.with(mContext).load(R.drawable.tabmenu_icon_like_selected).into(mLikeImg);
                            }
                        }else if (webServiceInfo.obj != null && webServiceInfo.obj.toString().equals("帖子踩成功")){
                            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                Glide.with(mContext).load(R.drawable.tabmenu_icon_like_default).into(mLikeImg);
                            }
                        }
                    }
                    break;
                case 1024:
                    // Sent by getComment when the fetch returns null or the "getStringError"
                    // marker.
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A translucent status bar lets the layout draw beneath it on API 23 and up; the spacer
        // sized below keeps the content clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_bbs_detial);

        //调用键盘工具隐藏的方法
        SoftHideKeyBoardUtil.assistActivity(this);

        //初始隐藏键盘，键盘弹起时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getIdentifier returns 0 when the platform defines no status_bar_height dimen, which
            // leaves the spacer 0 px tall. Otherwise the toptop view is sized to the full window
            // width and the status bar height.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout relativeLayout = findViewById(R.id.toptop);
            int windowsWidth = getWindowManager().getDefaultDisplay().getWidth();
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(windowsWidth, statusBarHeight);
            relativeLayout.setLayoutParams(relativeParams);
        }
        // Chooses the status bar icon style from the night-mode flag held by the base class: false
        // in night mode, true otherwise.
        if (Utils.isNightMode(currentNightMode)){
            Utils.setAndroidNativeLightStatusBar(this,false);
        }else {
            Utils.setAndroidNativeLightStatusBar(this,true);
        }
        // Weibo is registered before the views are built; share2weibo registers again before every
        // share anyway. initView depends on nString and mWebService from init.
        regToWb();
        initView();
    }

    @Override
    protected void init() {
        // nID goes into every request and share link; nString is shown as the title and is the
        // default share subject.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            nID = bundle.getInt("nID");
            nString = bundle.getString("nString");
            nPic = bundle.getString("nPic");

            shareSubject = bundle.getString("share_subject");
            // A missing or empty share_subject falls back to the post title.
            if (shareSubject == null || shareSubject.equals("")) {
                shareSubject = nString;
            }
            // The post's own picture is preferred; otherwise the share_ico extra is used. Both
            // pass through PicStringHelper with 160.
            if (nPic != null && !nPic.equals("")) {
                share_ico = BaseTools.PicStringHelper(nPic, 160);
            }else {
                share_ico = BaseTools.PicStringHelper(bundle.getString("share_ico"), 160);
            }
            // Only posts message 5; the download itself happens later on the executor.
            setShareInfo();

        }else {
            // finish() only schedules the close, so the lines below still run and these fields are
            // still set.
            showToast("获取帖子失败，请重试");
            finish();
        }
        mInputMethodManager  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Replies from this WebService arrive on loadHandler as cases 4, 6, 7 and 8.
        mWebService = new WebService(this, "http://tempuri.org/", loadHandler);
    }

    // 获取分享图片
    public void setShareInfo() {
        // The load starts when the handler processes message 5, not during this call.
        if (loadHandler != null) {
            Message msg = loadHandler.obtainMessage();
            msg.what = 5;
            loadHandler.sendMessage(msg);
        }
    }

    /**
     * Finds, sizes and wires the views, then starts two network calls: favorite and like state
     * through getUserFavourite, and the emoji list through getEmoji, whose completion in turn
     * triggers the first comment load.
     */
    private void initView() {
        mTopLy = findViewById(R.id.lay_top);                 //顶部栏
        Utils.setSize(mTopLy,2,mScreenWidth,360,48);
        mLeftBtn = findViewById(R.id.btn_left);                 //顶部栏-返回
        Utils.setSize(mLeftBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mLeftBtn,2,mScreenWidth,12,0,10,0);
        mLeftBtn.setOnClickListener(this);
        mCenterTxt = findViewById(R.id.txt_center);             //顶部栏-标题
        mCenterTxt.setText(nString);


        mRightBtn = findViewById(R.id.btn_right);               //顶部栏右边-分享
        Utils.setSize(mRightBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mRightBtn,2,mScreenWidth,0,0,23,0);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.INVISIBLE);

        mMoreBtn = (ImageView) findViewById(R.id.btn_more);     //顶部栏右边-分类
        Utils.setSize(mMoreBtn,2,mScreenWidth,29,29);
        mMoreBtn.setOnClickListener(this);
        mMoreBtn.setVisibility(View.INVISIBLE);

        //设置刷新样式
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.getLayout().setBackgroundResource(R.color.bg_list);
        //使用自定义Header
        MyRefreshHeader refreshHeader = new MyRefreshHeader(mContext);
        refreshHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mRefreshLayout.setRefreshHeader(refreshHeader);

        // With the footer height at 0 the refresh layout's own footer stays hidden. Paging is
        // driven by the RecyclerView scroll listener, so onLoadMore here only ends at once.
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        //隐藏Footer
        mRefreshLayout.setFooterHeight(0);
        //监听
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            //拉出（上拉）Footer 时回调
            @Override
            public void onLoadMore(RefreshLayout refreshLayout2) {
                LogUtils.e(null,"new RefreshLayout  onLoadMore++++++++++++++");
                mRefreshLayout.finishLoadMore();
            }
            //顶部刷新时回调
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LogUtils.e(null,"new RefreshLayout  onRefresh++++++++++++++");
                // A pull-down restarts the comment list from page 1.
                ReLoadComment();
            }
        });

        recyclerView = findViewById(R.id.rv_list);

        //设置RecyclerView
        replyAdapter = new BBSCommentAdapter(mInfos,mEmojiInfos,this,loadHandler,mScreenWidth);
        // The comment adapter shares mInfos and loadHandler. The wrapper adds the loading footer
        // row and is the adapter notified after mInfos changes.
        loadMoreWrapper = new LoadMoreBBSCommentWrapper(replyAdapter, mScreenWidth);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        recyclerView.setAdapter(loadMoreWrapper);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(BBSDetialActivity.this.recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            //加载更多
            @Override
            public void onLoadMore() {
                // isPage comes from the last parsed page, and "1" means more pages exist. page is
                // raised before getComment, so after page 1 the next request carries page=2.
                if (Integer.valueOf(mCommentHandle.mListInfo.isPage) == 1) {
                    // 显示正在加载
                    loadMoreWrapper.setLoadState(1);

                    page += 1;
                    getComment();
                } else {
                    // 显示加载到底的提示
                    loadMoreWrapper.setLoadState(3);
                }
            }
        });

        // Tapping the dimmed overlay closes the comment box, the share panel and the keyboard
        // through showTransparent(false).
        mTransparentLay = (RelativeLayout) findViewById(R.id.transparentOverlay);
        mTransparentLay.setOnClickListener(this);

        mBottomLy = (LinearLayout) findViewById(R.id.ly_bottom);                  //底部
        Utils.setSize(mBottomLy,2,mScreenWidth,-1,48);

        mEditLy = (RelativeLayout) findViewById(R.id.ly_edit);                    //底部-EditLy
        Utils.setSize(mEditLy,1,mScreenWidth,186,35);
        mEditLy.setOnClickListener(this);
        mEditImg = (ImageView) findViewById(R.id.txt_imageView);                  //底部-EditLy-图片
        Utils.setSize(mEditImg,2,mScreenWidth,19,19);
        Utils.setMargins(mEditImg,2,mScreenWidth,10,0,6,0);
        mEditTxt = (TextView) findViewById(R.id.txt_comment);                     //底部-EditLy-文本
        // Placeholder text for the collapsed comment bar.
        mEditTxt.setText("我来说两句");
        mFavoriteImg = (ImageView) findViewById(R.id.iv_favorite);                //底部-收藏
        Utils.setSize(mFavoriteImg,2,mScreenWidth,29,29);
        mFavoriteImg.setOnClickListener(this);

        //获取收藏状态
        getUserFavourite();

        mLikeImg = (ImageView) findViewById(R.id.iv_like);                        //底部-赞
        Utils.setSize(mLikeImg,2,mScreenWidth,29,29);
        mLikeImg.setOnClickListener(this);
        mShareImg = (ImageView) findViewById(R.id.iv_share);                      //底部-分享
        Utils.setSize(mShareImg,2,mScreenWidth,29,29);
        mShareImg.setOnClickListener(this);
        mCommentLy = (LinearLayout) findViewById(R.id.ll_comment);
        mCommentLy.setOnClickListener(this);
        mCommentTxt = (EditText) findViewById(R.id.etx_content);
        Utils.setSize(mCommentTxt,2,mScreenWidth,337,129);
        Utils.setMargins(mCommentTxt,2,mScreenWidth,12,12,12,12);
        mCommentTxt.setOnClickListener(this);
        //监听事件
        mCommentTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Send is enabled only while the input holds text; an inserted emoji counts, since
                // it appends its tag characters.
                if (s.length()>0){
                    mPostCommentBtn.setClickable(true);
                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                        Glide.with(mContext).load(R.drawable.cmttool_btn_submit_selected).into(mPostCommentBtn);
                    }
                }else {
                    mPostCommentBtn.setClickable(false);
                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                        Glide.with(mContext).load(R.drawable.cmttool_btn_submit_default).into(mPostCommentBtn);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEmojiLy = (LinearLayout) findViewById(R.id.ly_emoji);                           //底部-EditLy-表情
        Utils.setSize(mEmojiLy,1,mScreenWidth,337,175);
        Utils.setMargins(mEmojiLy,1,mScreenWidth,12,0,12,12);
        //得到表情列表
        mEmojiHandle = new EmojiHandle(this);


        mEmojiVp = (ViewPager) findViewById(R.id.vp_emoji);
        mEmojiVpAdapter = new EmojiViewPagerAdapter();
        mEmojiVp.setAdapter(mEmojiVpAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        Utils.setMargins(indicator,1,mScreenWidth,0,6,0,12);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(mEmojiVp);
        // Must run after mEmojiVpAdapter is created, because message 1 adds pages to that adapter.
        getEmoji();

        mEmojiBtn = findViewById(R.id.btn_emoji);                                 //底部-EditLy-表情
        Utils.setSize(mEmojiBtn,2,mScreenWidth,29,29);
        Utils.setMargins(mEmojiBtn,2,mScreenWidth,12,0,0,12);
        mEmojiBtn.setOnClickListener(this);
        mPostCommentBtn = findViewById(R.id.btn_send);                            //底部-EditLy-发送
        Utils.setSize(mPostCommentBtn,2,mScreenWidth,58,29);
        Utils.setMargins(mPostCommentBtn,2,mScreenWidth,0,0,12,12);
        mPostCommentBtn.setOnClickListener(this);
        // Starts disabled because the input starts empty; the text watcher toggles it from then
        // on.
        mPostCommentBtn.setClickable(false);
        //分享与设置
        mShareTxt.add(getString(R.string.weixin));
        mShareTxt.add(getString(R.string.wxtimeline));
        mShareTxt.add(getString(R.string.weibo));
        mShareAndSetLy = (LinearLayout) findViewById(R.id.ll_share_set);
        mAdImg = (ImageView) findViewById(R.id.img_advertising);
        Utils.setSize(mAdImg,1,mScreenWidth,360,67);

        mShareTab = (TabLayout) findViewById(R.id.tab_share);
        Utils.setSize(mShareTab,1,mScreenWidth,360,111);
        mShareTab.setTabGravity(TabLayout.GRAVITY_FILL);
        mShareTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        mShareTab.setSelectedTabIndicator(null);
        // One tab per share label, each given the icon at the same index in mShareImgIds.
        for (int i = 0; i < mShareTxt.size(); i++) {
            TabLayout.Tab tab = mShareTab.newTab();
            tab.setCustomView(R.layout.item_tab_layout_share_set);
            TextView mTextView = tab.getCustomView().findViewById(R.id.item_tv);
            Utils.setSize(mTextView,2,mScreenWidth,90,-1);
            mTextView.setText(mShareTxt.get(i));
            mTextView.setTag(i);
            ImageView mImageView = tab.getCustomView().findViewById(R.id.item_iv);
            Utils.setSize(mImageView,2,mScreenWidth,46,46);
            Utils.setMargins(mImageView,2,mScreenWidth,0,0,0,9);
            mImageView.setImageResource(mShareImgIds[i]);
            mShareTab.addTab(tab);
        }
        //监听
        mShareTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Shares to the platform of the selected tab position.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //分享到所选平台
                startShare(mShareTab.getSelectedTabPosition());
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already-selected tab does not call onTabSelected, so sharing to the
                // same platform again needs this.
                startShare(mShareTab.getSelectedTabPosition());
            }
        });

        mSetTab = (TabLayout) findViewById(R.id.tab_set);
        // The settings tab and its divider are hidden, so the panel shows only the share tabs and
        // the cancel button.
        mSetTab.setVisibility(View.GONE);

        mSetLine = findViewById(R.id.line_set);
        mSetLine.setVisibility(View.GONE);
        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
        Utils.setSize(mCancelBtn,1,mScreenWidth,360,48);
        mCancelBtn.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login result with requestCode 1, resultCode 1 and a true "result" extra refreshes the
        // user info.
        super.onActivityResult(requestCode, resultCode, data);
        // 登陆返回结果
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                boolean isReload = data.getExtras().getBoolean("result");
                if (isReload) {
                    mWebService.RefreshUserInfo();
                }
            }
        }
        // Any result carrying data is also passed to the Weibo SDK, which may then call
        // onComplete, onError or onCancel.
        if (data != null && mWBAPI!= null) {
            mWBAPI.doResultIntent(data, this);
        }
    }

    /**
     * Without a connection only the dialog is shown and page stays as it was. Otherwise a new
     * parser is created and page is reset to 1, which makes case 2 replace the list.
     */
    private void ReLoadComment(){
        if (!Utils.isConnect(this)) {
            showNoConnectDialog();
        }else {
            mCommentHandle = new BBSCommentsHandle(this);
            page = 1;
            getComment();
        }
    }

    /**
     * Created lazily by getComment, getEmoji or message 5, whichever runs first, and then shared
     * by all three.
     */
    private ExecutorService executorService = null;
    private GetURLString loadtask = null;
    /**
     * Current comment page, counted from 1; ReLoadComment resets it and the scroll listener raises
     * it.
     */
    private int page = 1;
    private ArrayList<BBSCommentInfo> mInfos = new ArrayList<>();
    /**
     * Latest parsed page, written on the worker thread and appended to mInfos in case 2.
     */
    private ArrayList<BBSCommentInfo> tmpInfo = new ArrayList<>();
    /**
     * Fetches and parses one comment page off the main thread, then reports through loadHandler:
     * what 2 after parsing, or 1024 when no usable text came back.
     */
    private void getComment() {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                String myURL;
                String mURL = null;
                try {
                    // page is read when the task runs, so it uses the value set just before
                    // submission.
                    myURL = Utils.Get_httpServer_URL(BBSDetialActivity.this) + "Get_BBS_Comment_V2.aspx?id=" + nID + "&page=" + page + "&master=1&iscache=1";
                    myURL = Utils.changeURL(myURL,BBSDetialActivity.this,false);
                    mURL = loadtask.GetString(myURL);
                    // arg2 is 1 on success and -1 on IOException. An IOException leaves mURL null,
                    // though, so that path sends 1024 rather than a what 2 message.
                    msg.arg2 = 1;
                } catch (IOException e) {
                    msg.arg2 = -1;
                    e.printStackTrace();
                }
                // "getStringError" is the failure marker checked here, along with a null result.
                if (mURL != null && !mURL.equals("getStringError")) {

                    // Parsing also updates mCommentHandle.mListInfo, whose isPage the scroll
                    // listener reads to decide whether another page exists.
                    tmpInfo = mCommentHandle.readXML(mURL);
                    msg.what = 2;
                    loadHandler.sendMessage(msg);
                }else{
                    Message message = loadHandler.obtainMessage();
                    message.what = 1024;
                    loadHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches the emoji list, preloads every emoji bitmap on the worker thread, then posts message
     * 1 so the handler builds the emoji pages and starts the first comment load.
     */
    private void getEmoji(){
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String myURL;
                String mURL = null;
                try {
                    myURL = Utils.Get_httpServer_URL(BBSDetialActivity.this) + "Get_Face_List.aspx";
                    myURL = Utils.changeURL(myURL,BBSDetialActivity.this,false);
                    mURL = loadtask.GetString(myURL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On an IOException, mURL stays null and is still handed to the parser. The loop
                // below checks for null on each pass, so a null list skips the preload.
                mEmojiInfos = mEmojiHandle.readEmojiInfo(mURL);
                for (int i=0;mEmojiInfos!=null && i<mEmojiInfos.size();i++){
                    try {
                        if (GlideLoadUtils.checkGlideLoad(mContext)) {
                            // Each bitmap is loaded at 50x50 with a blocking get(). An exception
                            // is swallowed per item, so one bad image leaves only that entry
                            // without a bitmap.
                            mEmojiInfos.get(i).bitmap = Glide.with(mContext).asBitmap()
                                    .load(mEmojiInfos.get(i).face_picString.trim()).centerCrop().into(50, 50).get();
                        }
                    } catch (Exception e) {
                    }
                }
                // Message 1 is sent even when the list is null; the handler then returns early.
                if (loadHandler!=null){
                    Message msg = loadHandler.obtainMessage();
                    msg.what = 1;
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.ly_edit:
                showTransparent(true);
                showCommentView(true, null);
                break;
            case R.id.iv_favorite:
                Control_User_Favorites();
                break;
            case R.id.iv_like:
                Control_User_Rank();
                break;
            case R.id.iv_share:
                showTransparent(true);
                showShare(true);
                break;
            // Tapping the input switches from the emoji panel back to the keyboard.
            case R.id.etx_content:
                showEmojiView(false);
                break;
            case R.id.btn_emoji:
                // The emoji button toggles between the emoji panel and the keyboard.
                if (mEmojiLy.getVisibility()==View.VISIBLE){
                    showEmojiView(false);
                }else {
                    showEmojiView(true);
                }
                break;
            case R.id.btn_send:
                ADD_Comment();
                break;
            case R.id.transparentOverlay:
                showTransparent(false);
                break;
            case R.id.btn_cancel:
                showTransparent(false);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The emoji panel and the keyboard are shown one at a time. The button icon shows what the
     * next tap brings back: the keyboard icon while the panel is open, the emoji icon otherwise.
     */
    private void showEmojiView(boolean isShow){
        if (isShow){
            mEmojiLy.setVisibility(View.VISIBLE);
            mInputMethodManager.hideSoftInputFromWindow(mCommentLy.getWindowToken(), 0);
            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                Glide.with(mContext).load(R.drawable.cmttool_icon_keyboard).into(mEmojiBtn);
            }
        }else {
            mEmojiLy.setVisibility(View.GONE);
            mInputMethodManager.showSoftInput(mCommentTxt, 0);
            if (GlideLoadUtils.checkGlideLoad(mContext)){
                Glide.with(mContext).load(R.drawable.cmttool_icon_emoji).into(mEmojiBtn);
            }
        }
    }


    /**
     * Always records replyInfo as the reply target, including null when hiding.
     */
    private void showCommentView(boolean isShow, ReplyInfo replyInfo) {
        mClickedInfo = replyInfo;
        if (isShow) {
            mCommentTxt.requestFocus();
            mCommentLy.setVisibility(View.VISIBLE);
            String reply = replyInfo == null ? getString(R.string.comment_hint) : "回复@" + replyInfo.NickName;
            mCommentTxt.setHint(reply);
            // The keyboard is toggled only when the emoji panel is hidden, so the open panel is
            // not covered.
            if (mEmojiLy.getVisibility()!=View.VISIBLE){
                mInputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            mCommentLy.setVisibility(View.GONE);
        }
    }

    /**
     * Showing only dims the screen. Hiding also closes the keyboard, the comment box and the share
     * panel, and clears the reply target.
     */
    private void showTransparent(boolean isShow) {
        if (isShow) {
            mTransparentLay.setVisibility(View.VISIBLE);
        } else {
            mTransparentLay.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(mCommentLy.getWindowToken(), 0);
            showCommentView(false, null);
            showShare(false);
        }
    }

    /**
     * Requires login. The send button is disabled until case 4 re-enables it. A post is made only
     * when at least one comment is loaded, because CID and SID are taken from the first entry. The
     * text includes raw emoji tags, and 4 is the number handled by case 4.
     */
    private void ADD_Comment(){
        boolean is_logged = mWebService.isLoggedIn();
        if (!is_logged) {
            showToast("请先登录");
        } else {
            mPostCommentBtn.setClickable(false);
            //发表评论
            if (mInfos.size() != 0) {
                mWebService.ADD_Post_V2(nID,
                        Integer.valueOf(mInfos.get(0).CID),
                        Integer.valueOf(mInfos.get(0).SID),
                        "",mCommentTxt.getText().toString(), 0,
                        0, 0, 0.0, 0.0, "", 4, null);
            }
        }
    }


    /**
     * The reply comes back as case 6 and is parsed by a FavInfoHandler.
     */
    public void getUserFavourite(){
        mWebService.Get_User_Favorites_info(6, nID,1,new FavInfoHandler());
    }

    //收藏
    public void Control_User_Favorites(){
        // Requires login; the button stays disabled until case 7 answers.
        boolean is_logged = mWebService.isLoggedIn();
        if (!is_logged) {
            showToast("请先登录");
        } else {
            mFavoriteImg.setClickable(false);
            mWebService.Control_User_Favorites(7, nID,1, null);
        }
    }
    //顶踩
    public void Control_User_Rank(){
        // Requires login; the button stays disabled until case 8 answers.
        boolean is_logged = mWebService.isLoggedIn();
        if (!is_logged) {
            showToast("请先登录");
        } else {
            mLikeImg.setClickable(false);
            mWebService.Control_User_Rank( nID, 1,0, 8, null);
        }
    }


    /**
     * The platform is chosen by comparing the tab label at position with the three share strings.
     * The share log call runs even when none match, with an empty type.
     */
    public void startShare(int position) {
        String type = "";
        if (mShareTxt.get(position).equals(getString(R.string.weixin))) {
            type = "weixin";
            share2weixin(0);
        } else if (mShareTxt.get(position).equals(getString(R.string.wxtimeline))) {
            type = "wxtimeline";
            share2weixin(1);
        } else if (mShareTxt.get(position).equals(getString(R.string.weibo))) {
            type = "weibo";
            share2weibo();
        }
        MyApplication.getInstance().saveShareLog(type, "https://forum.example/bbs/bbs.aspx?id=" + nID);

    }

    /**
     * Written by the executor in case 5 and read by the share methods on the main thread; null
     * means the bundled share drawable is used.
     */
    private Bitmap mShareBitmap = null;

    /**
     * Creates a fresh Weibo API object and registers it on every call.
     */
    private void regToWb() {
        AuthInfo authInfo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write");
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, authInfo);
    }
    /**
     * The message carries text, an image and a webpage with a random UUID identify. The overlay is
     * closed later, in onComplete, not here.
     */
    private void share2weibo() {
        regToWb();
        if (!mWBAPI.isWBAppInstalled()) {
            showToast("您还未安装微博客户端");
            return;
        }
        Bitmap shareBitmap;
        if (mShareBitmap != null) {
            shareBitmap = mShareBitmap;
        } else {
            shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
        }

        // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = "【“在柳州”客户端：" + shareSubject +"】";

        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(shareBitmap);
        weiboMessage.imageObject = imageObject;

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.title = "详情点击";
        mediaObject.description = "详情点击";

        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            //设置缩略图
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
                    output);
            mediaObject.thumbData = output.toByteArray();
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

        mediaObject.actionUrl = "https://forum.example/bbs/bbs.aspx?id=" + nID;
        mediaObject.defaultText = "详情点击";
        weiboMessage.mediaObject = mediaObject;
        mWBAPI.shareMessage(weiboMessage, false);
    }
    //注册到微信
    private void regToWx() {
        // Creates and registers a new WeChat API object on every share.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
    //微信分享
    private void share2weixin(int timeLineIndex) {
        // timeLineIndex 0 shares to a chat and 1 to the timeline; it is also used directly as
        // req.scene.
        regToWx();
        if (!api.isWXAppInstalled()) {
            showToast("您还未安装微信客户端");
            return;
        }
        // Timeline sharing is refused when the supported API value reported by the installed app
        // is below the fixed threshold on the next line; chat sharing has no such check.
        int wxSdkVersion = api.getWXAppSupportAPI();
        // 分享到朋友圈所需的最低微信版本
        if (timeLineIndex == 1 && wxSdkVersion < 553779201) {
            showToast("您的微信版本过低，不支持分享到朋友圈");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://forum.example/bbs/bbs.aspx?id=" + nID;
        // 初始化WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = shareSubject;
        msg.description = "来自“在柳州”客户端";

        Bitmap shareBitmap;
        if (mShareBitmap != null) {
            shareBitmap = mShareBitmap;
        } else {
            shareBitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.share);
        }
        msg.setThumbImage(shareBitmap);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp gives each request its own transaction value.
        req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // 0 分享到好友会话，1 分享到朋友圈
        req.scene = timeLineIndex;
        api.sendReq(req);

        // The overlay closes right after the request is sent, without waiting for a result.
        showTransparent(false);

    }

    /**
     * Only toggles the share panel; the overlay is handled by showTransparent.
     */
    private void showShare(boolean isShow) {
        if (isShow) {
            mShareAndSetLy.setVisibility(View.VISIBLE);
        } else {
            mShareAndSetLy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete() {
        // Weibo success closes the overlay.
        this.showToast(this.getString(R.string.share_success));
        showTransparent(false);
    }

    @Override
    public void onError(UiError error) {
        // The overlay stays open after an error, so the user can pick another platform.
        this.showToast(this.getString(R.string.share_fail));
    }

    @Override
    public void onCancel() {
        // The overlay also stays open after a cancel.
        this.showToast(this.getString(R.string.share_cancel));
    }

}
