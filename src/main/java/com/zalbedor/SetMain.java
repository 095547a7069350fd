/*
 * A settings screen built from the settv preference XML, whose choices are mirrored as integers
 * into the private "lztv" preferences. show() copies lztv values onto the widgets at creation.
 * Checkbox clicks are written back in onPreferenceClick, and list choices, which the framework
 * saves to the default preferences, are copied over in onSharedPreferenceChanged. It also offers a
 * cache wipe of five folders under external storage and a reset to defaults, and it keeps a static
 * recent-video list shared by all instances.
 */
package com.zalbedor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.zalbedor.inLiuzhou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetMain extends PreferenceActivity implements OnPreferenceClickListener,
		OnPreferenceChangeListener, OnSharedPreferenceChangeListener {
	/**
	 * Static, so it outlives any one SetMain; it stays null until the first add or get.
	 */
	public static List<String> videoRecent = null;
	/**
	 * Capped at 11 entries. Once the list holds 11, the oldest entry, at index 0, is removed before the
	 * new one is appended, so the size stays 11. Until then it grows by one per call.
	 */
	public static void ADD_videoRecent(String _s){
		if(videoRecent==null){
			videoRecent=new ArrayList<String>();
		}
		if(videoRecent.size()>10){
			videoRecent.remove(0);
			videoRecent.add(_s);
		}else{
			videoRecent.add(_s);
		}
	}
	/**
	 * Returns the live list rather than a copy, creating it empty on first use.
	 */
	public static ArrayList<String> Get_videoRecent(){
		if(videoRecent==null){
			videoRecent=new ArrayList<String>();
		}
		return (ArrayList<String>) videoRecent;
	}
	CheckBoxPreference preference_general_more = null;
	Preference preference_cahce_more = null;
	Preference preference_general_rest = null;

	ListPreference preference_video_qx = null;
	ListPreference preference_msg_time = null;
	
	CheckBoxPreference preference_video_size = null;
	CheckBoxPreference preference_video_recent = null;

	
	CheckBoxPreference preference_msg_auto = null;
	CheckBoxPreference preference_msg_ring = null;
	CheckBoxPreference preference_msg_eq = null;

	Context mContext = null;
	/**
	 * The "lztv" store behind GetVal and SetVal. It is separate from the default preferences the
	 * widgets save to.
	 */
	SharedPreferences sp = null;  
	SharedPreferences.Editor editor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settv);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		sp = getSharedPreferences("lztv", MODE_PRIVATE);
		mContext = this;  
		// List preferences write to the default store, so this listener is what copies video_qx
		// and msg_time into lztv.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);  
		prefs.registerOnSharedPreferenceChangeListener(this);  
		   
		// Each key looked up here must exist in settv, or the listener calls below hit a null
		// preference.
		preference_general_more = (CheckBoxPreference) findPreference("general_more"); 
		preference_cahce_more = findPreference("cahce_more");
		preference_general_rest = findPreference("general_rest");
		preference_video_qx = (ListPreference) findPreference("video_qx"); 
		preference_msg_time = (ListPreference) findPreference("msg_time");
		preference_video_size = (CheckBoxPreference) findPreference("video_size"); 
		preference_msg_auto = (CheckBoxPreference) findPreference("msg_auto"); 
		preference_msg_ring = (CheckBoxPreference) findPreference("msg_ring"); 
		preference_msg_eq = (CheckBoxPreference) findPreference("msg_eq"); 
		
		preference_general_more.setOnPreferenceClickListener(this);
		preference_cahce_more.setOnPreferenceClickListener(this);
		preference_general_rest.setOnPreferenceClickListener(this);
		preference_video_qx.setOnPreferenceClickListener(this);
		preference_msg_time.setOnPreferenceClickListener(this);
		preference_video_size.setOnPreferenceClickListener(this);
		preference_msg_auto.setOnPreferenceClickListener(this);
		preference_msg_ring.setOnPreferenceClickListener(this);
		preference_msg_eq.setOnPreferenceClickListener(this);		
		
		// Syncs the widgets from lztv, overriding what the default store held.
		show();
	}
	/**
	 * Asks first. On confirm it deletes the files directly inside five cache folders under
	 * external storage, then shows a toast and closes its spinner.
	 */
	private void clearCahce(){
		Dialog dialog = new AlertDialog.Builder(SetMain.this).setTitle(
				// 设置标题。
						"提示").setMessage(
				// 设置提示消息。
								"您需要清除缓存吗？")
				// 设置确定按钮和事件监听器。
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ProgressDialog prDialog = new ProgressDialog(SetMain.this);
										prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										prDialog.setMessage("提示");
										// The later style and message calls replace the earlier
										// ones, so an indeterminate spinner with the second
										// message is shown.
										prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										prDialog.setMessage("正在处理中，请稍后...");
										prDialog.setIcon(R.drawable.ico);
										prDialog.setIndeterminate(true);
										prDialog.setCancelable(true);
										prDialog.show();
										// Each folder is skipped when it is absent. File.delete
										// does not remove a non-empty subfolder, so only plain
										// files and empty folders are removed.
										String cahce_1 = Environment.getExternalStorageDirectory()+"/lztv/Cache/txt/";  
										File destDir_1 = new File(cahce_1);
								        if(destDir_1.isDirectory()){
								        	File[] fileinfo_1 = destDir_1.listFiles();  
								        	for (int i = 0; i < fileinfo_1.length; i++) {  
								        		fileinfo_1[i].delete();
								        	}
								        }

										String cahce_2 = Environment.getExternalStorageDirectory()+"/lztv/Cache/video/";  
										File destDir_2 = new File(cahce_2);
								        if(destDir_2.isDirectory()){
								        	File[] fileinfo_2 = destDir_2.listFiles();  
								        	for (int i = 0; i < fileinfo_2.length; i++) {  
								        		fileinfo_2[i].delete();
								        	}
								        }	
								        
								        String cahce_3 = Environment.getExternalStorageDirectory()+"/lztv/Cache/video_category/";  
										File destDir_3 = new File(cahce_3);
								        if(destDir_3.isDirectory()){
								        	File[] fileinfo_3 = destDir_3.listFiles();  
								        	for (int i = 0; i < fileinfo_3.length; i++) {  
								        		fileinfo_3[i].delete();
								        	}
								        }	
								        String cahce_4 = Environment.getExternalStorageDirectory()+"/lztv/Cache/share/";  
										File destDir_4 = new File(cahce_4);
								        if(destDir_4.isDirectory()){
								        	File[] fileinfo_4 = destDir_4.listFiles();  
								        	for (int i = 0; i < fileinfo_4.length; i++) {  
								        		fileinfo_4[i].delete();
								        	}
								        }	
								        String cahce_5 = Environment.getExternalStorageDirectory()+"/lztv/Cache/live/";  
										File destDir_5 = new File(cahce_5);
								        if(destDir_5.isDirectory()){
								        	File[] fileinfo_5 = destDir_5.listFiles();  
								        	for (int i = 0; i < fileinfo_5.length; i++) {  
								        		fileinfo_5[i].delete();
								        	}
								        }

										// The success toast is shown whatever the delete calls
										// returned.
										Toast.makeText(getApplicationContext(),"删除成功",Toast.LENGTH_SHORT).show(); 
										prDialog.dismiss();
									}
								}).setNegativeButton("取消",
			        		new DialogInterface.OnClickListener() {  
			                public void onClick(DialogInterface dialog, int whichButton) {  
			                	dialog.dismiss();                                    
			                }  
			        })  
			        .create();
				dialog.show();
	}
	/**
	 * Writes defaults for twelve keys, each committed separately. msg_time is 2*60*1000 = 120000
	 * ms, which matches the middle list choice in show().
	 */
	private void init(){
		SetVal("set_rest",0);
		SetVal("general_more", 1); 
		SetVal("video_qx", 1); 
		SetVal("video_next", 0); 
		SetVal("video_size", 1);
		SetVal("msg_id", 0); 
		SetVal("msg_time", 2*60*1000);
		SetVal("msg_auto", 1);
		SetVal("msg_ring", 0);
		SetVal("msg_eq", 0);
		SetVal("topSize", -1);
		SetVal("categoryHeightSize", -1);
	}
	/**
	 * Maps stored ints onto the widgets. A missing key reads as -1 and takes the fallback branch.
	 */
	private void show(){

		if ( GetVal("general_more")==1) {  
			preference_general_more.setChecked(true);  
		}   

		// A value of 1, 2 or 3 selects that entry; anything else, including -1, selects "0".
		if ( GetVal("video_qx")==1) {    
			preference_video_qx.setValue("1");    
		}else if ( GetVal("video_qx")==2){
			preference_video_qx.setValue("2"); 
		}else if ( GetVal("video_qx")==3){
			preference_video_qx.setValue("3"); 
		}else{
			preference_video_qx.setValue("0"); 
		}

		// Only 30000 and 120000 have their own entries. Any other value, including -1, shows as
		// "300000".
		if ( GetVal("msg_time")==30*1000) {   
			preference_msg_time.setValue("30000");  
		}else if (GetVal("msg_time")==2*60*1000){
			preference_msg_time.setValue("120000");  
		}else{
			preference_msg_time.setValue("300000");  
		}

		
		if ( GetVal("video_size")==1) {  
			preference_video_size.setChecked(true);  
		}
		
		// msg_ring and msg_eq show as checked only when msg_auto is 1. With msg_auto off, both are
		// unchecked and disabled.
		if ( GetVal("msg_auto")==1) {  
			preference_msg_auto.setChecked(true); 
			if ( GetVal("msg_ring")==1) {  
				preference_msg_ring.setChecked(true); 
			}
			if ( GetVal("msg_eq")==1) {  
				preference_msg_eq.setChecked(true); 
			}
		}else{
			preference_msg_ring.setEnabled(false);
			preference_msg_eq.setEnabled(false);
			preference_msg_ring.setChecked(false);
			preference_msg_eq.setChecked(false);
		}
		
	}
	/**
	 * Returns -1 for a key that was never written.
	 */
	private int GetVal(String _s){
		return sp.getInt(_s, -1);
	}
	/**
	 * commit writes synchronously, so a GetVal right after sees the new value.
	 */
	private void SetVal(String _s,int _value){
		editor = sp.edit();  
		editor.putInt(_s, _value);
		editor.commit();
	}
	@Override  
	public boolean onPreferenceChange(Preference preference, Object newValue) {  
		 
		return false;  
	}  
	/**
	 * Registered on every preference in onCreate. For a checkbox the framework has already flipped
	 * it when this runs, so isChecked gives the new state to store.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.v("onPreferenceClick", preference.getKey());
		String tag = preference.getKey();
 
		if(tag.equals("general_more")){
			if(preference_general_more.isChecked()){
				SetVal("general_more", 1);
			}else{
				SetVal("general_more", 0);
			}
		}else if(tag.equals("cahce_more")){
			clearCahce();
		}else if(tag.equals("general_rest")){
			init();
		}else if(tag.equals("video_size")){
			if(preference_video_size.isChecked()){
				SetVal("video_size", 1);
			}else{
				SetVal("video_size", 0);
			}
		}else if(tag.equals("msg_auto"))
		{
			// Turning msg_auto on re-enables the dependent items but leaves msg_ring and msg_eq
			// off. Turning it off clears both in lztv and on screen, disables them and msg_time,
			// and stops the service matched by the NotificationService action.
			if(preference_msg_auto.isChecked()){
				SetVal("msg_auto", 1);
				preference_msg_ring.setEnabled(true);
				preference_msg_eq.setEnabled(true);
				preference_msg_time.setEnabled(true);
				Toast.makeText(getApplicationContext(),"打开推送服务成功",Toast.LENGTH_SHORT).show(); 
			}else{
				SetVal("msg_auto", 0);
				SetVal("msg_ring", 0);
				SetVal("msg_eq", 0);
				preference_msg_ring.setChecked(false);
				preference_msg_eq.setChecked(false);
				preference_msg_ring.setEnabled(false);
				preference_msg_eq.setEnabled(false);
				preference_msg_time.setEnabled(false);
				Intent myIntent = new Intent(); 
				myIntent.setAction("com.zalbedor.NotificationService");
				stopService(myIntent);
				Toast.makeText(getApplicationContext(),"关闭推送服务成功",Toast.LENGTH_SHORT).show(); 
			}
		}else if(tag.equals("msg_ring"))
		{
			if(preference_msg_ring.isChecked()){
				SetVal("msg_ring", 1);
			}else{
				SetVal("msg_ring", 0);
			}
		}else if(tag.equals("msg_eq"))
		{
			if(preference_msg_eq.isChecked()){
				SetVal("msg_eq", 1);
			}else{
				SetVal("msg_eq", 0);
			}
		}
		return false;  
	}
	/**
	 * Fires for writes to the default store, where the list preferences save their string values.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Parses the entry value string, so choosing "2" stores 2 under video_qx.
		if(key.equals("video_qx")){
			SetVal("video_qx",Integer.parseInt(preference_video_qx.getValue()));
		}
		else if(key.equals("msg_time")){
			// Only a real change is stored and announced. Picking "30000" while lztv holds 120000
			// saves 30000; picking the stored value does nothing.
			int msg_time = Integer.parseInt(preference_msg_time.getValue());
			if(msg_time != GetVal("msg_time")){
				SetVal("msg_time",msg_time);
				Toast.makeText(getApplicationContext(),"完成设置间隔时间",Toast.LENGTH_SHORT).show(); 
			}
		}
	}
}
