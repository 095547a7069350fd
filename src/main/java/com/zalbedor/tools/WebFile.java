/*
 * Uploads a file or bitmap over a raw socket to a host and port taken from
 * BaseTools.Get_revelations. Callers build hash first with CreateHash or RestHash. Each upload
 * writes that hash and a 9-digit zero-padded byte count, then the payload. Progress and outcome go
 * to the given Handler as Messages whose what is the file type. Work runs on a lazily created
 * cached thread pool. The num and socketClose fields are shared, and setting socketClose to 1
 * stops the file copy loop.
 */
package com.zalbedor.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.model.revelations_Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebFile {
	/**
	 * First 32 characters of hash, or null when hash is unset or shorter.
	 */
	public  String Hash()
	{
		if(hash==null||hash.length()<32)
		{
			return null;
		}
		return hash.substring(0, 32);
	}
String ip;	
int port;	
String userName;
public String hash;
/**
 * Leading part of hash; the bitmap upload returns it as obj in its messages.
 */
String newsFileName;
	ExecutorService executorService=null;
	int num=0;
	public int socketClose=0;
	public WebFile()
	{
		revelations_Config rc= BaseTools.Get_revelations();
		if(rc==null)
		{
			ip=null;
			port=-1;
		}
		else{
			ip=rc.ip;
			port=rc.port;
		}
	}
	public void set_webRevelations()
	{
		revelations_Config rc= BaseTools.Get_revelations();
		if(rc==null)
		{
			ip=null;
			port=-1;
		}
		else{
			ip=rc.ip;
			port=rc.port;
		}
	}
	
	public boolean Get_Connect()
	{
		if(ip==null)
			return false;
		else return true;
	}
	
	/**
	 * Builds hash as md5.Md5(weburl), then the 9-digit user id, the stored password value and the
	 * 3-digit type. For example, userid 42 and type 1 give "000000042" and "001". Only a missing
	 * password returns false.
	 */
	public boolean CreateHash(String weburl,int type)
	{
		String userId_s=Get_Num(String.format("%d", BaseTools.GetVal("userid")),9);
		String password=BaseTools.GetValString("password");
		String fileType=Get_Num(String.format("%d", type),3);
		if(userId_s==null||password==null )
			return false;
		newsFileName =md5.Md5(weburl);
		this.hash=newsFileName+userId_s+password+fileType;
		return true;
		
	}
	/**
	 * Same as CreateHash but takes an already computed name in place of hashing a URL.
	 */
	public boolean RestHash(String _webMd5,int type)
	{
		String userId_s=Get_Num(String.format("%d", BaseTools.GetVal("userid")),9);
		String password=BaseTools.GetValString("password");
		String fileType=Get_Num(String.format("%d", type),3);
		if(userId_s==null||password==null )
			return false;
		newsFileName =_webMd5;
		this.hash=newsFileName+userId_s+password+fileType;
		return true;
		
	}
	/**
	 * Left-pads with zeros up to max_num; longer input is returned unchanged. For example,
	 * ("1234", 9) gives "000001234".
	 */
	public String Get_Num(String num, int max_num)
	{
		StringBuffer sb=new StringBuffer();
		sb.append(num);
		int length=String.valueOf(num).length();
		for(int i=length;i<max_num;i++)
		{
			sb.insert(0,"0");
		}
		return sb.toString();
	}
	public void PostFile(final String fileurl,final int file_type,final int curByte,final int totalsize,
			final Handler uiHandler)
	{
		if(executorService==null){
			executorService = Executors.newCachedThreadPool();
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Reset at the start of every upload, so a stop request made before the task runs
				// is cleared.
				socketClose=0;
				num=0;
				if(!Get_Connect())
				{
					// No server configured: reports -9999 in both args with the file path as obj.
					Message m=new Message();
					m.arg1=-9999;
					m.arg2=-9999;
					m.obj=fileurl;
					m.what=file_type;
					uiHandler.sendMessage(m);
				}
				else{
				    Socket socket = new Socket();
					try {
						socket.connect(new InetSocketAddress(ip, port), 1000);
						OutputStream out = socket.getOutputStream();
						File uploadFile = new File(fileurl);
					           // A missing file sends no message; the socket is only closed in
					           // finally.
					           if(uploadFile.exists()) { 
					        	   
					               long current_offset;
					               long fileSize = uploadFile.length();
					              current_offset=fileSize;
					              
					        	   // The header carries the whole file size even when the copy
					        	   // resumes from curByte.
					        	   out.write((hash+Get_Num(String.valueOf(fileSize),9)).getBytes("UTF-8"));
					               RandomAccessFile fileOutStream = new RandomAccessFile(uploadFile, "r");
					               try {
					               fileOutStream.seek(Integer.valueOf(curByte));
					               byte[] buffer = new byte[1024*10];
					               int size = -1;
					               int updateByte=0;
					               current_offset = Integer.valueOf(curByte);
					               updateByte=0;
					               while((size = fileOutStream.read(buffer, 0, buffer.length))!=-1)
					               { 
					            	   out.write(buffer, 0, size);
					            	   current_offset += size;
					            	   updateByte += size;
					            	   num++;
					            	   // Progress is sent after every second 10 KB chunk. arg1 is
					            	   // the absolute offset and obj is null, which tells it apart
					            	   // from the final message.
					            	   if((num%2)==0){
					            		Message m_update=new Message();
					            		m_update.arg1=(int) current_offset;
					            		m_update.arg2=totalsize;
					            		m_update.obj=null;
					            		m_update.what=file_type;
					            		uiHandler.sendMessage(m_update);
					            	   }
					            	   if(socketClose==1) 
					            	   {
					            		   break;
					            	   }
					            	  
					               }
					               } finally {
					            	   fileOutStream.close();
					               }
					               out.flush();
					               // Half-closing the output marks the end of the payload for the
					               // server.
					               socket.shutdownOutput();
						            // Completion message: obj is the file path, arg1 the final
						            // offset.
						            Message m_update=new Message();
						            m_update.arg1=(int) current_offset;
				            		m_update.arg2=totalsize;
				            		m_update.obj=fileurl;
		            		   m_update.what=file_type;
				            uiHandler.sendMessage(m_update);
					               return;
					            
					           }
					} catch (SocketTimeoutException e) {
						Log.v("socket_error", "11111111111111111");
						// Timeouts and socket errors drop the current server through
						// rest_SendServer and report -9998. Other I/O failures report -9999 and
						// keep the server.
						rest_SendServer();
						Message m=new Message();
						m.arg1=-9998;
						m.arg2=-9998;
						m.obj=fileurl;
						m.what=file_type;
						uiHandler.sendMessage(m);
					}
					 catch (SocketException e) {
					        Log.v("socket_error", "222222222222222222222");
					        rest_SendServer();
					        Message m=new Message();
					        m.arg1=-9998;
					        m.arg2=-9998;
					        m.obj=fileurl;
					        m.what=file_type;
					            uiHandler.sendMessage(m);
					        }catch (UnsupportedEncodingException e)
					{
					        Log.v("socket_error", "33333333333333333333");
						Message m=new Message();
						m.arg1=-9999;
						m.arg2=-9999;
						m.obj=fileurl;
						m.what=file_type;
						uiHandler.sendMessage(m);
						e.printStackTrace();
					} catch (IOException e) {
					        Log.v("socket_error", "444444444444444444444444444");
						Message m=new Message();
						m.arg1=-9999;
						m.arg2=-9999;
						m.obj=fileurl;
						m.what=file_type;
						uiHandler.sendMessage(m);
						e.printStackTrace();
					} finally {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}

				}
			}
		});
	}
	/**
	 * Removes the first entry of the shared revelations list matching this ip and port. The ip and
	 * port fields themselves are left unchanged.
	 */
	private void rest_SendServer()
	{
		int i=0;
		for(i=0;i<version_xmlHandle._version_main.revelations.size();i++)
		{
			if(version_xmlHandle._version_main.revelations.get(i).ip.equals(ip)&&
				version_xmlHandle._version_main.revelations.get(i).port==port)
			{
				version_xmlHandle._version_main.revelations.remove(i);
				break;
			}
		}
	}
	/**
	 * Compresses to JPEG at quality 100 entirely in memory.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG,100,baos);
		
		return baos.toByteArray(); 
		} 
	 /**
	  * Sends the whole compressed bitmap in one write. Success reports -1 in both args with
	  * newsFileName. A null bitmap sends no message, and num and socketClose are not reset.
	  */
	 public void PostFile(final Bitmap bitmap,final int file_type,final Handler uiHandler)
	{
		 if(executorService==null){
				executorService = Executors.newCachedThreadPool();
			}
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					if(!Get_Connect())
					{
						Message m=new Message();
						m.arg1=-9999;
						m.arg2=-9999;
						m.obj=newsFileName;
						m.what=file_type;
						uiHandler.sendMessage(m);
						return;
					}
					else{
					    Socket socket = new Socket();
						try {
							socket.connect(new InetSocketAddress(ip, port), 1000);
							OutputStream out = socket.getOutputStream();
						    if(bitmap!=null) {
						    	byte[] Bitmap_bytes=Bitmap2Bytes(bitmap);
						               long fileSize = Bitmap_bytes.length;
						               out.write((hash+Get_Num(String.valueOf(fileSize),9)).getBytes("UTF-8"));
						        	   out.write(Bitmap_bytes, 0, Bitmap_bytes.length);
						               out.flush();
						               socket.shutdownOutput();
						            Message m_update=new Message();
						            m_update.arg1=-1;
						            m_update.arg2=-1;
						            m_update.obj=newsFileName;
						            m_update.what=file_type;
				            uiHandler.sendMessage(m_update);
						            return;
						           }
						} catch (IOException e) {
							Message m=new Message();
							m.arg1=-9999;
							m.arg2=-9999;
							m.obj=newsFileName;
							m.what=file_type;
							uiHandler.sendMessage(m);
							e.printStackTrace();
						} finally {
							try {
								socket.close();
							} catch (IOException e) {
							}
						}
					}
				}
			});
	}
}
