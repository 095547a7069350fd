/*
 * Fetches text and raw streams over HTTP and writes bitmaps or streams into a directory, all
 * synchronously on the calling thread even though it extends AsyncTask, whose background step does
 * nothing. The query helpers append title, page or id parameters that begin with an ampersand, so
 * the base URL must already carry a query string. The storage helpers create the target directory
 * first and join directory and file name by plain concatenation, so the directory string needs its
 * own trailing separator.
 */
package com.zalbedor.inliuzhou.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xml.sax.InputSource;

public class GetURLString extends AsyncTask<Void, Void, Void>{

	
	/**
	 * Free-space threshold in bytes (10 × 1024 × 1024), checked by existSDcard.
	 */
	long maxTemp = 10485760;
	
	public String GetString(String _s) throws IOException
	{

		URL _url	= new URL(_s);

		HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
		conn.connect();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String result = "";
		while (true) {
			String lines = reader.readLine();
			if (lines == null) {
				break;
			}
			// readLine strips line terminators, so a body "a\nb" comes back as "ab".
			result += lines;
		}
		reader.close();
		conn.disconnect();
		return result;
	}
	
	public String Get_Cache_FileName(String _s) {
		String _ns = _s.replace("\\","/");
		// Keeps only the part after the last slash and swaps every .jpg, .gif or .png for .res, so
		// "C:\img\a.png" becomes "a.res".
		_ns = _ns.substring(_ns.lastIndexOf("/")+1).replace(".jpg", ".res").replace(".gif", ".res").replace(".png", ".res");
		return _ns;
	}
	
	public boolean existSDcard(){
		boolean flag = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statFs.getBlockSize();	long blocks = statFs.getAvailableBlocks();
		long availableSpare = blocks*blockSize;
		Log.v("availableBlocks", String.format("%d",availableSpare));
		// The result is true only when storage is mounted and holds at least maxTemp free bytes;
		// 2000 free blocks of 4096 bytes give 8,192,000 bytes, which is below the limit, so the
		// result is false.
		if(availableSpare < maxTemp)
			{
				Log.v("11111111111111", "SD Empty");
			}
		else{
			flag = true;
			}
		}
		return flag;
		}
	
	public void savePngFile(String ALBUM_PATH,Bitmap _bitmap,String fileName) {
        
    	File destDir = new File(ALBUM_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        
        File f = new File(ALBUM_PATH + fileName);
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value 90 has no effect; write failures are printed,
            // not thrown.
            _bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(_bitmap != null)
        if(_bitmap.isRecycled()){
        	_bitmap.recycle();
        }
   }
	
	
	public void saveFile(String ALBUM_PATH,Bitmap _bitmap,String fileName) {
        
    	File destDir = new File(ALBUM_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        
        File f = new File(ALBUM_PATH + fileName);
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            _bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(_bitmap != null)
        if(_bitmap.isRecycled()){
        	_bitmap.recycle();
        }
   }
	
	
	

	public void saveFile(String ALBUM_PATH,InputStream ins,String fileName) throws IOException {
       
	    	File destDir = new File(ALBUM_PATH);
	        if (!destDir.exists()) {
	            destDir.mkdirs();
	        }
	        
	        File f = new File(ALBUM_PATH + fileName);
	        Log.v("ALBUM_PATH + fileName", ALBUM_PATH + fileName);
	        // Any existing file is removed, so the copy starts from an empty file.
	        if (f.exists())
	        {
	        	f.delete();
	        }
	        try {
	        	OutputStream os = new FileOutputStream(f);
	        	int bytesRead = 0;
	        	byte[] buffer = new byte[8192];
	        	// Copies in 8 KB chunks until read returns -1; the caller's stream is left open.
	        	while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
	        		os.write(buffer, 0, bytesRead);
	        	}
	        	os.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	            if (e instanceof IOException) {
	                throw (IOException) e;
	            }
	        }
	   }
	
	/**
	 * Buffers the whole response of _s in memory; the page, search and flag arguments play no
	 * part.
	 */
	public ByteArrayOutputStream GetSourceToByteArrayOutputStream(String _s, int _page, String _searchString,int _val) throws IOException {
		
		
		URL sourceURL;
			sourceURL = new URL(_s);
			Log.v("URL",_s);
		
		
		
		
		InputStream ins = sourceURL.openStream();

		int len = -1;
	      byte[] buf = new byte[1024];
	      ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
	      while ((len = ins.read(buf)) > -1)
	        outputBuffer.write(buf, 0, len);
	      outputBuffer.flush();
	      return outputBuffer;
	}

	public InputStream GetSource(String _s, int _page, String _searchString,int _val) throws IOException {
		// Pages below 1 are raised to 1 before use.
		if (_page <= 0)
			_page	= 1;
		
		URL sourceURL;
		// With _val 1 the number is sent as page, otherwise as id; base "h?x=1", title "a b" and
		// page 0 give "h?x=1&title=a+b&page=1".
		if (_val == 1)
		{
			String s = _s + "&title=" +URLEncoder.encode(_searchString)+"&page="+_page;
			Log.v("URL",s);
			sourceURL = new URL(s);
		}
		else
		{
			String s = _s + "&title=" +URLEncoder.encode(_searchString)+"&id="+_page;
			Log.v("URL",s);
			sourceURL = new URL(s);
		}
		return sourceURL.openStream();
	}

	/**
	 * Wraps the response stream in a SAX InputSource for XML parsing; the stream stays open for
	 * the parser to read.
	 */
	public InputSource GetSource(String _s, String _searchString)
			throws IOException {

		String s = _s + "&title=" +URLEncoder.encode(_searchString);
		Log.v("URL",s);
		URL sourceURL = new URL(s);
		InputSource is = new InputSource(sourceURL.openStream());

		return is;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	
}
