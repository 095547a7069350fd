/*
 * Shows a three-row font-size picker and marks the row matching the current choice with a check
 * image. The choice is loaded with Glide. The constructor stores the screen width and current
 * choice, sets the content view and then builds the rows in initView, sizing everything through
 * Utils. Tapping a row closes the dialog and hands its index to the optional OnFontClickListener.
 * That index uses the same 0/1/2 encoding the constructor takes, so a caller can feed the result
 * back in when reopening. Check images are dimmed when the system is in night mode.
 */
package com.zalbedor.inliuzhou.View;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class FontDialog extends Dialog implements View.OnClickListener {
    private View mView;
    private OnFontClickListener onFontClickListener;
    private Context mContext;
    private int mScreenWidth = 0;
    /**
     * 0 marks the large row, 1 the middle row and 2 the small row; any other value falls back to
     * marking the middle row.
     */
    private int mFontNum;

    public FontDialog(Context context, int mScreenWidth, int mFontNum) {
        this(context, 0, null, mScreenWidth, mFontNum);
    }

    /**
     * A style of 0 selects MyDialogStyle, and a null view inflates dialog_font. A supplied view
     * must hold the lay_ and image ids used below.
     */
    public FontDialog(Context context, int mStyle, View view, int mScreenWidth, int mFontNum) {
        super(context, mStyle == 0 ? R.style.MyDialogStyle : mStyle);
        this.mView = view;
        this.mContext = context;
        this.mScreenWidth = mScreenWidth;
        this.mFontNum = mFontNum;
        if (view == null) {
            this.mView = View.inflate(context, R.layout.dialog_font, null);
        }
        init();
        initView();
    }

    private void init() {
        setContentView(mView);
    }

    /**
     * Each row is a clickable LinearLayout with a label inset from its left edge and a check image
     * inset from its right edge. The dialog itself listens for all three row clicks.
     */
    private void initView() {
        LinearLayout mBgLay = mView.findViewById(R.id.lay_bg);
        Utils.setSize(mBgLay, 3, mScreenWidth, 314, -1);

        LinearLayout mLayRoot = mView.findViewById(R.id.lay_root);
        Utils.setSize(mLayRoot, 1, mScreenWidth, 314, 184);

        LinearLayout mLayBig = mView.findViewById(R.id.lay_big);
        Utils.setSize(mLayBig, 1, mScreenWidth, 314,61);
        mLayBig.setOnClickListener(this);

        TextView mTxtLarge = mView.findViewById(R.id.txt_big);
        Utils.setMargins(mTxtLarge, 1, mScreenWidth, 23, 0, 0, 0);

        ImageView mImgLarge = mView.findViewById(R.id.im_big);
        Utils.setSize(mImgLarge, 1, mScreenWidth, 13, 13);
        Utils.setMargins(mImgLarge, 1, mScreenWidth, 0, 0, 23, 0);

        LinearLayout mLayMid = mView.findViewById(R.id.lay_mid);
        Utils.setSize(mLayMid, 1, mScreenWidth, 314,61);
        mLayMid.setOnClickListener(this);

        TextView mTxtNormal = mView.findViewById(R.id.txt_mid);
        Utils.setMargins(mTxtNormal, 1, mScreenWidth, 23, 0, 0, 0);

        ImageView mImgMid = mView.findViewById(R.id.img_mid);
        Utils.setSize(mImgMid, 1, mScreenWidth, 13, 13);
        Utils.setMargins(mImgMid, 1, mScreenWidth, 0, 0, 23, 0);

        LinearLayout mLaySmall = mView.findViewById(R.id.lay_small);
        Utils.setSize(mLaySmall, 1, mScreenWidth, 314,61);
        mLaySmall.setOnClickListener(this);

        TextView mTxtSmall = mView.findViewById(R.id.txt_small);
        Utils.setMargins(mTxtSmall, 1, mScreenWidth, 23, 0, 0, 0);

        ImageView mImgSmall = mView.findViewById(R.id.img_small);
        Utils.setSize(mImgSmall, 1, mScreenWidth, 13, 13);
        Utils.setMargins(mImgSmall, 1, mScreenWidth, 0, 0, 23, 0);

        // Only one image receives the selected drawable, and the other two keep whatever the
        // layout gives them. Only the large row's load applies fitCenter.
        if (mFontNum == 0) {
            // If checkGlideLoad returns false, no image is marked at all.
            if (GlideLoadUtils.checkGlideLoad(mContext))
                Glide.with(mContext).load(R.drawable.fontssize_checkbox_selected).fitCenter().into(mImgLarge);
        } else if (mFontNum == 1) {
            if (GlideLoadUtils.checkGlideLoad(mContext))
                Glide.with(mContext).load(R.drawable.fontssize_checkbox_selected).into(mImgMid);
        } else if (mFontNum == 2) {
            if (GlideLoadUtils.checkGlideLoad(mContext))
                Glide.with(mContext).load(R.drawable.fontssize_checkbox_selected).into(mImgSmall);
        } else {
            if (GlideLoadUtils.checkGlideLoad(mContext))
                Glide.with(mContext).load(R.drawable.fontssize_checkbox_selected).into(mImgMid);
        }

        // The uiMode is masked to its night bits before Utils.isNightMode is asked. In night mode
        // all three images are drawn at 70% opacity, and otherwise at full opacity.
        if (Utils.isNightMode(mContext.getResources().getConfiguration().uiMode&Configuration.UI_MODE_NIGHT_MASK)){
            mImgLarge.setAlpha(0.7f);
            mImgMid.setAlpha(0.7f);
            mImgSmall.setAlpha(0.7f);
        }else {
            mImgLarge.setAlpha(1.0f);
            mImgMid.setAlpha(1.0f);
            mImgSmall.setAlpha(1.0f);
        }

    }

    /**
     * Closes the dialog before reporting 0 for the large row, 1 for the middle row or 2 for the
     * small row. With no listener, a tap only closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_big:
                dismiss();
                if (onFontClickListener != null){
                    onFontClickListener.click(0);
                }
                break;
            case R.id.lay_mid:
                dismiss();
                if (onFontClickListener != null){
                    onFontClickListener.click(1);
                }
                break;
            case R.id.lay_small:
                dismiss();
                if (onFontClickListener != null){
                    onFontClickListener.click(2);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnFontClickListener {
        void click(int fontNum);
    }

    /**
     * Replaces any earlier listener; null disables callbacks.
     */
    public void setOnFontClickListener(OnFontClickListener listener) {
        this.onFontClickListener = listener;
    }
}
