/*
 * Feeds a banner carousel with GalleryInfo items, showing each one as a full-size ImageView whose
 * picture is fetched with Glide. The list lives in the BannerAdapter superclass as mDatas, and
 * updateData swaps its contents in place and then redraws. The ViewPager2 given to the constructor
 * is used only by snapToCorrectPage, to realign the pager's scroll on the current page.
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
import com.zalbedor.inliuzhou.Model.GalleryInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MyBannerAdapter extends BannerAdapter<GalleryInfo, MyBannerAdapter.ImageHolder> {

    private ViewPager2 mPager;
    /**
     * Must be a BaseActivity, since onBindView casts it to one when building image URLs.
     */
    private Context mContext;

    public MyBannerAdapter(Context context, List<GalleryInfo> mDatas, ViewPager2 viewPager) {
        super(mDatas);
        this.mContext = context;
        this.mPager = viewPager;
    }

    //更新数据
    public void updateData(List<GalleryInfo> data) {
        LogUtils.e("WLH", "  updateData ================== ");
        // The same list object is cleared and refilled rather than replaced; if data were that
        // same list, clearing it would leave nothing to add.
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    //由于只显示图片，这里自定义一个holder只包含一个ImageView
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches each picture to fill the banner, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new ImageHolder(imageView);
    }

    //绑定的时候，进行图片赋值。图片地址是data.picString
    @Override
    public void onBindView(ImageHolder holder, GalleryInfo data, int position, int size) {
        // Nothing loads when GlideLoadUtils.checkGlideLoad refuses the context.
        if (GlideLoadUtils.checkGlideLoad(mContext)) {
            // The address is built from picString by Utils.Get_ImageServer_URL, and ico_small
            // shows while the image loads.
            Glide.with(holder.itemView)
                    .load(Utils.Get_ImageServer_URL(data.picString, (BaseActivity) mContext))
                    .placeholder(R.drawable.ico_small)
                    .into(holder.imageView);
        }
    }

    //自定义的Holder，持有每个Item的的所有界面元素。这里就一个imageView
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }

    /**
     * Casts the pager's first child to RecyclerView and smooth-scrolls it to getCurrentItem,
     * pulling a half-scrolled page back into place; any failure, such as a child of another type,
     * is only logged.
     */
    public void snapToCorrectPage() {
        try {
            if (mPager != null && mPager.getChildAt(0) != null) {
                ((RecyclerView) mPager.getChildAt(0)).smoothScrollToPosition(mPager.getCurrentItem());
            }
        } catch (Exception ex) {
            LogUtils.e("WLH", "snapToCorrectPage e = " + ex);
        }

    }
}
