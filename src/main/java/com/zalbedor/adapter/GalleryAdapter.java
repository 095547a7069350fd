/*
 * Supplies gallery pages sized width by height. Each page shows the loadpic placeholder while
 * CacheImage loads the item's picture string, adjusted by BaseTools for the width, into its
 * ImageView through uiHandler. Fetching an item id also moves the DetialGallery id and the page
 * indicator to that position, so both views follow the positions the Gallery asks about.
 */
package com.zalbedor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.gallery;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;
import com.views.DetialGallery;
import com.views.PageIndicatorView;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context mContext;
	List<gallery> gallery;
	int width;
	int height;
	/**
	 * Created once per adapter with the "/cacheImage/" directory and shared by all pages.
	 */
	CacheImage cacheImage;
	Handler uiHandler;
	TextView mGalleryText;
	PageIndicatorView mPageIndicatorView;
	DetialGallery detialGallery;

	public GalleryAdapter(Context context, List<gallery> _gallery, int _width,
			int _height, Handler _uiHandler, TextView _mGalleryText,
			PageIndicatorView _mPageIndicatorView,
			DetialGallery _detialGallery) {
		mContext = context;
		gallery = _gallery;
		width = _width;
		height = _height;
		cacheImage = new CacheImage("/cacheImage/", context);
		uiHandler = _uiHandler;
		mPageIndicatorView = _mPageIndicatorView;
		detialGallery = _detialGallery;
	}

	@Override
	public int getCount() {
		return gallery.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Side effect: every id lookup sets the detail gallery id and the indicator's current page to
	 * this position before returning it.
	 */
	@Override
	public long getItemId(int position) {
		detialGallery.setID(position);
		mPageIndicatorView.setCurrentPage(position);
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GalleryViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.mainnav_gallery_item, null);
			holder = new GalleryViewHolder();
			holder.mImage = (ImageView) view.findViewById(R.id.img);
			holder.mLinearLayout = (LinearLayout) view
					.findViewById(R.id.LinearLayout);
			holder.mLinearLayout = (LinearLayout) view
					.findViewById(R.id.LinearLayout);
			view.setTag(holder);
		} else {
			holder = (GalleryViewHolder) view.getTag();
		}
		// The layout params are reset on every bind, whether the view is new or recycled, so each
		// page has the given width and height.
		holder.mLinearLayout.setLayoutParams(new Gallery.LayoutParams(width
				- 0, height));
		// loadpic is set as the background before each load request for this position.
		holder.mImage.setBackgroundResource(R.drawable.loadpic);
		holder.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		cacheImage.Get_PicString(BaseTools.PicStringHelper(
				gallery.get(position).picString, width), holder.mImage, 201,
				uiHandler);
		// Sets the view's id to its position, so a view can be mapped back to its index.
		view.setId(position);
		return view;
	}

	class GalleryViewHolder {
		ImageView mImage;
		LinearLayout mLinearLayout;
	}

}
