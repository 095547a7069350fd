/*
 * Previews locally chosen images, given as Uris, in a swipeable zoomable pager and lets the user
 * delete them, returning the deleted Uris to the caller. init() reads the start index and the Uri
 * list, onCreate sizes the status-bar spacer, and initView builds one view per Uri. A delete moves
 * the Uri at currentID from mPics to mDelPics and drops the matching view, keeping both lists
 * aligned by index. back() is reached from the left button, the back key or deleting the last
 * picture; it sets result code 1 with mDelPics and finishes.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbedor.inliuzhou.Adapter.PictureAdapter;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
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
public class ShowPicActivity extends BaseActivity implements View.OnClickListener {

    private ViewPagerFixed mViewPager;
    private PictureAdapter mAdapter;
    private int currentID = 0;

    private TextView mCenterTxt;   //标题信息
    private ImageView mLeftBtn, mRightBtn;		      //左右按钮

    private RelativeLayout mTopLy;

    public ArrayList<Uri> mPics = new ArrayList<Uri>();// 传过来的
    /**
     * Collects removed Uris in the order they were deleted, for back() to return.
     */
    public ArrayList<Uri> mDelPics = new ArrayList<>();// 删除掉的

    private ArrayList<View> listViews = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_showpic);

        SoftHideKeyBoardUtil.assistActivity(ShowPicActivity.this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //沉浸式头部兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 获取状态条的高度
            int statusHeight = 0;
            Resources resources = this.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = resources.getDimensionPixelSize(resourceId);
            }
            // 获取当前控件的布局对象
            LinearLayout layout = (LinearLayout) findViewById(R.id.toptop);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), statusHeight);
            layout.setLayoutParams(params);
        }

        // Builds the pager without checking whether mPics has entries.
        initView();
    }

    @Override
    protected void init() {

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            currentID = bundle.getInt("currentID");
            // Reads the picked Uris under the same key the caller uses for its selection list.
            mPics = bundle.getParcelableArrayList("pic_select_List_Config");// 选择的图片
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

        setCurrentID();

        mRightBtn = (ImageView) findViewById(R.id.btn_right);
        Utils.setSize(mRightBtn, 2, mScreenWidth, 19, 19);
        Utils.setMargins(mRightBtn, 2, mScreenWidth, 0, 12, 23, 23);
        mRightBtn.setOnClickListener(this);

        mViewPager = (ViewPagerFixed) findViewById(R.id.gallery01);
        for (int i = 0; i < mPics.size(); i++) {
            initListViews(mPics.get(i));
        }

        mAdapter = new PictureAdapter(listViews, this);

        mViewPager.setAdapter(mAdapter);
        // Opens on the picture the caller chose.
        mViewPager.setCurrentItem(currentID);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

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
     * 初始化相册列表
     */
    private void initListViews(Uri picUri) {
        // Created on first use; it stays aligned by index with mPics.
        if (listViews == null) {
            listViews = new ArrayList<View>();
        }

        MyImageViewTouch img = new MyImageViewTouch(this);
        img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        img.setBackgroundColor(Color.BLACK);

        if (GlideLoadUtils.checkGlideLoad(mContext)) {
            Glide.with(mContext)
                    .load(picUri)
                    .placeholder(R.drawable.loading_anim_small)
                    .error(R.drawable.ico_small)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)// 不使用磁盘缓存
                    .into(img);
        }
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        img.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {
                // Closes through finish() alone, so no result intent is set on this path.
                finish();
            }
        });

        listViews.add(img);
    }

    private void setCurrentID() {

        // The counter is the only header text, e.g. "1/3" for index 0 of three Uris.
        mCenterTxt.setText((currentID + 1) + "/" + mPics.size());
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.btn_left:
                back();
                break;
            case R.id.btn_right:
                delPic();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
    }

    /**
     * Removes the picture on screen. Example: with three Uris and currentID 1, the Uri at index 1
     * moves to mDelPics and both lists shrink to two. The former third picture now sits at index
     * 1, and the header reads "2/2".
     */
    private void delPic() {

        mDelPics.add(mPics.remove(currentID));// 将图片从新的集合中移除，并且添加到删除的集合中。
        // Detaches all page views from the pager before the adapter is given the shortened list
        // and notified.
        mViewPager.removeAllViews();
        listViews.remove(currentID);// 删除ImageView，某一位

        mAdapter.setListViews(listViews);
        setCurrentID();

        mAdapter.notifyDataSetChanged();
        // Deleting the last picture returns straight to the caller with everything in mDelPics.
        if (listViews.size() == 0)// 图片都被删除完毕,直接退出activity
            back();
    }

    /**
     * back 返回时，传过去删除的Uri集合
     */
    private void back() {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("pic_del_List_Config", mDelPics); // 删除的图片
        intent.putExtras(bundle);
        // The result code is the literal 1, so the caller must check for 1 to read
        // "pic_del_List_Config".
        ShowPicActivity.this.setResult(1, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also goes through back(), so deletions are reported however the user
        // leaves. Returning true stops the default handling from finishing without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
