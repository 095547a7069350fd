/*
 * Shows a fixed-text confirmation dialog with two buttons, built the same way as the other dialogs
 * here. The constructor picks the style, inflates dialog_logout unless a view is given, sets it as
 * content and sizes the views in initView. A button tap dismisses the dialog and then calls the
 * matching method of the optional OnPosNegClickListener with an empty string.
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

public class LogoutDialog extends Dialog implements View.OnClickListener {
    private View mView;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private TextView mPosBtn, mNegBtn;
    private OnPosNegClickListener onPosNegClickListener;
    private Context mContext;
    private int mScreenWidth = 0;

    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor;
    private LinearLayout mBgLay;

    /**
     * Uses the default style and the dialog's own inflated layout.
     */
    public LogoutDialog(Context context, int mScreenWidth) {
        this(context, 0, null, mScreenWidth);
    }

    /**
     * A style of 0 selects MyDialogStyle. A supplied view must contain lay_bg, txt_title,
     * txt_content, btn_neg and btn_pos.
     */
    public LogoutDialog(Context context, int mStyle, View view, int mScreenWidth) {
        super(context, mStyle == 0 ? R.style.MyDialogStyle : mStyle);
        this.mView = view;
        this.mContext = context;
        this.mScreenWidth = mScreenWidth;
        // With cancel disabled, Back and outside taps do not close the dialog, so the user must
        // press one of the two buttons.
        setCancelable(false);
        if (view == null) {
            this.mView = View.inflate(mContext, R.layout.dialog_logout, null);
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

        mContentTxt = mView.findViewById(R.id.txt_content);
        // Unlike the agreement dialog, the body text has no side margins, only a bottom margin.
        Utils.setMargins(mContentTxt, 1, mScreenWidth, 0, 0, 0, 29);

        mNegBtn = mView.findViewById(R.id.btn_neg);
        Utils.setSize(mNegBtn, 1, mScreenWidth, -1, 48);
        mNegBtn.setOnClickListener(this);

        mPosBtn = mView.findViewById(R.id.btn_pos);
        Utils.setSize(mPosBtn, 1, mScreenWidth, -1, 48);
        mPosBtn.setOnClickListener(this);

    }

    /**
     * Dismisses before calling the listener, so the listener runs after the dialog has started
     * closing. Views other than the two buttons are only tracked.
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
     * Holds a single listener, and a later call overwrites it.
     */
    public void setOnPosNegClickListener(OnPosNegClickListener listener) {
        this.onPosNegClickListener = listener;
    }
}
