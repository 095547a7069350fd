/*
 * Lists Tencent points of interest in a RecyclerView and hands the tapped one back to the hosting
 * activity. Each row shows a name and address, and its radio button is checked when the name
 * equals the one given to the constructor. A single shared click listener reads the row position
 * from the tag, puts name, address, latitude and longitude into an Intent, sets result code 1 and
 * finishes the activity.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;

public class PoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TencentPoi> mPoiInfos = new ArrayList<>();
    /**
     * Matched with equals in bindStyleZero, so every entry with this exact name gets checked, not
     * just the first.
     */
    private String currentName = "";

    private Activity mActivity;

    /**
     * Passed to Utils.setMargins when each holder is created.
     */
    private int mScreenWidth;

    public PoiAdapter(ArrayList<TencentPoi> infos, Activity activity, int screenWidth, String name) {
        mPoiInfos = infos;
        mActivity = activity;
        mScreenWidth = screenWidth;
        this.currentName = name;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_poi, parent, false);
        return new StyleZeroHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleZeroHolder) bindStyleZero((StyleZeroHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return mPoiInfos.size();
    }

    /**
     * One listener serves all rows. It reads the position from the tag, not a captured variable,
     * so a recycled row reports the item it is currently bound to.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.lay_main) {
                // The tag is the Integer stored in bindStyleZero, turned to text and parsed back.
                int position = Integer.valueOf(v.getTag().toString());
                TencentPoi info = mPoiInfos.get(position);

                Intent intent = new Intent();
                intent.putExtra("name", info.getName());
                intent.putExtra("address", info.getAddress());
                intent.putExtra("lat", info.getLatitude());
                intent.putExtra("lng", info.getLongitude());
                mActivity.setResult(1, intent);
                mActivity.finish();
            }
        }
    };

    private class StyleZeroHolder extends RecyclerView.ViewHolder {

        LinearLayout mRootLy;
        TextView nameTxt;
        TextView addrTxt;
        RadioButton mSelectedBtn;

        public StyleZeroHolder(View itemView) {
            super(itemView);

            mRootLy = itemView.findViewById(R.id.lay_main);
            // Margins are applied once per created holder, not on each bind.
            Utils.setMargins(mRootLy, 1, mScreenWidth, 12, 12, 12, 12);

            nameTxt = itemView.findViewById(R.id.txt_name);
            addrTxt = itemView.findViewById(R.id.txt_addr);

            mSelectedBtn = itemView.findViewById(R.id.btn_selected);
            Utils.setMargins(mSelectedBtn, 1, mScreenWidth, 0, 0, 12, 0);
        }
    }

    private void bindStyleZero(StyleZeroHolder holder, int position) {
        holder.mRootLy.setTag(position);
        holder.mRootLy.setOnClickListener(mOnClickListener);

        String name = mPoiInfos.get(position).getName();
        holder.nameTxt.setText(name);
        holder.addrTxt.setText(mPoiInfos.get(position).getAddress());

        // Both branches are needed because a recycled holder keeps its earlier checked state.
        if(name.equals(currentName)) {
            holder.mSelectedBtn.setChecked(true);
        }
        else {
            holder.mSelectedBtn.setChecked(false);
        }
    }
}
