/*
 * Shows a searchable, paged list of special topics in a pull-to-refresh list and opens a topic's
 * news list when a row is tapped. Loads go through Load_Splecial or comm_rest, which build a query
 * URL and hand it to CacheFile_v2 with loadHandler and the shared special_xmlHandle. Results come
 * back to loadHandler as messages, which fill special_main, refresh CreateAdapter and toggle the
 * waiting, retry and tip panels. Scrolling to the bottom requests the next page, and isLoad stops
 * a second request from starting before the previous page's message arrives.
 */
package com.zalbedor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalbedor.XmlHandler.special_xmlHandle;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.news.news_single_list;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.RestTools;
import com.zalbedor.tools.inLiuzhou_global;
import com.views.DetialGallery;
import com.views.PageIndicatorView;

import java.net.URLEncoder;

public class SpecialFragment extends Fragment implements inLiuzhou_interface {
    Activity activity;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Public so outside code can refresh it; it is set to null in onDestroyView, so every notify
     * call checks it first.
     */
    public CreateAdapter adapter;

    /**
     * Built in onCreate, before onCreateView, because both the scroll listener and getView use it.
     */
    CacheImage cacheImage = null;
    LinearLayout waitLinearLayout; // waiting 布局
    ImageView waitImageView; // 显示等待动画控件
    LinearLayout netStateConnect; // 重新联网的布局
    ProgressBar netStateProgress;
    ImageView netStateTipString;

    FrameLayout stateFrameLayout;
    ImageView stateFrameLayout_imageview;
    TextView stateFrameLayout_textview;

    RelativeLayout search_txt_RelativeLayout; // 搜索编辑框
    EditText search_txt;

    LinearLayout activityRoot;
    private InputMethodManager mInputMethodManager; // 输入法管理器
    private int mScreenWidth = 0;

    DetialGallery gallery = null;
    LinearLayout galleryLinearLayout;
    TextView mGalleryText;
    PageIndicatorView mPageIndicatorView;
    /**
     * Current page number, starting at 1. Load_Splecial reads this field, not its own argument, to
     * choose between the first-page and later-page cache calls.
     */
    int page = 1;

    protected SlidingMenu side_drawer;

    /**
     * Search text from the fragment arguments or from comm_rest. When it is null, loads use
     * whatever is typed in search_txt.
     */
    String searchString;
    /**
     * Index range of the rows currently on screen, written by onScroll and clamped to the list
     * size.
     */
    int _start_index, _end_index;
    int openInputMethodManager = 0;
    /**
     * Set to 1 once a load is driven by a given search string. While it is 1, the search box stays
     * hidden each time the fragment becomes visible.
     */
    int hide_search = 0;
    RestTools t;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        // The adapter is dropped with the view so later loadHandler messages skip
        // notifyDataSetChanged on a list that no longer exists.
        super.onDestroyView();

