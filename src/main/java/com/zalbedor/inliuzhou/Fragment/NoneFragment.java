/*
 * Inflates a placeholder layout and, on API 23 and above, sizes its toptop view to the status
 * bar's height across the full display width.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.R;

public class NoneFragment extends BaseFragment {
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_none, container, false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //获取status_bar_height资源的ID
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout topview = (LinearLayout)mView.findViewById(R.id.toptop);
            // RelativeLayout.LayoutParams are used, so toptop's parent must be a RelativeLayout.
            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(((BaseActivity)mContext).getWindowManager().getDefaultDisplay().getWidth(), statusBarHeight);
            topview.setLayoutParams(rparams);
        }
        return mView;
    }
}
