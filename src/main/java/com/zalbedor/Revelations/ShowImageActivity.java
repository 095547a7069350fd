/*
 * Lets the user pick JPEG photos from device storage, browsing folder by folder, and returns the
 * picks to the calling activity. A background thread queries MediaStore and groups image paths by
 * parent folder name into mGruopMap. mHandler then builds the album list; tapping an album
 * rebuilds Child_Config on an executor, and the grid shows it. Select_List_Config holds the
 * current picks and is edited by the grid checkboxes, the bottom preview strip and results from
 * the show_pic viewer; resButtomPic must be rerun after each change. Thumbnails are requested from
 * CacheImage and arrive through loadHandler, matched by message code and by each image view's path
 * tag.
 */
package com.zalbedor.Revelations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.cache_main;
import com.zalbedor.model.file_list_Config;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowImageActivity extends Activity {
	/**
	 * Maps a folder name to full image paths, in the order the MediaStore query returned them
	 * (date taken, ascending). The getImages thread fills it, and the UI thread reads it only
	 * after message 1 arrives. Folders are keyed by name alone, so same-named directories at
	 * different locations merge into one group.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	GridView mGridView;
	ListView mListView;
	/** 显示所有图片的按文件夹分子图片文集 */
	private List<ImageBean> list = new ArrayList<ImageBean>();
	/**
	 * The current selection: it comes from the caller and is returned by back_val. Entries added
	 * from the grid are the same objects held in Child_Config, so a change to checked or bitmap
	 * through one list shows in the other.
	 */
	private ArrayList<file_list_Config> Select_List_Config;
	/**
	 * Entries for the folder shown in the grid. The list object is never replaced, only cleared
	 * and refilled, so ChildAdapter and the scroll listener always read the current contents.
	 */
	private ArrayList<file_list_Config> Child_Config;
	ListAdapter list_adapter;
	ChildAdapter child_adapter;
	CacheImage cacheImage;
	ProgressDialog waitDialog;
	TextView left_TextView;
	TextView right_TextView;
	/**
	 * The selection limit, from the "max" extra. Bundle.getInt gives 0 when the extra is missing,
	 * and then every new check takes the over-limit branch.
	 */
	int max_pic;
	/**
	 * Data for one album row: folder name, image count and first image path. bitmap is written
	 * only when a cover load comes back empty, and then holds the placeholder; covers that load
	 * successfully are requested again on each bind.
	 */
	public class ImageBean {
		public Bitmap bitmap;
		public String getTopImagePath() {
			return topImagePath;
		}
		public void setTopImagePath(String topImagePath) {
			this.topImagePath = topImagePath;
		}
		public String getFolderName() {
			return folderName;
		}
		public void setFolderName(String folderName) {
			this.folderName = folderName;
		}

		public int getImageCounts() {
			return imageCounts;
		}
		public void setImageCounts(int imageCounts) {
			this.imageCounts = imageCounts;
		}
		/** 第一张图片的路径 */
		private String topImagePath;
		/** 文件夹名称 */
		private String folderName;
		/** 图片数量 */
		private int imageCounts;
	}
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
		Log.v("onSaveInstanceState","1111111111111111");
        super.onSaveInstanceState(savedInstanceState);
    }
	//监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key hands back the selection. The method returns false for every key and never
    	// calls super.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		Log.v("aaaaaaaaaaaaaaa","bbbbbbbbbbbbb");
    		back_val();
    	}
        return false;
    }
    @Override
	protected void onDestroy() { 
    	System.gc();
    	Log.v("System.gc()","1111111111111");
		super.onDestroy();
	}
    
    /**
     * Returns the selection under "pic_select_List_Config" with result code -1, which is
     * Activity.RESULT_OK, then finishes. This is the only place a result is set; the back key, the
     * top back button on the album list and the confirm button all use it.
     */
    private void back_val(){
    	Intent intent=new Intent();
    	Bundle bundle=new Bundle();
    	bundle.putSerializable("pic_select_List_Config",Select_List_Config);
    	intent.putExtras(bundle);
    	setResult(-1,intent);
    	this.finish();
	}
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.showimage_activity);
        Bundle bundle1 = new Bundle();
    	bundle1=getIntent().getExtras();
    	// Extras must be present and must carry the selection list, because later code calls
    	// size() on it without a null check.
    	Select_List_Config=(ArrayList<file_list_Config>) bundle1.getSerializable("pic_select_List_Config");
    	max_pic=bundle1.getInt("max");
        cacheImage=new CacheImage("/CacheImage/",ShowImageActivity.this);
        Child_Config=new ArrayList<file_list_Config>();
        left_TextView=(TextView)findViewById(R.id.left_TextView);
        right_TextView=(TextView)findViewById(R.id.right_TextView);
        // right_TextView acts as a back-to-albums control and is visible only while a folder grid
        // is shown.
        right_TextView.setVisibility(View.GONE);
        right_TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right_TextView.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
		        mListView.setVisibility(View.VISIBLE);
		        left_TextView.setText("相册");
			}
		});
        ImageButton top_menu_left_back=(ImageButton)findViewById(R.id.top_menu_left_back);
        top_menu_left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A title equal to the album label means the album list is showing, so back leaves
				// the activity. Otherwise it returns from the grid to the album list, the same as
				// right_TextView does.
				if(left_TextView.getText()=="相册"){
					back_val();
				}else{
					right_TextView.setVisibility(View.GONE);
					mGridView.setVisibility(View.GONE);
			        mListView.setVisibility(View.VISIBLE);
			        left_TextView.setText("相册");
				}
			}
		});
        // The album label also serves as the state marker that the back button tests.
        left_TextView.setText("相册");
        btn=(Button)findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_val();
			}
		});
        // An indeterminate dialog that stays up until mHandler handles message 1. getImages
        // dismisses it at once when storage is missing.
        waitDialog = ProgressDialog.show(ShowImageActivity.this, "加载中...", "请稍等片刻...", true);
        getImages();
    }
    Button btn;
    /**
     * Created on the UI thread, so image results sent to it are handled there. msg.what tells
     * which view asked: 200 for an album cover, 300 for a grid cell, 600 for the preview strip.
     * arg2 carries the index that was passed to getLoacalBitmap.
     */
    Handler loadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				Log.v("传输完毕", String.format("%d", msg.arg2));
				break;
			case 200:
				cache_main _cache=(cache_main) msg.obj;
				String xc_url=(String) _cache.imageview.getTag();
				// Views are recycled, so the tag is compared with the loaded path. A late result
				// for a path the view no longer shows is dropped rather than painted into the
				// wrong cell.
				if(xc_url.equals(_cache.url)){
					// An empty load shows the loadpic drawable and stores it on the ImageBean, so
					// later binds reuse it without loading again.
					if(_cache.bitmap==null){
						BitmapDrawable drawable=(BitmapDrawable) ShowImageActivity.this.getResources().getDrawable(R.drawable.loadpic);
						Bitmap bitmap=drawable.getBitmap();
						list.get(msg.arg2).bitmap=bitmap;
						_cache.imageview.setImageBitmap(list.get(msg.arg2).bitmap);
					}else{
						_cache.imageview.setImageBitmap(_cache.bitmap);
					}
				}
				break;
			case 300:
				cache_main _cache1=(cache_main) msg.obj;
				String xc_url1=(String) _cache1.imageview.getTag();
				if(xc_url1!=null && xc_url1.equals(_cache1.url) && Child_Config!=null){
					// Stores the bitmap on the grid entry so getView can reuse it until the scroll
					// listener frees it off screen.
					Child_Config.get(msg.arg2).SetBitmap(_cache1.bitmap);
					_cache1.imageview.setImageBitmap(_cache1.bitmap);
				}
				break;
				
			case 600:
				cache_main _cache2=(cache_main) msg.obj;
				String xc_url2=(String) _cache2.imageview.getTag();
				if(xc_url2!=null && xc_url2.equals(_cache2.url)){
					if(_cache2.bitmap!=null){
						// The entry is looked up by path rather than by arg2. The result therefore
						// lands on the right selection even if entries were removed while it
						// loaded; a path that is no longer selected is still drawn but not stored.
						for(int k=0;k<Select_List_Config.size();k++){
							if(Select_List_Config.get(k).path.equals(_cache2.url)){
								Select_List_Config.get(k).SetBitmap(_cache2.bitmap);
								break;
							}
						}
						_cache2.imageview.setImageBitmap(_cache2.bitmap);
					}
				}
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Created lazily by restChild and reused for every folder that is opened.
	 */
	ExecutorService executorService=null;
	/**
	 * 根据图片路径分组获取图片信息
	 * */
	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap){
		if(mGruopMap.size() == 0){
			return new ArrayList<ImageBean>();
		}
		List<ImageBean> list = new ArrayList<ImageBean>();
		
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, List<String>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(value.get(0));//获取该组文件中的第一张图片
			list.add(mImageBean);
		}
		return list;
	}
    
	/** 在后台重建所选文件夹的子图片列表 */
	private void restChild(final String _s){
		if(executorService==null){ 
			executorService=Executors.newCachedThreadPool();
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Log.v("Select_List_Config.size()", String.format("%d", Select_List_Config.size()));
				final ArrayList<file_list_Config> newChild=new ArrayList<file_list_Config>();
				List<String> childList = mGruopMap.get(_s);
	            for(int i=childList.size()-1;i>-1;i--){
	            	file_list_Config _list_Config=new file_list_Config();
	            	_list_Config.path=childList.get(i);
	            	_list_Config.bitmap=null;
	            	for(int j=0;j<Select_List_Config.size();j++){
	                    if(Select_List_Config.get(j).path.equals(childList.get(i))){
	                          _list_Config.checked=true;
	                          break;
	                    }
	                }
	            	newChild.add(_list_Config);
	            }
	            // The new list is built on the executor. The swap, grid refresh and dialog
	            // dismissal are posted back to mHandler.
	            mHandler.post(new Runnable() {
	            	@Override
	            	public void run() {
	            		// Runs on the UI thread, so the swap cannot interleave with adapter reads.
	            		// The old entries' bitmaps are recycled and dropped before the list is
	            		// refilled.
	            		for(int i=0;i<Child_Config.size();i++){
	            			if(Child_Config.get(i).bitmap!=null){
	            				if(!Child_Config.get(i).GetBitmap().isRecycled()){
	            					Child_Config.get(i).GetBitmap().recycle();
	            				}
	            			}
	            			Child_Config.get(i).bitmap=null;
	            		}
	            		Child_Config.clear();
	            		Child_Config.addAll(newChild);
	            	}
	            });
	            // Sent to the same handler after the posted swap, so message 2's
	            // notifyDataSetChanged sees the new entries.
	            mHandler.sendEmptyMessage(2);
			}
		});
	}
	
	/** 刷新已选择图片的预览 */
	private void resButtomPic(){
		// Thumbnails are 60dp squares with 5dp margins, converted to pixels for LayoutParams.
		int review_width=BaseTools.dip2px(ShowImageActivity.this,60);
		int review_mar=BaseTools.dip2px(ShowImageActivity.this,5);

		LinearLayout show_pic_review=(LinearLayout) findViewById(R.id.show_pic_review);
		HorizontalScrollView show_pic_review_HorizontalScrollView=(HorizontalScrollView)findViewById(R.id.show_pic_review_HorizontalScrollView);
		// The strip is rebuilt from scratch on every selection change. The counter shows the
		// selection size over 10.
		show_pic_review.removeAllViews();
		btn.setText("确认\n"+Select_List_Config.size()+"/10");
		// Walks the selection backwards so the latest pick is leftmost; smoothScrollTo(0, 0) at
		// the end brings it into view.
		for(int i=Select_List_Config.size()-1;i>-1;i--){
			ImageView customImageView=new ImageView(ShowImageActivity.this);
			if(Select_List_Config.get(i).bitmap!=null){
				customImageView.setImageBitmap(Select_List_Config.get(i).GetBitmap());
			}else{
				//绑定Tag标签为路径
				customImageView.setTag(Select_List_Config.get(i).path);
				// what 600 routes the result to the preview branch of loadHandler.
				cacheImage.getLoacalBitmap(Select_List_Config.get(i).path,i,customImageView,600, loadHandler);
			}
			LinearLayout.LayoutParams _layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			_layoutParams.width=review_width;
			_layoutParams.height=review_width;
			_layoutParams.setMargins(review_mar,review_mar,review_mar,review_mar);
			customImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//图片进行裁剪
            customImageView.setLayoutParams(_layoutParams);
            // Set on every thumbnail, including cached ones, because the click listener finds the
            // selection entry by this tag.
            customImageView.setTag(Select_List_Config.get(i).path);//绑定Tag标签为路径
            customImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _v) {
					// A tap deselects the picture: it drops the matching selection entry, unchecks
					// the same path in the open grid and rebuilds the strip, which discards this
					// view.
					for(int i=0;i<Select_List_Config.size();i++){
						if(Select_List_Config.get(i).path.equals(_v.getTag())){
							Select_List_Config.remove(i);

							for(int j=0;j<Child_Config.size();j++){
								if(Child_Config.get(j).path.equals(_v.getTag())){
									Child_Config.get(j).checked=false;
									child_adapter.notifyDataSetChanged();
								}
							}
							resButtomPic();
						}
					}
				}
			});
            show_pic_review.addView(customImageView);
		}
		// diff_scroll is only logged.
		int diff_scroll=show_pic_review.getWidth();
		Log.v("aaaaaaaaaaaa", String.format("%d", diff_scroll));
		show_pic_review_HorizontalScrollView.smoothScrollTo(0, 0);
	}
	
	private void getImages(){
        // Without mounted external storage, both lists stay empty and the dialog is dismissed.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            waitDialog.dismiss();
            return;
        }
        // Draws the strip for the selection passed in, before the scan finishes.
        resButtomPic();
        new Thread(new Runnable() {
            @Override
            public void run() {
            	// 查询条件是图片格式为jpeg文件类型
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = ShowImageActivity.this.getContentResolver();
                // Selects only image/jpeg rows, sorted by DATE_TAKEN with no direction, so
                // ascending. The DATA column gives each file path.
                Cursor mCursor = mContentResolver.query(mImageUri,	//包含图片主数据的URI
						null,										//返回的列表设置为null
						MediaStore.Images.Media.MIME_TYPE + "=?",	//查询条件
						new String[] { "image/jpeg" },				//查询条件的值
						MediaStore.Images.Media.DATE_TAKEN);		//排序方式

                while (mCursor.moveToNext()) {
                	String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                	String parentName = new File(path).getParentFile().getName();//分组
                	//如果对应的键存在，添加子图片路径到对应键的值链表中

                	if(!mGruopMap.containsKey(parentName)){
                		List<String> chileList = new ArrayList<String>();
                		chileList.add(path);
                		mGruopMap.put(parentName, chileList);
                	}else{
                		mGruopMap.get(parentName).add(path);
                	}
                }
                mCursor.close();
				// Message 1 hands the filled map to mHandler on the UI thread; this thread does
				// not touch the map after this point.
				mHandler.sendEmptyMessage(1);
            }
        }).start();
	}
	/**
	 * A UI-thread handler for the scan and folder-rebuild steps. Message 1 builds the album list
	 * and wires up the grid; message 2 refreshes the grid after restChild.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					mListView=(ListView)findViewById(R.id.list);
					mGridView=(GridView)findViewById(R.id.grid);
					//显示图片的父文件夹信息(返回放入map集合的数据)
					mGridView.setVisibility(View.GONE);
			        mListView.setVisibility(View.VISIBLE);
					// ListAdapter reads this field on every call rather than keeping its own copy.
					list = subGroupOfImage(mGruopMap);
					list_adapter=new ListAdapter(ShowImageActivity.this);
					mListView.setAdapter(list_adapter);
					child_adapter=new ChildAdapter(ShowImageActivity.this);
			        mGridView.setAdapter(child_adapter);
			        //用gridview加载图片 动态加载更改画面
			        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {  
			            @Override  
			            public void onScrollStateChanged(AbsListView arg0, int scrollState) {  
			            	// During a fling, CacheImage is locked. When scrolling stops it is
			            	// unlocked and the grid is rebound, so visible cells with no bitmap
			            	// request their images again.
			            	switch (scrollState) {
			        		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			        			cacheImage.unlock();
			        			child_adapter.notifyDataSetChanged();
			        			break;
			        		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			        			
			        			break;
			        		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			        			cacheImage.lock();
			        			break;
			        		}
			            }  
			            @Override  
			            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			            	// Frees bitmaps outside the visible range to bound memory. Example:
			            	// first 12 and count 9 give 12..20; with 18 items the end clamps to
			            	// 17, so entries 0..11 are recycled and cleared. getView reloads any
			            	// cleared entry when it comes back into view.
			            	int _start_index=firstVisibleItem;
			            	int _end_index=firstVisibleItem+visibleItemCount-1;
			            	if(_end_index>=totalItemCount){
			            		_end_index=totalItemCount-1;
			            	}
			            	for(int i=0;i<Child_Config.size();i++){
			            		if(i<_start_index || i>_end_index){
				            		if(Child_Config.get(i).bitmap!=null){
				            			if(!Child_Config.get(i).GetBitmap().isRecycled()){
				            				Child_Config.get(i).GetBitmap().recycle();
				            			}
				            		}
			                        Child_Config.get(i).bitmap=null;
			                        Log.v("111111111111111", String.format("%d", i));
			            		}
			            	}
			            }  
			        }); 
			        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,View arg1,int position,long arg3) {
							// Switches to the grid, titles it with the folder name and starts
							// rebuilding Child_Config. The grid is refreshed when message 2
							// arrives.
							mListView.setVisibility(View.GONE);
							mGridView.setVisibility(View.VISIBLE);
							restChild(list.get(position).getFolderName());
							left_TextView.setText(list.get(position).getFolderName());
							right_TextView.setVisibility(View.VISIBLE);
						}
					});
					waitDialog.dismiss();
					break;
				case 2:
					child_adapter.notifyDataSetChanged();
					waitDialog.dismiss();
					break;
			}
		}
	};
	//通过返回的数据来更改Select_List_Config和Child_Config
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the show_pic viewer, started from a grid tap. resultCode is not checked,
		// and data must carry extras.
		switch (requestCode) {
        case 1:
        	// temp holds every entry of the folder, with its checked flag as the viewer left it.
        	ArrayList<file_list_Config> temp=(ArrayList<file_list_Config>) data.getExtras().getSerializable("pic_select_List_Config");
        	// Updates checked on paths already selected and appends paths not yet selected,
        	// including unchecked ones; the pruning loop below removes those again.
        	for(int i=0;i<temp.size();i++){
        		boolean hasval=false;
        		for (int j=0;j<Select_List_Config.size();j++) {
        			if(Select_List_Config.get(j).path.equals(temp.get(i).path)){
        				Select_List_Config.get(j).checked=temp.get(i).checked;
        				hasval=true;
        				break;
        			}
				}
        		if(hasval==false){
        			Select_List_Config.add(temp.get(i));
        		}
        	}
        	// Copies the viewer's flags onto the open grid so the checkboxes match.
        	for(int i=0;i<Child_Config.size();i++){
        		for(int j=0;j<temp.size();j++){
        			if(Child_Config.get(i).path.equals(temp.get(j).path)){
        				Child_Config.get(i).checked=temp.get(j).checked;
        				break;
        			}
                }
        	}
        	
        	// Drops unchecked entries; i-- keeps the index on the element that slid into the
        	// removed slot. Example: with [a checked, b unchecked, c unchecked], removing b at 1
        	// moves c to 1, and i-- followed by i++ revisits 1 and removes c.
        	for(int i=0;i<Select_List_Config.size();i++){
        		if(Select_List_Config.get(i).checked==false){
        			Select_List_Config.remove(i);
        			i--;
				}
			}
        	child_adapter.notifyDataSetChanged();
			resButtomPic();
			break;
		}
	}
	/**
	 * Album list adapter over list. Each row shows the folder name with its image count, plus the
	 * cover thumbnail.
	 */
	public class ListAdapter extends BaseAdapter {
		protected LayoutInflater mInflater;
		Context context;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public ListAdapter(Context _context) {
			// Cache the LayoutInflate to avoid asking for a new
			// one each time.
			mInflater= LayoutInflater.from(_context);
			context=_context;
		}

		public class ListViewHolder {
			public ImageView mImageView;
			public TextView mTextViewTitle;
		}
		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			final String path = list.get(index).getTopImagePath();
			ListViewHolder listHolder = null;
			if (convertView == null) {
				listHolder = new ListViewHolder();
				// Inflate a new view
				convertView = mInflater.inflate(R.layout.show_file_list_item,null);
				listHolder.mImageView = (ImageView) convertView.findViewById(R.id.image_pic);
				listHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.subject);
				// Save Holder or us it reuse
				convertView.setTag(listHolder);
			} else {
				listHolder = (ListViewHolder) convertView.getTag();
			}
			listHolder.mTextViewTitle.setText(list.get(index).getFolderName()+ "(" + Integer.toString(list.get(index).getImageCounts()) + ")");
			// The tag is set before the request so that loadHandler's check matches only this
			// row's cover; what 200 routes the result to the cover branch.
			listHolder.mImageView.setTag(path);
			if(list.get(index).bitmap==null){
				cacheImage.getLoacalBitmap(path,index,listHolder.mImageView,200, loadHandler);
			}else{
				listHolder.mImageView.setImageBitmap(list.get(index).bitmap);
			}
			return convertView;
		}
	}
	/**
	 * Grid adapter over Child_Config. Each cell has a thumbnail that opens show_pic and a checkbox
	 * that edits Select_List_Config.
	 */
	public class ChildAdapter extends BaseAdapter {
        protected LayoutInflater mInflater;
        Context context;
        
        public ChildAdapter(Context _context) {
        	mInflater=LayoutInflater.from(_context);
			context=_context;
        }
        
        public class ViewHolder{
        	public ImageView mImageView;
            public CheckBox mCheckBox;
        }

        @Override
        public int getCount() {
        	return Child_Config.size();
        }

        @Override
        public Object getItem(int position) {
            return Child_Config.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.showimage_activity_item, null); 
                holder = new ViewHolder();
                holder.mImageView=(ImageView) convertView.findViewById(R.id.child_image);
                holder.mCheckBox=(CheckBox) convertView.findViewById(R.id.child_checkbox);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            // Listeners are reattached on each bind because recycled views would otherwise keep
            // the position of the cell they were first bound to.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				ArrayList<file_list_Config> temp=new ArrayList<file_list_Config>();
    				// The tapped cell's byte data is passed to show_pic; it is null when the cell
    				// has not loaded yet or was freed by scrolling.
    				byte[] bitmap_byte=Child_Config.get(position).bitmap;
	            		// Marks every grid entry that is already selected as checked, then copies
	            		// only path and checked into temp for the viewer. The result comes back in
	            		// onActivityResult with request 1.
	            		for(int i=0;i<Child_Config.size();i++){
		            		for(int j=0;j<Select_List_Config.size();j++){
			                    if(Select_List_Config.get(j).path.equals(Child_Config.get(i).path)){
			                    	Child_Config.get(i).checked=true;
			                          break;
			                    }
			                }
		            		file_list_Config _temp=new file_list_Config();
		            		_temp.path=Child_Config.get(i).path;
		            		_temp.checked=Child_Config.get(i).checked;
		            		temp.add(_temp);
	            		}
	            		Log.v("1111111", "bbbbbbb");
    					Intent intent=new Intent(ShowImageActivity.this, show_pic.class);
    					Bundle bundle = new Bundle();
    					bundle.putInt("currentID",position);
    					bundle.putInt("style",0);
    					bundle.putSerializable("pic_select_List_Config",temp);
    					bundle.putSerializable("bitmap_byte", bitmap_byte);
    					bundle.putInt("max", max_pic);
    					intent.putExtras(bundle);
    					startActivityForResult(intent,1);
    			}
            });
            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	// A CheckBox toggles itself on click, so the new state is computed from the
                	// model's checked field, not from the view.
                	boolean isChecked=Child_Config.get(position).checked;
                	if(isChecked==true){
                		isChecked=false;
                	}else{
                		isChecked=true;
                	}
                	// Unchecking removes the first selection entry with this path and rebuilds the
                	// strip.
                	if(isChecked==false){
                		Child_Config.get(position).checked=false;
                		for(int i=0;i<Select_List_Config.size();i++){
                			if(Select_List_Config.get(i).path.equals(Child_Config.get(position).path)){
		                		Select_List_Config.remove(i);
		                		resButtomPic();//刷新底部
		                		break;
		                    }
		                }
                	}else{
	                	// max_pic caps the selection: with a max of 9 and 9 picks, the tenth click
	                	// shows a toast instead. A path that is already selected is not added
	                	// twice.
	                	if(Select_List_Config.size()<max_pic){
	                		Boolean canAdd=true;
		                	for(int i=0;i<Select_List_Config.size();i++){
		                		if(Select_List_Config.get(i).path.equals(Child_Config.get(position).path)){
		                			canAdd=false;
			                		break;
			                    }
		                	}
		                	if(canAdd==true){
		                		Child_Config.get(position).checked=true;
		                		// Adds the grid entry object itself, so both lists share it.
		                		Select_List_Config.add(Child_Config.get(position));
		                		resButtomPic();
		                	}
	                	}else{
	                		Toast.makeText(ShowImageActivity.this,"已超过图片选择上限", Toast.LENGTH_LONG).show();
	                		// Rebinding resets the checkbox, which the click had already toggled,
	                		// back to the unchecked model state.
	                		child_adapter.notifyDataSetChanged();
	                	}
                	}
                }
            });
            // Checkbox state is taken from the model on every bind because views are recycled.
            holder.mCheckBox.setChecked(Child_Config.get(position).checked);
            final String path = Child_Config.get(position).path;
			holder.mImageView.setTag(path);
			if(Child_Config.get(position).bitmap==null){
				Log.v("Load_positionpositionpositionposition", String.format("%d", position));
				// The placeholder is set first so a recycled view does not show the previous
				// cell's image while loading; what 300 routes the result to the grid branch.
				holder.mImageView.setImageResource(R.drawable.loadpic);
				cacheImage.getLoacalBitmap(path,position,holder.mImageView,300, loadHandler);
			}else{
				holder.mImageView.setImageBitmap(Child_Config.get(position).GetBitmap());
			}
            return convertView;
        }
    }
}
