/*
 * Supplies full-size banner images from DoubleBannerInfo records to a banner library adapter that
 * runs on a ViewPager2. Each page is a bare ImageView created in onCreateHolder, and onBindView
 * fills it from the image server URL built from the record's Pic field. updateData replaces the
 * contents of the list kept by the base class, and snapToCorrectPage moves the pager's inner
 * RecyclerView back onto the current page.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.DoubleBannerInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class DoubleBannerAdapter extends BannerAdapter<DoubleBannerInfo, DoubleBannerAdapter.ImageHolder> {

    private Context mContext;

    private ViewPager2 mPager;

    /**
     * mContext must be a BaseActivity, because onBindView casts it when building the image URL.
     */
    public DoubleBannerAdapter(Context mContext, List<DoubleBannerInfo> mDatas, ViewPager2 mPager) {
        super(mDatas);

        this.mContext = mContext;
        this.mPager = mPager;
    }

    public void updateData(List<DoubleBannerInfo> mDatas) {
        LogUtils.e("WLH", "  updateData ================== ");

        // The contents are copied into the base class's list instead of swapping the reference,
        // and then every page is rebound.
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Each page is a plain ImageView that fills the pager; FIT_XY stretches the picture to
        // fill it regardless of its aspect ratio.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(ImageHolder holder, DoubleBannerInfo data, int position, int size) {
        // The Glide request is tied to the page view, and the small icon shows until the image
        // arrives.
        if (GlideLoadUtils.checkGlideLoad(mContext))
            Glide.with(holder.itemView)
                    .load(Utils.Get_ImageServer_URL(data.Pic, (BaseActivity) mContext))
                    .placeholder(R.drawable.ico_small)
                    .into(holder.imageView);
    }

    /**
     * ViewPager2 keeps its pages in a RecyclerView as its first child; smooth-scrolling that child
     * to getCurrentItem settles a page left partly scrolled. Any failure, such as that child not
     * being a RecyclerView, is only logged.
     */
    public void snapToCorrectPage() {
        try {
            if (mPager != null) {
                if (mPager.getChildAt(0) != null) {
                    RecyclerView rv = (RecyclerView) mPager.getChildAt(0);
                    rv.smoothScrollToPosition(mPager.getCurrentItem());
                }
            }
        } catch (Exception e) {
            LogUtils.e("WLH", "snapToCorrectPage e = " + e);
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }
}
