/*
 * Binds a list of BBSCommentInfo rows into a RecyclerView, either as a full post card (avatar,
 * name, badge, reply and ding counts, text, picture grid, location) or as a compact reply row.
 * onCreateViewHolder picks a layout from the view type, and onBindViewHolder sends each holder by
 * its class to bindStyleZero or bindStyleOne, which both read mInfos by position. When the shared
 * emoji list is non-empty, text goes through Utils.changeText with mActivity cast to BaseActivity,
 * so the activity must be a BaseActivity. Each post card gets a fresh nested PictureAdapter whose
 * image views carry the row index, so the grid's click listener can open ShowNetPicActivity with
 * that row's pictures. Every Glide load first passes GlideLoadUtils.checkGlideLoad(mActivity).
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Activity.ShowNetPicActivity;
import com.zalbedor.inliuzhou.Model.BBSCommentInfo;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.Model.news_info_pic;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.GlideRoundTransform;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.View.NoScrollGridView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class BBSCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by position on every bind and by PictureAdapter's constructor; getItemCount returns its
     * size, so a null list throws as soon as the RecyclerView asks for the count.
     */
    public ArrayList<BBSCommentInfo> mInfos;
    private Activity mActivity;
    private Handler loadHandler;

    /**
     * Starts empty so the size() checks in the bind methods work before anything is set; the
     * constructor and setter replace the reference, and a null passed there makes those checks
     * throw.
     */
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<EmojiInfo>();
    /**
     * Width handed to the Utils sizing calls in both holders and used for the grid column widths
     * in bindStyleZero.
     */
    private int mScreenWidth;


    /**
     * Only swaps the reference; rows already on screen keep their text until they are bound again.
     */
    public void setmEmojiInfos(ArrayList<EmojiInfo> mEmojiInfos) {
        this.mEmojiInfos = mEmojiInfos;
    }


    public BBSCommentAdapter(ArrayList<BBSCommentInfo> mInfos,ArrayList<EmojiInfo> emojiInfos, Activity activity, Handler handler, int screenWidth) {
        this.mInfos = mInfos;
        this.mEmojiInfos = emojiInfos;
        this.mActivity = activity;
        this.loadHandler = handler;
        mScreenWidth = screenWidth;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the post layout; type 1 and any other value inflate the reply layout, so
        // an unknown type never returns null.
        if (viewType == 0) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bbs, parent, false);
            StyleZeroHolder styleZeroHolder = new StyleZeroHolder(root);
            return styleZeroHolder;
        } else if (viewType == 1) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reply, parent, false);
            StyleOneHolder styleOneHolder = new StyleOneHolder(root);
            return styleOneHolder;
        }
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reply, parent, false);
        StyleOneHolder styleOneHolder = new StyleOneHolder(root);
        return styleOneHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than view type, matching whatever
        // onCreateViewHolder built.
        if (holder instanceof StyleZeroHolder) {
            bindStyleZero((StyleZeroHolder) holder, position);
        } else if (holder instanceof StyleOneHolder) {
            bindStyleOne((StyleOneHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }

    /**
     * Inner, non-static class so its constructor can read mScreenWidth; every size and margin is
     * fixed once at creation because none of them depend on the bound row.
     */
    private class StyleZeroHolder extends RecyclerView.ViewHolder {

        LinearLayout mRootLy;
        ImageView faceView;
        ImageView systemView;
        ImageView commentView;
        ImageView dingView;

        TextView nameTxt;
        TextView commentTxt;
        TextView dingTxt;
        TextView timeTxt;
        TextView ipTxt;
        TextView contentTxt;
        NoScrollGridView gridView;
        TextView locationTxt;

        public StyleZeroHolder(View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            // Layout values are passed with mScreenWidth to Utils, which applies them to the
            // view's params.
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);

            faceView = itemView.findViewById(R.id.iv_userface);
            Utils.setSize(faceView, 1, mScreenWidth, 35, 35);
            Utils.setMargins(faceView, 1, mScreenWidth, 0, 0, 12, 0);

            nameTxt = itemView.findViewById(R.id.txt_name);

            systemView = itemView.findViewById(R.id.iv_system);
            Utils.setMargins(systemView, 2, mScreenWidth, 10, 0, 0, 0);

            commentView = itemView.findViewById(R.id.iv_comment);
            Utils.setSize(commentView, 1, mScreenWidth, 19, 19);
            Utils.setMargins(commentView, 1, mScreenWidth, 0, 0, 6, 0);

            commentTxt = itemView.findViewById(R.id.txt_comment);

            dingView = itemView.findViewById(R.id.iv_ding);
            Utils.setSize(dingView, 1, mScreenWidth, 19, 19);
            Utils.setMargins(dingView, 1, mScreenWidth, 12, 0, 6, 0);

            dingTxt = itemView.findViewById(R.id.txt_ding);

            timeTxt = itemView.findViewById(R.id.txt_time);
            Utils.setMargins(timeTxt, 2, mScreenWidth,  0, 6, 0, 0);

            ipTxt = itemView.findViewById(R.id.txt_ip);
            Utils.setMargins(ipTxt, 2, mScreenWidth, 12, 0, 0, 0);

            contentTxt = itemView.findViewById(R.id.txt_content);
            Utils.setMargins(contentTxt, 1, mScreenWidth, 0, 6, 0, 12);

            gridView = itemView.findViewById(R.id.noScrollgridview);

            Utils.setMargins(gridView, 1, mScreenWidth, 0, 0, 0, 12);
            // A transparent selector removes the grid's default press highlight behind the
            // thumbnails.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            locationTxt = itemView.findViewById(R.id.txt_location);
            Utils.setMargins(locationTxt, 1, mScreenWidth, 0, 0, 0, 12);

        }
    }

    /**
     * Reply row holder; contentTxt and rootContentTxt take turns holding the text, with the
     * divider line shown only alongside rootContentTxt.
     */
    private class StyleOneHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLy;
        ImageView faceView;
        ImageView systemView;
        TextView nameTxt;
        TextView timeTxt;
        TextView ipTxt;
        TextView contentTxt;
        TextView rootContentTxt;
        View line;

        public StyleOneHolder(View itemView) {
            super(itemView);
            mRootLy = itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);

            faceView = itemView.findViewById(R.id.iv_userface);
            Utils.setSize(faceView, 2, mScreenWidth, 35, 35);
            Utils.setMargins(faceView, 2, mScreenWidth, 0, 0, 12, 0);

            nameTxt = itemView.findViewById(R.id.txt_name);
            systemView = itemView.findViewById(R.id.iv_system);
            Utils.setMargins(systemView, 2, mScreenWidth, 10, 0, 0, 0);

            timeTxt = itemView.findViewById(R.id.txt_time);
            Utils.setMargins(timeTxt, 2, mScreenWidth, 0, 6, 0, 0);

            ipTxt = itemView.findViewById(R.id.txt_ip);
            Utils.setMargins(ipTxt, 2, mScreenWidth, 12, 0, 0, 0);

            contentTxt = itemView.findViewById(R.id.txt_content);
            Utils.setMargins(contentTxt, 1, mScreenWidth, 0, 6, 0, 0);
            rootContentTxt = itemView.findViewById(R.id.txt_root_content);
            Utils.setMargins(rootContentTxt, 1, mScreenWidth, 0, 6, 0, 12);


            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Fills a reply row; every visibility and text color is set on each call, because recycled
     * holders still carry the state of the row they showed before.
     */
    private void bindStyleOne(StyleOneHolder holder, int position) {
        if (mInfos.get(position).NickName != null) {
            // A null nickname becomes an empty name; a non-null one is trimmed.
            holder.nameTxt.setText(mInfos.get(position).NickName.trim());
        } else {
            holder.nameTxt.setText("");
        }
        holder.timeTxt.setText(mInfos.get(position).DateAndTime);
        if (!TextUtils.isEmpty(mInfos.get(position).ipSource)) {
            // The source label is prefixed with "来自" and cleared when empty, so a recycled row
            // never shows another row's source.
            holder.ipTxt.setText("来自" + mInfos.get(position).ipSource);
        } else {
            holder.ipTxt.setText("");
        }

        // A null CID puts the text in contentTxt and hides the divider; a non-null CID moves it to
        // rootContentTxt and shows the line. Emoji conversion is applied in both branches only
        // when emoji data is present.
        if (mInfos.get(position).CID == null) {
            holder.contentTxt.setVisibility(View.VISIBLE);
            holder.rootContentTxt.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            if (mEmojiInfos.size() > 0) {
                holder.contentTxt.setText(Utils.changeText(mInfos.get(position).BBSContent, mEmojiInfos, (BaseActivity) mActivity));
            } else {
                holder.contentTxt.setText(mInfos.get(position).BBSContent);
            }
        } else {
            holder.contentTxt.setVisibility(View.GONE);
            holder.rootContentTxt.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            if (mEmojiInfos.size() > 0) {
                holder.rootContentTxt.setText(Utils.changeText(mInfos.get(position).BBSContent, mEmojiInfos, (BaseActivity) mActivity));
            } else {
                holder.rootContentTxt.setText(mInfos.get(position).BBSContent);
            }
        }

        // The exact trimmed value "manger" selects the official badge and a red name (229, 0, 18);
        // otherwise a non-null CID gets the host badge, and anything else hides the badge. Both of
        // those other cases use the blue name (64, 101, 153).
        if (mInfos.get(position).user_ico != null && mInfos.get(position).user_ico.trim().equals("manger")) {//管理员头像
            if (GlideLoadUtils.checkGlideLoad(mActivity)){
                Glide.with(mActivity).
                        load(R.drawable.newspanel_icon_official).
                        into(holder.systemView);
            }
            holder.systemView.setVisibility(View.VISIBLE);
            holder.nameTxt.setTextColor(Color.argb(255, 229, 0, 18));
        } else {
            if (mInfos.get(position).CID != null) {
                if (GlideLoadUtils.checkGlideLoad(mActivity)){
                    Glide.with(mActivity).
                            load(R.drawable.newspanel_icon_host).
                            into(holder.systemView);
                }
                holder.systemView.setVisibility(View.VISIBLE);
                holder.nameTxt.setTextColor(Color.argb(255, 64, 101, 153));
            }else{
                holder.systemView.setVisibility(View.GONE);
                holder.nameTxt.setTextColor(Color.argb(255, 64, 101, 153));
            }
        }

        if (mInfos.get(position).UserFace != null && !mInfos.get(position).UserFace.trim().equals("")) {
            // An avatar value starting with "http" is used unchanged; anything else is appended to
            // the fixed face path, e.g. "/a.jpg" becomes that path plus "/a.jpg". The result goes
            // through BaseTools.PicStringHelper with -1 and is circle-cropped without disk
            // caching.
            String imgUrl = mInfos.get(position).UserFace.startsWith("http") ? mInfos.get(position).UserFace : "https://img.example/app_pic/Upload/File/app/face" + mInfos.get(position).UserFace;
            if (GlideLoadUtils.checkGlideLoad(mActivity)){
                Glide.with(mActivity).
                        load(BaseTools.PicStringHelper(imgUrl, -1)).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        apply(RequestOptions.bitmapTransform(new CircleCrop())).
                        placeholder(R.drawable.ico).
                        into(holder.faceView);
            }
        } else {
            // A null or blank avatar loads the bundled ico drawable with the same circle crop,
            // replacing any face left from a recycled row.
            if (GlideLoadUtils.checkGlideLoad(mActivity)){
                Glide.with(mActivity).
                        load(R.drawable.ico).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        apply(RequestOptions.bitmapTransform(new CircleCrop())).
                        into(holder.faceView);
            }
        }
    }

    /**
     * Fills a post card: avatar, name, badge, counts, text with optional subject, picture grid and
     * location, with every view reset on each bind for recycling.
     */
    private void bindStyleZero(StyleZeroHolder holder, int position) {
        if (mInfos.get(position).UserFace != null && !mInfos.get(position).UserFace.trim().equals("")) {
            String imgUrl = mInfos.get(position).UserFace.startsWith("http") ? mInfos.get(position).UserFace : "https://img.example/app_pic/Upload/File/app/face" + mInfos.get(position).UserFace;
            if (GlideLoadUtils.checkGlideLoad(mActivity)){
                Glide.with(mActivity).
                        load(BaseTools.PicStringHelper(imgUrl, -1)).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        apply(RequestOptions.bitmapTransform(new CircleCrop())).
                        placeholder(R.drawable.ico).
                        into(holder.faceView);
            }
        } else {
            if (GlideLoadUtils.checkGlideLoad(mActivity)){
                Glide.with(mActivity).
                        load(R.drawable.ico).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        apply(RequestOptions.bitmapTransform(new CircleCrop())).
                        into(holder.faceView);
            }
        }

        // Unlike replies, a missing or blank nickname falls back to the app name string; a present
        // nickname is shown untrimmed.
        if (mInfos.get(position).NickName != null && !mInfos.get(position).NickName.trim().equals("")) {
            holder.nameTxt.setText(mInfos.get(position).NickName);
        } else {
            holder.nameTxt.setText(mActivity.getString(R.string.app_name));
        }

        holder.timeTxt.setText(mInfos.get(position).DateAndTime);

        if (!TextUtils.isEmpty(mInfos.get(position).ipSource)) {
            holder.ipTxt.setText("来自" + mInfos.get(position).ipSource);
        } else {
            holder.ipTxt.setText("");
        }

        // Post cards only distinguish "manger" (official badge, red name) from everyone else (no
        // badge, blue name); CID plays no part here.
        if (mInfos.get(position).user_ico != null && mInfos.get(position).user_ico.trim().equals("manger")) {
            if (GlideLoadUtils.checkGlideLoad(mActivity)){
                Glide.with(mActivity).
                        load(R.drawable.newspanel_icon_official).
                        into(holder.systemView);
            }
            holder.systemView.setVisibility(View.VISIBLE);
            holder.nameTxt.setTextColor(Color.argb(255, 229, 0, 18));
        } else {
            holder.systemView.setVisibility(View.GONE);
            holder.nameTxt.setTextColor(Color.argb(255, 64, 101, 153));
        }

        // Concatenating with "" turns the counts into text, so setText receives a string rather
        // than a number.
        holder.commentTxt.setText(mInfos.get(position).comment + "");
        holder.dingTxt.setText(mInfos.get(position).ding + "");

        String content;
        // A non-blank subject is wrapped in 【】 and placed before the body, e.g. subject "A" and
        // body "B" give "【A】B"; emoji conversion then runs over the combined string.
        if (mInfos.get(position).Subject != null && !mInfos.get(position).Subject.trim().equals("")) {
            content = "【" + mInfos.get(position).Subject + "】" + mInfos.get(position).BBSContent;
        } else {
            content = mInfos.get(position).BBSContent;
        }
        if (mEmojiInfos.size() > 0) {
            holder.contentTxt.setText(Utils.changeText(content, mEmojiInfos, (BaseActivity) mActivity));
        } else {
            holder.contentTxt.setText(content);
        }

        // pics must be non-null for every row, since its size drives the grid layout here and
        // PictureAdapter's count.
        int size = mInfos.get(position).pics.size();

        // Zero pictures hide the grid, one uses a single wide column, two or four use two columns,
        // and three or five-plus use three. The division runs first in integer math, so a width of
        // 1080 gives 3 * 336 = 1008 for one picture and 3 * 107 = 321 otherwise.
        if (size == 0) {
            holder.gridView.setVisibility(View.GONE);
        } else if (size == 1) {
            holder.gridView.setVisibility(View.VISIBLE);
            holder.gridView.setNumColumns(1);
            holder.gridView.setColumnWidth(mScreenWidth / 360 * 336);
        } else if (size == 2 || size == 4) {
            holder.gridView.setVisibility(View.VISIBLE);
            holder.gridView.setNumColumns(2);
            holder.gridView.setColumnWidth(mScreenWidth / 360 * 107);
        } else {
            holder.gridView.setVisibility(View.VISIBLE);
            holder.gridView.setNumColumns(3);
            holder.gridView.setColumnWidth(mScreenWidth / 360 * 107);
        }

        holder.gridView.setTag(position);
        // A new listener replaces the old one on each bind. The listener's position parameter
        // shadows the row position and is the picture's index in the grid. The row index is read
        // back from the image's R.id.gridid tag, and that row's pics go into the intent as "pics",
        // with the clicked index as "currentID".
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ShowNetPicActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("currentID", position);
                PictureAdapter.ViewHolder viewHolder = (PictureAdapter.ViewHolder) view.getTag();
                int main = Integer.parseInt(viewHolder.image.getTag(R.id.gridid).toString());
                bd.putSerializable("pics", mInfos.get(main).pics);
                intent.putExtras(bd);
                mActivity.startActivity(intent);
                // Reports the list click to the Sensors analytics helper after the picture viewer
                // is started.
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
            }
        });

        // A new adapter is built for every bind, so the grid always reflects the pics list of the
        // row now in this holder.
        PictureAdapter adapter = new PictureAdapter(mActivity, position);
        holder.gridView.setAdapter(adapter);

        // The location line appears only for a non-blank address and is hidden otherwise, clearing
        // any recycled value.
        if (mInfos.get(position).address != null && !mInfos.get(position).address.trim().equals("")) {
            holder.locationTxt.setText(mInfos.get(position).address);
            holder.locationTxt.setVisibility(View.VISIBLE);
        } else {
            holder.locationTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter for one post's pictures; it is inner so it can read mInfos and mScreenWidth. It
     * captures the row's pics list and row index at construction. shape and selectedPosition are
     * only stored and returned.
     */
    public class PictureAdapter extends BaseAdapter {
        private Activity context;
        private LayoutInflater inflater;
        private ArrayList<news_info_pic> mPic;
        private boolean shape;
        private int selectedPosition = -1;
        private int mainPosition = -1;

        public PictureAdapter(Activity context, int main) {
            this.context = context;
            mainPosition = main;
            // Holds the row's list reference, so getCount and getView see the same list that
            // bindStyleZero measured.
            mPic = mInfos.get(main).pics;
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        @Override
        public int getCount() {
            return mPic.size();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Follows the convertView pattern. Sizing and the row tag are applied only when a view is
         * inflated, which holds because one adapter instance always serves a single row with a
         * fixed picture count.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;//图片框
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pic_grid, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_item);
                // row index of the comment, read back by the grid's click listener
                holder.image.setTag(R.id.gridid, mainPosition + "");

                int size = mPic.size();

                if (size != 0) {
                    // A single picture gets a 336 by 240 frame aligned to the start; every other
                    // count gets a 107 by 107 square, matching the column widths set in
                    // bindStyleZero.
                    if (size == 1) {
                        Utils.setSize(holder.image, 2, mScreenWidth, 336, 240);
                        holder.image.setScaleType(ImageView.ScaleType.FIT_START);
                    } else if (size == 2 || size == 4) {
                        Utils.setSize(holder.image, 2, mScreenWidth, 107, 107);

                    } else {
                        Utils.setSize(holder.image, 2, mScreenWidth, 107, 107);
                    }
                }

                // The holder tag lets reused views skip findViewById, and the outer click listener
                // reads this same tag to reach the image view.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each picture's picString goes through BaseTools.PicStringHelper with 500, is loaded
            // without disk caching, shows ico_small while loading, and gets corners rounded by
            // GlideRoundTransform with 3.
            if (mPic.get(i) != null && !mPic.get(i).equals("")) {
                if (GlideLoadUtils.checkGlideLoad(mActivity)){
                    Glide.with(mActivity).
                            load(BaseTools.PicStringHelper(mPic.get(i).picString, 500)).
                            diskCacheStrategy(DiskCacheStrategy.NONE).
                            placeholder(R.drawable.ico_small).
                            transform(new GlideRoundTransform(mActivity, 3)).
                            into(holder.image);
                }
            }
            return convertView;
        }

        /**
         * Public so the click listener in bindStyleZero can cast the view's tag to it and read the
         * image's row-index tag.
         */
        public class ViewHolder {
            public ImageView image;
        }
    }

}
