/*
 * Shows a privacy consent dialog that can't be cancelled; its body text carries two tappable links
 * and its two buttons close it and report the choice. The constructor resolves the theme, inflates
 * the default layout when no view is passed, installs it as content, then wires the views in
 * initView. That order matters because initView searches mView, which must already be set. Each
 * link opens WebDisplayActivity with a page address, a title string and a flag to hide its right
 * button. A button tap dismisses the dialog first, then calls the registered
 * OnPosNegClickListener, if there is one.
 */
package com.zalbedor.inliuzhou.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Activity.WebDisplayActivity;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class PrivacyDialog extends Dialog implements View.OnClickListener{

    private View mView;
    private Context mContext;

    /**
     * Screen width passed to every Utils.setSize and Utils.setMargins call in initView, which size
     * the dialog's views relative to it.
     */
    private int mScreenWidth = 0;

    private LinearLayout mBgLay;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private TextView mPosBtn;
    private TextView mNegBtn;

    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor;

    public PrivacyDialog(Context context, int themeResId, View v, int width) {
        // A theme id of 0 selects R.style.MyDialogStyle; any other value is used as given.
        super(context, themeResId == 0 ? R.style.MyDialogStyle : themeResId);
        this.mView = v;
        this.mContext = context;
        this.mScreenWidth = width;

        // The back key and taps outside don't close the dialog, so it stays up until a button's
        // onClick dismisses it.
        setCancelable(false);

        if (mView == null) {
            mView = View.inflate(mContext, R.layout.dialog_privacy,null);
        }
        init();

        initView();
    }

    /**
     * Convenience form that uses the default theme and the built-in dialog_privacy layout.
     */
    public PrivacyDialog(Context context, int width) {
        this(context,0,null,width);
    }

    private void init() {
        setContentView(mView);
    }

    private void initView() {
        mBgLay = mView.findViewById(R.id.lay_bg);
        Utils.setSize(mBgLay, 3 , mScreenWidth, 314, 415);
        mTitleTxt = mView.findViewById(R.id.txt_title);
        Utils.setMargins(mTitleTxt, 1, mScreenWidth, 0, 29, 0, 29);

        mContentTxt = mView.findViewById(R.id.txt_content);
        Utils.setMargins(mContentTxt, 1, mScreenWidth, 15, 0, 15, 29);
        mContentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The privacy text is copied into a builder so spans can be attached to character ranges
        // of it.
        SpannableStringBuilder  spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(mContext.getString(R.string.privacy_content));

        // First link: opens the agreement page in WebDisplayActivity, titled with
        // R.string.user_agreement and with its right button hidden.
        ClickableSpan clickMethod1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                i.setClass(mContext, WebDisplayActivity.class);
                bundle.putString("nURL", "https://portal.example/ceshi/me/agreement.html");
                bundle.putString("nString", mContext.getString(R.string.user_agreement));
                bundle.putString("right_btn", "hide");
                i.putExtras(bundle);
                //增加FLAG_REORDER_TO_FRONT标记位
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(i);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The offsets are fixed, so they must match where the agreement link text sits in
        // R.string.privacy_content. The range 49 to 55 covers six characters, 49 through 54,
        // because the end is exclusive. Editing that string means updating these numbers.
        spannableStringBuilder.setSpan(clickMethod1, 49, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Second link: the same launch as the first, but for the privacy policy page and the
        // R.string.privacy_policy title.
        ClickableSpan clickMethod2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                i.setClass(mContext, WebDisplayActivity.class);
                bundle.putString("nURL", "https://portal.example/ceshi/me/privacy.html");
                bundle.putString("nString", mContext.getString(R.string.privacy_policy));
                bundle.putString("right_btn", "hide");
                i.putExtras(bundle);
                //增加FLAG_REORDER_TO_FRONT标记位
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(i);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The range 56 to 62 starts one character after the first link ends and covers characters
        // 56 through 61.
        spannableStringBuilder.setSpan(clickMethod2, 56, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both link ranges also get a foreground color span with a fixed color.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 49, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 56, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod replaces the scrolling method set earlier. It still scrolls, being a
        // subclass of ScrollingMovementMethod, and it is what routes taps to the ClickableSpans.
        mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        mContentTxt.setText(spannableStringBuilder);

        mNegBtn = mView.findViewById(R.id.btn_neg);
        Utils.setSize(mNegBtn, 1, mScreenWidth, -1, 48);
        mNegBtn.setOnClickListener(this);
        mPosBtn = mView.findViewById(R.id.btn_pos);
        Utils.setSize(mPosBtn, 1, mScreenWidth, -1, 48);
        mPosBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_neg:
                dismiss();
                if (onPosNegClickListener !=  null) {
                    onPosNegClickListener.negCliclListener("");
                }
                break;
            case R.id.btn_pos:
                dismiss();
                if (onPosNegClickListener !=  null) {
                    onPosNegClickListener.posClickListener("");
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Outcome callback: pos fires after btn_pos, neg after btn_neg.
     */
    public interface OnPosNegClickListener{
        void posClickListener(String str);
        void negCliclListener(String str);
    }
    /**
     * Null until it is set; with no listener the buttons only close the dialog.
     */
    private OnPosNegClickListener onPosNegClickListener;
    public void setOnPosNegClickListener(OnPosNegClickListener onPosNegClickListener){
        this.onPosNegClickListener = onPosNegClickListener;
    }
}
