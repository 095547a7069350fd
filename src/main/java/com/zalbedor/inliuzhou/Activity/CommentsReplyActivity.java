/*
 * Shows the replies to one comment thread, lets the user post a new reply or answer a chosen
 * reply, and offers an emoji panel for the composer. Loading runs in a fixed order. initView
 * starts getEmoji on a worker thread. Its what 1 message builds the emoji pages and only then
 * calls ReLoadgetReply, whose getReply fetches page after page of replies through what 2. Worker
 * threads parse results into shared fields and post messages to loadHandler, which updates views
 * and mInfos on the thread that created the handler. The composer, overlay, keyboard and emoji
 * panel switch together through showTransparent, showCommentView and showEmojiView.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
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
import com.zalbedor.inliuzhou.Adapter.CommentReplyAdapter;
import com.zalbedor.inliuzhou.Adapter.EmojiGridAdapter;
import com.zalbedor.inliuzhou.Adapter.EmojiViewPagerAdapter;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.LoadMoreView.EndlessRecyclerOnScrollListener;
import com.zalbedor.inliuzhou.LoadMoreView.LoadMoreCommentWrapper;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.ReplyInfo;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.CenterAlignImageSpan;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.View.CirclePageIndicator;
import com.zalbedor.inliuzhou.View.EmojiGridView;
import com.zalbedor.inliuzhou.XmlHandle.CommentsReplyHandle;
import com.zalbedor.inliuzhou.XmlHandle.EmojiHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the reply list, the composer state and the emoji pages; every view update goes through
 * loadHandler or a click callback.
 */
