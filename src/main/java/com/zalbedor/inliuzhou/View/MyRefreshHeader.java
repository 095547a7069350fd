/*
 * A pull-down refresh header for SmartRefreshLayout, built on SimpleComponent, that inflates
 * layout_head with a progress bar, a label and a hidden arrow. The refresh layout's state
 * callbacks and onFinish rewrite the label. Only the Context constructors build the child views;
 * the wrapper ones leave the fields null.
 */
package com.zalbedor.inliuzhou.View;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.scwang.smart.refresh.layout.api.RefreshComponent;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class MyRefreshHeader extends SimpleComponent implements RefreshHeader {
    /**
     * The labels are public, static and non-final, so an assignment elsewhere changes the text any
     * header shows on its next state change.
     */
    public static String REFRESH_HEADER_PULLING = "下拉刷新";
    public static String REFRESH_HEADER_RELEASE = "松开刷新";
    public static String REFRESH_HEADER_LOADING = "正在加载";
    public static String REFRESH_HEADER_SECONDARY = "释放进入二楼";
    public static String REFRESH_HEADER_FINISH = "刷新成功";
    public static String REFRESH_HEADER_FAILED = "刷新失败";

    public int mScreenWidth = 0;
    public TextView textView;
    public ProgressBar progressBar;
    public ImageView imageView;

    protected MyRefreshHeader(@NonNull View wrapperView) {
        super(wrapperView);
    }

    protected MyRefreshHeader(@NonNull View wrapperView, @Nullable RefreshComponent wrappedChild) {
        super(wrapperView, wrappedChild);
    }

    protected MyRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    protected MyRefreshHeader self() {
        return this;
    }

    public MyRefreshHeader setSpinnerStyle(@NonNull SpinnerStyle mSpinnerStyle) {
        this.mSpinnerStyle = mSpinnerStyle;
        return self();
    }

    public MyRefreshHeader(Context context) {
        super(context, null, 0);
        initView(context);
    }

    private void initView(Context context){
        // The cast requires an Activity context; any other Context fails with ClassCastException.
        mScreenWidth = Utils.getWindowsWidth((Activity) context);// 获取屏幕宽度
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        View headView = View.inflate(context, R.layout.layout_head, null);
        progressBar = headView.findViewById(R.id.pb_view);
        Utils.setSize(progressBar,2,mScreenWidth,15,15);
        textView = headView.findViewById(R.id.text_view);
        textView.setText(REFRESH_HEADER_PULLING);
        imageView = headView.findViewById(R.id.image_view);
        imageView.setImageResource(R.drawable.down_arrow);
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        addView(headView, layoutParams);
    }

    /**
     * The label is set before the superclass call, and 300 milliseconds of finish display is
     * returned whether or not the refresh succeeded.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (success) {
            textView.setText(REFRESH_HEADER_FINISH);
        } else {
            textView.setText(REFRESH_HEADER_FAILED);
        }
        super.onFinish(refreshLayout, success);
        return 300;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States without a case, such as None or RefreshFinish, keep the current label, so the
        // success or failure text stays until the next pull.
        switch (newState) {
            case PullDownToRefresh:
                textView.setText(REFRESH_HEADER_PULLING);
                break;

            case Refreshing:
                textView.setText(REFRESH_HEADER_LOADING);
                break;

            case ReleaseToRefresh:
                textView.setText(REFRESH_HEADER_RELEASE);
                break;

            case ReleaseToTwoLevel:
                textView.setText(REFRESH_HEADER_SECONDARY);
                break;
        }
    }
}
