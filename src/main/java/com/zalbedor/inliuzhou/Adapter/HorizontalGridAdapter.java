/*
 * Supplies the cells of a horizontal icon grid from a GridViewInfo. getView reuses or inflates
 * item_hor_grid, sizes and dims the icon for night mode, and loads each item's icon through Glide
 * with a default placeholder. It then shows the item's subject, in nav_font_color when one is
 * given.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Model.GridViewInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

public class HorizontalGridAdapter extends BaseAdapter {

    private Context mContext;
    public GridViewInfo mInfo;
    private int mScreenWidth = 0;

    public HorizontalGridAdapter(Context context, GridViewInfo info, int screenWidth){
        this.mContext = context;
        mScreenWidth = screenWidth;
        this.mInfo = info;
    }

    @Override
    public int getCount() {
        return mInfo.mItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself; the cell data is read through mInfo.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflated only when there is no recycled view to reuse.
        if(view == null)
        {
           view =  LayoutInflater.from(mContext).inflate(R.layout.item_hor_grid, viewGroup,false);
        }
        ImageView iv_item = (ImageView) BaseViewHolder.get(view, R.id.iv_item);
        // Alpha is set in both branches because a recycled cell may still carry the other mode's
        // value.
        if(Utils.isNightMode(mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK))
        {
            iv_item.setAlpha(0.7f);
        }
        else
        {
            iv_item.setAlpha(1f);
        }
        Utils.setSize(iv_item,2,mScreenWidth,60,46);
        // mContext must be a BaseActivity for the cast in the URL call to succeed.
        if(GlideLoadUtils.checkGlideLoad(mContext))
            Glide.with(mContext).load(Utils.Get_ImageServer_URL(mInfo.mItems.get(i).mIcon,(BaseActivity)mContext)).placeholder(R.drawable.entrypanel_icon_default).into(iv_item);

        TextView tv_item = (TextView) BaseViewHolder.get(view, R.id.tv_item);
        Utils.setMargins(tv_item,2,mScreenWidth,0,3,0,7);
        // When nav_font_color is null or empty the color is left unset, so the cell keeps the
        // layout's text color or the one from its last use.
        if(mInfo.nav_font_color!=null && !mInfo.nav_font_color.equals("")) {
            // Color.parseColor throws on a string it cannot parse, such as a hex value without the
            // leading #; the error is logged and the color is left as it was.
            try {
                tv_item.setTextColor(Color.parseColor(mInfo.nav_font_color));
            } catch (Exception e)
            {
                LogUtils.e(null,"mInfo.nav_font_color = " + mInfo.nav_font_color);
                LogUtils.e(null,"e = " + e);
            }
        }
        tv_item.setText(mInfo.mItems.get(i).subject);
        return view;
    }
}
