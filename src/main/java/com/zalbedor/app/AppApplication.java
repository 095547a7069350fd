/*
 * Initializes the Baidu map SDK and loads the native webp library once, when the application
 * process starts.
 */
package com.zalbedor.app;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class AppApplication extends Application{
	private static AppApplication mAppApplication;  
	@Override
	public void onCreate(){		
		super.onCreate();
		SDKInitializer.initialize(this);
		System.loadLibrary("webp");
	}
}
