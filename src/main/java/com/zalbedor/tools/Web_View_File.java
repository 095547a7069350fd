/*
 * Uploads a local file to a server over a raw TCP socket on a worker thread, reporting progress
 * and the result to a caller's Handler. The server address comes from
 * BaseTools.Get_Web_Revelations, read at construction or by set_webRevelations. The hash field,
 * built by the constructor or RestHash, starts every upload header. Each upload sends that header,
 * then the file size as nine digits, then the file bytes.
 */
package com.zalbedor.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zalbedor.model.revelations_Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Web_View_File {

	String ip;
	int port;
	ExecutorService executorService = null;
	public String hash;
	String userName;
	/**
	 * Chunk counter shared by every upload on this instance; it decides which chunks send a
	 * progress message.
	 */
	int num = 0;
	public int socketClose = 0;
	public Web_View_File (String _hash,int cid){
		String userName=Get_Num(String.format("%d",BaseTools.GetVal("userid")),9);
		String passWord=BaseTools.GetValString("password");
		String cidString=Get_Num(String.format("%d",cid),3);
		// The prefix is md5.get32MD5 of _hash, then the user id zero-padded to 9 digits, the
		// stored password, and cid padded to 3. For example, user id 42 and cid 7 contribute
		// 000000042 and 007.
		if(userName!=null || passWord!=null){
			this.hash=md5.get32MD5(_hash) + userName + passWord + cidString;
		}
		revelations_Config _revelations_Config = BaseTools.Get_Web_Revelations();
		if (_revelations_Config == null) {
			this.ip = null;
			// A null ip means no server; Get_Connect checks only ip.
			this.port = -1;
		} else {
			this.ip = _revelations_Config.ip;
			this.port = _revelations_Config.port;
		}
	}
	
	public void set_webRevelations() {
		revelations_Config _web_revelations_Config = BaseTools.Get_Web_Revelations();
		if (_web_revelations_Config == null) {
			this.ip = null;
			this.port = -1;
		} else {
			this.ip = _web_revelations_Config.ip;
			this.port = _web_revelations_Config.port;
		}
	}

	public boolean Get_Connect() {
		return this.ip == null ? false : true;
	}
	/**
	 * Uses _hash as given, without the MD5 step. If either stored value is null, it returns false
	 * and keeps the old hash.
	 */
	public  boolean RestHash(String _hash,int cid){
		String userName = Get_Num(String.format("%d",BaseTools.GetVal("userid")),9); 
		String passWord = BaseTools.GetValString("password");
		String cidString=Get_Num(String.format("%d",cid),3);
		if(userName!=null && passWord!=null){
			hash=_hash + userName + passWord + cidString;
			return true;
		}
		return false;
	}
	
	/**
	 * Left-pads with zeros to max characters: ("42", 9) gives "000000042"; longer strings come
	 * back unchanged.
	 */
	public String Get_Num(String target,int max){
		StringBuffer sb=new StringBuffer();
		sb.append(target);
		for(int i=String.valueOf(target).length();i<max;i++){
			sb.insert(0, "0"); 
		}
		return sb.toString();
	}
	
	public byte[] Bitmap2Bytes(Bitmap bm){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
	        bm.compress(Bitmap.CompressFormat.JPEG,100, baos);
	        return baos.toByteArray();
	}
	
	/**
	 * Runs on a cached pool created on first use; every message carries what, so the caller can
	 * tell uploads apart.
	 */
	public void PostFile(final String newsFileName, final String path,final int what, final String _hash,final int cid,final Handler _uiHandler) {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// With no server, posts -9998 in arg1 and arg2 with the hash in obj, then stops.
				if (!Get_Connect()) {
					Message message = new Message();
					message.arg1 = -9998;
					message.arg2 = -9998;
					message.obj = _hash;
					message.what = what;
					_uiHandler.sendMessage(message);
					return;
				}
				Socket socket = new Socket();
				OutputStream out;
				try {
					// The connect attempt times out after 1000 ms, which lands in the IOException
					// branch.
					socket.connect(new InetSocketAddress(ip, port), 1000);
					out = socket.getOutputStream();
					File uploadFile = new File(path);
					// A missing file sends nothing and posts no message; the socket is still
					// closed.
					if (uploadFile.exists()
							) {
						long fileSize = uploadFile.length();
						// A 12345-byte file gives the hash followed by "000012345".
						String head = hash+Get_Num(String.valueOf(fileSize),9);
						out.write(head.getBytes("UTF-8"));
						RandomAccessFile fileOutStream = new RandomAccessFile(
								uploadFile, "r");
						try {
						byte[] buffer = new byte[1024 * 10];
						int length = 0, len;
						int sentBytes = 0;
						while ((len = fileOutStream.read(buffer, 0,
								buffer.length)) != -1) {
							out.write(buffer, 0, len);
							length += len;
							sentBytes += len;
							num++;
							// Progress goes out on every second 10 KB chunk: arg1 is the bytes
							// sent so far, arg2 the file size, obj null.
							if (num % 2 == 0 ) {
								Message message = new Message();
								message.arg1 = length;
								message.arg2 = (int) fileSize;
								message.obj = null;
								message.what = what;
								_uiHandler.sendMessage(message);
							}
						}
						} finally {
							fileOutStream.close();
						}

						out.flush();
						// Half-closes the socket so the server sees the end of the stream.
						socket.shutdownOutput();
						Message message = new Message();
							// Completion message: arg1 is cid, arg2 is 1, and obj is the hash.
							message.arg1 = cid;
						message.arg2 = 1;
						message.obj = _hash;
						message.what = what;
						_uiHandler.sendMessage(message);
					}
				} catch (IOException e) {
					// Any I/O failure, including the connect, posts -9999 in arg1 and arg2.
					Message message = new Message();
					message.arg1 = -9999;
					message.arg2 = -9999;
					message.obj = _hash;
					message.what = what;
					_uiHandler.sendMessage(message);
					e.printStackTrace();
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}

			}
		});
	}
}
