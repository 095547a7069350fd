/*
 * Shows one 28-cell page of a larger emoji list in a grid. The constructor copies that page's
 * slice into its own list, and getView inflates or reuses a cell, dims it in night mode, sizes it,
 * and loads the emoji image through Glide.
 */
package com.zalbedor.inliuzhou.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.Model.EmojiInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.Utils;

import java.util.ArrayList;

public class EmojiGridAdapter extends BaseAdapter
{
    private Context mContext;
    private int mScreenWidth;
    private int page=0;
    /**
     * Holds only this page's items. The EmojiInfo objects themselves are shared with the caller's
     * full list.
     */
    public ArrayList<EmojiInfo> mEmojiInfos = new ArrayList<>();

    public EmojiGridAdapter(Context context, int screenWidth, ArrayList<EmojiInfo> mEmojiinfos, int p)
    {
        mContext = context;
        mScreenWidth = screenWidth;
        page=p;
        // Page p covers indexes 28p up to 28p+27. For example, with 40 emojis, p=1 gives start 28
        // and end 56, and the size bound stops the loop at 39, so 12 items are added. A page past
        // the end adds none.
        if (mEmojiinfos.size() != 0)
        {
            int start=(p*28);
            int end=start+28;
            for(int i=start;i<mEmojiinfos.size() && i<end;i++){
                // Writes each item's index in the full list onto the shared object itself, so a
                // cell can be matched to the full list even though positions here restart at 0.
                mEmojiinfos.get(i).realPosition=i;
                mEmojiInfos.add(mEmojiinfos.get(i));
            }
        }
    }

    @Override
    public int getCount()
    {
        return mEmojiInfos.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the EmojiInfo; callers read mEmojiInfos for the item.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emoji_grid, parent, false);
        }
        ImageView m_image = (ImageView)BaseViewHolder.get(convertView, R.id.iv_item);
        // The uiMode night bits are checked on every getView, and a night-mode cell is drawn at
        // 70% opacity.
        if (Utils.isNightMode(mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK))
        {
            m_image.setAlpha(0.7f);
        }
        else
        {
            m_image.setAlpha(1.0f);
        }

        Utils.setSize(m_image, 2, mScreenWidth, 25, 25);
        Utils.setMargins(m_image, 2, mScreenWidth, 0, 6, 0, 6);

        if (GlideLoadUtils.checkGlideLoad(mContext))
        {
            Glide.with(mContext).load(mEmojiInfos.get(position).face_picString.trim()).into(m_image);
        }

        return convertView;
    }
}
