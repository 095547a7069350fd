/*
 * Lists public phone entries; each row shows Subject and Tel joined by a colon, above the trimmed
 * inStr text. Every row root carries its position as a tag and shares one click listener. That
 * listener opens the phone dialer for the entry unless setClicked(true) has been called.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Model.PublicTelInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * 便民电话 list adapter
 */

public class PublicTelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<PublicTelInfo> mInfos;
    private int  mScreenWidth;
    private Activity mActivity;
    private Fragment mFragment;

    /**
     * While true, taps still reach the analytics tracker but do not open the dialer. It stays as
     * set until setClicked is called again.
     */
    private boolean isClicked = false;

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public PublicTelListAdapter(ArrayList<PublicTelInfo> mInfos, Activity mActivity, Fragment mFragment, int mScreenWidth) {

        this.mInfos = mInfos;
        this.mActivity=mActivity;
        this.mFragment=mFragment;
        this.mScreenWidth = mScreenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {

        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_public_tel, parent, false);
        StyleOneHolder holder = new StyleOneHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The instanceof check skips binding for any other holder type, though onCreateViewHolder
        // creates only StyleOneHolder.
        if(holder instanceof StyleOneHolder)
            bindStyleOne((StyleOneHolder)holder,position);
    }

    @Override
    public int getItemCount() {

        return mInfos.size();
    }

    private void bindStyleOne(StyleOneHolder holder, int position){
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);
        // Subject and inStr are trimmed, but Tel is appended as is. For example, Subject " Help "
        // with Tel "1234" shows "Help:1234".
        holder.mTelTxt.setText(mInfos.get(position).Subject.trim()+":"+mInfos.get(position).Tel);
        holder.mTypeTxt.setText(mInfos.get(position).inStr.trim());
    }



    /**
     * Sizes and margins are applied once per holder using mScreenWidth. mImg and line are only
     * laid out here and are never bound per item.
     */
    private class StyleOneHolder extends RecyclerView.ViewHolder{

        LinearLayout mRootLy;
        TextView mTelTxt,mTypeTxt;
        ImageView mImg;
        View line;

        public StyleOneHolder(View itemView) {
            super(itemView);
            mRootLy = (LinearLayout) itemView.findViewById(R.id.lay_main);
            Utils.setMargins(mRootLy,1,mScreenWidth,12,14,12,14);
            mTelTxt = (TextView)itemView.findViewById(R.id.txt_tel) ;
            mTypeTxt = (TextView)itemView.findViewById(R.id.txt_type);
            Utils.setMargins(mTypeTxt,1,mScreenWidth,0,6,0,0);
            mImg = (ImageView)itemView.findViewById(R.id.img);
            Utils.setSize(mImg,1,mScreenWidth, 42,42);
            Utils.setMargins(mImg,1,mScreenWidth,0,0,23,0);
            line = itemView.findViewById(R.id.line);
            Utils.setMargins(line,1,mScreenWidth,12,0,12,0);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_main:{
                    if(mInfos.size()!=0){
                        if(!isClicked){
                            // ACTION_DIAL only fills the dialer with the number and leaves placing
                            // the call to the user. The position tag set in bindStyleOne selects
                            // the entry.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mInfos.get(Integer.valueOf(v.getTag().toString())).Tel));
                            mActivity.startActivity(intent);
                        }
                    }
                }break;
            }
            // Tracking runs for every click, including taps blocked by isClicked.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
