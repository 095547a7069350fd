/*
 * Shows a swipeable, zoomable gallery of network pictures passed in through the intent extras,
 * with a "position/total" counter and a caption in the header. init() reads the starting index and
 * the serialized picture list. onCreate sizes the status-bar spacer and, if the list has entries,
 * initView builds one touch image view per picture, hands them to PictureAdapter and keeps
 * currentID in step with the pager. currentID is shared by the page listener, the single-tap
 * handler and the download button, so each of them acts on the picture now on screen. Saving runs
 * on a worker thread and reports back through loadHandler on the main thread.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Adapter.PictureAdapter;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.MyImageViewTouch;
import com.zalbedor.inliuzhou.View.ViewPagerFixed;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * 类说明：展示图片
 */
public class ShowNetPicActivity extends BaseActivity implements View.OnClickListener {

    private ViewPagerFixed mViewPager;
    private PictureAdapter mAdapter;
    /**
     * Index of the picture on screen. It starts from the intent's "currentID" extra and is updated
     * on every page change, and taps, caption and saving all index mPics with it.
     */
    private int currentID = 0;

    private TextView mCenterTxt, mDescribeTxt;   //标题信息：中和下
    private ImageView mLeftBtn, mRightBtn;		      //左右按钮
    private RelativeLayout mTopLy;

    /**
     * Replaced wholesale in init() by the intent's list. Each entry supplies the image address and
     * width, the caption, and the act/nID/nURL/nString/nPic values used on a tap.
     */
    public ArrayList<news_info_pic> mPics = new ArrayList<news_info_pic>();
    /**
     * Created lazily by initListViews. It holds one view per picture in the same order as mPics,
     * so a pager position is also an index into mPics.
     */
    private ArrayList<View> listViews = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With a translucent status bar the layout draws underneath it, so the toptop spacer below
        // is given the status bar's height to keep the header clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_showpic);

