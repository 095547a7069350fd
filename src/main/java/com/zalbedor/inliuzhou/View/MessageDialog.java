/*
 * Shows a non-cancelable two-button dialog whose title, message and both button labels are
 * supplied by the caller. The constructor stores those strings before calling initView, which
 * writes them into the inflated views; changing the fields afterwards has no effect on what is
 * shown. A button tap dismisses the dialog and then calls the matching method of the optional
 * OnPosNegClickListener with an empty string.
 */
package com.zalbedor.inliuzhou.View;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MessageDialog extends Dialog implements View.OnClickListener {
    private View mView;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private TextView mPosBtn, mNegBtn;
    private Context mContext;

    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor;
    private LinearLayout mBgLay;

    private OnPosNegClickListener onPosNegClickListener;

    private String negbtn;
    private String posbtn;
    private String title = "";
    private String message = "";
    private int mScreenWidth = 0;

    /**
     * Argument order is title, message, positive label, negative label, which differs from the
     * field order below.
     */
    public MessageDialog(Context context, int mScreenWidth, String title, String message, String posbtn, String negbtn) {
        this(context, 0, null, mScreenWidth, title, message, posbtn, negbtn);
    }

    /**
     * A style of 0 selects MyDialogStyle, and a null view inflates dialog_message. The strings
     * must be assigned before initView runs, because initView copies them into the TextViews.
     */
    public MessageDialog(Context context, int mStyle, View view, int mScreenWidth, String title, String message, String posbtn, String negbtn) {
        super(context, mStyle == 0 ? R.style.MyDialogStyle : mStyle);
        this.mView = view;
        this.mContext = context;
        this.mScreenWidth = mScreenWidth;
        this.title = title;
        this.message = message;
        this.posbtn = posbtn;
        this.negbtn = negbtn;
        // Back and outside taps are ignored, so the dialog only closes through its buttons or a
        // caller's dismiss.
        setCancelable(false);
        if (view == null) {
            this.mView = View.inflate(context, R.layout.dialog_message, null);
        }
        init();
        initView();
    }

    private void init() {
        setContentView(mView);
    }

    private void initView() {
        mBgLay = mView.findViewById(R.id.lay_bg);
        Utils.setSize(mBgLay, 3, mScreenWidth, 314, -1);

        mTitleTxt = mView.findViewById(R.id.txt_title);
        Utils.setMargins(mTitleTxt, 1, mScreenWidth, 0, 29, 0, 29);
        // The title is written once here, so the dialog has no setter for changing it later.
        mTitleTxt.setText(title);

        mContentTxt = mView.findViewById(R.id.txt_content);
        Utils.setMargins(mContentTxt, 1, mScreenWidth, 0, 0, 0, 29);
        mContentTxt.setText(message);

        mNegBtn = mView.findViewById(R.id.btn_neg);
        Utils.setSize(mNegBtn, 1, mScreenWidth, -1, 48);
        mNegBtn.setOnClickListener(this);
        // The negative label goes on btn_neg and the positive label on btn_pos, matching the
        // negCliclListener and posClickListener calls in onClick.
        mNegBtn.setText(negbtn);

        mPosBtn = mView.findViewById(R.id.btn_pos);
        Utils.setSize(mPosBtn, 1, mScreenWidth, -1, 48);
        mPosBtn.setOnClickListener(this);
        mPosBtn.setText(posbtn);

    }

    /**
     * Dismisses first and then calls the listener, which receives an empty string rather than the
     * button text. With no listener set, a tap only closes the dialog.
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
     * Only one listener is kept; setting null stops callbacks.
     */
    public void setOnPosNegClickListener(OnPosNegClickListener listener) {
        this.onPosNegClickListener = listener;
    }
}
