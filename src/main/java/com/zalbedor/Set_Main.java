/*
 * Shows the lztv_user layout as a portrait-locked screen, set up in onCreate, with no further
 * behaviour.
 */
package com.zalbedor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zalbedor.inLiuzhou.R;

public class Set_Main extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lztv_user);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

}
