/*
 * Builds an update notice dialog filled from the version record held by MyApplication, with a
 * close image and a single action button. The constructor inflates dialog_update when no view is
 * given and sets it as content. It then sizes the views and reads myApplication.version.version
 * and .describe, so that record must be non-null before construction. setInfo can later overwrite
 * both texts. The button reports pos and the close image reports neg to the listener, each after
 * dismissing the dialog.
 */
package com.zalbedor.inliuzhou.View;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class UpDateDialog extends Dialog implements View.OnClickListener{

    private View mView;
    private Context mContext;

    private MyApplication myApplication;

    private int mScreenWidth = 0;

    private LinearLayout mBgLay;

    private RelativeLayout mTitleLay;
    private ImageView mCloseBtn;
    private LinearLayout mTitleTxtLy;
    private TextView mVersionTxt;
    private LinearLayout mContentLy;
    private TextView mContentTxt;
    private TextView mPosBtn;

    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor;

    public UpDateDialog(Context context, int themeResId, View v, int width, MyApplication application) {
        // A theme id of 0 falls back to MyDialogStyle.
        super(context, themeResId == 0 ? R.style.MyDialogStyle : themeResId);
        this.mView = v;
        this.mContext = context;
        this.mScreenWidth = width;
        this.myApplication = application;

        // Cancelable is left at Dialog's default, so the back key can close the dialog without
        // calling either listener method.
        if (mView == null) {
            mView = View.inflate(mContext, R.layout.dialog_update,null);
        }
        init();

        initView();
    }

    public UpDateDialog(Context context, int width, MyApplication application) {
        this(context,0,null,width,application);
    }

    /**
     * Overwrites the texts set from MyApplication in initView; if either view is null, that text
     * is skipped.
     */
    public void setInfo(String version, String info) {
        if (mVersionTxt != null ) {
            mVersionTxt.setText(version);
        }
        if (mContentTxt != null) {
            mContentTxt.setText(info);
        }
    }

    private void init() {
        setContentView(mView);
    }

    private void initView() {

        mBgLay = mView.findViewById(R.id.lay_bg);
        Utils.setSize(mBgLay, 3, mScreenWidth, 314, ViewGroup.LayoutParams.MATCH_PARENT);
        mTitleLay = mView.findViewById(R.id.lay_title);
        Utils.setSize(mTitleLay, 1, mScreenWidth, 314, 138);
        mCloseBtn = mView.findViewById(R.id.img_close);
        Utils.setSize(mCloseBtn, 2, mScreenWidth, 29, 29);
        Utils.setMargins(mCloseBtn, 2, mScreenWidth, 0, 12, 12, 0);
        mCloseBtn.setOnClickListener(this);
        mTitleTxtLy = mView.findViewById(R.id.lay_title_txt);
        Utils.setMargins(mTitleTxtLy, 2, mScreenWidth, 24, 0, 0, 0);
        mVersionTxt = mView.findViewById(R.id.txt_version);
        // Precondition: myApplication.version is set; a null record fails here while the dialog is
        // being built.
        mVersionTxt.setText(myApplication.version.version);
        mContentLy = mView.findViewById(R.id.lay_content);
        Utils.setSize(mContentLy, 1, mScreenWidth,314, 231);
        // The description sits in a scroll view so that long text stays inside the fixed-size
        // content block sized above.
        ScrollView scrollView = mView.findViewById(R.id.scroll_content);
        Utils.setMargins(scrollView, 1, mScreenWidth, 12, 30, 12, 30);
        mContentTxt = mView.findViewById(R.id.txt_content);
        mContentTxt.setText(myApplication.version.describe);

        mPosBtn = mView.findViewById(R.id.btn_pos);
        Utils.setSize(mPosBtn, 1, mScreenWidth, 314, 48);
        mPosBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both paths dismiss first. The close image maps to negCliclListener and the button to
        // posClickListener, and every click is then sent to analytics tracking.
        switch (view.getId()) {
            case R.id.btn_pos:
                dismiss();
                if (onPosNegClickListener !=  null) {
                    onPosNegClickListener.posClickListener("");
                }
                break;
            case R.id.img_close:
                dismiss();
                if (onPosNegClickListener !=  null) {
                    onPosNegClickListener.negCliclListener("");
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface OnPosNegClickListener{
        void posClickListener(String str);
        void negCliclListener(String str);
    }
    /**
     * Null until setOnPosNegClickListener is called; with no listener, taps only dismiss the
     * dialog.
     */
    private OnPosNegClickListener onPosNegClickListener;
    public void setOnPosNegClickListener(OnPosNegClickListener onPosNegClickListener){
        this.onPosNegClickListener = onPosNegClickListener;
    }
}
