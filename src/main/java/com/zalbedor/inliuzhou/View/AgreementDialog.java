/*
 * Shows a modal consent prompt whose body text holds a tappable, recolored link and two buttons.
 * Both constructors lead to the four-argument one, which picks the style, inflates the layout
 * unless a view is given, sets it as content and then wires the views in initView. Tapping the
 * link opens WebDisplayActivity over the dialog. A button tap closes the dialog and then notifies
 * the optional OnPosNegClickListener. Each button and link tap is also reported to the Sensors
 * Data tracking helper.
 */
package com.zalbedor.inliuzhou.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Activity.WebDisplayActivity;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    private View mView;
    private LinearLayout mBgLay;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private TextView mPosBtn, mNegBtn;
    private OnPosNegClickListener onPosNegClickListener;
    private Context mContext;
    private int mScreenWidth = 0;

    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor;

    /**
     * Uses the default style and the dialog's own inflated layout.
     */
    public AgreementDialog(Context context, int mScreenWidth) {
        this(context, 0, null, mScreenWidth);
    }

    /**
     * A style of 0 selects MyDialogStyle, and a null view inflates dialog_agreement. A supplied
     * view must contain every id that initView looks up, or findViewById returns null and the next
     * call on it throws.
     */
    public AgreementDialog(Context context, int mStyle, View view, int mScreenWidth) {
        super(context, mStyle == 0 ? R.style.MyDialogStyle : mStyle);
        this.mView = view;
        this.mContext = context;
        this.mScreenWidth = mScreenWidth;
        if (view == null) {
            this.mView = View.inflate(context, R.layout.dialog_agreement, null);
        }
        init();
        initView();
    }

    private void init() {
        setContentView(mView);
    }

    /**
     * Sizes and margins come from Utils and are computed from the screen width given to the
     * constructor, so a width of 0 yields whatever Utils makes of 0.
     */
    private void initView() {
        mBgLay = mView.findViewById(R.id.lay_bg);
        Utils.setSize(mBgLay, 3, mScreenWidth, 314, -1);

        mTitleTxt = mView.findViewById(R.id.txt_title);
        Utils.setMargins(mTitleTxt, 1, mScreenWidth, 0, 29, 0, 29);

        mContentTxt = mView.findViewById(R.id.txt_content);
        Utils.setMargins(mContentTxt, 1, mScreenWidth, 12, 0, 12, 29);

        // The link covers characters 37 through 46 of mall_agreement_content, because the end
        // index 47 is exclusive. The string must be at least 47 characters long in every
        // translation, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(mContext.getString(R.string.mall_agreement_content));
        spannable.setSpan(new ClickableSpan() {
            // Keeps the paint's link color for the clickable range.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);  //去除超链接的下划线
            }

            // Passes the page address as nURL, the mall_agreement string as nString and "hide" as
            // right_btn. The dialog is not dismissed here.
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(mContext, WebDisplayActivity.class);
                bundle.putString("nURL", "https://app.example/ceshi/me/mall.html");
                bundle.putString("nString", mContext.getString(R.string.mall_agreement));
                bundle.putString("right_btn", "hide");
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, 37, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Applies a fixed text color to the same 37–47 range.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 37, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        mContentTxt.setText(spannable);

        mNegBtn = mView.findViewById(R.id.btn_neg);
        Utils.setSize(mNegBtn, 1, mScreenWidth, -1, 48);
        mNegBtn.setOnClickListener(this);

        mPosBtn = mView.findViewById(R.id.btn_pos);
        Utils.setSize(mPosBtn, 1, mScreenWidth, -1, 48);
        mPosBtn.setOnClickListener(this);

    }

    /**
     * Dismisses first and then calls the listener with an empty string. With no listener set, a
     * tap only closes the dialog. Clicks from other views fall through the switch and are only
     * tracked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_neg:
                dismiss();
                if (onPosNegClickListener != null) {
                    onPosNegClickListener.negCliclListener("");
                }
                break;
            case R.id.btn_pos:
                dismiss();
                if (onPosNegClickListener != null) {
                    onPosNegClickListener.posClickListener("");
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnPosNegClickListener {
        void posClickListener(String posClickContent);

        void negCliclListener(String negClickContent);
    }

    /**
     * Only one listener is held, so a later call replaces it and null stops callbacks.
     */
    public void setOnPosNegClickListener(OnPosNegClickListener listener) {
        this.onPosNegClickListener = listener;
    }
}