public class CommentsReplyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTopLy, mEditLy, mLoadingLy, mTransparentLay;
    private LinearLayout mBottomLy, mEmojiLy, mCommentLy;
    private ImageView mLeftBtn, mMoreBtn, mRightBtn, mEditImg, mEmojiBtn, mPostCommentBtn, mLoadingImg;
    private TextView mCenterTxt, mEditTxt;
    private EditText mCommentTxt;
    /**
     * Read from the launch extras in init and handed to CommentReplyAdapter when initView builds
     * it.
     */
    private boolean isShowNews = false;

    private RecyclerView recyclerView;
    private CommentReplyAdapter replyAdapter;

    private WebService mWebService;
    /**
     * Recreated by each ReLoadgetReply, so a full reload parses with a new handle while more pages
     * reuse the current one; onLoadMore reads its mListInfo.isPage.
     */
    public CommentsReplyHandle mReplyHandle;
    /**
     * One GetURLString, created lazily and shared by the emoji fetch and every reply fetch.
     */
    private GetURLString loadtask = null;
    /**
     * One cached thread pool, created by whichever of getEmoji or getReply runs first, so both
     * fetches can run at once.
     */
    private ExecutorService executorService = null;
    /**
     * page is the 1-based reply page requested next. The worker reads it when it runs, not when
     * the task is submitted. nID is the announce_id sent in the reply URL.
     */
    private int page = 1, nID;
    private String announce_id;
    private InputMethodManager mInputMethodManager;
    /**
     * The reply being answered, or null for a plain comment; showCommentView sets it each time it
     * is called, and hiding passes null, so closing the composer clears it.
     */
    private ReplyInfo mClickedInfo;
    /**
     * Holds the replies shown by the list. Only the handler's what 2 case changes it, and
     * ADD_Comment takes the Root_ID and ID of its first item.
     */
    private ArrayList<ReplyInfo> mInfos = new ArrayList<>();
    /**
     * Parsed result of the latest page, written by the worker in getReply and copied into mInfos
     * by the what 2 case.
     */
    private ArrayList<ReplyInfo> tmpInfo = new ArrayList<>();

    private ViewPager mEmojiVp;
    private EmojiViewPagerAdapter mEmojiVpAdapter;
    /**
     * One EmojiGridView per page of 28 emojis, in page order, handed as a whole to the pager
     * adapter.
     */
    private List<GridView> gridList = new ArrayList<>();
    /**
     * Same order as gridList: a grid's tag is its index here, which is how a click finds the
     * adapter that holds the tapped emoji.
     */
    private List<EmojiGridAdapter> gridAdapterList = new ArrayList<>();
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<>();
    private EmojiHandle mEmojiHandle;
    /**
     * Non-null while an emoji image is loading for the composer; a grid click is taken only when
     * it is null, and it is cleared once the image is appended.
     */
    private EmojiInfo mCurrentEmoji;
    private String mRealString;

    /**
     * Wraps replyAdapter to add the load-more footer; the RecyclerView uses this wrapper, so
     * change notices go to it rather than to replyAdapter.
     */
    private LoadMoreCommentWrapper loadMoreCommentWrapper;

    /**
     * Created when the activity object is built, so messages are handled on that thread's looper,
     * after the current callback such as initView has returned. Codes: 1 emoji list ready, 2 reply
     * page ready, 3 open the composer for the ReplyInfo in obj, 4 post finished with an optional
     * WebServiceInfo in obj, 1024 fetch failed.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(mEmojiInfos == null) return;

                    // The adapter gets the emoji list before any reply is requested, because
                    // replies are first fetched on the next line.
                    replyAdapter.setmEmojiInfos(mEmojiInfos);

                    ReLoadgetReply();

                    // Rounds up to whole pages of 28, which is 7 columns by 4 rows. 30 emojis give
                    // 30 % 28 = 2, so 30 / 28 + 1 = 2 pages. 28 give exactly 1 page, and an empty
                    // list gives none.
                    int pageCount = mEmojiInfos.size() % 28 == 0 ? mEmojiInfos.size() / 28 : mEmojiInfos.size() / 28 + 1;
                    for (int i = 0; i < pageCount; i++) {
                        EmojiGridView gridView = new EmojiGridView(mContext);
                        // The page index i tells the grid adapter which slice of mEmojiInfos to
                        // show.
                        EmojiGridAdapter gridAdapter = new EmojiGridAdapter(mContext, mScreenWidth, mEmojiInfos, i);
                        gridAdapterList.add(gridAdapter);
                        gridView.setNumColumns(7);
                        gridView.setTag(i);
                        gridView.setAdapter(gridAdapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (mCurrentEmoji == null) {
                                    // The grid tag holds the page index set above; position counts
                                    // within that page's adapter list, not the whole emoji list.
                                    mCurrentEmoji = gridAdapterList.get(Integer.valueOf(parent.getTag().toString())).mEmojiInfos.get(position);
                                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                                        Glide.with(mContext)
                                                .load(mCurrentEmoji.face_picString.trim())
                                                .override(50, 50)
                                                .into(new CustomTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        SpannableString spannableString = new SpannableString(mCurrentEmoji.face_tag);
                                                        // An ImageSpan draws using the drawable's bounds, so
                                                        // they are set to its own size first; without this
                                                        // the image would draw with no size.
                                                        resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                                                        CenterAlignImageSpan span = new CenterAlignImageSpan(resource, 1);
                                                        // The span covers the whole face_tag text, so the
                                                        // field shows the image while getText() still holds
                                                        // the tag. That tag text is what ADD_Comment sends.
                                                        spannableString.setSpan(span, 0, mCurrentEmoji.face_tag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                        mCommentTxt.append(spannableString);
                                                        mCurrentEmoji = null;
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                                    }
                                                });
                                    }
                                }
                                // Reports the item click to the analytics autotrack helper after
                                // the emoji handling.
                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                            }
                        });
                        gridList.add(gridView);
                    }
                    mEmojiVpAdapter.add(gridList);
                    break;

                case 2:
                    // Uses the announce count parsed into mListInfo as the title, followed by the
                    // literal reply suffix.
                    mCenterTxt.setText(mReplyHandle.mListInfo.announce + "条回复");
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_COMPLETE);
                    mLoadingLy.setVisibility(View.GONE);

                    // getReply sets arg2 to 1 after a successful fetch and -1 when GetString
                    // throws.
                    if (msg.arg2 != -1) {
                        if (mReplyHandle != null && tmpInfo != null) {

                            // A full reload replaces the list. A load-more page only appends, so
                            // after ReLoadgetReply, page 1 clears mInfos and page 2 is added
                            // behind it.
                            if (isReLoad) {
                                mInfos.clear();
                                isReLoad = false;
                            }

                            mInfos.addAll(tmpInfo);
                            loadMoreCommentWrapper.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.up_data_fail));
                        }
                    } else
                        showToast(getString(R.string.up_data_fail));

                    break;

                case 3:
                    showTransparent(true);
                    // Opens the composer as a reply to the given item, so ADD_Comment builds the
                    // quoted reply text.
                    showCommentView(true, (ReplyInfo) msg.obj);
                    break;

                case 4:
                    // The send button was made unclickable in ADD_Comment; it is enabled again
                    // here and the composer is cleared and closed, which also resets mClickedInfo.
                    mPostCommentBtn.setClickable(true);
                    mCommentTxt.setText("");
                    showTransparent(false);
                    if (msg.obj != null) {
                        WebServiceInfo webServiceInfo = (WebServiceInfo) msg.obj;
                        showToast(webServiceInfo.obj.toString());
                    }
                    break;

                case 1024:
                    showToast(getString(R.string.getString_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Android M on, the status bar is translucent and content draws beneath it. The
        // toptop view below is sized to the status bar height to push the header down.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_comment_reply);

        SoftHideKeyBoardUtil.assistActivity(this);
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the bottom
        // composer stays above it.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = 0;
            // Looks up the platform's status bar height resource; if it is missing, the id is 0
            // and the spacer height stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout toptop = findViewById(R.id.toptop);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWindowManager()
                    .getDefaultDisplay().getWidth(), statusBarHeight);
            toptop.setLayoutParams(lp);
        }

        // Passes false to the status bar helper in night mode and true otherwise.
        if (Utils.isNightMode(currentNightMode)) {
            Utils.setAndroidNativeLightStatusBar(this, false);
        } else {
            Utils.setAndroidNativeLightStatusBar(this, true);
        }

        initView();
    }

    @Override
    protected void init() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // nID falls back to -999 when the key is absent; isShowNews falls back to false.
            nID = mBundle.getInt("nID", -999);
            isShowNews = mBundle.getBoolean("isShowNews", false);
        } else {
            showToast("获取评论失败，请重试");
            // finish() only schedules the close, so the two assignments below still run when
            // extras are missing.
            finish();
        }

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service gets loadHandler, so its results arrive on the same handler as the fetch
        // results.
        mWebService = new WebService(this, "http://tempuri.org/", loadHandler);
    }

    private void initView() {

        mTopLy = findViewById(R.id.lay_top);
        Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);

        mLeftBtn = findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = findViewById(R.id.txt_center);

        mRightBtn = findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 0, 23, 0);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.INVISIBLE);

        mMoreBtn = findViewById(R.id.btn_more);
        Utils.setSize(mMoreBtn, 2, mScreenWidth, 29, 29);
        mMoreBtn.setOnClickListener(this);
        mMoreBtn.setVisibility(View.INVISIBLE);

        mLoadingLy = (RelativeLayout) findViewById(R.id.lay_loading);
        mLoadingImg = (ImageView) findViewById(R.id.img_loading);
        mLoadingImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) mLoadingImg.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // The adapter also gets loadHandler, and mInfos and mEmojiInfos are the lists the handler
        // later changes.
        replyAdapter = new CommentReplyAdapter(mInfos, mEmojiInfos, this, loadHandler, mScreenWidth, isShowNews);
        loadMoreCommentWrapper = new LoadMoreCommentWrapper(replyAdapter, mScreenWidth);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));

        recyclerView.setAdapter(loadMoreCommentWrapper);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // isPage is a string from the reply XML. Only the value 1 moves on to the next
                // page; null or any other value marks the list as ended. For example, with isPage
                // "1" and page 1, page becomes 2 and getReply appends it.
                if (mReplyHandle.mListInfo.isPage != null && Integer.valueOf(mReplyHandle.mListInfo.isPage) == 1) {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING);
                    page++;
                    getReply();
                } else {
                    loadMoreCommentWrapper.setLoadState(loadMoreCommentWrapper.LOADING_END);
                }
            }
        });

        mTransparentLay = findViewById(R.id.transparentOverlay);
        mTransparentLay.setOnClickListener(this);

        mBottomLy = findViewById(R.id.ly_bottom);
        Utils.setSize(mBottomLy, 2, mScreenWidth, -1, 48);

        mEditLy = (RelativeLayout) findViewById(R.id.ly_edit);
        Utils.setSize(mEditLy, 1, mScreenWidth, -1, 35);
        mEditLy.setOnClickListener(this);

        mEditImg = (ImageView) findViewById(R.id.txt_imageView);
        Utils.setSize(mEditImg, 2, mScreenWidth, 19, 19);
        Utils.setMargins(mEditImg, 2, mScreenWidth, 10, 0, 6, 0);

        mEditTxt = (TextView) findViewById(R.id.txt_comment);
        // The bottom bar shows fixed placeholder text; tapping its ly_edit container opens the
        // real composer.
        mEditTxt.setText("我来说两句");

        mCommentLy = findViewById(R.id.ll_comment);
        mCommentLy.setOnClickListener(this);

        mCommentTxt = (EditText) findViewById(R.id.etx_content);
        Utils.setSize(mCommentTxt, 2, mScreenWidth, 337, 129);
        Utils.setMargins(mCommentTxt, 2, mScreenWidth, 12, 12, 12, 12);
        mCommentTxt.setOnClickListener(this);
        // The watcher uses mPostCommentBtn, which is assigned at the end of initView. It only
        // fires on later edits, so the field is set by then.
        mCommentTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
                // Sending is allowed only with at least one character, and the button image shows
                // the state. An appended emoji tag counts as text too.
                if (text.length() > 0) {
                    mPostCommentBtn.setClickable(true);
                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                        Glide.with(mContext)
                                .load(R.drawable.cmttool_btn_submit_selected)
                                .into(mPostCommentBtn);
                    }
                } else {
                    mPostCommentBtn.setClickable(false);
                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                        Glide.with(mContext)
                                .load(R.drawable.cmttool_btn_submit_default)
                                .into(mPostCommentBtn);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        mEmojiLy = (LinearLayout) findViewById(R.id.ly_emoji);
        Utils.setSize(mEmojiLy, 1, mScreenWidth, 337, 175);
        Utils.setMargins(mEmojiLy, 1, mScreenWidth, 12, 0, 12, 12);

        mEmojiHandle = new EmojiHandle(this);

        mEmojiVp = (ViewPager) findViewById(R.id.vp_emoji);
        mEmojiVpAdapter = new EmojiViewPagerAdapter();
        mEmojiVp.setAdapter(mEmojiVpAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        Utils.setMargins(indicator, 1, mScreenWidth, 0, 6, 0, 12);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(mEmojiVp);

        // Starts the whole load chain; replies are requested only after this emoji fetch posts
        // what 1.
        getEmoji();

        mEmojiBtn = (ImageView) findViewById(R.id.btn_emoji);
        Utils.setSize(mEmojiBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mEmojiBtn, 2, mScreenWidth, 12, 0, 0, 12);
        mEmojiBtn.setOnClickListener(this);

        mPostCommentBtn = (ImageView) findViewById(R.id.btn_send);
        Utils.setSize(mPostCommentBtn, 2, mScreenWidth, 58, 29);
        Utils.setMargins(mPostCommentBtn, 2, mScreenWidth, 0, 0, 12, 12);
        mPostCommentBtn.setOnClickListener(this);
        // Starts unclickable because the composer begins empty; the watcher enables it.
        mPostCommentBtn.setClickable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes user info only when both codes are 1 and the returned extras hold result true.
        if (resultCode == 1 && requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.getBoolean("result")) {
                    mWebService.RefreshUserInfo();
                }
            }
        }
    }

    private boolean isReLoad = false;

    /**
     * Without a connection it shows a dialog and leaves the list and page unchanged.
     */
    private void ReLoadgetReply() {
        if (!Utils.isConnect(this)) {
            showNoConnectDialog();
            return;
        }

        // A new parse handle, page 1 and isReLoad together make the next what 2 replace mInfos
        // instead of appending.
        mReplyHandle = new CommentsReplyHandle(this);
        isReLoad = true;
        page = 1;
        getReply();
    }

    private void getReply() {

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
                String tag = null;
                // The URL carries nID, the current page and iscache=1, passed through
                // Utils.changeURL before fetching.
                try {
                    String url = Utils.changeURL(Utils.Get_httpServer_URL(CommentsReplyActivity.this) +
                            "Get_Comment_Announce.aspx?announce_id=" + nID + "&page=" + page + "&iscache=1", CommentsReplyActivity.this, false);
                    tag = loadtask.GetString(url);
                    msg.arg2 = 1;
                } catch (IOException e) {
                    msg.arg2 = -1;
                    e.printStackTrace();
                }

                // A null result, meaning the fetch threw, and the literal getStringError both
                // count as failure and post 1024 on a new message, so the arg2 set above is
                // discarded.
                if (tag != null && !tag.equals("getStringError")) {

                    // Parsing runs on the worker thread; only the handler copies the result into
                    // mInfos.
                    tmpInfo = mReplyHandle.readXML(tag);
                    msg.what = 2;
                    loadHandler.sendMessage(msg);

                } else {
                    msg = loadHandler.obtainMessage();
                    msg.what = 1024;
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    private void getEmoji() {

        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        if (loadtask == null) {
            loadtask = new GetURLString();
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String tag = null;
                try {
                    String url = Utils.changeURL(Utils.Get_httpServer_URL(CommentsReplyActivity.this) + "Get_Face_List.aspx", CommentsReplyActivity.this, false);
                    tag = loadtask.GetString(url);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The emoji list field is replaced on the worker; the handler reads it once what 1
                // arrives.
                mEmojiInfos = mEmojiHandle.readEmojiInfo(tag);
                int n;
                // Each emoji bitmap is fetched at 50 by 50 through Glide's blocking future. This
                // needs a worker thread, so it is done here rather than in the handler.
                for (n = 0; n < mEmojiInfos.size(); n++)
                    try {
                        if (GlideLoadUtils.checkGlideLoad(mContext))
                            mEmojiInfos.get(n).bitmap = Glide.with(mContext)
                                    .asBitmap()
                                    .load(mEmojiInfos.get(n).face_picString.trim())
                                    .centerCrop()
                                    .into(50, 50)
                                    .get();
                    } catch (Exception e) {
                    }

                if (loadHandler != null) {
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
                // A null target opens the composer for a plain comment rather than a reply.
                showCommentView(true, null);
                break;

            case R.id.transparentOverlay:
                showTransparent(false);
                break;

            case R.id.btn_emoji:
                // The emoji button toggles the panel; tapping the text field below always closes
                // the panel and brings the keyboard back.
                if (mEmojiLy.getVisibility() == View.VISIBLE) {
                    showEmojiView(false);
                } else {
                    showEmojiView(true);
                }
                break;

            case R.id.etx_content:
                showEmojiView(false);
                break;

            case R.id.btn_send:
                ADD_Comment();
                break;
        }
        // Every click is also reported to the autotrack helper, whether or not a case matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The emoji panel and the keyboard replace each other. Showing the panel hides the keyboard
     * and turns the button into a keyboard icon, and hiding it reverses both.
     */
    private void showEmojiView(boolean isShow) {
        if (isShow) {
            mEmojiLy.setVisibility(View.VISIBLE);
            mInputMethodManager.hideSoftInputFromWindow(mCommentLy.getWindowToken(), 0);
            if (GlideLoadUtils.checkGlideLoad(mContext))
                Glide.with(mContext)
                        .load(R.drawable.cmttool_icon_keyboard)
                        .into(mEmojiBtn);
        } else {
            mEmojiLy.setVisibility(View.GONE);
            mInputMethodManager.showSoftInput(mCommentTxt, 0);
            if (GlideLoadUtils.checkGlideLoad(mContext))
                Glide.with(mContext)
                        .load(R.drawable.cmttool_icon_emoji)
                        .into(mEmojiBtn);
        }
    }

    private void showCommentView(boolean isShow, ReplyInfo clickedInfo) {
        mClickedInfo = clickedInfo;

        if (isShow) {
            mCommentTxt.requestFocus();
            mCommentLy.setVisibility(View.VISIBLE);
            String replyTxt;
            if (clickedInfo == null) {
                replyTxt = getString(R.string.comment_hint);
            } else {
                replyTxt = "回复@" + clickedInfo.NickName;
            }
            mCommentTxt.setHint(replyTxt);

            // The keyboard is toggled only while the emoji panel is closed, so an open panel is
            // not covered.
            if (mEmojiLy.getVisibility() != View.VISIBLE) {
                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            mCommentLy.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the overlay also hides the keyboard and closes the composer, so any tap outside
     * dismisses the whole composer.
     */
    private void showTransparent(boolean isShow) {
        if (isShow) {
            mTransparentLay.setVisibility(View.VISIBLE);
        } else {
            mTransparentLay.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(mCommentLy.getWindowToken(), 0);
            showCommentView(false, null);
        }
    }

    private void ADD_Comment() {
        if (mWebService.isLoggedIn()) {
            // The post is attached to the first loaded item's Root_ID and ID, so it cannot be sent
            // before any reply data has loaded.
            if (mInfos.isEmpty()) {
                showToast(getString(R.string.up_data_fail));
                return;
            }
            // Blocks a second send until the what 4 case enables the button again.
            mPostCommentBtn.setClickable(false);
            if (mClickedInfo != null) {
                // A limit of 2 splits only at the first marker; with no marker, tk[0] is the whole
                // content.
                String[] tk = mClickedInfo.BBSContent.split("//<font color=", 2);
                // The posted text is the typed text, then "//@", the nickname, ":" and the
                // replied-to content up to its own quoted chain ("//<font color=..."). For example,
                // typing "ok" as a reply to A's "hi" gives "ok//@A:hi".
                String originComment = mCommentTxt.getText().toString() + "//@" + mClickedInfo.NickName + ":" + tk[0];
                // Root_ID and ID are strings parsed with Integer.valueOf, so a non-numeric value
                // throws here.
                mWebService.ADD_Comment_V2(Integer.valueOf(mInfos.get(0).Root_ID), Integer.valueOf(mInfos.get(0).ID), originComment, 4, null);
            } else {
                mWebService.ADD_Comment_V2(Integer.valueOf(mInfos.get(0).Root_ID), Integer.valueOf(mInfos.get(0).ID), mCommentTxt.getText().toString(), 4, null);
            }
        } else {
            showToast("请先登录");
        }
    }
}
