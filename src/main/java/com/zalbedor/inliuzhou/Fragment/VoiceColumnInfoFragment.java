/*
 * Shows the text of a VoiceColumnInfo passed in the fragment arguments under the key "info", or an
 * empty-state layout when there is none. initView reads the argument, inflates the layout, sizes
 * and places the empty-state image, and then takes one of two branches. Missing info or empty text
 * makes lay_empty visible; otherwise the scroll view and text view get margins and the text is
 * shown. The lifecycle overrides only call the superclass.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.VoiceColumnInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;

public class VoiceColumnInfoFragment extends BaseFragment  {
    private int mScreenHeight = 0;
    private RelativeLayout mEmptyLy;
    private VoiceColumnInfo mInfo;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The cast requires the caller to have stored a VoiceColumnInfo under "info"; with no
            // arguments mInfo stays null, and the empty branch runs.
            mInfo = (VoiceColumnInfo) bundle.getSerializable("info");
        }
        mView = inflater.inflate(R.layout.fragment_voice_column_info, container, false);
        mScreenHeight = Utils.getWindowsHeight(getActivity());
        mEmptyLy = mView.findViewById(R.id.lay_empty);
        ImageView mImgEmpty = mView.findViewById(R.id.img_empty);
        Utils.setSize(mImgEmpty, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mImgEmpty, 2, mScreenWidth, 0, 169, 0, 0);
        TextView mTxtEmpty = mView.findViewById(R.id.txt_empty);
        // The empty-state label is set on every run, but lay_empty only becomes visible in the
        // branch below.
        mTxtEmpty.setText("暂无内容");
        // inStr must be non-null whenever mInfo is present, since equals is called on it; only the
        // empty string counts as no content.
        if (mInfo == null || mInfo.inStr.equals("")) {
            mEmptyLy.setVisibility(View.VISIBLE);
        } else {
            ScrollView mScrollView = mView.findViewById(R.id.scrollview);
            Utils.setMargins(mScrollView, 1, mScreenWidth, 0, 23, 0, 0);
            TextView mTxt = mView.findViewById(R.id.txt);
            Utils.setMargins(mTxt, 1, mScreenWidth, 12, 0, 12, 12);
            mTxt.setText(mInfo.inStr);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