        adapter = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the becoming-visible case does work; hiding just passes through to super.
        if (isVisibleToUser) {
            // fragment可见
            if (hide_search == 1 && search_txt_RelativeLayout != null) {
                search_txt_RelativeLayout.setVisibility(View.GONE);
            }

            // If rows are already held, obtainMessage leaves what at 0, so loadHandler's case 0
            // just hides the waiting panel and refreshes the list instead of fetching again.
            if (handler.special_main != null
                    && handler.special_main.size() != 0) {
                Message msg = loadHandler.obtainMessage();
                msg.arg1 = 0;
                msg.sendToTarget();
            } else {
                // 判断是否已经等待显示，没有则显示，有则跳出
                if (waitLinearLayout != null
                        && waitLinearLayout.getVisibility() == View.GONE)
                    waitLinearLayout.setVisibility(View.VISIBLE);
                // With no rows held, loading restarts at page 1 with the current search string.
                page = 1;
                Load_Splecial(searchString, page);

            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs an outside search: it empties the list at once, remembers _s as the search string and
     * loads page _page. It does nothing when the fragment is detached, because getActivity() is
     * needed for the server URL.
     */
    public void comm_rest(String _s, int _page) {
        if (getActivity() == null) {
            return;
        }
        hide_search = 1;
        CacheFile_v2 f = new CacheFile_v2("/CacheFile/", getActivity());
        searchString = _s;
        // Clearing first and notifying the adapter empties the screen before the new results
        // arrive.
        handler.special_main.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The literal word searchString in the URL is a placeholder that is replaced below with
        // the encoded query, or with nothing when _s is null.
        String url = BaseTools.Get_httpServer_URL(getActivity())
                + "Get_special_list.aspx?s=searchString&page=";
        // page is set before the Get_File choice below, which reads the field.
        page = _page;
        url = url + _page;
        if (search_txt_RelativeLayout != null) {
            search_txt_RelativeLayout.setVisibility(View.GONE);
        }
        if (_s != null) {
            url = url.replace("searchString", URLEncoder.encode(_s));
        } else {
            url = url.replace("searchString", "");
        }

        String CacheFile = "Special_List";
        // Page 1 passes 1 in the fifth argument and later pages pass 0. The 500 matches the case
        // in loadHandler that takes list results.
        if (page == 1) {
            f.Get_File(CacheFile, url, 500, 0, 1, loadHandler, handler);
        } else {
            f.Get_File(CacheFile, url, 500, 0, 0, loadHandler, handler);
        }
    }

    /**
     * Builds the list URL for page _page and starts the cached fetch. A null _s takes the query
     * from the search box, and a non-null _s also hides the box and marks hide_search.
     */
    private void Load_Splecial(String _s, int _page) {
        if (getActivity() == null) {
            return;
        }
        CacheFile_v2 f = new CacheFile_v2("/CacheFile/", getActivity());
        String url = BaseTools.Get_httpServer_URL(getActivity())
                + "Get_special_list.aspx?s=searchString&page=";
        url = url + _page;
        if (_s == null) {
            if (search_txt != null) {
                // URLEncoder.encode(String) uses the platform default charset. An empty box gives
                // an empty query.
                url = url.replace("searchString",
                        URLEncoder.encode(search_txt.getText().toString()));
            } else {
                url = url.replace("searchString", "");
            }
        } else
        {
            hide_search = 1;
            if (search_txt_RelativeLayout != null) {
                search_txt_RelativeLayout.setVisibility(View.GONE);
            }
            url = url.replace("searchString", URLEncoder.encode(_s));
        }
        String CacheFile = "Special_List";
        // Reads the field page, so callers such as the scroll listener and the search action set
        // page before calling.
        if (page == 1) {
            f.Get_File(CacheFile, url, 500, 0, 1, loadHandler, handler);
        } else {
            f.Get_File(CacheFile, url, 500, 0, 0, loadHandler, handler);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        cacheImage = new CacheImage("/CacheImage/", getActivity());
        // The returned bundle_main is kept in _bundle_main; this fragment passes itself as the
        // inLiuzhou_interface callback.
        _bundle_main = new inLiuzhou_global().init(getActivity(), this);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.search_news_fragment, null);
        init(view);
        return view;
    }

    /**
     * tip is empty, so this returns _instr unchanged, wrapped as a Spannable.
     */
    private Spannable Get_Text_Spannable(String _instr) {
        String tip = "";
        String _s = tip + _instr;
        Spannable WordtoSpan = new SpannableString(_s);
        return WordtoSpan;
    }

    private void init(View rootview) {
        waitLinearLayout = (LinearLayout) rootview
                .findViewById(R.id.waitLinearLayout); // waiting 布局
        waitImageView = (ImageView) rootview.findViewById(R.id.waitImageView); // 显示等待动画控件

        netStateConnect = (LinearLayout) rootview
                .findViewById(R.id.netStateConnect);
        netStateProgress = (ProgressBar) rootview
                .findViewById(R.id.netStateProgress);
        netStateTipString = (ImageView) rootview
                .findViewById(R.id.netStateTipString);

        stateFrameLayout = (FrameLayout) rootview
                .findViewById(R.id.stateFrameLayout);
        stateFrameLayout_textview = (TextView) rootview
                .findViewById(R.id.stateFrameLayout_textview);
        stateFrameLayout_imageview = (ImageView) rootview
                .findViewById(R.id.stateFrameLayout_imageview);

        ListView actualListView = (ListView) rootview.findViewById(R.id.list);

        // These list settings turn off the scrolling cache and the edge shadows and make the cache
        // colour hint transparent.
        actualListView.setScrollbarFadingEnabled(true); // 过一段时间之后会自动淡入淡出
        actualListView.setScrollingCacheEnabled(false); // 关闭滚动缓存
        actualListView.setCacheColorHint(0); // 透明的缓存背景色
        actualListView.setFadingEdgeLength(0); // 去掉ListView的上下阴影效果

        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // FLING has no break, so it falls into the TOUCH_SCROLL branch. In both states
                    // cacheImage is locked while the list moves.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        cacheImage.lock();
                        break;

                    // When scrolling stops, the image cache is unlocked so pending images can
                    // load.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动

                        cacheImage.unlock();

                        // Example: with 20 rows, the last visible position 19 equals 20 - 1, so
                        // page goes from 1 to 2 and the next page is requested.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) { // 滑到底部后自动加载，判断listview已经滑到最后一个item了
                            // isLoad stays 1 until loadHandler handles case 0, or case 500 with
                            // arg1 other than -1. Until then, further bottom hits are ignored.
                            if (isLoad == 0) {
                                isLoad = 1;
                                page += 1;
                                Toast.makeText(getActivity(), "正在加载下一页!",
                                        Toast.LENGTH_SHORT).show();
                                Load_Splecial(searchString, page);
                            }

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                _start_index = firstVisibleItem;
                // Example: first 15, visible 6, total 20 gives 20, which is clamped to 19, the
                // last valid index.
                _end_index = firstVisibleItem + visibleItemCount - 1;

                if (_end_index >= totalItemCount) {
                    _end_index = totalItemCount - 1;
                }

            }
        });

