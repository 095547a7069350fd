/*
 * Shows an update dialog and, once the user confirms, downloads the new APK to an update folder
 * under the cache path and then launches the system package installer. The download runs in an
 * AsyncTask while a horizontal ProgressDialog shows the percentage. Progress reaches the dialog
 * through loadHandler messages with what 4, arg1 holding the bytes received so far and arg2 the
 * content length. isDownLoading blocks showUpDateDialog from opening another dialog while a
 * download is under way. On Android O and later, the install-permission check is consulted only
 * when starting the download throws an exception.
 */
package com.zalbedor.inliuzhou.Utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.View.UpDateDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtils {

    private String mUpdateTitle;//标题
    private String mUpdateContent;//内容
    private int mScreenWidth = 0;

    private Context mContext;
    public UpdateUtils(Context mContext,int mScreenWidth, MyApplication mApplication){
        this.mContext = mContext;
        this.mScreenWidth = mScreenWidth;
        this.mApp = mApplication;
    }
    /**
     * Must be called before showUpDateDialog, because the title and content are copied into each
     * new dialog at the moment it is created.
     */
    public void setInfo(String title,String content){
        mUpdateTitle = title ;
        mUpdateContent = content ;
    }

    private UpDateDialog mUpDateDialog;
    /**
     * Returns early while a download is running or a dialog is already showing, so repeated calls
     * never stack dialogs.
     */
    public void showUpDateDialog(){
        if(isDownLoading){
            return;
        }
        if(mUpDateDialog != null && mUpDateDialog.isShowing()){
           return;
        }
        mUpDateDialog =  new UpDateDialog(mContext,mScreenWidth,mApp);
        mUpDateDialog.setInfo(mUpdateTitle,mUpdateContent);
        mUpDateDialog.setOnPosNegClickListener(new UpDateDialog.OnPosNegClickListener() {
            @Override
            public void posClickListener(String content) {
                // On O and later, isInstall is true whenever initLoadDownapk returns normally.
                // Only an exception from it leads to canRequestPackageInstalls; if that returns
                // false, a toast is shown and the settings screen is opened. Failures inside the
                // background task never reach this catch.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean isInstall;
                    try {
                        initLoadDownapk();
                        isInstall = true;
                    } catch (Exception e) {
                        isInstall = mContext.getPackageManager().canRequestPackageInstalls();
                    }
                    if (!isInstall) {
                        Toast.makeText(mContext, "没有安装应用的权限！", Toast.LENGTH_SHORT).show();
                        startInstallPermissionSettingActivity();
                    }
                }else {
                    initLoadDownapk();
                }
            }

            @Override
            public void negCliclListener(String content) {

            }
        });
        mUpDateDialog.show();
        // Set after show so that the back key cannot dismiss the dialog.
        mUpDateDialog.setCancelable(false);
    }

    private void startInstallPermissionSettingActivity() {
        // The package: URI limits the unknown-sources settings screen to this app.
        // FLAG_ACTIVITY_NEW_TASK allows mContext to be a context that is not an Activity.
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private MyApplication mApp;

    private ProgressDialog prDialog;
    private boolean isDownLoading = false;
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                // Turns the byte counts into a whole percentage for a dialog whose maximum is 100.
                // For example, arg1 = 512 and arg2 = 2048 gives 0.25 * 100 = 25.
                int a = (int) Math.round(msg.arg1 * 1.0 / msg.arg2 * 100);
                prDialog.setProgress(a);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The progress dialog is shown and isDownLoading is set before the task starts, so
     * showUpDateDialog is already blocked when the download begins. The URL comes from
     * mApp.version.apk.
     */
    private void initLoadDownapk(){
        prDialog = new ProgressDialog(mContext);
        prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        prDialog.setMessage("正在下载中，请勿退出...");
        prDialog.setIcon(R.drawable.ico);
        prDialog.setMax(100);
        prDialog.setIndeterminate(false);
        prDialog.setCancelable(false);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.show();
        isDownLoading = true;
        FileLoadTaskApk asyTask = new FileLoadTaskApk(mApp.version.apk,prDialog);
        asyTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class FileLoadTaskApk extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private String url;

        public FileLoadTaskApk( String url,ProgressDialog dialog) {
            this.dialog = dialog;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The APK always goes to update/update.apk under the path from
            // BaseTools.Get_Cache_FilePath. The folder is created if it is missing.
            String Root = BaseTools.Get_Cache_FilePath(mContext);
            File file = new File(Root + "/update/");
            if (!file.exists()) {
                file.mkdirs();
            }
            String apkPath = Root + "/update/update.apk";
            try {
                // The download runs only while external storage is mounted. Otherwise only
                // isDownLoading is cleared.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
                    urlCon.setConnectTimeout(5000);
                    int fileLength = urlCon.getContentLength();
                    InputStream in = urlCon.getInputStream();
                    File apkFile = new File(apkPath);
                    // Any previous update.apk is deleted so the new download starts from an empty
                    // file.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    FileOutputStream out = new FileOutputStream(apkPath);
                    BufferedInputStream bin = new BufferedInputStream(in);
                    int len;
                    byte[] buffer = new byte[1024];
                    int total = 0;
                    // Each chunk of up to 1024 bytes is written and then posts one message
                    // carrying the running total, which the handler turns into a percentage.
                    while ((len = bin.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        total += len;
                        Message msg = loadHandler.obtainMessage();
                        msg.what = 4;
                        msg.arg2 = fileLength;
                        msg.arg1 = total;
                        msg.sendToTarget();
                    }
                    out.close();
                    bin.close();
                    in.close();
                    // 开始安装
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // From Android N on, the installer receives a FileProvider content URI with
                    // temporary read permission. The authority string must match the provider
                    // declared for the app. Older versions use a plain file URI instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //需要给其临时Uri读取权限
                        Uri apkUri = FileProvider.getUriForFile(mContext, "com.zalbedor.inliuzhou.fileprovider", apkFile);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File((apkPath))), "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                    }
                    // The dialog is dismissed and the flag cleared only after the installer
                    // activity has been started.
                    dialog.dismiss();
                    isDownLoading = false;
                } else {
                    Log.v("error", "noSD");
                    isDownLoading = false;
                }
                publishProgress();
            } catch (IOException e) {
                // A failure while connecting, reading or writing clears the flag and dismisses the
                // dialog without telling the user.
                isDownLoading = false;
                dialog.dismiss();
            }
            return null;
        }

        @SuppressLint("WrongThread")
        @Override
        public void onProgressUpdate(Void... progress) {

        }
    }
}
