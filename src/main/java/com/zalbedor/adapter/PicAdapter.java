/*
 * Renders each post of a picture feed as one of three card layouts that are inflated together from
 * one layout, with two of them hidden per row. getView inflates that layout only when it has no
 * recycled row, sizes every image cell, text and bottom bar from the screen width, and stores the
 * looked-up views in a ViewHolder kept on the row's tag. On every bind it picks the style from the
 * row's position and image count, then fills the texts and images. create_image builds a cache key
 * with BaseTools, shows a cached bitmap if CacheImage has one, and otherwise shows a placeholder
 * and passes the ImageView and the UI Handler to CacheImage to fetch it.
 */
package com.zalbedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.pic_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;

import java.util.List;

public class PicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the same object as activity. It is used for inflating, for dip2px conversions and for
	 * the cache.
	 */
	private Context mcontext = null;

	/**
	 * The caller's list is kept by reference, not copied. Rows read it directly in getView, and
	 * getCount reflects its current size.
	 */
	List<pic_main> pic;// 数据源

	/**
	 * One cache per adapter, created in the constructor. Every row's images are looked up and
	 * requested through it.
	 */
	CacheImage cacheImage;// 图片缓存类

	Activity activity = null;
	/**
	 * Handed to CacheImage on every cache miss, together with the ImageView that is waiting for
	 * the image.
	 */
	Handler uiHandler;

	public PicAdapter(Context _context, List<pic_main> _pic, Handler _uiHandler) {// activity\数据源\UI线程Handler
		mcontext = _context;
		// The context must be an Activity, or this cast throws. The activity is needed for the
		// screen width and for the placeholder drawable.
		activity = (Activity) _context;
		cacheImage = new CacheImage("/CacheImage/", this.mcontext);
		inflater = LayoutInflater.from(mcontext);
		pic = _pic;
		uiHandler = _uiHandler;
		// _pic must not be null, because size() is called on it here.
		Log.v("bbsbbsbbsbbs", String.format("%d", pic.size()));
	}

	public int getCount() {// 条目总数
		return pic.size();
	}

	public Object getItem(int position) {// 条目对象
		// Returns null for every position. Row data is read straight from pic inside getView.
		return null;
	}

	public long getItemId(int position) {// 条目id
		// Every row reports id 0. The post's own id is instead set on the row view in getView.
		return 0;
	}

	/**
	 * 嵌套类ViewHolder, 用于方便获取各控件id, 不需要每次都之间findViewById
	 * */
	public class ViewHolder {

		/**
		 * Style 1: the left column holds two small square images and the right side holds one
		 * large image.
		 */
		LinearLayout pic_style_1;
		LinearLayout pic_style_1_global_LinearLayout;
		LinearLayout pic_style_left_1_LinearLayout;
		ImageView pic_style_left_1_1_ImageView;
		ImageView pic_style_left_1_2_ImageView;
		LinearLayout pic_style_right_1_LinearLayout;
		ImageView pic_style_right_1_1_ImageView;

		LinearLayout pic_num_1_LinearLayout;
		ImageView pic_num_1_ImageView;
		TextView pic_num_1_TextView;
		LinearLayout bottom_1_LinearLayout;
		TextView bottom_left_1_TextView;
		TextView bottom_right_1_TextView;
		ImageView bottom_right_1_ImageView;
		TextView pic_good_1_TextView;

		/**
		 * Style 2 mirrors style 1: one large image on the left and two small squares on the right.
		 */
		LinearLayout pic_style_2;
		LinearLayout pic_style_2_global_LinearLayout;
		LinearLayout pic_style_left_2_LinearLayout;
		ImageView pic_style_left_2_1_ImageView;
		LinearLayout pic_style_right_2_LinearLayout;
		ImageView pic_style_right_2_1_ImageView;
		ImageView pic_style_right_2_2_ImageView;
		LinearLayout pic_num_2_LinearLayout;
		ImageView pic_num_2_ImageView;
		TextView pic_num_2_TextView;
		LinearLayout bottom_2_LinearLayout;
		TextView bottom_left_2_TextView;
		TextView bottom_right_2_TextView;
		ImageView bottom_right_2_ImageView;
		TextView pic_good_2_TextView;

		/**
		 * Style 3 shows a single large image. It is used for even positions and for any post with
		 * fewer than three images.
		 */
		LinearLayout pic_style_3;
		LinearLayout pic_style_3_global_LinearLayout;
		ImageView pic_style_3_ImageView;
		LinearLayout pic_num_3_LinearLayout;
		ImageView pic_num_3_ImageView;
		TextView pic_num_3_TextView;
		LinearLayout bottom_3_LinearLayout;
		TextView bottom_left_3_TextView;
		TextView bottom_right_3_TextView;
		ImageView bottom_right_3_ImageView;
		TextView pic_good_3_TextView;
	}// 对应view_pic_style.xml

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = null;
		// 条目view对象,从xml文件加载
		if (null == convertView) {

			// Runs only for a fresh row. All sizing below happens once here and is then reused
			// whenever the row is recycled.
			convertView = inflater.inflate(R.layout.view_pic_style, null);

			mHolder = new ViewHolder();
			mHolder.pic_style_1 = (LinearLayout) convertView
					.findViewById(R.id.pic_style_1);
			mHolder.pic_style_1_global_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_style_1_global_LinearLayout);
			mHolder.pic_style_left_1_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_style_left_1_LinearLayout);
			mHolder.pic_style_left_1_1_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_style_left_1_1_ImageView);
			mHolder.pic_style_left_1_2_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_style_left_1_2_ImageView);
			mHolder.pic_style_right_1_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_style_right_1_LinearLayout);
			mHolder.pic_style_right_1_1_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_style_right_1_1_ImageView);
			mHolder.pic_num_1_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_num_1_LinearLayout);
			mHolder.pic_num_1_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_num_1_ImageView);
			mHolder.pic_num_1_TextView = (TextView) convertView
					.findViewById(R.id.pic_num_1_TextView);
			mHolder.bottom_1_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.bottom_1_LinearLayout);
			mHolder.bottom_left_1_TextView = (TextView) convertView
					.findViewById(R.id.bottom_left_1_TextView);
			mHolder.bottom_right_1_TextView = (TextView) convertView
					.findViewById(R.id.bottom_right_1_TextView);
			mHolder.bottom_right_1_ImageView = (ImageView) convertView
					.findViewById(R.id.bottom_right_1_ImageView);
			mHolder.pic_good_1_TextView = (TextView) convertView
					.findViewById(R.id.pic_good_1_TextView);

			mHolder.pic_style_2 = (LinearLayout) convertView
					.findViewById(R.id.pic_style_2);
			mHolder.pic_style_2_global_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_style_2_global_LinearLayout);
			mHolder.pic_style_left_2_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_style_left_2_LinearLayout);
			mHolder.pic_style_left_2_1_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_style_left_2_1_ImageView);
			mHolder.pic_style_right_2_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_style_right_2_LinearLayout);
			mHolder.pic_style_right_2_1_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_style_right_2_1_ImageView);
			mHolder.pic_style_right_2_2_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_style_right_2_2_ImageView);
			mHolder.pic_num_2_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_num_2_LinearLayout);
			mHolder.pic_num_2_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_num_2_ImageView);
			mHolder.pic_num_2_TextView = (TextView) convertView
					.findViewById(R.id.pic_num_2_TextView);
			mHolder.bottom_2_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.bottom_2_LinearLayout);
			mHolder.bottom_left_2_TextView = (TextView) convertView
					.findViewById(R.id.bottom_left_2_TextView);
			mHolder.bottom_right_2_TextView = (TextView) convertView
					.findViewById(R.id.bottom_right_2_TextView);
			mHolder.bottom_right_2_ImageView = (ImageView) convertView
					.findViewById(R.id.bottom_right_2_ImageView);
			mHolder.pic_good_2_TextView = (TextView) convertView
					.findViewById(R.id.pic_good_2_TextView);

			mHolder.pic_style_3 = (LinearLayout) convertView
					.findViewById(R.id.pic_style_3);
			mHolder.pic_style_3_global_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_style_3_global_LinearLayout);
			mHolder.pic_style_3_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_style_3_ImageView);
			mHolder.pic_num_3_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pic_num_3_LinearLayout);
			mHolder.pic_num_3_ImageView = (ImageView) convertView
					.findViewById(R.id.pic_num_3_ImageView);
			mHolder.pic_num_3_TextView = (TextView) convertView
					.findViewById(R.id.pic_num_3_TextView);
			mHolder.bottom_3_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.bottom_3_LinearLayout);
			mHolder.bottom_left_3_TextView = (TextView) convertView
					.findViewById(R.id.bottom_left_3_TextView);
			mHolder.bottom_right_3_TextView = (TextView) convertView
					.findViewById(R.id.bottom_right_3_TextView);
			mHolder.bottom_right_3_ImageView = (ImageView) convertView
					.findViewById(R.id.bottom_right_3_ImageView);
			mHolder.pic_good_3_TextView = (TextView) convertView
					.findViewById(R.id.pic_good_3_TextView);

			int width = BaseTools.getWindowsWidth(activity);
			// Example: width 1080 gives height (int)(1080 / 1.3) = 830.
			int height = (int) (width / 1.3);// 条目宽高比约1.3:1

			LayoutParams para_1 = BaseTools.CreateLayoutParams(
					LayoutParams.FILL_PARENT, width, height
							+ BaseTools.dip2px(mcontext, 20),
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The same params object is set on all three style containers, so a row has the same
			// size whichever style is shown. A recycled row can therefore switch styles freely.
			mHolder.pic_style_1.setLayoutParams(para_1);
			mHolder.pic_style_2.setLayoutParams(para_1);
			mHolder.pic_style_3.setLayoutParams(para_1);

			// Example: 830 / 7 = 118 px for the bottom bar.
			int height_val = height / 7;// 底部栏高度为条目高度的1/7

			// With the bar at 118, g_height = 830 - 118 = 712 px for the image area.
			int g_width = width - BaseTools.dip2px(mcontext, 16); // 计算大图实际宽度
																	// 本例全屏-两边8dp
			int g_height = height - height_val;// 计算大图实际高度
												// 条目的高度-底部高度

			ViewGroup.LayoutParams pic_style_left_ImageView_param = mHolder.pic_style_left_1_1_ImageView
					.getLayoutParams();
			// Two squares are stacked in the column with a gap, so each side is (g_height -
			// dip2px(4)) / 2. Example: (712 - dip2px(4)) / 2.
			pic_style_left_ImageView_param.width = (g_height - BaseTools.dip2px(
					mcontext, 4)) / 2;
			pic_style_left_ImageView_param.height = pic_style_left_ImageView_param.width;// 小图为正方形,边长约为大图高度的一半
			mHolder.pic_style_left_1_1_ImageView
					.setLayoutParams(pic_style_left_ImageView_param);
			// Both small views share one LayoutParams instance. A later change to its width or
			// height would resize every view that holds it.
			mHolder.pic_style_left_1_2_ImageView
					.setLayoutParams(pic_style_left_ImageView_param);

			ViewGroup.LayoutParams pic_style_right_ImageView_param = mHolder.pic_style_right_1_1_ImageView
					.getLayoutParams();
			// The large image takes the width left after subtracting half of g_height and a 2 dip
			// gap. Example: g_width - 356 - dip2px(2). Its height equals the full image area, so
			// it lines up with the stacked pair.
			pic_style_right_ImageView_param.width = g_width - g_height / 2
					- BaseTools.dip2px(mcontext, 2);// 大图占去小图后剩余的宽度
			pic_style_right_ImageView_param.height = g_height;
			mHolder.pic_style_right_1_1_ImageView
					.setLayoutParams(pic_style_right_ImageView_param);

			// Style 2 reuses style 1's two param objects with the sides swapped. This keeps the
			// two styles exact mirror images of each other.
			mHolder.pic_style_right_2_1_ImageView
					.setLayoutParams(pic_style_left_ImageView_param);
			mHolder.pic_style_right_2_2_ImageView
					.setLayoutParams(pic_style_left_ImageView_param);
			mHolder.pic_style_left_2_1_ImageView
					.setLayoutParams(pic_style_right_ImageView_param);
			mHolder.pic_style_left_1_1_ImageView
					.setScaleType(ScaleType.CENTER_CROP);// 图片居中,多余部分被裁剪
			mHolder.pic_style_left_1_2_ImageView
					.setScaleType(ScaleType.CENTER_CROP);
			mHolder.pic_style_right_1_1_ImageView
					.setScaleType(ScaleType.CENTER_CROP);
			mHolder.pic_style_left_2_1_ImageView
					.setScaleType(ScaleType.CENTER_CROP);
			mHolder.pic_style_right_2_1_ImageView
					.setScaleType(ScaleType.CENTER_CROP);
			mHolder.pic_style_right_2_2_ImageView
					.setScaleType(ScaleType.CENTER_CROP);

			// The single image is sized by changing its existing params in place, leaving 2 dip
			// less than the image area in each direction.
			mHolder.pic_style_3_ImageView.getLayoutParams().width = g_width
					- BaseTools.dip2px(mcontext, 2);
			mHolder.pic_style_3_ImageView.getLayoutParams().height = g_height
					- BaseTools.dip2px(mcontext, 2);
			mHolder.pic_style_3_ImageView.setScaleType(ScaleType.CENTER_CROP);

			// The text size follows the bar height. Example: (int)(118 / 2.5) = 47 px.
			int fontsize = (int) (height_val / 2.5);

			mHolder.bottom_left_1_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontsize);
			mHolder.bottom_left_2_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontsize);
			mHolder.bottom_left_3_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontsize);

			// The nickname text is given the bar width minus four font sizes, which leaves room
			// for the comment count and its icon on the right.
			mHolder.bottom_left_1_TextView.getLayoutParams().width = g_width
					- BaseTools.dip2px(mcontext, 2) - fontsize * 4;
			mHolder.bottom_left_2_TextView.getLayoutParams().width = g_width
					- BaseTools.dip2px(mcontext, 2) - fontsize * 4;
			mHolder.bottom_left_3_TextView.getLayoutParams().width = g_width
					- BaseTools.dip2px(mcontext, 2) - fontsize * 4;

			mHolder.bottom_right_1_TextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, fontsize);
			mHolder.bottom_right_2_TextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, fontsize);
			mHolder.bottom_right_3_TextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, fontsize);

			// The icons beside the comment counts are squares one font size wide, so they match
			// the text height.
			mHolder.bottom_right_1_ImageView.getLayoutParams().width = fontsize;
			mHolder.bottom_right_1_ImageView.getLayoutParams().height = fontsize;
			mHolder.bottom_right_2_ImageView.getLayoutParams().width = fontsize;
			mHolder.bottom_right_2_ImageView.getLayoutParams().height = fontsize;
			mHolder.bottom_right_3_ImageView.getLayoutParams().width = fontsize;
			mHolder.bottom_right_3_ImageView.getLayoutParams().height = fontsize;

			// The bottom bar is height_val tall with padding of one third of the font size, and
			// one params object is shared by all three bars.
			LayoutParams buttom_para_1 = BaseTools.CreateLayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					height_val, fontsize / 3, LayoutParams.FILL_PARENT,
					fontsize / 3, LayoutParams.FILL_PARENT);
			// Centers the bar vertically within its parent.
			buttom_para_1.gravity = Gravity.CENTER_VERTICAL;
			mHolder.bottom_1_LinearLayout.setLayoutParams(buttom_para_1);
			mHolder.bottom_2_LinearLayout.setLayoutParams(buttom_para_1);
			mHolder.bottom_3_LinearLayout.setLayoutParams(buttom_para_1);
			// 将ViewHolder绑定到view对象, 仅新建view时执行
			convertView.setTag(mHolder);
		} else {
			// This works only for rows created by this adapter, because each of them got a
			// ViewHolder tag in the branch above.
			mHolder = (ViewHolder) convertView.getTag();// 获取已绑定的ViewHolder,这样view对象对应的各内部控件可快速获取
		}

		// Tags the row view with the post's id, because getItemId does not supply one.
		convertView.setId(pic.get(position).id);// 条目对象以数据源id为标识
		// 奇数位且图片不少于3张时用多图样式,否则用单图样式
		int val = position % 2;
		// Example: position 3 with two images drops to val 0 and shows the single style. Every
		// post needs at least one image, because both branches read bbs_pic.get(0).
		if (val != 0 && pic.get(position).bbs_pic.size() < 3) {
			val = 0;
		}
		switch (val) {
		case 0:
			// Each branch sets the visibility of all three styles. A recycled row may still show
			// the style from its previous position, so all three must be reset.
			mHolder.pic_style_1.setVisibility(View.GONE);
			mHolder.pic_style_2.setVisibility(View.GONE);
			mHolder.pic_style_3.setVisibility(View.VISIBLE);

			mHolder.bottom_left_3_TextView.setText(pic.get(position).nickName);
			mHolder.pic_good_3_TextView.setText(String.format("%d",
					pic.get(position).up));
			mHolder.pic_num_3_TextView.setText(String.format("%d",
					pic.get(position).bbs_pic.size())
					+ "张图");
			mHolder.bottom_right_3_TextView.setText(String.format("%d",
					pic.get(position).comment));

			// The only image fills the single large view. 500 is passed to PicStringHelper, and
			// the resulting key is used for the cache.
			create_image(pic.get(position).bbs_pic.get(0).picString,
					mHolder.pic_style_3_ImageView, 500);
			break;
		case 1:
			// Counts the odd positions in order, so multi-image rows alternate between styles.
			// Positions 1 and 5 give 0 and 2, which selects style 2; positions 3 and 7 give 1 and
			// 3, which selects style 1. A position still keeps its slot in this count when it is
			// dropped to the single style.
			int split_num = (position - 1) / 2;
			if (split_num % 2 == 0) {

				mHolder.pic_style_1.setVisibility(View.GONE);
				mHolder.pic_style_2.setVisibility(View.VISIBLE);
				mHolder.pic_style_3.setVisibility(View.GONE);

				mHolder.bottom_left_2_TextView.setText(pic.get(position).nickName);
				mHolder.pic_good_2_TextView.setText(String.format("%d",
						pic.get(position).up));
				mHolder.pic_num_2_TextView.setText(String.format("%d",
						pic.get(position).bbs_pic.size())
						+ "张图");
				mHolder.bottom_right_2_TextView.setText(String.format("%d",
						pic.get(position).comment));

				// The first image goes in the large left cell with 500. Images two and three go in
				// the small right squares with 200.
				create_image(pic.get(position).bbs_pic.get(0).picString,
						mHolder.pic_style_left_2_1_ImageView, 500);
				create_image(pic.get(position).bbs_pic.get(1).picString,
						mHolder.pic_style_right_2_1_ImageView, 200);
				create_image(pic.get(position).bbs_pic.get(2).picString,
						mHolder.pic_style_right_2_2_ImageView, 200);
			} else {
				mHolder.pic_style_1.setVisibility(View.VISIBLE);
				mHolder.pic_style_2.setVisibility(View.GONE);
				mHolder.pic_style_3.setVisibility(View.GONE);

				mHolder.bottom_left_1_TextView.setText(pic.get(position).nickName);
				mHolder.pic_good_1_TextView.setText(String.format("%d",
						pic.get(position).up));
				mHolder.pic_num_1_TextView.setText(String.format("%d",
						pic.get(position).bbs_pic.size())
						+ "张图");
				mHolder.bottom_right_1_TextView.setText(String.format("%d",
						pic.get(position).comment));

				// The same three images as style 2 but with the sides swapped: the first goes in
				// the large right cell and the next two in the small left squares.
				create_image(pic.get(position).bbs_pic.get(0).picString,
						mHolder.pic_style_right_1_1_ImageView, 500);
				create_image(pic.get(position).bbs_pic.get(1).picString,
						mHolder.pic_style_left_1_1_ImageView, 200);
				create_image(pic.get(position).bbs_pic.get(2).picString,
						mHolder.pic_style_left_1_2_ImageView, 200);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Shows one picture in imageview. val is passed to PicStringHelper together with the raw
	 * string to form the key that is used for both the cache lookup and the fetch.
	 */
	private void create_image(String _picString, ImageView imageview, int val) {
		String picString = BaseTools.PicStringHelper(_picString, val);
		// The ImageView's tag is overwritten with the key on every bind, so a recycled view always
		// carries the key of its current row.
		imageview.setTag(picString);
		Bitmap bitmap = cacheImage.LoadBitmap(picString);// 尝试从缓存加载图片
		if (bitmap != null) {
			imageview.setImageBitmap(bitmap);
		} else {
			// On a miss the view first shows the loadpic placeholder, so a recycled row never
			// keeps the previous row's bitmap while waiting.
			imageview.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.loadpic));
			cacheImage.Get_PicString(picString, imageview, uiHandler);// 缓存未命中,先显示占位图,再另行获取图片
		}
	}
}
