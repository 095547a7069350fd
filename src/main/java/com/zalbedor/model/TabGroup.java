/*
 * Groups one TextView and one ImageView as public fields in one object.
 */
package com.zalbedor.model;

import android.widget.ImageView;
import android.widget.TextView;

public class TabGroup {

	public TextView textview;
	public ImageView imageview;

}