        adapter = new CreateAdapter(getActivity());
        actualListView.setAdapter(adapter);
        actualListView.setDividerHeight(0);

        actualListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {
                        Intent it = new Intent();
                        Bundle bundle = new Bundle();
                        it.setClass(getActivity(), news_single_list.class);
                        bundle.putInt("nID",
                                handler.special_main.get(position).id);
                        bundle.putString("nString",
                                handler.special_main.get(position).subject);
                        // The URL is passed with its two %d placeholders unfilled, together with
                        // the topic's id and subject.
                        bundle.putString(
                                "nURL",
                                BaseTools.Get_httpServer_URL(getActivity())
                                        + "Get_News_List_v2.aspx?zid=%d&Page=%d");

                        it.putExtras(bundle);
                        startActivity(it);
                    }

                });

        activityRoot = (LinearLayout) rootview.findViewById(R.id.activityRoot);
        mInputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());

        search_txt_RelativeLayout = (RelativeLayout) rootview
                .findViewById(R.id.search_txt_RelativeLayout);
        search_txt = (EditText) rootview.findViewById(R.id.search_txt);
        // The search key on the soft keyboard is handled by editorActionListener.
        search_txt.setOnEditorActionListener(editorActionListener);
        search_txt.setHint("请输入搜索的关键字");

        // Sizes come from screen width. At 1080 px, the split is 24, the box is 1032 wide, the
        // icon is 147, the left padding is 165 and the text is 64 px.
        int search_txt_split = (BaseTools.getWindowsWidth(getActivity()) / 45);
        int search_txt_width = BaseTools.getWindowsWidth(getActivity())
                - search_txt_split * 2;
        int ico_width = search_txt_width / 7;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) BaseTools.CreateLayoutParams(
                2, -1, search_txt_width,
                ico_width, search_txt_split, search_txt_split, search_txt_split,
                -1);
        search_txt.setLayoutParams(param);
        search_txt.setPadding((int) (search_txt_width / 6.25), 0, 0, 0);
        search_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, search_txt_width / 16);
        ImageView search_txt_imageView = (ImageView) rootview
                .findViewById(R.id.search_txt_imageView);
        ViewGroup.LayoutParams search_txt_imageView_param = search_txt_imageView
                .getLayoutParams();
        // The search icon is a square the size of ico_width, centred without scaling.
        search_txt_imageView_param.width = ico_width;
        search_txt_imageView_param.height = ico_width;
        search_txt_imageView.setScaleType(ImageView.ScaleType.CENTER);

        // All three callbacks are empty, so typing alone triggers no load; only the search action
        // does.
        search_txt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    // 启动函数
    @Override
    public void main_run() {
        // The search string comes from the "searchString" argument and is null when there are no
        // arguments. It then drives the first load at the current page.
        Bundle b = getArguments();
        searchString = (b != null) ? b.getString("searchString") : null;
        Load_Splecial(searchString, page);

    }

    /**
     * Binds special_main rows to special_list_item views. The count follows the shared list, so
     * changes to that list must be followed by notifyDataSetChanged.
     */
    public class CreateAdapter extends BaseAdapter {

        private Context mcontext = null;
        private LayoutInflater inflater;

        public CreateAdapter(Context _context) {
            mcontext = _context;
            inflater = LayoutInflater.from(mcontext);
        }

        @Override
        public int getCount() {
            return handler.special_main.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder;

            // Row sizing runs only when a view is first inflated. Recycled views keep their holder
            // and sizes and only get new text and images.
            if (convertView == null) {

                convertView = inflater.inflate(
                        R.layout.special_list_item, null);

                mHolder = new ViewHolder();

                mHolder.news_style_2_subject = (TextView) convertView
                        .findViewById(R.id.news_style_2_subject);
                mHolder.news_style_2_dateandtime = (TextView) convertView
                        .findViewById(R.id.news_style_2_dateandtime);
                mHolder.news_style_2_image_play = (ImageView) convertView
                        .findViewById(R.id.news_style_2_image_play);
                mHolder.news_style_2_image_play.setVisibility(View.GONE);
                mHolder.news_style_2_image_pic = (ImageView) convertView
                        .findViewById(R.id.news_style_2_image_pic);
                mHolder.news_style_2_popicon = (ImageView) convertView
                        .findViewById(R.id.news_style_2_popicon);
                ViewGroup.LayoutParams para_2 = mHolder.news_style_2_image_pic
                        .getLayoutParams();
                // At 1080 px wide, the picture is 1080 - 108 = 972 wide and 972 / 2.4 = 405 high,
                // stretched with FIT_XY.
                para_2.width = BaseTools.getWindowsWidth(getActivity())
                        - (BaseTools.getWindowsWidth(getActivity()) / 10);
                para_2.height = (int) (para_2.width / 2.4);
                mHolder.news_style_2_image_pic.setLayoutParams(para_2);
                mHolder.news_style_2_image_pic
                        .setScaleType(ImageView.ScaleType.FIT_XY);

                // At 1080 px, the subject is 54 px and the date is 43 px.
                int fontsize_2 = BaseTools.getWindowsWidth(getActivity()) / 20;

                mHolder.news_style_2_subject.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, fontsize_2);
                mHolder.news_style_2_dateandtime.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (int) (BaseTools.getWindowsWidth(getActivity()) / 25));

                // At 1080 px, the icon is 90 by (int)(90 / 1.7) = 52 px, anchored to the bottom.
                int pop_width = (BaseTools.getWindowsWidth(getActivity()) / 12);
                LinearLayout.LayoutParams pop_param_2 = BaseTools
                        .CreateLayoutParams(-1, pop_width,
                                (int) (pop_width / 1.7), -1, -1, -1, -1);
                pop_param_2.gravity = Gravity.BOTTOM;
                mHolder.news_style_2_popicon.setLayoutParams(pop_param_2);
                mHolder.news_style_2_popicon
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.news_style_2_subject
                    .setText(handler.special_main.get(position).subject);
            mHolder.news_style_2_dateandtime
                    .setText(handler.special_main.get(position).dateandtime);

            // An empty picString clears the image and its tag. Otherwise the tag records the URL
            // so late image callbacks can tell whether this row still shows it.
            if (!"".equals(handler.special_main.get(position).picString)) {
                String picString = handler.special_main.get(position).picString;

                mHolder.news_style_2_image_pic.setTag(picString);
                // A cached bitmap is shown at once. Otherwise a placeholder is shown and the fetch
                // is requested with code 200, which loadHandler handles.
                Bitmap bitmap = cacheImage.LoadBitmap(picString);
                if (bitmap == null) {
                    mHolder.news_style_2_image_pic.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ico_small));
                    cacheImage.Get_PicString(picString,
                            mHolder.news_style_2_image_pic, 200, loadHandler);
                } else {
                    mHolder.news_style_2_image_pic.setImageBitmap(bitmap);
                }

            } else {
                mHolder.news_style_2_image_pic.setTag("");
                mHolder.news_style_2_image_pic.setImageDrawable(null);
            }

            return convertView;
        }

        public class ViewHolder {
            LinearLayout news_style_2;
            TextView news_style_2_subject;
            TextView news_style_2_dateandtime;
            ImageView news_style_2_image_play;
            ImageView news_style_2_image_pic;
            ProgressBar news_style_2_pBar;
            TextView news_style_2_processText;
            ImageView news_style_2_popicon;
        }
    }

    /************* 数据加载变量 ***************/
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the search action does anything. It resets to page 1, clears the rows, shows
            // the waiting panel, loads and hides the keyboard.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (waitLinearLayout.getVisibility() == View.GONE) {
                    waitLinearLayout.setVisibility(View.VISIBLE);// 显示等待画面
                }
                page = 1;
                handler.special_main.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // This passes the searchString field; when that field is null, Load_Splecial reads
                // the box text instead.
                Load_Splecial(searchString, page);
                mInputMethodManager.hideSoftInputFromWindow(
                        activityRoot.getWindowToken(), 0);

            }

            // Returning false lets the system's default handling of the action run as well.
            return false;
        }
    };
    /**
     * Receives cache and list callbacks on the thread that created the fragment. The message what
     * selects the kind: 0 redisplay, 111 and 200 row images, 201 an image without a tag check, and
     * 500 list data.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 直接显示
                    // fragment切换回来的时候显示数据
                    if (handler.special_main.size() != 0) {
                        hide_waiting();
                        isLoad = 0;
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    break;
                case 111:
                    cache_main _cache = (cache_main) msg.obj;
                    // The callback applies only if the view's tag still equals the fetched URL, so
                    // a recycled row does not show another row's picture.
                    String imageUrlTag = (String) _cache.imageview.getTag();
                    if (imageUrlTag.equals(_cache.url)) {
                        // Case 111 hides the view when no bitmap came back; case 200 below shows
                        // the ico drawable instead.
                        if (_cache.bitmap == null) {
                            _cache.imageview.setVisibility(View.GONE);

                        } else {
                            _cache.imageview.setImageBitmap(_cache.bitmap);
                        }
                    }
                    break;
                case 200:
                    cache_main _cache_ = (cache_main) msg.obj;
                    String imageUrlTag_ = (String) _cache_.imageview.getTag();
                    // getTag is cast to String without a null check, so image views sent here need
                    // a tag set. getView always sets one.
                    Log.v("111111111111111111", imageUrlTag_);
                    if (imageUrlTag_.equals(_cache_.url)) {
                        if (_cache_.bitmap == null) {
                            _cache_.imageview.setImageDrawable(
                                    getResources().getDrawable(R.drawable.ico));
                        } else {
                            _cache_.imageview.setImageBitmap(_cache_.bitmap);
                        }
                    }
                    break;
                case 201:
                    cache_main _cache_ad = (cache_main) msg.obj;
                    _cache_ad.imageview.setImageBitmap(_cache_ad.bitmap);
                    break;
                // List results: a non-null obj is added to the shared handler, then arg2 selects
                // the state. -1 shows the retry panel, 0 shows a no-network tip and any other
                // value clears the tip.
                case 500:
                    if (msg.obj != null) {
                        handler.ADD_Object(msg.obj);
                    }
                    switch (msg.arg2) {
                        case -1:
                            reload(0);
                            break;
                        case 0:
                            // 无网络状态
                            show_tips("网络中断，请检查网络设置！", null);
                            break;
                        default:
                            show_tips(null, null);
                    }

                    // 0xFFFFFFFF is -1 as an int. Any other arg1 re-enables paging, refreshes the
                    // rows and hides the waiting panel. With -1, the waiting panel stays, and arg2
                    // 999 swaps its image to nofound.
                    if (msg.arg1 != 0xFFFFFFFF) {
                        isLoad = 0;

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        hide_waiting();

                    } else {
                        if (msg.arg2 == 999 && waitImageView != null) {
                            waitImageView.setImageResource(R.drawable.nofound);
                        }
                    }

                    // 有公告时显示顶部提示
                    if (handler.my_bundle_main != null) {
                        show_tips(handler.my_bundle_main.subject,
                                handler.my_bundle_main);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 数据保存
    special_xmlHandle handler = new special_xmlHandle();
    bundle_main _bundle_main = null;
    int customID = 0;
    /**
     * Paging guard: 0 means a next-page load may start, and 1 means one is pending.
     */
    int isLoad = 0;

    /********************** 公共接口方法 **********************/
    @Override
    public void show_tips(String _s, final bundle_main openURL) {
        // A null text hides the tip bar. Otherwise the text is shown, and a click listener is
        // added only when openURL is given.
        if (_s == null) {
            stateFrameLayout.setVisibility(View.GONE);

        } else {
            stateFrameLayout.setVisibility(View.VISIBLE);
            stateFrameLayout_textview.setText(_s);
            if (openURL != null) {
                stateFrameLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();
                        Bundle bundle = new Bundle();
                        // The target activity is named by openURL.act; when act is null, tapping
                        // does nothing.
                        if (openURL.act != null) {
                            it.setClassName(getActivity(), openURL.act);
                            bundle.putInt("nID", openURL.nID);
                            bundle.putString("nURL", openURL.nURL);
                            bundle.putString("nString", openURL.nString);
                            bundle.putString("nPic", openURL.nPic);

                            it.putExtras(bundle);
                            startActivity(it);

                        }
                    }
                });
            }
        }
    }

    @Override
    public void reload(int val) {
        netStateTipString.setVisibility(View.VISIBLE);
        netStateProgress.setVisibility(View.GONE);
        waitLinearLayout.setVisibility(View.GONE);
        netStateConnect.setVisibility(View.VISIBLE);

        netStateConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                netStateTipString.setVisibility(View.GONE);
                netStateProgress.setVisibility(View.VISIBLE);
                Load_Splecial(searchString, page);
            }
        });
    }

    @Override
    public void hide_waiting() {
        // Both panels are checked before hiding, so calling this repeatedly is harmless.
        if (netStateConnect.getVisibility() == View.VISIBLE) {
            netStateConnect.setVisibility(View.GONE);

        }
        if (waitLinearLayout.getVisibility() == View.VISIBLE) {
            waitLinearLayout.setVisibility(View.GONE);
        }
    }
    /********************** 公共接口方法 **********************/

}
