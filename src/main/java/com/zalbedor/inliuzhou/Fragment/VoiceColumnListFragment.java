/*
 * Lists the items of a VoiceColumnInfo passed in the fragment arguments under "info" in a
 * RecyclerView, or shows an empty-state layout when there are none. initView reads the argument,
 * inflates the layout and sizes the empty-state image. Only when mItems is non-empty does it wire
 * the list: a VoiceColumnAdapter gets the items, the host activity, this fragment and
 * mScreenWidth, and a LinearLayoutManagerWrapper lays them out. getRecyclerView exposes the list
 * and returns null until initView has taken the non-empty branch.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zalbedor.inliuzhou.Activity.BaseActivity;
import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.VoiceColumnAdapter;
import com.zalbedor.inliuzhou.Model.VoiceColumnInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;

public class VoiceColumnListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private VoiceColumnAdapter adapter;
    private int mScreenHeight = 0;
    private RelativeLayout mEmptyLy;
    private VoiceColumnInfo mInfo;

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mInfo = (VoiceColumnInfo) bundle.getSerializable("info");
        }
        mView = inflater.inflate(R.layout.fragment_voice_column_list, container, false);
        mScreenHeight = Utils.getWindowsHeight(getActivity());
        mEmptyLy = mView.findViewById(R.id.lay_empty);
        ImageView mImgEmpty = mView.findViewById(R.id.img_empty);
        Utils.setSize(mImgEmpty, 2, mScreenWidth, 144, 144);
        Utils.setMargins(mImgEmpty, 2, mScreenWidth, 0, 169, 0, 0);
        TextView mTxtEmpty = mView.findViewById(R.id.txt_empty);
        mTxtEmpty.setText("暂无内容");
        // mItems must be non-null when mInfo exists, since size() is called on it; an empty list
        // takes this branch and leaves recyclerView and adapter null.
        if (mInfo == null || mInfo.mItems.size() <= 0) {
            mEmptyLy.setVisibility(View.VISIBLE);
        } else {
            recyclerView = mView.findViewById(R.id.rv_list);
            Utils.setMargins(recyclerView, 1, mScreenWidth, 0, 12, 0, 0);
            // mContext is cast to BaseActivity, so the host must be a BaseActivity or this throws
            // ClassCastException.
            adapter = new VoiceColumnAdapter(mInfo.mItems,(BaseActivity)mContext,this,mScreenWidth);
            recyclerView.setLayoutManager(new LinearLayoutManagerWrapper((BaseActivity)mContext));
            recyclerView.setAdapter(adapter);
            // Zero durations make adds, changes, moves and removals take effect at once, and
            // disabling change animations below stops items from flashing when they are updated.
            recyclerView.getItemAnimator().setAddDuration(0);
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setMoveDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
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
