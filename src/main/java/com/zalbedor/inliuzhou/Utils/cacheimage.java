package com.zalbedor.inliuzhou.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalbedor.inliuzhou.Model.cache_main;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by drawable name or http URL. It checks an in-memory list first, then files named
 * by the MD5 of the URL, then downloads on a fixed thread pool. Results reach a Handler as a
 * Message whose obj is a cache_main.
 */
public class cacheimage {

	/**
	 * Read by Get_PicString to decide whether a new request is submitted at once or left in
	 * taskMap; lock, unlock and restore write it.
	 */
	private  boolean 	allowLoad	= true;
	/**
	 * Searched in insertion order by getBitmapFromCache; ClearCache empties it and sets it to
	 * null.
	 */
	private ArrayList<picCache> memoryCache;
	/**
	 * Pending downloads; adding and draining both happen inside synchronized (taskMap), so doTask
	 * and Get_PicString do not interleave on the list.
	 */
	private ArrayList<picConfig> taskMap;
	ExecutorService executorService 	= null;

	Context		context;
	String		cachePath;
	
	public cacheimage(String _cachePath,Context _context) {
		context = _context;
		
		// cachePath becomes the files directory plus _cachePath whenever
		// BaseTools.Get_Cache_FilePath returns non-null. On null it stays null, which turns off
		// every disk read and write below. Files are later named cachePath + hash with no
		// separator added, so _cachePath must begin and end with a path separator.
		cachePath = BaseTools.Get_Cache_FilePath(context);
		if (cachePath != null)
			cachePath = _context.getFilesDir()	+ _cachePath ;
		
		memoryCache = new ArrayList<picCache>();
		taskMap	= new ArrayList<picConfig>();
		
		// One worker per processor, so at most that many downloads run at once; further tasks wait
		// in the executor's queue.
		int cpuNums = Runtime.getRuntime().availableProcessors();
        executorService = Executors.newFixedThreadPool(cpuNums);
	}
	
