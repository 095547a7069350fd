/*
 * Shows forum posts in a RecyclerView, one row per entry of the caller's mInfos list. Each row
 * shows the avatar, name, badge, time, IP source, counts, content, location and a picture grid.
 * Each grid is backed by a nested PictureAdapter built for that post's picture list. Row and grid
 * clicks recover their post from view tags instead of captured variables: the root layout's tag
 * holds the row index, and each picture's R.id.gridid tag holds the post index as a string. Both
 * then start another activity, with the post details or with the post's pictures and the tapped
 * index.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalbedor.inliuzhou.Activity.BBSActivity;
import com.zalbedor.inliuzhou.Activity.BBSDetialActivity;
import com.zalbedor.inliuzhou.Activity.ShowNetPicActivity;
import com.zalbedor.inliuzhou.Activity.UserFavouritesActivity;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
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

public class BBSListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setmEmojiInfos(ArrayList<EmojiInfo> mEmojiInfos) {
        this.mEmojiInfos = mEmojiInfos;
    }

    /**
     * Held by reference, so counts, binds and clicks all read whatever the caller's list holds at
     * that moment.
     */
    private ArrayList<transfer_main> mInfos;
    private ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<>();
    private Activity mActivity;
    private Handler loadHandler;
    /**
     * Passed to every Utils sizing call and used to derive the grid column widths.
     */
    private int mScreenWidth;

    /**
     * mEmojiInfos keeps its empty-list initial value with this constructor.
     */
    public BBSListAdapter(ArrayList<transfer_main> infos, Activity activity, Handler handler, int screenWidth) {
        this.mInfos = infos;
        this.mActivity = activity;
        this.loadHandler = handler;
        this.mScreenWidth = screenWidth;
    }

    public BBSListAdapter(ArrayList<transfer_main> infos, ArrayList<EmojiInfo> emojiInfos, Activity activity, Handler handler, int screenWidth) {
        this.mInfos = infos;
        this.mEmojiInfos = emojiInfos;
        this.mActivity = activity;
        this.loadHandler = handler;
        this.mScreenWidth = screenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bbs, parent, false);
        return new StyleZeroHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BBSListAdapter.StyleZeroHolder) {
            bindStyleZero(((BBSListAdapter.StyleZeroHolder) holder), position);
        }

    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }


    /**
     * Non-static so it can read mScreenWidth; child lookups and all margin and size adjustments
     * happen once per inflated row, leaving bindStyleZero to set only content.
     */
    private class StyleZeroHolder extends RecyclerView.ViewHolder {

        LinearLayout mRootLy;
        ImageView faceView;
        TextView nameTxt;
        ImageView systemView;
        TextView timeTxt;
        ImageView commentView;
        TextView commentTxt;
        ImageView dingView;
        TextView dingTxt;
        TextView contentTxt;
        NoScrollGridView gridView;
        TextView locationTxt;
        TextView ipTxt;

        public StyleZeroHolder(View view) {
            super(view);
            mRootLy = (LinearLayout) view.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);
            faceView = (ImageView) view.findViewById(R.id.iv_userface);
            Utils.setSize(faceView, 1, mScreenWidth, 35, 35);
            Utils.setMargins(faceView, 1, mScreenWidth, 0, 0, 12, 0);
            nameTxt = (TextView) view.findViewById(R.id.txt_name);
            systemView = (ImageView) view.findViewById(R.id.iv_system);
            Utils.setMargins(systemView, 2, mScreenWidth, 10, 0, 0, 0);
            commentView = (ImageView) view.findViewById(R.id.iv_comment);
            Utils.setSize(commentView, 1, mScreenWidth, 19, 19);
            Utils.setMargins(commentView, 1, mScreenWidth, 0, 0, 6, 0);
            commentTxt = (TextView) view.findViewById(R.id.txt_comment);
            dingView = (ImageView) view.findViewById(R.id.iv_ding);
            Utils.setSize(dingView, 1, mScreenWidth, 19, 19);
            Utils.setMargins(dingView, 1, mScreenWidth, 12, 0, 6, 0);
            dingTxt = (TextView) view.findViewById(R.id.txt_ding);
            timeTxt = (TextView) view.findViewById(R.id.txt_time);
            Utils.setMargins(timeTxt, 2, mScreenWidth, 0, 6, 0, 0);
            ipTxt = (TextView) view.findViewById(R.id.txt_ip);
            Utils.setMargins(ipTxt, 2, mScreenWidth, 12, 0, 0, 0);
            contentTxt = (TextView) view.findViewById(R.id.txt_content);
            Utils.setMargins(contentTxt, 1, mScreenWidth, 0, 6, 0, 12);
            gridView = (NoScrollGridView) view.findViewById(R.id.noScrollgridview);
            Utils.setMargins(gridView, 1, mScreenWidth, 0, 0, 0, 12);
            // A colour value of 0 is fully transparent, so tapping a picture draws no selector
            // highlight.
            gridView.setSelector(new ColorDrawable(0));
            locationTxt = (TextView) view.findViewById(R.id.txt_location);
            Utils.setMargins(locationTxt, 1, mScreenWidth, 0, 0, 0, 12);

        }
    }


    private void bindStyleZero(BBSListAdapter.StyleZeroHolder holder, int position) {
        // One listener is shared by all rows, so the row index travels in the tag and
        // mOnClickListener parses it back to find the post.
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);

        // A null or whitespace-only avatar falls back to the app icon; both paths crop to a circle
        // and skip the disk cache, and load only when GlideLoadUtils.checkGlideLoad accepts the
        // activity.
        if (mInfos.get(position).userFace != null && !mInfos.get(position).userFace.trim().equals("")) {
            if (GlideLoadUtils.checkGlideLoad(mActivity)) {
                RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop())
                        .placeholder(R.drawable.ico);
                Glide.with(mActivity).load(BaseTools.PicStringHelper(mInfos.get(position).userFace, -1)).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        apply(options).into(holder.faceView);
            }
        } else {
            if (GlideLoadUtils.checkGlideLoad(mActivity)) {
                RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
                Glide.with(mActivity).load(R.drawable.ico).diskCacheStrategy(DiskCacheStrategy.NONE).
                        apply(options).into(holder.faceView);
            }
        }

        // A missing or blank nickname is shown as the app name.
        if (mInfos.get(position).nickName != null && !mInfos.get(position).nickName.trim().equals("")) {
            holder.nameTxt.setText(mInfos.get(position).nickName);
        } else {
            holder.nameTxt.setText(mActivity.getString(R.string.app_name));
        }
        holder.timeTxt.setText(mInfos.get(position).dateandtime);
        // The text is cleared when there is no source, because a reused holder would otherwise
        // keep the previous row's value.
        if (!TextUtils.isEmpty(mInfos.get(position).ipSource)) {
            holder.ipTxt.setText("来自" + mInfos.get(position).ipSource);
        } else {
            holder.ipTxt.setText("");
        }

        // Only a user_ico equal to "manger" after trimming shows the badge and the alternate name
        // colour; both branches set visibility and colour because holders are reused.
        if (mInfos.get(position).user_ico != null && mInfos.get(position).user_ico.trim().equals("manger")) {
            if (GlideLoadUtils.checkGlideLoad(mActivity)) {
                Glide.with(mActivity).load(R.drawable.newspanel_icon_official).into(holder.systemView);
            }
            holder.systemView.setVisibility(View.VISIBLE);
            holder.nameTxt.setTextColor(Color.argb(0xff, 0xe5, 0x00, 0x12));
        } else {
            holder.systemView.setVisibility(View.GONE);
            holder.nameTxt.setTextColor(Color.argb(0xff, 0x40, 0x65, 0x99));
        }

        // Concatenating with an empty string makes the argument text; if these fields are ints,
        // passing them directly would pick the setText overload that expects a string resource id.
        holder.commentTxt.setText("" + mInfos.get(position).comment);
        holder.dingTxt.setText("" + mInfos.get(position).ding);
        String str = mInfos.get(position).bbsContent;
        // A non-blank subject is prefixed in brackets, e.g. subject "A" and content "B" give
        // "【A】B".
        if (mInfos.get(position).subject != null && !mInfos.get(position).subject.trim().equals("")) {
            str = "【" + mInfos.get(position).subject + "】" + str;
        }
        holder.contentTxt.setText(str);
        if (mInfos.get(position).address != null && !mInfos.get(position).address.trim().equals("")) {
            holder.locationTxt.setText(mInfos.get(position).address);
            holder.locationTxt.setVisibility(View.VISIBLE);
        } else {
            holder.locationTxt.setVisibility(View.GONE);
        }
        // The column count follows the picture count: 1 gives one wide column, 2 or 4 give two
        // columns (four pictures make a 2x2 block), and 3 or 5+ give three. Integer division runs
        // first, so a width of 1080 gives 1080 / 360 = 3, then 3 * 336 = 1008 or 3 * 107 = 321.
        int size = mInfos.get(position).bbs_pic.size();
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
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Here position is the tapped picture's index; it shadows the row position, so the
            // post index is read from the picture's tag instead.
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Intent intent = new Intent(mActivity, ShowNetPicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("currentID", position);
                PictureAdapter.ViewHolder v1 = (PictureAdapter.ViewHolder) v.getTag();
                // Parses the string that PictureAdapter.getView stored under R.id.gridid back into
                // the post index.
                int mIDTAG = Integer.parseInt(v1.image.getTag(R.id.gridid).toString());
                bundle.putSerializable("pics", mInfos.get(mIDTAG).bbs_pic);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                SensorsDataAutoTrackHelper.trackListView(parent, v, position);
            }
        });
        // A new PictureAdapter on each bind ties the recycled grid to this row's post.
        PictureAdapter adapter = new PictureAdapter(mActivity, position);//获取 存放有图片 资源的Item位置
        holder.gridView.setAdapter(adapter);

    }

    /**
     * Grid adapter for one post's pictures; as an inner class it reads the outer adapter's mInfos
     * and mScreenWidth.
     */
    public class PictureAdapter extends BaseAdapter {

        private Activity context;
        private LayoutInflater inflater;
        private ArrayList<news_info_pic> mPic;
        private boolean shape;
        private int selectedPosition = -1;
        private int mainPosition = -1;

        public PictureAdapter(Activity context, int mainPosition) {
            this.context = context;
            this.mainPosition = mainPosition;
            // Takes the post's picture list itself, so later changes to that list change what the
            // grid counts and shows.
            mPic = mInfos.get(mainPosition).bbs_pic;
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
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Sizing and the gridid tag are applied only when a cell is first inflated. Reused
            // cells keep them, which holds because mainPosition and the picture count are fixed
            // for this adapter. A single picture gets 336 x 240 aligned to the start, while any
            // other count gets 107 x 107, matching the column widths chosen in bindStyleZero.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pic_grid, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_item);
                holder.image.setTag(R.id.gridid, "" + mainPosition);
                int size = mPic.size();
                if (size == 0) {

                } else if (size == 1) {
                    Utils.setSize(holder.image, 2, mScreenWidth, 336, 240);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_START);
                } else if (size == 2 || size == 4) {
                    Utils.setSize(holder.image, 2, mScreenWidth, 107, 107);
                } else {
                    Utils.setSize(holder.image, 2, mScreenWidth, 107, 107);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Null entries leave the cell's current image as is; other entries load picString with
            // size argument 500, a small placeholder and rounded corners of radius 3.
            if (mPic.get(position) != null && !mPic.get(position).equals("")) {
                if (GlideLoadUtils.checkGlideLoad(mActivity)) {
                    Glide.with(mActivity).load(BaseTools.PicStringHelper(mPic.get(position).picString, 500))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ico_small)
                            .transform(new GlideRoundTransform(mActivity, 3)).into(holder.image);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

    }

    /**
     * Shared by every row; only clicks on lay_main open the detail screen, and all other ids fall
     * through.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_main: {
                    // Guards against an empty list before the tag is used as an index.
                    if (mInfos.size() == 0) {
                        break;
                    }
                    Intent intent = new Intent();
                    intent.setClass(mActivity, BBSDetialActivity.class);
                    Bundle bundle = new Bundle();
                    // The row index stored by bindStyleZero selects the post whose id is sent.
                    bundle.putInt("nID", mInfos.get(Integer.valueOf(v.getTag().toString())).id);
                    // The title passed as nString depends on the host: a BBSActivity passes its
                    // mBundleMain.subject, UserFavouritesActivity passes the bbs string, and any
                    // other activity passes the app name.
                    if (mActivity instanceof BBSActivity) {
                        bundle.putString("nString", ((BBSActivity) mActivity).mBundleMain.subject);
                    } else if (mActivity instanceof UserFavouritesActivity) {
                        bundle.putString("nString", mActivity.getString(R.string.bbs));
                    } else {
                        bundle.putString("nString", mActivity.getString(R.string.app_name));
                    }
                    // With a null subject only the content is shared; otherwise the result is
                    // "subject:content", e.g. "A:B".
                    bundle.putString("share_subject", mInfos.get(Integer.valueOf(v.getTag().toString())).subject == null ? mInfos.get(Integer.valueOf(v.getTag().toString())).bbsContent : mInfos.get(Integer.valueOf(v.getTag().toString())).subject + ":" + mInfos.get(Integer.valueOf(v.getTag().toString())).bbsContent);
                    // Shares the first picture's picString, or the literal "none" when the post
                    // has no pictures.
                    bundle.putString("share_ico", mInfos.get(Integer.valueOf(v.getTag().toString())).bbs_pic.size() > 0 ? mInfos.get(Integer.valueOf(v.getTag().toString())).bbs_pic.get(0).picString : "none");
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    break;

                }
                default:
                    break;
            }
            // Runs for every click, including ids the switch ignores.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

}
