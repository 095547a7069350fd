/*
 * Shows a paged, pull-to-refresh list of picture posts for one category, plus an optional ad image
 * and notice in a list header, or an HTML description instead of the list. main_run reads cid, tid
 * and isUserID from the fragment arguments and calls LoadPic, which asks CacheFile_v2 for the list
 * page and has it post message 500 to loadHandler with the shared pic_main_Handler. loadHandler is
 * the single UI-thread entry point: it merges results, switches between the list, the description,
 * the retry panel and the "not found" image, and paints images that CacheImage and PicAdapter
 * load. Scrolling to the end fetches the next page, pulling down at the top reloads page 1, and
 * opening an item starts pic_info for a result that updates its counts.
 */
package com.zalbedor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalbedor.XmlHandler.pic_main_Handler;
import com.zalbedor.adapter.GalleryAdapter;
import com.zalbedor.adapter.PicAdapter;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.model.news_info_pic;
import com.zalbedor.model.news_main;
import com.zalbedor.pic.pic_info;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.inLiuzhou_global;
import com.views.PageIndicatorView;

import java.util.ArrayList;

public class PicFragment extends Fragment implements
        OnRefreshListener<ListView>, inLiuzhou_interface {
    private static final String TAG = "PicFragment";
    /**
     * The wait panel, the retry panel and the tips banner are assigned in init and are shown or
     * hidden by loadHandler, reload and hide_waiting.
     */
    LinearLayout waitLinearLayout;
    LinearLayout netStateConnect;
    ImageView waitImageView;
    ProgressBar netStateProgress;
    ImageView netStateTipString;
    FrameLayout stateFrameLayout;
    ImageView stateFrameLayout_imageview;
    TextView stateFrameLayout_textview;
    private PullToRefreshListView mPullRefreshListView;
    CacheImage cacheImage;
    /**
     * Parses and holds the list data (pic.pic, pic.inStr, my_bundle_main); PicAdapter is built
     * over the same pic.pic list, so clearing or adding here changes what the list shows.
     */
    pic_main_Handler handler = new pic_main_Handler();
    /**
     * Runs on the main thread and dispatches on msg.what; each branch touches views, so messages
     * must only arrive while the view from onCreateView exists.
     */
    Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 comes from setUserVisibleHint when data is already present: it hides
                // every status panel, clears the paging flag and redraws the list.
                case 0:

                    netStateConnect.setVisibility(View.GONE);
                    waitLinearLayout.setVisibility(View.GONE);
                    stateFrameLayout.setVisibility(View.GONE);
                    isLoad = 0;
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 200:
                    // Codes 200, 555 and 111 all compare the ImageView tag with the loaded URL
                    // first, so a bitmap that arrives after the view was re-tagged for another URL
                    // is dropped rather than painted over the wrong picture.
                    cache_main _cache = (cache_main) msg.obj;
                    String imageUrlTag = (String) _cache.imageview.getTag();
                    if (imageUrlTag.equals(_cache.url)) {
                        // For code 200 a missing bitmap falls back to the small icon drawable.
                        if (_cache.bitmap == null) {
                            _cache.imageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ico_small));
                        } else {
                            _cache.imageview.setImageBitmap(_cache.bitmap);
                        }
                    }
                    break;
                case 555:
                    cache_main _cache1 = (cache_main) msg.obj;
                    String imageUrlTag1 = (String) _cache1.imageview.getTag();
                    if (imageUrlTag1.equals(_cache1.url)) {
                        // Code 555 handles a failed load the same way, but sets the icon by
                        // resource id and logs the URL.
                        if (_cache1.bitmap == null) {
                            Log.v("_cache.url", _cache1.url);
                            _cache1.imageview.setImageResource(R.drawable.ico_small);
                        } else {
                            _cache1.imageview.setImageBitmap(_cache1.bitmap);
                        }
                    }
                    break;
                case 500:
                    // Code 500 is the list-page result from LoadPic; the refresh spinner is closed
                    // first so a pull-to-refresh ends whether or not data came back.
                    mPullRefreshListView.onRefreshComplete();
                    if (msg.obj != null)
                        handler.ADD_Object(msg.obj);
                    switch (msg.arg2) {
                        default:
                            break;
                        // An arg2 of -1 brings up the tap-to-retry panel through reload.
                        case -1:
                            reload(0);
                            break;
                    }
                    // A null inStr means this category is a normal list; a non-null inStr means it
                    // is a text description shown in the scroll view in place of the list.
                    if (handler.pic.inStr == null) {
                        // An arg1 other than -1 counts as success: isLoad goes back to 0 so the
                        // next scroll to the end can request another page.
                        if (msg.arg1 != -1) {
                            //有数据
                            isLoad = 0;

                            mScrollView.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            hide_waiting();
                        } else {
                            //没数据
                            if (msg.arg2 == 999) {
                                if (waitImageView != null)
                                    waitImageView.setImageResource(R.drawable.nofound);
                            }
                        }
                    } else {
                        //本节目说明
                        mPullRefreshListView.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        TextView a1 = new TextView(getActivity());
                        // Text size is one twentieth of the window width in pixels, for example
                        // 720 / 20 = 36 px, so the description scales with the screen.
                        int a = BaseTools.getWindowsWidth(getActivity()) / 20;
                        a1.setTextSize(TypedValue.COMPLEX_UNIT_PX, a);
                        a1.setTextColor(Color.parseColor("#1b1b1b"));
                        a1.setLineSpacing(0.0f, 1.3f);
                        a1.setText(Html.fromHtml(handler.pic.inStr));
                        NewsContentLinearLayout.addView(a1);
                        hide_waiting();
                    }
                    // A tips banner is shown once the result carries a bundle_main; show_tips
                    // hides the banner again when its subject is null.
                    if (handler.my_bundle_main != null)
                        show_tips(handler.my_bundle_main.subject, handler.my_bundle_main);
                    break;
                case 111:
                    cache_main _cache11 = (cache_main) msg.obj;
                    String imageUrlTag11 = (String) _cache11.imageview.getTag();
                    if (imageUrlTag11.equals(_cache11.url)) {
                        // For code 111 a failed load hides the ImageView instead of showing a
                        // placeholder.
                        if (_cache11.bitmap == null) {
                            _cache11.imageview.setVisibility(View.GONE);
                        } else {
                            _cache11.imageview.setImageBitmap(_cache11.bitmap);
                        }
                    }
                    break;
                case 201:
                    Log.v("gaeery", "gaeerygaeerygaeerygaeerygaeery");
                    // Code 201 paints without the tag check or a null check, so whatever bitmap
                    // arrives is set directly.
                    cache_main _cache_ad = (cache_main) msg.obj;
                    _cache_ad.imageview.setImageBitmap(_cache_ad.bitmap);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 1-based page number of the last requested page; the end-of-list scroll increments it, and
     * refresh and first show reset it to 1.
     */
    int page = 1;
    bundle_main _bundle_main = null;
    /**
     * Paging guard: 1 while a next-page request is pending, 0 otherwise; it is cleared by what 0
     * and by a successful 500 result.
     */
    int isLoad = 0;
    GalleryAdapter galleryAdapter = null;
    LinearLayout NewsContentLinearLayout;
    ScrollView mScrollView;
    FrameLayout galleryFrameLayout;
    TextView mGalleryText;
    PageIndicatorView mPageIndicatorView;
    int cid;
    int isUserID;
    int channel_id;
    int tid;
    /**
     * First and last visible list positions, updated in onScroll and clamped to the item count.
     */
    int _start_index;
    int _end_index;
    public PicAdapter adapter;
    Activity activity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            news_main news_Config = (news_main) bundle.getSerializable("news_Config");

            if (news_Config != null) {
                // Searches by id rather than position because the list may have been refreshed or
                // extended while pic_info was open; only the first matching row is updated.
                for (int i = 0; i < handler.pic.pic.size(); i++) {
                    if (handler.pic.pic.get(i).id == news_Config.id) {
                        handler.pic.pic.get(i).comment = news_Config.comment;
                        handler.pic.pic.get(i).up = news_Config.up;
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the list URL from the server base, category, tid, logged-in user id and page, then
     * hands the request to CacheFile_v2, which answers by posting code 500 to loadHandler with the
     * result in handler.
     */
    private void LoadPic(int _cid, int tid, int page) {
        int _userID = BaseTools.GetVal("userid");
        CacheFile_v2 f = new CacheFile_v2("/CacheFile/", getActivity());
        String url = BaseTools.Get_httpServer_URL(getActivity())
                + "Get_Pic_List_V2.aspx?CID=" + _cid + "&tid=" + tid
                + "&euserID=" + _userID + "&Page=" + page;
        Log.v("urlurl", url);
        // The cache key leaves out the page number, for example cid 3 and tid 0 give
        // "pic_list_3_0_page" for every page.
        String CacheFile = "pic_list_" + _cid + "_" + tid + "_page";
        // Page 1 calls Get_File with both trailing flags set to 1 and later pages with 0, so the
        // first page and the following pages are fetched under different options.
        if (page == 1) {
            f.Get_File(CacheFile, url, 500, 1, 1, loadHandler, handler);
        } else {
            f.Get_File(CacheFile, url, 500, 0, 0, loadHandler, handler);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible with no rows it only resets page to 1; with rows it sends an empty
        // message whose what defaults to 0, which hides the status panels and redraws the existing
        // list.
        if (isVisibleToUser) {
            if (handler.pic == null || handler.pic.pic.size() == 0) {
                page = 1;
            } else {
                Message msg = loadHandler.obtainMessage();
                msg.arg1 = 0;
                msg.sendToTarget();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are built before super.onCreate and before onCreateView, because init reads
        // _bundle_main.nPic and uses cacheImage for the ad image; the global init also receives
        // this fragment as its inLiuzhou_interface callback.
        cacheImage = new CacheImage("/CacheImage/", getActivity());
        _bundle_main = new inLiuzhou_global().init(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for the long-click dialog, which builds its AlertDialog from this Activity.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh runs through an AsyncTask whose background step does nothing, so the
        // reset and reload in onPostExecute run on the UI thread after the gesture is handled.
        new GetDataTask().execute();
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Clears the shared rows before reloading so page 1 replaces the list instead of being
            // appended to it.
            page = 1;
            handler.pic.pic.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            LoadPic(cid, tid, page);
            super.onPostExecute(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent; init must run before the visibility branch
        // below because it assigns every view this method touches.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.pic_fragment, null);
        init(view);
        // Repeats loadHandler's list-or-description choice so a recreated view matches data that
        // was already loaded, without waiting for a new result.
        if (handler.pic.inStr == null) {
            mScrollView.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
        } else {
            netStateConnect.setVisibility(View.GONE);
            waitLinearLayout.setVisibility(View.GONE);
            //本节目说明
            mPullRefreshListView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            TextView a1 = new TextView(getActivity());
            int a = BaseTools.getWindowsWidth(getActivity()) / 20;
            a1.setTextSize(TypedValue.COMPLEX_UNIT_PX, a);
            a1.setTextColor(Color.parseColor("#1b1b1b"));
            a1.setLineSpacing(0.0f, 1.3f);
            a1.setText(Html.fromHtml(handler.pic.inStr));
            NewsContentLinearLayout.addView(a1);
        }
        // Categories that need a user only warn here when no user id is stored; main_run skips
        // loading for them in that case.
        if (isUserID == 1) {
            if (BaseTools.GetVal("userid") <= 0) {
                Toast.makeText(getActivity(), "您还没有登录,请先登录", Toast.LENGTH_LONG)
                        .show();
            }
        }
        return view;
    }

    private void init(View rootview) {
        waitLinearLayout = (LinearLayout) rootview
                .findViewById(R.id.waitLinearLayout);
        waitImageView = (ImageView) rootview.findViewById(R.id.waitImageView);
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
        mPullRefreshListView = (PullToRefreshListView) rootview
                .findViewById(R.id.frag_ptr_list);
        // Pull-to-refresh starts disabled and is only turned on by the idle-scroll check when the
        // top of the list is showing.
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setMode(Mode.DISABLED);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setScrollbarFadingEnabled(true);
        // Scrolling cache off, transparent cache hint and zero fading edge keep the list
        // background plain while scrolling.
        actualListView.setScrollingCacheEnabled(false);
        actualListView.setCacheColorHint(0);
        actualListView.setFadingEdgeLength(0);
        actualListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is locked during touch scrolling and fling and unlocked when
                // scrolling stops, so CacheImage loads images only while the list is idle.
                switch (scrollState) {
                    default:
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        cacheImage.lock();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        cacheImage.lock();
                        break;
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        cacheImage.unlock();
                        // Reaching the last position while no page is pending sets isLoad to 1 and
                        // loads the next page, for example page 1 becomes 2; isLoad stays 1 until
                        // loadHandler clears it, so repeated idle events don't request twice.
                        if (view.getLastVisiblePosition() == view.getCount() - 1
                                && isLoad == 0) {
                            isLoad = 1;
                            page++;
                            Toast toast = Toast.makeText(getActivity(),
                                    "正在加载下一页", 0);
                            toast.show();
                            LoadPic(cid, tid, page);
                        } else {
                            // Positions 0 and 1 are the two headers, so a first visible position
                            // of 1 or less counts as the top and enables pull-down refresh.
                            if (view.getFirstVisiblePosition() <= 1) {
                                //top略过2个头标
                                mPullRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                            } else {
                                mPullRefreshListView.setMode(Mode.DISABLED);
                            }
                        }
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first 5 with 4 visible gives end 8; if only 8 items exist, the clamp
                // sets it to 7, the last valid index.
                _start_index = firstVisibleItem;
                _end_index = firstVisibleItem + visibleItemCount - 1;
                if (_end_index >= totalItemCount) {
                    _end_index = totalItemCount - 1;
                }

            }
        });
        NewsContentLinearLayout = (LinearLayout) rootview
                .findViewById(R.id.NewsContentLinearLayout);
        mScrollView = (ScrollView) rootview.findViewById(R.id.mScrollView);
        // The singlenav header holds the ad image and the notice text; it is added to the list
        // before the adapter is set.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.singlenav, null);
        LinearLayout ADLinearLayout = (LinearLayout) view.findViewById(R.id.ADLinearLayout);
        LinearLayout InStrLinearLayout = (LinearLayout) view.findViewById(R.id.InStrLinearLayout);
        // An nPic that does not contain "http" counts as no ad, so the ad row is hidden.
        if (_bundle_main.nPic.indexOf("http") == -1) {
            //广告没有
            ADLinearLayout.setVisibility(View.GONE);
        } else {
            //有广告
            ADLinearLayout.setVisibility(View.VISIBLE);
            // One fifth of the window width, for example 144 px on a 720 px screen, is passed to
            // CreateLayoutParams as one of its layout values for the ad row.
            LinearLayout.LayoutParams ADLinearLayout_param = BaseTools.CreateLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, BaseTools.getWindowsWidth(getActivity()) / 5,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ADLinearLayout.setLayoutParams(ADLinearLayout_param);
            ImageView AD_ImageView = (ImageView) view.findViewById(R.id.AD_ImageView);
            // The tag holds the URL so loadHandler's code 200 check accepts the bitmap for this
            // view.
            AD_ImageView.setTag(_bundle_main.nPic);
            AD_ImageView.setScaleType(ScaleType.FIT_XY);
            cacheImage.Get_PicString(_bundle_main.nPic, AD_ImageView, 200,
                    loadHandler);
        }
        // Both a null and an empty nString leave the notice row as the layout inflated it; only a
        // non-empty string fills and shows it.
        if (_bundle_main.nString == null) {
            //内部说明没有
            InStrLinearLayout.setVisibility(View.GONE);
        } else {
            if (!_bundle_main.nString.equals("")) {
                InStrLinearLayout.setVisibility(View.VISIBLE);
                TextView InStr_textview = (TextView) view.findViewById(R.id.InStr_textview);
                InStr_textview.setText(Get_Text_Spannable(_bundle_main.nString));
            }
        }
        actualListView.addHeaderView(view);
        adapter = new PicAdapter(getActivity(), handler.pic.pic, loadHandler);
        actualListView.setAdapter(adapter);
        actualListView.setDividerHeight(0);
        actualListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id
            ) {
                // List positions include the two header rows, so data index is position - 2, for
                // example position 2 opens pic.pic[0]; header taps are ignored.
                if (position - 2 >= 0) {
                    open_pic(position, handler.pic.pic.get(position - 2).bbs_pic.size() > 0
                            ? handler.pic.pic.get(position - 2).bbs_pic.get(0).picString : "");
                }
            }

        });
        actualListView.setLongClickable(true);
        actualListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           final View clickedView, final int position, long id) {
                Log.v("aaaaaaaaaaaaaa", String.format("%d", position));
                // The long-press menu offers two items; only the first (index 0) acts, opening the
                // post with the URL stored in the row view's tag, and returning true stops a
                // normal click from also firing.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("操作");

                final String[] cities = {"查看", "删除"};

                builder.setItems(cities, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0 && position - 2 >= 0) {
                            open_pic(position, clickedView.getTag().toString());
                        }

                    }

                });
                builder.show();
                return true;
            }

        });


    }

    /**
     * Builds the notice text with the fixed prefix in front of nString and applies an
     * AbsoluteSizeSpan over the prefix characters only.
     */
    private Spannable Get_Text_Spannable(String _instr) {
        //显示_bundle_main.nString
        int buttom_left_right = BaseTools.getWindowsWidth(getActivity()) / 18;
        String tip = "提示：";
        String _s = tip + _instr;
        Spannable WordtoSpan = new SpannableString(_s);
        WordtoSpan.setSpan(new AbsoluteSizeSpan(buttom_left_right - (buttom_left_right * 2)), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return WordtoSpan;
    }

    private void open_pic(int position, String reviewString) {
        // Callers pass the raw list position; the two header rows are subtracted here, so header
        // positions fall through and nothing opens.
        position = position - 2;
        if (position >= 0) {
            ArrayList<news_info_pic> pic = new ArrayList<news_info_pic>();
            // Copies each picture of the post into a news_info_pic, giving every entry the post's
            // instr as its caption.
            for (int i = 0; i < handler.pic.pic.get(position).bbs_pic.size(); i++) {
                news_info_pic _pic = new news_info_pic();
                _pic.id = handler.pic.pic.get(position).bbs_pic.get(i).id;
                _pic.ding = handler.pic.pic.get(position).bbs_pic.get(i).ding;
                _pic.picString = handler.pic.pic.get(position).bbs_pic.get(i).picString;
                if (handler.pic.pic.get(position).instr != null) {
                    if (!handler.pic.pic.get(position).instr.equals("")) {
                        _pic.instr = handler.pic.pic.get(position).instr;
                    } else {
                        _pic.instr = handler.pic.pic.get(position).instr;
                    }
                } else {
                    _pic.instr = handler.pic.pic.get(position).instr;
                }
                pic.add(_pic);
            }
            Intent it = new Intent();
            it.setClass(getActivity(), pic_info.class);
            Bundle bundle = new Bundle();
            // Extras for pic_info: start at picture 0, the copied picture list, the post id under
            // "update", pic_type 1, and the review image URL passed through PicStringHelper with
            // 500.
            bundle.putInt("currentID", 0);
            bundle.putSerializable("news_pic", pic);
            bundle.putInt("update", handler.pic.pic.get(position).id);
            bundle.putInt("pic_type", 1);
            bundle.putString("reviewString", BaseTools.PicStringHelper(reviewString, 500));
            news_main news_Config = new news_main();
            news_Config.id = handler.pic.pic.get(position).id;
            // A post without a subject uses its instr as the title.
            if (handler.pic.pic.get(position).subject == null)
                news_Config.subject = handler.pic.pic.get(position).instr;
            else
                news_Config.subject = handler.pic.pic.get(position).subject;
            // With at least one picture the first one's URL is the icon; otherwise the small icon
            // drawable is decoded and sent as a bitmap.
            if (handler.pic.pic.get(position).bbs_pic.size() > 0) {
                news_Config.icoURL = handler.pic.pic.get(position).bbs_pic.get(0).picString;
            } else {

                Bitmap replace_bitmap = BitmapFactory
                        .decodeResource(getResources(),
                                R.drawable.ico_small);
                news_Config.bitmap = replace_bitmap;
            }
            news_Config.up = handler.pic.pic.get(position).up;
            news_Config.comment = handler.pic.pic.get(position).comment;
            bundle.putSerializable("news_Config", news_Config);
            it.putExtras(bundle);
            // Request code 1 routes the result back to onActivityResult, which copies the updated
            // up and comment counts into the matching row.
            startActivityForResult(it, 1);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("onDestroyView", "channel_id = " + cid);
        // Nulling the adapter makes loadHandler's null checks skip notifyDataSetChanged for
        // messages that arrive after the view is gone; onCreateView builds a new one.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "channel_id = " + channel_id);
    }

    @Override
    public void main_run() {
        // Each value falls back to 0 when there are no arguments or the key is missing, so page 1
        // of cid 0 and tid 0 is loaded in that case.
        Bundle args = getArguments();
        cid = args != null ? args.getInt("cid", 0) : 0;
        tid = args != null ? args.getInt("tid", 0) : 0;
        isUserID = args != null ? args.getInt("isUserID", 0) : 0;
        // A category that needs a user loads only when a stored user id is above 0; otherwise
        // onCreateView shows the login warning and nothing is requested.
        if (isUserID == 1) {
            if (BaseTools.GetVal("userid") > 0) {
                LoadPic(cid, tid, page);
            }
        } else {

            LoadPic(cid, tid, page);
        }
    }

    public interface ScrollToLastCallBack {
        void onScrollToLast(Integer position);
    }

    @Override
    public void show_tips(String _s, final bundle_main openURL) {
        // A null text hides the banner; otherwise the banner shows the text, and a non-null
        // openURL makes it clickable.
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
                        // A tap opens the activity whose class name is openURL.act, passing nID,
                        // nURL, nString and nPic; with a null act the tap does nothing.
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
    public void reload(final int val) {
        // Swaps the wait panel for the retry panel with its tip shown and progress hidden; a tap
        // turns the progress back on and requests the same page again, whose 500 result ends the
        // cycle.
        netStateTipString.setVisibility(View.VISIBLE);
        netStateProgress.setVisibility(View.GONE);
        waitLinearLayout.setVisibility(View.GONE);
        netStateConnect.setVisibility(View.VISIBLE);
        netStateConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netStateTipString.setVisibility(View.GONE);
                netStateProgress.setVisibility(View.VISIBLE);
                LoadPic(cid, tid, page);
            }
        });
    }

    @Override
    public void hide_waiting() {
        // Hides the retry and wait panels when they are visible, leaving the list or the
        // description in view.
        if (netStateConnect.getVisibility() == View.VISIBLE) {
            netStateConnect.setVisibility(View.GONE);
        }
        if (waitLinearLayout.getVisibility() == View.VISIBLE) {
            waitLinearLayout.setVisibility(View.GONE);
        }
    }
}
