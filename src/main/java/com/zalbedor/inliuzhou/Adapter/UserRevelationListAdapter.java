/*
 * Renders a list of user posts: each row shows avatar, name, time, text, a picture grid and an
 * optional address. A null or blank name falls back to the app name string. Each bind gives the
 * row's NoScrollGridView a fresh PictureAdapter tied to that row's position. Each grid cell's
 * image carries the row position under R.id.gridid. The grid click listener reads it back to open
 * ShowNetPicActivity with that post's pictures and the tapped index. PictureAdapter is an inner
 * class, so it shares mInfos, mActivity and mScreenWidth with the outer adapter.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalbedor.inliuzhou.Activity.ShowNetPicActivity;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.Model.transfer_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.NoScrollGridView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class UserRevelationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the constructor; PictureAdapter also reads picture lists straight
     * from it.
     */
    private ArrayList<transfer_main> mInfos;
    private Activity mActivity;
    private Handler loadHandler;
    private int mScreenWidth;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_main://主布局点击事件
                    mInfos.size();
                    break;
            }
            // Every click on a view using this listener is reported to the tracking helper.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The list is not copied, so the caller must notify the adapter after changing it.
     */
    public UserRevelationListAdapter(ArrayList<transfer_main> infos, Activity mActivity, Handler loadHandler, int mScreenWidth) {
        mInfos = infos;
        this.mActivity = mActivity;
        this.loadHandler = loadHandler;
        this.mScreenWidth = mScreenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_revelation, parent, false);
        return new StyleZeroHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleZeroHolder) {
            bindStyleZero((StyleZeroHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    /**
     * Looks up views and applies scaled sizes and margins once per holder; binding only changes
     * content.
     */
    private class StyleZeroHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;//主布局
        ImageView faceView;//头像
        TextView nameTxt, timeTxt, contentTxt;//姓名 日期
        NoScrollGridView gridView;
        TextView locationTxt;

        public StyleZeroHolder(View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);
            faceView = itemView.findViewById(R.id.iv_userface);
            Utils.setSize(faceView, 1, mScreenWidth, 35, 35);
            Utils.setMargins(faceView, 1, mScreenWidth, 0, 0, 12, 0);
            nameTxt = itemView.findViewById(R.id.txt_name);
            timeTxt = itemView.findViewById(R.id.txt_time);
            Utils.setMargins(timeTxt, 1, mScreenWidth, 0, 6, 0, 0);
            contentTxt = itemView.findViewById(R.id.txt_content);
            Utils.setMargins(contentTxt, 1, mScreenWidth, 0, 6, 0, 12);
            gridView = itemView.findViewById(R.id.noScrollgridview);
            Utils.setMargins(gridView, 1, mScreenWidth, 0, 0, 0, 12);
            // A transparent selector stops the grid from drawing a highlight behind a pressed
            // cell.
            gridView.setSelector(new ColorDrawable(0));//解决gridview中出现选择器颜色
            locationTxt = itemView.findViewById(R.id.txt_location);
            Utils.setMargins(locationTxt, 1, mScreenWidth, 0, 0, 0, 12);
        }
    }

    private void bindStyleZero(StyleZeroHolder holder, int position) {
        holder.mRootLy.setTag(position);//主页面
        holder.mRootLy.setOnClickListener(mOnClickListener);
        //头像开始
        if (mInfos.get(position).userFace != null && !mInfos.get(position).userFace.trim().equals("")) {
            if (GlideLoadUtils.checkGlideLoad(mActivity))
                Glide.with(mActivity)
                        .load(BaseTools.PicStringHelper(mInfos.get(position).userFace, -1))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(R.drawable.ico)
                        .into(holder.faceView);
        } else {
            if (GlideLoadUtils.checkGlideLoad(mActivity))
                Glide.with(mActivity)
                        .load(R.drawable.ico)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(holder.faceView);
        }
        //姓名
        if (mInfos.get(position).nickName != null && !mInfos.get(position).nickName.trim().equals(""))
            holder.nameTxt.setText(mInfos.get(position).nickName);
        else
            holder.nameTxt.setText(mActivity.getString(R.string.app_name));
        //日期
        holder.timeTxt.setText(mInfos.get(position).dateandtime);
        //内容
        holder.contentTxt.setText(mInfos.get(position).bbsContent);

        // The picture count picks the grid shape: 0 hides it, 1 uses one wide column, 2 or 4 use
        // two columns, and 3 or 5+ use three columns. The width divides before multiplying, so it
        // truncates. For example, width 1080 gives 1080/360 = 3, then 3 × 336 = 1008; width 1000
        // gives 2 × 336 = 672.
        int mPic = mInfos.get(position).bbs_pic.size();
        switch (mPic) {
            case 0:
                holder.gridView.setVisibility(View.GONE);
                break;
            case 1:
                holder.gridView.setVisibility(View.VISIBLE);
                holder.gridView.setNumColumns(1);
                holder.gridView.setColumnWidth((mScreenWidth / 360) * 336);
                break;
            case 2:
            case 4:
                holder.gridView.setVisibility(View.VISIBLE);
                holder.gridView.setNumColumns(2);
                holder.gridView.setColumnWidth((mScreenWidth / 360) * 107);
                break;
            default:
                holder.gridView.setVisibility(View.VISIBLE);
                holder.gridView.setNumColumns(3);
                holder.gridView.setColumnWidth((mScreenWidth / 360) * 107);
                break;

        }

        holder.gridView.setTag(position);
        // A new listener is set on every bind, replacing the one from the holder's previous
        // position.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                Intent intent = new Intent(mActivity, ShowNetPicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("currentID", position1);
                // The post index comes from the tag PictureAdapter stored on the cell image, not
                // from position1. position1 is the picture's index inside the grid and becomes
                // currentID.
                int mainID = Integer.parseInt(((PictureAdapter.ViewHolder) view.getTag()).image.getTag(R.id.gridid).toString());
                bundle.putSerializable("pics", mInfos.get(mainID).bbs_pic);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position1);
            }
        });
        // A new PictureAdapter per bind takes this row's picture list at construction, so each
        // grid always shows the row it was bound with.
        PictureAdapter adapter = new PictureAdapter(mActivity, position);
        holder.gridView.setAdapter(adapter);

        //位置
        if (mInfos.get(position).address != null && !mInfos.get(position).address.trim().equals("")) {
            holder.locationTxt.setText(mInfos.get(position).address);
            holder.locationTxt.setVisibility(View.VISIBLE);
        } else
            holder.locationTxt.setVisibility(View.GONE);
    }


    /**
     * Non-static inner class: it reads the outer mInfos, mActivity and mScreenWidth directly, and
     * its list is that outer row's bbs_pic.
     */
    public class PictureAdapter extends BaseAdapter {
        private boolean shape;
        private Activity context;
        private int selectedPosition = -1;
        private int mainPosition = -1;
        private ArrayList<news_info_pic> mPic;
        private LayoutInflater inflater;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        /**
         * mainPosition must be a valid index into mInfos, because the picture list is read here
         * immediately.
         */
        public PictureAdapter(Activity context, int mainPosition) {
            this.context = context;
            this.mainPosition = mainPosition;
            mPic = mInfos.get(mainPosition).bbs_pic;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPic.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pic_grid, parent, false);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.iv_item);
                // Stores the outer row position as a string, so the grid click listener can parse
                // it back to find the post.
                holder.image.setTag(R.id.gridid, "" + mainPosition);
                // This local int shadows the picture-list field only inside this block; the list
                // field is used again further down. One picture gets a 336×240 cell anchored at
                // the start, and every other count gets 107×107.
                int mPic = this.getCount();
                switch (mPic) {
                    case 0:
                        break;
                    case 1:
                        Utils.setSize(holder.image, 2, mScreenWidth, 336, 240);
                        holder.image.setScaleType(ImageView.ScaleType.FIT_START);
                        break;
                    case 2:
                    case 4:
                        Utils.setSize(holder.image, 2, mScreenWidth, 107, 107);
                        break;
                    default:
                        Utils.setSize(holder.image, 2, mScreenWidth, 107, 107);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each picture goes through PicStringHelper with 500, is drawn with
            // GlideRoundTransform(mActivity, 3), and shows the small icon while loading.
            if (mPic.get(position) != null && !mPic.get(position).equals("")) {
                if (GlideLoadUtils.checkGlideLoad(mActivity))
                    Glide.with(mActivity)
                            .load(BaseTools.PicStringHelper(mPic.get(position).picString, 500))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ico_small)
                            .transform(new GlideRoundTransform(mActivity, 3))
                            .into(holder.image);
            }
            return convertView;
        }

        /**
         * Public because the grid click listener casts each cell's tag to this type to read the
         * image's row tag.
         */
        public class ViewHolder {
            public ImageView image;
        }
    }
}
