/*
 * Fills a grid of video column labels from a list of categories and highlights each entry whose
 * isSelected flag is set. getView reuses convertView when one is given, so every call resets the
 * background, the text colour and the R.id.columnid tag. The tag is 1 for a selected cell and 0
 * otherwise, which keeps a recycled cell from keeping an earlier item's state. Unselected cells
 * follow the system night mode.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.VideoCategoryInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.util.ArrayList;

public class VideoColumnAdapter extends BaseAdapter {
    private ArrayList<VideoCategoryInfo> mInfos;
    private int mScreenWidth;
    private Context mContext = null;

    public VideoColumnAdapter(ArrayList<VideoCategoryInfo> list, int screenWidth, Context context) {
        this.mInfos = list;
        this.mScreenWidth = screenWidth;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public VideoCategoryInfo getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0; no stable ids are offered.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_column_grid, parent, false);
        }
        TextView txtColumn = (TextView) BaseViewHolder.get(convertView, R.id.txt_column);
        Utils.setSize(txtColumn, 2,mScreenWidth, 83, 35);
        Utils.setMargins(txtColumn, 2, mScreenWidth, 0, 12, 0, 0);
        //设置点的tag为0
        txtColumn.setTag(R.id.columnid,0);
        // ListName must be non-null here, because trim is called on it directly.
        txtColumn.setText(mInfos.get(position).ListName.trim());
        if (mInfos.get(position).isSelected) {
            //设置点击点
            txtColumn.setTag(R.id.columnid,1);
            txtColumn.setBackgroundResource(R.drawable.bg_video_column_selected);
            txtColumn.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            txtColumn.setTag(R.id.columnid,0);
            txtColumn.setBackgroundResource(R.drawable.bg_video_column_normal);
            //设置非点击点
            int iMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (Utils.isNightMode(iMode)) {
                // 179 out of 255 dims the normal background to about 70% at night; the day branch
                // sets a full 255 explicitly.
                txtColumn.getBackground().setAlpha(179);
                txtColumn.setTextColor(Color.parseColor("#B3B3B3"));
            } else {
                txtColumn.getBackground().setAlpha(255);
                txtColumn.setTextColor(Color.parseColor("#262626"));
            }
        }
        return convertView;
    }
}
