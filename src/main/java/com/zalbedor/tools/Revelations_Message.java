/*
 * Records microphone audio as AMR-NB in a 3GPP container to YYT/test.amr under external storage.
 * start_mic returns null whether or not recording started. The recorder is released only when
 * prepare or start throws IOException.
 */
package com.zalbedor.tools;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.util.List;

public class Revelations_Message 
{	
	List<Uri> picArray = null;
	List<Bitmap> bitMapArray = null;
	String cachePath;
	
	public String start_mic()
	{
		MediaRecorder mRecorder =new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频源
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);//输出格式
		mRecorder.setOutputFile(Environment.getExternalStorageDirectory().getPath()+ "/YYT/test.amr");//输出文件路径
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			mRecorder.release();
		}
		
		return null;
		}
}
