/*
 * Base activity that records where each touch goes down and logs it, then hands every touch event
 * to the normal dispatch unchanged.
 */
package com.zalbedor.base;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public class BaseActivity extends Activity {
	
	/**
	 * Coordinates of the last ACTION_DOWN, kept between calls so a later event in the same gesture
	 * can be measured against them.
	 */
	float prve_x,prve_y;
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				prve_x = event.getX();
				prve_y = event.getY();
				Log.d("aaaaaaaaaaaa", "dispatchTouchEvent action:ACTION_DOWN");
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				float dis = prve_x - event.getX();
				break;
			}
			return super.dispatchTouchEvent(event);
		}
	
}
