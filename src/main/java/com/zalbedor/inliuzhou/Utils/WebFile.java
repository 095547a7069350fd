/*
 * Uploads a local file or a Bitmap to a raw TCP server and reports progress and results to a UI
 * Handler. The server's ip and port come from a stored config. A caller must first call CreateHash
 * or RestHash, because both upload paths send the hash string and then a 9-digit zero-padded byte
 * count before the data. Each upload runs on a cached thread pool that is created on first use.
 * The file path can resume from an offset and can be stopped by setting socketClose to 1 from
 * another thread, and a timeout or socket error drops the current server from the application's
 * server list.
 */
package com.zalbedor.inliuzhou.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalbedor.inliuzhou.Model.revelations_Config;
import com.zalbedor.inliuzhou.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebFile {
    /**
     * A null ip means no server is configured, so Get_Connect returns false and every upload
     * reports -9999 without opening a socket.
     */
    String ip=null;
    int    port=-1;
    /**
     * Header prefix built by CreateHash or RestHash; it stays null until one of them succeeds.
     */
    public String hash=null;
    String newsFileName;
    String userName;
    ExecutorService executorService = null;
    private Activity   mActivity=null;
    /**
     * Cancel flag for the file upload: it is reset to 0 when a file task starts and checked after
     * every chunk, so setting it to 1 ends the send loop early, and the bytes already sent are
     * still flushed and reported.
     */
    public int socketClose=0;

    /**
     * Returns the first 32 characters of hash, or null when hash is unset or shorter; since
     * CreateHash puts the md5.Md5 result first, this is exactly that part whenever it is 32
     * characters long.
     */
    public String Hash(){
        if(hash==null||hash.length()<32)return null;
        return hash.substring(0,32);
    }
    public WebFile(Activity activity){
        mActivity = activity;
        // A null config leaves ip null, which makes every later upload fail fast with -9999.
        revelations_Config config= Utils.Get_revelations(activity);

        if(config==null) {
            ip = null;port=-1;
        }else{
            ip = config.ip;
            port= config.port;
        }
        LogUtils.e("WLH", "ip = "+ip);
        LogUtils.e("WLH", "port = "+String.format("%d",port));
    }
    public void set_webRevelations(){
        // Re-reads the same config as the constructor, so ip and port can be refreshed without
        // building a new object.
        revelations_Config config= Utils.Get_revelations(mActivity);
        if(config==null) {
            ip = null;port=-1;
        }else{
            ip = config.ip;
            port= config.port;
        }
    }
    public boolean Get_Connect(){
        if(this.ip==null){
           return false;
        }
        return true;
    }
    /**
     * Builds hash as name + 9-digit userid + password + 3-digit newLen, where name is
     * md5.Md5(newFile); for example, userid 42 and newLen 5 give name + "000000042" + password +
     * "005". It returns false and leaves hash unchanged when the stored values are missing.
     */
    public boolean CreateHash(String newFile, int newLen){
        // Must run first so the BaseTools getters read this activity's preferences.
        BaseTools.setSharedPreferences(mActivity);
        String UsrId=Get_Num(String.format("%d",BaseTools.GetVal("userid")),9);
        String Pwd=BaseTools.GetValString("password");
        String newLens=Get_Num(String.format("%d",newLen),3);
        if(UsrId==null||Pwd==null){
            return  false;
        }
        newsFileName=md5.Md5(newFile);
        hash=newsFileName+UsrId+Pwd+newLens;
        return true;
    }
    /**
     * Same layout as CreateHash, except that newFile is used as the name part unchanged instead of
     * being passed through md5.Md5.
     */
    public boolean RestHash(String newFile, int newLen){
        BaseTools.setSharedPreferences(mActivity);
        String UsrId=Get_Num(String.format("%d",BaseTools.GetVal("userid")),9);
        String Pwd=BaseTools.GetValString("password");
        String newLens=Get_Num(String.format("%d",newLen),3);
        if(UsrId==null||Pwd==null){
            return  false;
        }
        newsFileName=newFile;
        hash=newsFileName+UsrId+Pwd+newLens;
        return true;
    }
    /**
     * Left-pads with zeros to len characters: ("42", 9) gives "000000042". A string that is
     * already len or longer, such as ("1234", 3), comes back unchanged, so overlong values make
     * the header wider.
     */
    public String Get_Num(String g_num,int len){
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(g_num);
        for (int i = String.valueOf(g_num).length(); i < len; i++) {
            stringBuffer.insert(0, "0");
        }
        return   stringBuffer.toString();
    }
    /**
     * Chunk counter for the file upload; it is reset per task and drives a progress message every
     * second chunk.
     */
    int num=0;
    /**
     * Sends filePath starting at byte off, and Size is only echoed back in arg2. Every message
     * carries what: progress has obj null and arg1 set to the bytes sent so far, completion has
     * obj set to filePath, and failures set arg1 and arg2 to -9999 (no server or an I/O error) or
     * -9998 (timeout or socket error).
     */
    public void  PostFile(String filePath,int what,int off,int Size,Handler uiHandler) {
        // 提交更改到堵塞队列
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        executorService.submit(new Runnable() {// 任务的内容
            @Override
            public void run() {
                // The flag is reset here at task start, so a cancel set before the task runs has
                // no effect.
                socketClose=0;
                num=0;
                if(!Get_Connect()){//如果连不上服务器，则返回结束
                    Message      msg   = new Message();
                    msg.arg1 = -9999;
                    msg.arg2 = -9999;
                    msg.obj = filePath;
                    msg.what     = what;
                    uiHandler.sendMessage(msg);
                    return;
                }
                Socket client = new Socket();
                RandomAccessFile fr = null;
                try {
                    SocketAddress sa = new InetSocketAddress(ip, port);
                    // One-second connect timeout; if it expires, control goes to the
                    // SocketTimeoutException branch.
                    client.connect(sa, 1000);
                    OutputStream outputStream = client.getOutputStream();
                    File file = new File(filePath);
                    // A missing file sends nothing and posts no message; the socket is just
                    // closed.
                    if (file.exists()) {
                        long fileLen = file.length();
                        // The length field is always the full file length, even when resuming: a
                        // 20480-byte file resumed at off 10240 still sends "000020480", followed
                        // by only the last 10240 bytes.
                        String fileHead = hash+Get_Num(String.valueOf(fileLen), 9);
                        outputStream.write(fileHead.getBytes("UTF-8"));
                        fr = new RandomAccessFile(file, "r");
                        fr.seek(Integer.valueOf(off));//断点续传
                        // 10 KB chunks; together with the every-second-chunk rule, progress is
                        // reported about every 20 KB.
                        byte[] sendBytes = new byte[1024*10];
                        int length = 0;
                        int Offset = Integer.valueOf(off);
                        while ((length = fr.read(sendBytes, 0, sendBytes.length)) != -1) {
                            outputStream.write(sendBytes, 0, length);
                            Offset += length;
                            num=num+1;
                            // Example: from off 0 on a 50000-byte file, chunks end at 10240,
                            // 20480, 30720, 40960 and 50000, so progress goes out after 20480 and
                            // 40960, and the completion message carries 50000.
                            if((num)%2==0) {
                                Message msg = new Message();
                                msg.arg1 = Offset;
                                msg.arg2 = Size;
                                msg.obj = null;
                                msg.what = what;
                                uiHandler.sendMessage(msg);
                            }
                             if(socketClose==1){
                                break;//如果被其他线程关闭了，则退出。
                             }
                        }
                        outputStream.flush();
                        // Half-closes the socket so the server sees end of stream, while the
                        // socket itself stays open until finally.
                        client.shutdownOutput();//通知服务器端不再写数据了。
                        Message msg = new Message();
                        msg.arg1 = Offset;
                        msg.arg2 = Size;
                        msg.obj = filePath;
                        msg.what = what;
                        uiHandler.sendMessage(msg);
                    }

                }catch (SocketTimeoutException e1) {
                    Log.v("socket_error","11111111111111111");
                    // Drops this server before reporting, so the shared list no longer offers it.
                    rest_SendServer();
                    Message      msg   = new Message();
                    msg.arg1 = -9998;
                    msg.arg2 = -9998;
                    msg.obj = filePath;
                    msg.what     = what;
                    uiHandler.sendMessage(msg);
                }catch (SocketException e2) {
                    Log.v("socket_error","222222222222222222222 "+e2);
                    rest_SendServer();
                    Message      msg   = new Message();
                    msg.arg1 = -9998;
                    msg.arg2 = -9998;
                    msg.obj = filePath;
                    msg.what     = what;
                    uiHandler.sendMessage(msg);
                }
                catch (UnsupportedEncodingException e) {
                    Log.v("socket_error","33333333333333333333");
                    Message msg = new Message();
                    msg.arg1 = -9999;
                    msg.arg2 = -9999;
                    msg.obj = filePath;
                    msg.what = what;
                    uiHandler.sendMessage(msg);
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.v("socket_error","444444444444444444444444444");
                    Message msg = new Message();
                    msg.arg1 = -9999;
                    msg.arg2 = -9999;
                    msg.obj = filePath;
                    msg.what = what;
                    uiHandler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    // Both are closed in finally on every path, including an early cancel or a
                    // missing file.
                    try { if (fr != null) fr.close(); } catch (IOException ignored) {}
                    try { client.close(); } catch (IOException ignored) {}
                }


            }
        });

    }
    /**
     * Removes only the first entry in the application's server list whose ip and port equal this
     * object's; this object's own ip and port are not changed.
     */
    private void rest_SendServer(){
        MyApplication myApp = (MyApplication) mActivity.getApplication();
        for(int i=0;i<myApp.revelations.size();i++){
            if(myApp.revelations.get(i).ip.equals(this.ip)&&(myApp.revelations.get(i).port== this.port)){
                myApp.revelations.remove(i);//重新选择服务器
                 break;
            }
        }
    }
    /**
     * Encodes the bitmap as JPEG at quality 100 into memory; the result becomes the upload body.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
    /**
     * Sends the whole bitmap in one write after the hash header and 9-digit byte count. Success
     * posts arg1 = arg2 = -1 with obj set to newsFileName. A null bmp or an I/O error posts
     * nothing, and only the no-server case reports -9999.
     */
    public void  PostFile(Bitmap bmp,int what,Handler uiHandler) {
        // Bitmap到byte[]

        // 提交更改到堵塞队列
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        executorService.submit(new Runnable() {// 任务的内容
            @Override
            public void run() {
                if(!Get_Connect()){//如果连不上服务器，则返回结束
                    Message      msg   = new Message();
                    msg.arg1 = -9999;
                    msg.arg2 = -9999;
                    msg.obj = newsFileName;
                    msg.what     = what;
                    uiHandler.sendMessage(msg);
                    return;
                }
                Socket client = new Socket();
                try {
                    SocketAddress sa = new InetSocketAddress(ip, port);
                    client.connect(sa, 1000);
                    OutputStream outputStream = client.getOutputStream();

                    if (bmp != null) {
                        byte[] bytes = null;
                        bytes =Bitmap2Bytes(bmp);//转换成图片数据
                        int fileLen = bytes.length;
                        String fileHead = hash+Get_Num(String.valueOf(fileLen), 9);
                        outputStream.write(fileHead.getBytes("UTF-8"));
                        outputStream.write(bytes, 0, fileLen);
                        outputStream.flush();
                        client.shutdownOutput();//通知服务器端不再写数据了。
                        Message msg = new Message();
                        msg.arg1 = -1;
                        msg.arg2 = -1;
                        msg.obj = newsFileName;
                        msg.what = what;
                        uiHandler.sendMessage(msg);
                    }

                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try { client.close(); } catch (IOException ignored) {}
                }


            }
        });
    }
}
