/*
 * Drives an endlessly looping, auto-advancing banner of gallery images in a ViewPager and opens
 * the tapped item's target screen. The pager reports Integer.MAX_VALUE pages. Each position is
 * folded onto one of two preallocated rows of ImageViews, at row (position / size) % 2 and column
 * position % size, and instantiateItem, destroyItem and init all use that same mapping. A Handler
 * reposts GalleryRunnable every PHOTO_CHANGE_TIME ms while running is 1: AutoRun starts that
 * chain, stop ends it, and the touch listener pauses it during a drag. Each selected page goes
 * through init, which updates the indicator, dims the view in night mode and binds its click
 * handler.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.GalleryInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.cacheimage;
import com.zalbedor.inliuzhou.View.PageIndicatorView;
import com.zalbedor.inliuzhou.View.inLiuzhou_Textview;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class GalleryAdapter extends PagerAdapter {

    cacheimage cacheimage;
    PageIndicatorView mPageIndicatorView;
    ViewPager detialGallery;
    inLiuzhou_Textview mGalleryText;
    Handler uiHandler;
    /**
     * Two rows holding one ImageView per gallery item, built once in the constructor. The row
     * flips every full lap, so pages on either side of a lap boundary use different instances:
     * with 4 items, position 199 is row 1, column 3, and position 200 is row 0, column 0.
     */
    private ImageView[][] mImageViews;
    private Context mContext;
    List<GalleryInfo> gallery;
    int width;
    int height;
    /**
     * Is 1 while auto-advance is on and 0 after stop; GalleryRunnable and the touch listener read
     * it before reposting.
     */
    int running = 0;//设置标记

    /**
     * Main-thread queue for GalleryRunnable; removeCallbacks on it cancels whatever advance is
     * pending.
     */
    private Handler GalleryHandler = new Handler();

    /**
     * Delay in milliseconds between automatic page advances; it is public, so callers can change
     * it before the next repost.
     */
    public int PHOTO_CHANGE_TIME = 5000;
    /**
     * One auto-advance step: moves the pager forward one page and, while running is 1, schedules
     * itself again, so the loop continues until stop is called or a touch removes the callback.
     */
    private Runnable GalleryRunnable = new Runnable() {
        @Override
        public void run() {
            // With zero or one image there is nothing to rotate, and returning here also ends the
            // chain without reposting.
            if (gallery.size() <= 1) return;
            // 更新当前的ViewPager正显示的index
            int position = detialGallery.getCurrentItem();
            detialGallery.setCurrentItem(position + 1);
            // The flag is checked after advancing, so a step already queued when stop ran still
            // moves one page before the chain ends.
            if (1 == running)//判断标记，标记为1执行postDelayed
                GalleryHandler.postDelayed(this, PHOTO_CHANGE_TIME);
        }
    };

    public int Running() {
        return running;
    }

    /**
     * Only clears the flag and leaves any queued callback in place, so at most one more advance
     * fires.
     */
    public void stop() {
        this.running = 0; //标记为0不执行postDelayed
    }

    /**
     * Starts or restarts auto-advance; the first page change comes PHOTO_CHANGE_TIME ms after this
     * call.
     */
    public void AutoRun() {
        this.running = 1;//标记为1执行postDelayed
        // Removing first keeps a single chain pending; without it, calling AutoRun twice would
        // post two runnables and advance two pages per interval.
        GalleryHandler.removeCallbacks(GalleryRunnable);
        GalleryHandler.postDelayed(GalleryRunnable, PHOTO_CHANGE_TIME);//这句是启动计时器
    }
    //ViewPager的适配器
    public GalleryAdapter(Context paramContext, List<GalleryInfo> gallery, int w, int h,Handler uiHandler,
                          PageIndicatorView mPageIndicatorView, ViewPager detialGallery) {
        this.mContext = paramContext;
        this.gallery = gallery;
        this.width = w;
        this.height = h;
        this.cacheimage = new cacheimage("/cache_image/s/", paramContext);
        this.uiHandler = uiHandler;
        this.mPageIndicatorView = mPageIndicatorView;
        this.detialGallery = detialGallery;

        if (mImageViews != null) {
            mImageViews = null;
        }
        // Each row gets its own full set of views, so the pager can hold the current page and its
        // neighbours without needing one instance twice. The exception is a single image, where
        // both neighbours fold onto the same view.
        mImageViews = new ImageView[2][];//创建两层的二维数组
//        2维数组的第一纬度是的索引记录循环的次数，第二纬度是记录当前图片的位置
        mImageViews[0] = new ImageView[gallery.size()];
        mImageViews[1] = new ImageView[gallery.size()];
        for (int row = 0; row < mImageViews.length; row++) {
            for (int col = 0; col < mImageViews[row].length; col++) {
                ImageView imageView = new ImageView(mContext);
                // The loadpic background shows until Glide fills the image in instantiateItem.
                imageView.setBackgroundResource(R.drawable.loadpic);
                mImageViews[row][col] = imageView;
            }
        }
        if (detialGallery != null) {
            // Every selected page is routed through init, so the indicator and the click target
            // follow the visible item.
            detialGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    init(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Pauses auto-advance while a finger is down or moving, and re-arms it on release or
            // cancel only if running is still 1.
            detialGallery.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming the event with 0 or 1 items keeps the pager from receiving drags,
                    // so a single image cannot be swiped.
                    if(gallery.size() == 0 || gallery.size() ==1)
                        return true;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            GalleryHandler.removeCallbacks(GalleryRunnable);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if(1 == running)
                                GalleryHandler.postDelayed(GalleryRunnable,PHOTO_CHANGE_TIME);
                            break;
                        case MotionEvent.ACTION_UP:
                            if(1 == running)
                                GalleryHandler.postDelayed(GalleryRunnable,PHOTO_CHANGE_TIME);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            GalleryHandler.removeCallbacks(GalleryRunnable);
                            break;
                    }
                    // Returning false lets the ViewPager handle the same event, so swiping still
                    // works alongside the pause logic.
                    return false;
                }
            });

            // Starts far from 0 at a multiple of the item count, so the user can also swipe
            // backward. With 4 items that is position 200, which folds to row 0, column 0.
            detialGallery.setCurrentItem(gallery.size() * 50);
            // Position 0 and the start position size * 50 both fold to row 0, column 0, so binding
            // position 0 here prepares the view that is actually shown first.
            init(0);
        }
    }

    @Override
    public int getCount() {
        // Effectively endless; instantiateItem, destroyItem and init fold each real position onto
        // the gallery by modulo.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // The identity check works because instantiateItem returns the very ImageView it added.
        return v == obj;
    }

    @Override
    public void destroyItem(View paramView, int paramInt, Object paramObject) {
        // Uses the same row and column folding as instantiateItem, so the view removed is the one
        // that was added for this position.
        if (gallery.size() == 1){
            ((ViewPager) paramView).removeView(mImageViews[(paramInt / gallery.size()) % 2][0]);
        }else {
            ((ViewPager) paramView).removeView(mImageViews[(paramInt / gallery.size()) % 2][paramInt % gallery.size()]);
        }
    }

    /**
     * Creates the page for a virtual position by reusing the preallocated view at its row and
     * column. It attaches that view to the pager and starts an image load for the matching gallery
     * item.
     */
    @Override
    public Object instantiateItem(View paramView, final int paramInt) {

        //2维数组的第一纬是某个循环的的次数，第二纬是在当前循环中的位置信息
        int row = (paramInt / gallery.size()) % 2; // 获取当前的层数
        int column = paramInt % gallery.size();

        if (gallery.size() == 1) {
            // A view may have only one parent, and with one image the neighbouring positions share
            // an instance, so the view is detached before it is added again.
            ViewGroup parent = (ViewGroup) mImageViews[row][0].getParent();
            if (parent != null) {
                parent.removeView(mImageViews[row][0]);
            }
            mImageViews[row][0].setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewPager) paramView).addView(mImageViews[row][0]);

            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                // mContext must be a BaseActivity or this cast throws; Utils.Get_ImageServer_URL
                // builds the request from the item's picString.
                Glide.with(mContext)
                        .load(Utils.Get_ImageServer_URL(gallery.get(0).picString, (BaseActivity) mContext))
                        .into(mImageViews[row][0]);
            }
        } else {
            // Detaching first also covers a view that is still attached to a page the pager has
            // not yet destroyed.
            ViewGroup parent = (ViewGroup) mImageViews[row][column].getParent();
            if (parent != null) {
                parent.removeView(mImageViews[row][column]);
            }
            mImageViews[row][column].setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewPager) paramView).addView(mImageViews[row][column], 0);

            if (GlideLoadUtils.checkGlideLoad(mContext)) {
                Glide.with(mContext)
                        .load(Utils.Get_ImageServer_URL(gallery.get(column).picString, (BaseActivity) mContext))
                        .into(mImageViews[row][column]);
            }
        }

        // This must be the same object that was added, since isViewFromObject compares by
        // identity.
        return mImageViews[(paramInt / gallery.size()) % 2][paramInt % gallery.size()];
    }

    /**
     * Binds the page at a virtual position: updates the indicator to the item index, sets the
     * view's alpha for night mode and installs the click handler that opens the item's target.
     */
    private void init(int paramInt) {
        mPageIndicatorView.setCurrentPage(paramInt);
        int row = (paramInt / gallery.size()) % 2; // 获取当前的层数
        int column = paramInt % gallery.size();//10张图片就在0 - 9图片直接取值，无论循环了多少轮
        View curView = null;

        // This second call sets the indicator to the folded index, a value from 0 to size - 1.
        mPageIndicatorView.setCurrentPage(column);
        if (gallery.size() == 1) {
            curView = mImageViews[row][0];
        } else {
            curView = mImageViews[row][column];
        }

        // Night mode dims the banner to 70% alpha. The alpha is reapplied on every selection, so a
        // theme change takes effect when the page is next selected.
        if(Utils.isNightMode(mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK))
        {
            curView.setAlpha(0.7f);
        }
        else
        {
            curView.setAlpha(1f);
        }
        // column is captured, so the click acts on the item this view shows: with 4 items,
        // position 206 gives column 2, which reads gallery.get(2).
        curView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("WLH","  act = " + gallery.get(column).act);
                LogUtils.e("WLH","  nID = " + gallery.get(column).nID);
                LogUtils.e("WLH","  nString = " + gallery.get(column).nString);
                LogUtils.e("WLH","  nURL = " + gallery.get(column).nURL);
                LogUtils.e("WLH","  nPic = " + gallery.get(column).nPic);

                // An item with no act opens nothing and only reaches the tracking call below.
                if(gallery.get(column).act != null && !gallery.get(column).act.equals("")) {
                    String activity = Utils.changeTagName(gallery.get(column).act);

                    // Utils.changeTagName maps act to a target name; a null result opens nothing.
                    if (activity != null) {
                        // This mapped name selects a mini-program launch with nURL instead of an
                        // Activity.
                        if(activity.equals("com.zalbedor.WxApplet"))
                        {
                            Utils.openWxApplet(mContext,gallery.get(column).nURL);
                        }
                        else
                        {
                            Intent intent = new Intent();
                            Bundle extras = new Bundle();
                            // The name is used as an Activity class in this app's package, so it
                            // must name a declared Activity or startActivity throws.
                            intent.setClassName(mContext, activity);

                            if (gallery.get(column).nID != null) {
                                // An nID that is not a decimal integer string is left out.
                                try {
                                    extras.putInt("nID", Integer.valueOf(gallery.get(column).nID));
                                } catch (NumberFormatException e) {
                                    LogUtils.e("WLH", "  bad nID");
                                }
                            }
                            if (gallery.get(column).nURL != null) {
                                // Trimmed so that whitespace around the URL does not reach the
                                // target screen.
                                extras.putString("nURL", gallery.get(column).nURL.trim());

                            }
                            extras.putString("nString", gallery.get(column).nString);
                            extras.putString("nPic", gallery.get(column).nPic);

                            intent.putExtras(extras);
                            mContext.startActivity(intent);
                        }
                    }
                }
                // Runs on every click, whether or not anything was opened, and reports the click
                // to the Sensors Data analytics SDK.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