        SoftHideKeyBoardUtil.assistActivity(ShowNetPicActivity.this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //沉浸式头部兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 获取状态条的高度
            int statusHeight = 0;
            Resources resources = this.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // If the system dimen is not found, resourceId is 0 and the spacer gets height 0.
            if (resourceId > 0) {
                statusHeight = resources.getDimensionPixelSize(resourceId);
            }
            // 获取当前控件的布局对象
            LinearLayout layout = (LinearLayout) findViewById(R.id.toptop);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusHeight);
            layout.setLayoutParams(params);
        }

        // mPics is null when the intent had no "pics" extra, and empty when nothing replaced the
        // initial list. Either way the activity shows a toast and closes instead of building the
        // pager.
        if (mPics != null && mPics.size() > 0) {
            initView();
        } else {
            showToast("获取图片失败，请重试");
            finish();
        }
    }

    @Override
    protected void init() {

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            currentID = bundle.getInt("currentID");
            // getSerializable returns null when the key is absent, and onCreate handles that case.
            mPics = (ArrayList<news_info_pic>) bundle.getSerializable("pics");
            LogUtils.e("WLH", " currentID  =  " + currentID);
            LogUtils.e("WLH", " mPics  =  " + mPics);
        } else {
            showToast("获取图片失败，请重试");
            finish();
        }
    }

    private void initView() {

        mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
        mLeftBtn = (ImageView) findViewById(R.id.btn_left);
        Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 0, 23);
        mLeftBtn.setOnClickListener(this);

        mCenterTxt = (TextView) findViewById(R.id.txt_center);
        Utils.setMargins(mCenterTxt, 2, mScreenWidth, 23, 12, 0, 23);

        mDescribeTxt = (TextView) findViewById(R.id.txt_describe);
        Utils.setMargins(mDescribeTxt, 2, mScreenWidth, 12, 12, 12, 23);

        // Must come after both text views are looked up, because setCurrentID writes to both. For
        // example, with currentID 2 and five pictures the header reads "3/5" before the pager
        // exists.
        setCurrentID();

        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 15, 15);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 12, 23, 23);
        // Glide is used only when GlideLoadUtils.checkGlideLoad allows it for mContext. Otherwise
        // no image is loaded into the download button here.
        if (GlideLoadUtils.checkGlideLoad(mContext)) {
            Glide.with(mContext).load(R.drawable.imgshow_icon_download).fitCenter().into(mRightBtn);
        }
        mRightBtn.setOnClickListener(this);

        mViewPager = (ViewPagerFixed) findViewById(R.id.gallery01);
        // Builds views in mPics order so that adapter position i shows mPics.get(i).
        for (int i = 0; i < mPics.size(); i++) {
            initListViews(mPics.get(i).picString, mPics.get(i).width);
        }

        mAdapter = new PictureAdapter(listViews, this);
        mViewPager.setAdapter(mAdapter);
        // Set after the adapter is attached so the pager opens on the tapped picture rather than
        // the first.
        mViewPager.setCurrentItem(currentID);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Keeps the shared index in step before the header is refreshed.
                currentID = arg0;
                setCurrentID();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Appends one full-screen, black-backed zoomable view for a single picture and gives it a tap
     * handler. The handler reads currentID when the tap happens, not the index this view was built
     * for.
     */
    private void initListViews(String mInfo, int width) {

        if (listViews == null)
            listViews = new ArrayList<View>();
        MyImageViewTouch img = new MyImageViewTouch(this);
        img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        img.setBackgroundColor(Color.BLACK);
        if (GlideLoadUtils.checkGlideLoad(mContext)) {
            // The load source comes from BaseTools.PicStringHelper with the picture's address and
            // width. override(800, 600) limits the decoded size, so the pager never holds
            // full-resolution bitmaps.
            Glide.with(mContext)
                    .load(BaseTools.PicStringHelper(mInfo, width))
                    .placeholder(R.drawable.loading_anim_small)
                    .error(R.drawable.ico_small)
                    .override(800, 600)// 压缩裁剪大图
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)// 采用glide的默认缓存策略
                    .into(img);
        }
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        img.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {

                // Only the visible page receives taps, so currentID picks that page's entry.
                final news_info_pic mInfo = mPics.get(currentID);
                LogUtils.e(null, "mInfo.act = " + mInfo.act);
                // A picture with no act closes the viewer on tap. A picture with an act opens the
                // linked screen instead.
                if (mInfo.act != null && !mInfo.act.equals("")) {

                    String act = mInfo.act;

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // A null class name means the tap does nothing.
                    String classname = Utils.changeTagName(act);
                    if (classname != null) {
                        // This one class-name value hands nURL to Utils.openWxApplet instead of
                        // starting an activity.
                        if (classname.equals("com.zalbedor.WxApplet")) {
                            Utils.openWxApplet(mContext, mInfo.nURL);
                        } else {
                            intent.setClassName(ShowNetPicActivity.this, classname);
                            bundle.putInt("nID", mInfo.nID);
                            if (mInfo.nURL != null)
                                bundle.putString("nURL", mInfo.nURL.trim());
                            bundle.putString("nString", mInfo.nString);
                            bundle.putString("nPic", mInfo.nPic);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } else {
                    finish();
                }
            }
        });

        listViews.add(img);
    }


    /**
     * Updates the counter and caption for currentID. The caption is only overwritten when instr is
     * non-null, so a picture without one keeps the previous text.
     */
    private void setCurrentID() {

        mCenterTxt.setText((currentID + 1) + "/" + mPics.size());

        if (mPics.get(currentID).instr != null)
            mDescribeTxt.setText(mPics.get(currentID).instr);

    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                savePic();
                break;
            default:
                break;
        }
        // Runs after every click, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
    }

    /**
     * Downloads the current picture's original picString, without the width helper or the size
     * override, and saves it to the gallery. submit().get() blocks, which is why this runs on a
     * new thread. Any exception, including a failed load, posts message 2 so the user still sees a
     * failure toast.
     */
    private void savePic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GlideLoadUtils.checkGlideLoad(mContext)) {
                        Bitmap bitmap = Glide.with(mContext)
                                .asBitmap()
                                .load(mPics.get(currentID).picString)
                                .submit()
                                .get();
                        Utils.saveToSystemGallery(mContext, bitmap, loadHandler);
                    }
                } catch (Exception e) {
                    Message message = loadHandler.obtainMessage();
                    message.what = 2;
                    loadHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Created on the thread that builds the activity, so the toasts run on the main thread. For
     * message 1, arg1 of -1 means failure; otherwise obj is the saved location shown to the user.
     * Message 2 comes from the exception path in savePic, and other codes are ignored.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 != -1) {
                        Toast.makeText(mContext, "图片已保存到" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(mContext, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
