/*
 * A pull-up "load more" footer for SmartRefreshLayout, built on SimpleComponent, that inflates
 * layout_footer and rewrites its label as the refresh layout reports state changes. After
 * setNoMoreData(true) it swaps the progress bar and label for the ll_end view and stops changing
 * the text until the flag is cleared. Only the Context constructors build the child views.
 */
package com.zalbedor.inliuzhou.View;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.scwang.smart.refresh.layout.api.RefreshComponent;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class MyRefreshFooter extends SimpleComponent implements RefreshFooter {
    /**
     * The labels are public, static and non-final, so an assignment elsewhere changes the text any
     * footer shows on later state changes.
     */
    public static String REFRESH_FOOTER_PULLING = "上拉加载";
    public static String REFRESH_FOOTER_RELEASE = "释放加载";
    public static String REFRESH_FOOTER_LOADING = "正在加载";
    public static String REFRESH_FOOTER_REFRESHING = "正在刷新";
    public static String REFRESH_FOOTER_FINISH = "加载完成";
    public static String REFRESH_FOOTER_FAILED = "加载失败";
    public static String REFRESH_FOOTER_NOTHING = "没有更多数据了";

    /**
     * When true, onFinish and onStateChanged leave the label untouched.
     */
    protected boolean mNoMoreData = false;
    public int mScreenWidth = 0;
    public TextView textView;
    public ProgressBar progressBar;
    public ImageView imageView;
    public LinearLayout llEnd;

    public MyRefreshFooter(Context context) {
        super(context, null, 0);
        initView(context);
    }


    protected MyRefreshFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * The wrapper constructors skip initView, so textView, progressBar, imageView and llEnd stay
     * null.
     */
    protected MyRefreshFooter(@NonNull View wrapperView) {
        super(wrapperView);
    }


    protected MyRefreshFooter(@NonNull View wrapperView, @Nullable RefreshComponent wrappedChild) {
        super(wrapperView, wrappedChild);
    }

    protected MyRefreshFooter self() {
        return this;
    }

    /**
     * Stores the style in the inherited mSpinnerStyle field and returns this for chaining.
     */
    public MyRefreshFooter setSpinnerStyle(@NonNull SpinnerStyle mSpinnerStyle) {
        this.mSpinnerStyle = mSpinnerStyle;
        return self();
    }

    private void initView(Context context){
        // The cast requires an Activity context; any other Context fails with ClassCastException.
        mScreenWidth = Utils.getWindowsWidth((Activity) context);// 获取屏幕宽度
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The inflated layout spans the full width, centred, with the arrow hidden and the spinner
        // visible from the start.
        View headView = View.inflate(context, R.layout.layout_footer, null);
        progressBar = headView.findViewById(R.id.pb_view);
        Utils.setSize(progressBar,2,mScreenWidth,15,15);
        textView = headView.findViewById(R.id.text_view);
        textView.setText(REFRESH_FOOTER_PULLING);
        imageView = headView.findViewById(R.id.image_view);
        imageView.setImageResource(R.drawable.down_arrow);
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        addView(headView, layoutParams);
        llEnd = headView.findViewById(R.id.ll_end);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        super.onFinish(refreshLayout, success);
        if (!mNoMoreData) {
            textView.setText(success ? REFRESH_FOOTER_FINISH : REFRESH_FOOTER_FAILED);
            return 300;
        }
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            if (noMoreData){
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                llEnd.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                llEnd.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        LogUtils.e(null,"newState = "+newState);
        // States not listed, such as LoadFinish, keep the previous label, so a finish result stays
        // until the next pull.
        if (!mNoMoreData) {
            switch (newState) {
                case None:
                case PullUpToLoad:
                    textView.setText(REFRESH_FOOTER_PULLING);
                    break;
                case Loading:
                case LoadReleased:
                    textView.setText(REFRESH_FOOTER_LOADING);
                    break;
                case ReleaseToLoad:
                    textView.setText(REFRESH_FOOTER_RELEASE);
                    break;
                case Refreshing:
                    textView.setText(REFRESH_FOOTER_REFRESHING);
                    break;
            }
        }
    }

}