	/**
	 * The picture file at path, decoded at about the given width (aspect ratio kept); null when
	 * it cannot be read.
	 */
	public Bitmap ScaleBitmap(String path, int width) {
		// The first pass reads only the dimensions; if they are unknown or width is not positive,
		// the file is decoded at full size instead.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || width <= 0) {
			return BitmapFactory.decodeFile(path);
		}
		options.inJustDecodeBounds = false;
		// The sample is the integer ratio, e.g. 1000 wide for 300 gives 3. The decoder rounds that
		// down to 2, which yields 500 wide, and zoomBitmap then brings it to 300.
		options.inSampleSize = Math.max(1, options.outWidth / width);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || bitmap.getWidth() <= width) {
			return bitmap;
		}
		// Height keeps the ratio in integer arithmetic, e.g. 500x375 to width 300 gives
		// 375*300/500 = 225.
		return zoomBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth());
	}

	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 100x100
        // gives 0.5 and 1.0.
        float scaleWidht = (float) w / width;
        float scaleHeight = (float) h / height;
        matrix.postScale(scaleWidht, scaleHeight);
        // With filter true the scaled pixels are smoothed; the source bitmap is left as it is.
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
        return newbmp;
    }
    
     public  byte[] Bitmap2Bytes(Bitmap bm) {  
    	   ByteArrayOutputStream baos = new ByteArrayOutputStream();  
    	   // PNG is lossless, so the quality argument 100 does not change the output.
    	   bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
    	   return baos.toByteArray();  
   	} 

     public  Bitmap Bytes2Bimap(byte[] b) {  
             // An empty array gives null without calling the decoder; a null array throws
             // NullPointerException.
             if (b.length != 0) {  
                 return BitmapFactory.decodeByteArray(b, 0, b.length);  
             }  
            else {  
                 return null;  
           }  
     }
     
    public  Bitmap webpToBitmap(byte[] encoded) { 
    	// Android decodes WebP itself
    	return BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
   	}

	public byte[] streamToBytes(InputStream in) {
		byte[] bytes = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[] temp = new byte[1024];
		int size = 0;
		try {
			
			// The loop ends only on -1. If an IOException occurs, the bytes read so far are still
			// returned, and the stream is always closed.
			while ((size = in.read(temp)) >= 0) {
				out.write(temp, 0, size);
				out.flush();
			}}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
		
		
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		bytes = out.toByteArray();
		return bytes;
	}

	public String Get_Cache_FileName(String _s) {
		// Backslashes become slashes before hashing, so both spellings of a URL share one cache
		// file.
		String _ns = md5.get32MD5(_s.replace("\\","/"));
		return _ns;
	}
	
	/**
	 * Unlike streamToBytes, an IOException propagates to the caller, so GetPic's catch blocks turn
	 * a failed read into a null result.
	 */
	private byte[] getBytes(InputStream is) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len;
        int size = 1024;
        byte[] buf;
        buf = new byte[size];
        while ((len = is.read(buf, 0, size)) != -1) {
                baos.write(buf, 0, len);
                baos.flush();
        }
        buf = baos.toByteArray();
        return buf;
	}
	
	/**
	 * val 0 decodes with BitmapFactory; any other value decodes as WebP. Returns null on a bad URL
	 * or an I/O error.
	 */
	public Bitmap GetPic(String _url,int val)
	{
		Bitmap pngBM = null;
		try {
			URL picUrl = new URL(_url);
			HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
			// An error status of 400 or above makes getInputStream throw IOException, which is
			// caught below and leaves the result null.
			conn.connect();
			InputStream is = conn.getInputStream();
			byte[] bt = getBytes(is);
			if (val == 0)
				pngBM = BitmapFactory.decodeByteArray(bt, 0, bt.length);
			else
				pngBM = webpToBitmap(bt);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pngBM;
	}
	
	public void restore() {
		allowLoad	= true;
	}
	
	/**
	 * While locked, requests stay queued in taskMap; unlock submits them all, restore only
	 * re-enables without draining.
	 */
	public void lock() {
		allowLoad	= false;
	}
	
	public void unlock() {
		allowLoad	= true;
		doTask();
	}
	
	/**
	 * Runs while holding the taskMap lock, either from unlock or from Get_PicString, which already
	 * holds it. Java monitors are reentrant, so the nested entry does not block.
	 */
	private void doTask() {
    	synchronized (taskMap) {
    		// LoadBitmap(picConfig) only submits to the executor, so this loop returns at once
    		// while the downloads run on pool threads.
    		for (int i=0;i<taskMap.size();i++)
    			LoadBitmap(taskMap.get(i));
    		// Clearing after submitting means each queued request is submitted exactly once.
    		taskMap.clear();
    	}
	}
	
	/**
	 * Synchronous lookup that never starts a download: a miss in memory and on disk returns null,
	 * and a disk hit is decoded at full size.
	 */
	public Bitmap LoadBitmap(String _url)
	{
		Bitmap _bitmap ;
		if (_url.indexOf("http://") == -1)
			_bitmap	= this.Get_PicString(_url);
		else
		{
		String _resources = Get_Cache_FileName(_url);
		
			_bitmap = getBitmapFromCache(_resources);
			if(_bitmap == null && cachePath != null){
				File file = new File (cachePath + _resources);
					 if(file.exists()){			    		  
							_bitmap = BitmapFactory.decodeFile(cachePath + _resources);
							addBitmapToCache(_resources,_bitmap);
					}}}
		return _bitmap;
	}
	
	/**
	 * A what of -1 becomes 200, the picConfig default. A null URL sends nothing. For http, a
	 * request with no hit in memory or on disk is queued for download; otherwise it is posted at
	 * once.
	 */
	public void Get_PicString(String _url,int _w,int _h,ImageView _imageview,int what,Handler _uiHandler)
	{
		if (what == -1)
			what	= 200;
		if(_url != null)
		{
			Bitmap _bitmap ;
			if (_url.indexOf("http://") == -1)
			{
				_bitmap	= this.Get_PicString(_url);
				cache_main cache	= new cache_main(_bitmap,_w,_h,_imageview);
				cache.url	= _url;
				
				Message message = new Message();
				message.what	= what;
				message.obj = cache;
				// Drawable names are posted at once and are never queued or cached.
				_uiHandler.sendMessage(message);
			}
			else
			{
			String _resources = Get_Cache_FileName(_url);
			
			_bitmap = getBitmapFromCache(_resources);
			if(_bitmap == null && cachePath != null){
				File file = new File (cachePath + _resources);
				 if(file.exists()){
		    		  
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Halves each side, e.g. an 800x600 file is decoded as 400x300.
						opts.inSampleSize = 2;
						_bitmap = BitmapFactory.decodeFile(cachePath + _resources,opts);
						// Only full-size requests (-1,-1) are kept in memory.
						if (_w == -1 && _h == -1)
							addBitmapToCache(_resources,_bitmap);
				}}

			// A cache file that failed to decode also leaves _bitmap null, so it is downloaded
			// again and saveFile overwrites it.
			if (_bitmap == null)
			{
				synchronized (taskMap)
				{
					// The cache_main starts with a null bitmap; TaskWithResult sets it before
					// posting.
					cache_main cache	= new cache_main(_bitmap,_w,_h,_imageview);
					cache.url	= _url;
					cache.res = _resources;
					picConfig p	= new picConfig(cache,_uiHandler);
					p.what	= what;
					taskMap.add(p);
					// When locked, the request waits in taskMap until unlock.
					if (allowLoad)
						doTask();
					
				}
			}
			else
			{
				cache_main cache	= new cache_main(_bitmap,_w,_h,_imageview);
				cache.url	= _url;
				cache.res = _resources;
				
				Message message = new Message();
				message.what	= what;
				message.obj = cache;
				_uiHandler.sendMessage(message);
			}
			}
		}
	}

	public void Get_PicString(String _url,int _w,int _h,ImageView _imageview,Handler _uiHandler)
	{
		Get_PicString(_url,_w,_h,_imageview,-1,_uiHandler);
	}

	public void Get_PicString(String _url,ImageView _imageview,Handler _uiHandler)
	{
		Get_PicString(_url,-1,-1,_imageview,-1,_uiHandler);
	}

	public void Get_PicString(String _url,int what,Handler _uiHandler)
	{
		// With no ImageView, the handler has to tell results apart by cache.url or message.what.
		Get_PicString(_url,-1,-1,null,what,_uiHandler);
	}

	public void Get_PicString(String _url,ImageView _imageview,int what,Handler _uiHandler)
	{
		Get_PicString(_url,-1,-1,_imageview,what,_uiHandler);
	}
	
	public Bitmap Get_PicString(String _url)
	{
		// getIdentifier looks the name up as a drawable in this app's package and returns 0 when
		// there is none.
		int resID	= context.getResources().getIdentifier(_url, "drawable", context.getPackageName());
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
		return bitmap;
	}
	
	public void getLoacalBitmap(final String url,final int position,final ImageView _imageview,final int what,final Handler _uiHandler) {

        // Shares the pool with downloads, so local decodes wait behind them. url is a file path
        // here, and memoryCache is neither read nor filled.
        executorService.submit(new Runnable() {
			@Override
			public void run() {
				 // The first decode reads only outWidth/outHeight without allocating pixels. The
				 // second decodes at a sample size aiming at about 128*128 pixels.
				 BitmapFactory.Options opts = new BitmapFactory.Options(); 
		            opts.inJustDecodeBounds = true; 
		            BitmapFactory.decodeFile(url,opts); 
		            opts.inSampleSize = new GetImageOpt().computeSampleSize(opts, -1, 128*128); 
		            opts.inJustDecodeBounds = false; 
				final Bitmap bitmap1 = BitmapFactory.decodeFile(url,opts);
				
				cache_main _cache_main	= new cache_main(bitmap1,-1,-1,_imageview);				
				Message message = new Message();
				message.what	= what;
				// arg2 carries the caller's position so the handler can match the result to it.
				message.arg2	= position;
				message.obj = _cache_main;
				_uiHandler.sendMessage(message);
			}
        });
    }
	
	public class GetImageOpt {
		
		/**
		 * Up to 8 the size rounds up to a power of two (3→4, 5→8); above 8 it rounds up to a
		 * multiple of 8 (9→16). Example: 1024x768 at 16384 pixels gives ceil(sqrt(48))=7, rounded
		 * to 8, so 128x96.
		 */
		public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) { 
			int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels); 
			int roundedSize; 
			if (initialSize <= 8) {
				roundedSize = 1; 
				while (roundedSize < initialSize) {
					roundedSize <<= 1; 
				} 
			} 
			else
			{ 
				// For example, 12 gives (12+7)/8*8 = 16 and 17 gives 24.
				roundedSize = (initialSize + 7) / 8 * 8; 
			}
			return roundedSize; 
		}
		
		private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		
			double w = options.outWidth; 
			double h = options.outHeight; 
			// lowerBound is the smallest sample keeping pixels at or under the maximum. With
			// minSideLength -1, upperBound is fixed at 128, and lowerBound wins when it exceeds
			// upperBound.
			int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels)); 
			int upperBound = (minSideLength == -1) ? 128: (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength)); 
			
			if (upperBound < lowerBound) {
				return lowerBound; 
			} 
			if ((maxNumOfPixels == -1 ) && (minSideLength == -1)) {
				return 1; 
			} 
			else if (minSideLength == -1) {
				// getLoacalBitmap always takes this branch. For example, 4000x3000 at 16384 pixels
				// gives ceil(sqrt(732.4)) = 28, below 128, so 28 is returned and computeSampleSize
				// rounds it to 32.
				return lowerBound; 
			} 
			else {
				return upperBound; 
			} 
		} 
	}

	/**
	 * Linear search by key; the first match wins, and a miss returns null.
	 */
	public Bitmap getBitmapFromCache(String _s){
		Bitmap _bitmap;
		for (int i=0;i<memoryCache.size();i++)
		{
			// Keys are the hashes from Get_Cache_FileName, not raw URLs; an entry whose picString
			// is null makes equals throw.
			if (memoryCache.get(i).picString.equals(_s))
			{
				_bitmap = memoryCache.get(i).bitmap;
				return _bitmap;
			}
		}
		_bitmap = null;
		return _bitmap;
	}
	
	public void addBitmapToCache(String _resources,Bitmap _bitmap){
	}
	
	public void ClearCache()
	{
		for (int i=0;i<memoryCache.size();i++)
		{
			if (memoryCache.get(i).bitmap != null)
			{
				if (memoryCache.get(i).bitmap.isRecycled())
					memoryCache.get(i).bitmap.recycle();
				// Dropping the reference lets the bitmap be collected once no ImageView or message
				// still holds it.
				memoryCache.get(i).bitmap	= null;
			}
		}
		
		for (int i=0;i<taskMap.size();i++)
		{
			if (taskMap.get(i).cache.bitmap != null)
			{
				if (taskMap.get(i).cache.bitmap.isRecycled())
					taskMap.get(i).cache.bitmap.recycle();
				taskMap.get(i).cache.bitmap	= null;
			}
		}
		
		// Both lists are set to null, so any later load or cache lookup on this instance throws
		// NullPointerException.
		memoryCache.clear();
		memoryCache	= null;
		
		taskMap.clear();
		taskMap	= null;
	}
	
	public class picCache{
		/**
		 * picString holds the hashed key, as passed by LoadBitmap and Get_PicString.
		 */
		String picString;
		Bitmap bitmap;
	}

	/**
	 * One pending request: the cache_main to fill, the Handler to post to, and the message what,
	 * which Get_PicString overwrites after construction.
	 */
	public class picConfig {
		cache_main cache;
		public int		what;
		Handler	uiHandler;
		
		public picConfig(cache_main _cache,Handler _uiHandler)
		{
			cache	= _cache;
			uiHandler	= _uiHandler;
			what	= 200;
		}
	}
	


	/**
	 * Only queues the work; the result arrives later through the picConfig's Handler.
	 */
	private void LoadBitmap(picConfig _p)
	{
		executorService.submit(new TaskWithResult(_p));
	}
	
	public class TaskWithResult implements Runnable{
		picConfig p;
		public TaskWithResult(picConfig _p)
		{
			p			= _p;
		}
		
		@Override
		public void run() {
			
			cache_main	cache	= p.cache;
			// Downloads always take the BitmapFactory path, never WebP.
			Bitmap bitmap = GetPic(cache.url,0);
			
			if (cachePath != null && bitmap != null)
			{
				int itype=0;
				// Saved as PNG when the URL contains ".png", otherwise as JPEG.
				if(cache.url.indexOf(".png")!=-1)
					itype=1;
				// cache.res is the hash set in Get_PicString, so the saved name matches the file
				// the disk lookup checks.
				saveFile(bitmap,cache.res,itype);
			}
			
			if (bitmap != null)
			addBitmapToCache(cache.res, bitmap);
			cache.bitmap = bitmap;
			
			// The message is sent even when the download failed, with cache.bitmap null.
			Message message = new Message();
			message.what	= p.what;
			message.obj = cache;
			p.uiHandler.sendMessage(message);
		}
	}
	
	/**
	 * type 0 writes JPEG and 1 writes PNG, both at quality 100. Any other type leaves an empty
	 * file.
	 */
	public void saveFile(Bitmap _bitmap,String fileName,int type) {
        
    	File destDir = new File(cachePath);
        if (!destDir.exists()) {
            // The result of mkdirs is ignored; if the folder is still missing, createNewFile below
            // throws IOException, which is caught and printed.
            destDir.mkdirs();
        }
        
        File f = new File(cachePath + fileName);
        try {
            // createNewFile does nothing when the file exists; the FileOutputStream then truncates
            // it, so an old file is replaced.
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            if(type==0)
            	_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            else if(type==1)
            	_bitmap.compress(Bitmap.CompressFormat.PNG,100, bos);  
            // Closing the buffered stream also closes the FileOutputStream under it.
            bos.flush(); 
            bos.close(); 
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(_bitmap != null)
        if(_bitmap.isRecycled()){
        	_bitmap.recycle();
        }
   }
	
	public void LoadImage(int resID,ImageView _v)
    {
    	// resID must name an existing resource, or Resources throws NotFoundException.
    	_v.setImageDrawable(context.getResources().getDrawable(resID));
    }
    
    public Bitmap LoadBitmap(int resID)
    {
    	BitmapFactory.Options options	= new BitmapFactory.Options();
    	// Subsamples by 2 on each side, e.g. a 200x100 source is read as 100x50, which quarters
    	// the memory used.
    	options.inSampleSize = 2;
		 
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID, options);
    	return bitmap;
    }
    
}
