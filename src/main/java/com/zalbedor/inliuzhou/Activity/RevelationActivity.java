/*
 * Lets a user compose a post for a board, with an optional title, text, pictures, a voice
 * recording and a place. It then uploads the post's files one by one, and an interrupted upload
 * can be resumed. The boards arrive as message 800, which runs main_run to choose the board and
 * build a form that follows its allow flags. The ADD_Post_V2 answer (1999) compresses the pictures
 * and starts the chain 2000, 2001, 2002, which sends each file from the server's byte offset. A
 * hash-named manifest in the cache upload folder lists the files still to send, and a leftover
 * manifest offers to resume.
 */
package com.zalbedor.inliuzhou.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.XmlHandle.user_post_board_Handler;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.inliuzhou.Model.RevelationInfo;
import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.Model.cache_main;
import com.zalbedor.inliuzhou.Model.file_list_Config;
import com.zalbedor.inliuzhou.Model.user_post_board;
import com.zalbedor.inliuzhou.Utils.BaseTools;
import com.zalbedor.inliuzhou.Utils.FileUtils;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.GlideLoadUtils;
import com.zalbedor.inliuzhou.Utils.MyGlideEngine;
import com.zalbedor.inliuzhou.Utils.RecordManager;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebFile;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.zalbedor.inliuzhou.Utils.cacheimage;
import com.zalbedor.inliuzhou.View.MessageDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.apache.http.util.EncodingUtils;

import io.reactivex.functions.Consumer;

public class RevelationActivity extends BaseActivity implements MediaPlayer.OnCompletionListener
{
	/**
	 * This parser reads the Get_Board.aspx reply. The list it returns is stored in the class's
	 * static board field, which Get_Board reads back.
	 */
	user_post_board_Handler postBoardhandler = new user_post_board_Handler();

	LinearLayout ButtomLinearLayout;
	LinearLayout activityRoot;

	/**
	 * initRecordTime is the wall-clock start of the current recording, and updater measures
	 * elapsed time from it.
	 */
	long initRecordTime;
	long nowRecordTime;
	RecordManager rm;
	private RxPermissions rxPermission;
	ImageView sound_left_ImageView;
	ImageView sound_right_ImageView;
	ImageView revelations_sound_ImageView;

	TextView timerString;
	TextView tipString;
	TextView gps_String;
	/**
	 * mediaduration is the recording length in ms. updater keeps it current, and it is copied into
	 * sound_Config when recording stops.
	 */
	int mediaduration;
	ImageButton hd_btn;
	ImageButton sound_btn;

	CreateAdapter adapter;
	cacheimage cacheImage;

	Dialog picdialog;
	ProgressDialog prDialog;
	/**
	 * uploadList is the queue of files still to send, with the file in progress at the head. It
	 * stays null until res_upload or the resume dialog builds it.
	 */
	ArrayList<upload_Config> uploadList = null;

	/**
	 * showSecondaryProgress is 1 while playback progress is shown, and mediaHandler keeps
	 * refreshing only while it is 1.
	 */
	int showSecondaryProgress = 0;
	private MediaPlayer mMediaPlayer;
	private InputMethodManager mInputMethodManager;

	/**
	 * What 1 re-posts itself with no delay for as long as showSecondaryProgress is 1. stopMusic
	 * and the delete button end the loop by clearing the flag.
	 */
	Handler mediaHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 1:
				{
					if (showSecondaryProgress == 1)
					{
						// For example, 65000 ms played of a 125000 ms recording shows
						// "01:05/02:05".
						int i = mMediaPlayer.getCurrentPosition();
						tipString.setText(GetTime(i) + "/" + GetTime(sound_Config.duration));
						sendEmptyMessage(1);
					}
					break;
				}
			}

			super.handleMessage(msg);
		}
	};
	int pic_hd = 0;
	/**
	 * This runs every 30 ms on loadHandler while recording (sound_state 1) and stores the elapsed
	 * milliseconds as the recording length. For example, 5234 ms gives seconds 05 and hundredths
	 * 23, shown as "0:05.23".
	 */
	final Runnable updater = new Runnable()
	{
		@Override
		public void run()
		{
			// When recording stops, sound_state leaves 1, the check fails and the runnable stops
			// posting itself.
			if (sound_state == 1)
			{
				long timeInMilliseconds = System.currentTimeMillis() - initRecordTime;

				mediaduration = (int) timeInMilliseconds;

				int hundredths = (int) (timeInMilliseconds % 1000) / 10;
				int seconds = (int) (timeInMilliseconds / 1000) % 60;

				String hundredthsString = "";
				String secondsString = "";
				String minutesString = "";

				if (hundredths < 10)
				{
					hundredthsString = "0" + hundredths;
				}
				else
				{
					hundredthsString = hundredths + "";
				}
				if (seconds < 10)
				{
					secondsString = "0" + seconds;
				}
				else
				{
					secondsString = seconds + "";
				}

				int minutes = (seconds / 60);
				if (minutes < 10)
				{
					minutesString = "0" + minutes;
				}
				else
				{
					minutesString = minutes + "";
				}

				timerString.setText(minutes + ":" + secondsString + "." + hundredthsString);

				// The repost goes to loadHandler, so the timer shares the main thread with the
				// upload messages.
				loadHandler.postDelayed(this, 30);
			}
		}
	};

	/**
	 * Dismissing the dialogs before the window goes away keeps them from leaking it.
	 */
	@Override
	protected void onDestroy()
	{
		// Clearing the flag and the queued messages ends both refresh loops before the player is
		// released.
		showSecondaryProgress = 0;
		mediaHandler.removeMessages(1);
		loadHandler.removeCallbacks(updater);
		// State 1 with no sound_Config means a recording is still running, so it is stopped here.
		if (sound_state == 1 && sound_Config == null && rm != null)
			rm.stopRecord();
		sound_state = 0;
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (uploaddialog != null)
			uploaddialog.dismiss();
		if (picdialog != null)
			picdialog.dismiss();
		if (prDialog != null)
			prDialog.dismiss();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Every background result arrives here on the main thread, keyed by what: 400 a thumbnail, 800
	 * the boards, 200 a board failure, 1999 the post answer, 2000 the next upload step, 2001 a
	 * server offset, 2002 POST progress or result.
	 */
	Handler loadHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 400:
				{
					cache_main _cache = (cache_main) msg.obj;

					if (_cache.bitmap != null)
					{
						// A bitmap that is already set is kept, so only entries still missing a
						// thumbnail are filled.
						if (uploadList.get(msg.arg2).bitmap == null)
							uploadList.get(msg.arg2).bitmap = _cache.bitmap;

					}
				}
					break;
				case 800:
				{

					// obj is the Get_Board.aspx reply; its boards replace the shared list that
					// Get_Board picks from.
					String inStream1 = (String) msg.obj;
					ArrayList<user_post_board> boards = null;

					// arg1 is -1 when Get_Board_List failed. In that case obj is null and nothing
					// is parsed.
					if (msg.arg1 != -1 && inStream1 != null)
					{
						boards = (ArrayList<user_post_board>) postBoardhandler.readXML(inStream1);
					}
					// An empty list counts as a failure, so main_run only runs with at least one
					// board and Get_Board can fall back to the first.
					if (boards != null && boards.size() > 0)
					{
						user_post_board_Handler.board = boards;
						main_run();// 初始化控件
					}
					else
					{
						// The current message is replaced by a fresh 200 message, and the failure
						// comes back through this handler.
						msg = loadHandler.obtainMessage();
						msg.what = 200;
						msg.sendToTarget();
					}

				}
					break;
				case 200:// 版块读取失败
				{
					// The wait view is looked up here because initView, which normally sets the
					// field, has not run when the boards fail.
					waitLinearLayout = (LinearLayout) findViewById(R.id.waitLinearLayout);
					waitLinearLayout.setVisibility(View.GONE);
					showToast(getString(R.string.getString_error));
				}
					break;
				case 1999:
				{
					// obj is the ADD_Post_V2 answer: state 0 with the post's key text, or the
					// server's message.
					WebServiceInfo info = (WebServiceInfo) msg.obj;
					if (info.state == 0 && info.obj != null)
					{
						int scalewidth = 0;
						// Quality index 0 scales to width 550 and saves as JPEG 90, and index 1
						// scales to width 950 and saves as JPEG 95. Index 2 leaves scalewidth at
						// 0, so the picked files are sent as they are.
						if (hd_btn.getId() == 0)
						{
							scalewidth = 550;
						}
						else if (hd_btn.getId() == 1)
						{
							scalewidth = 950;
						}
						if (scalewidth != 0)
						{
							// init_zippic puts up the compression dialog before the loop that
							// scales each picture.
							init_zippic();
							for (int i = 0; i < pic_select_List_Config.size(); i++)
							{
								// A picture that cannot be scaled (null) keeps its original path
								// and is sent as picked.
								Bitmap newBitmap = cacheImage.ScaleBitmap(pic_select_List_Config.get(i).path, scalewidth);
								if (newBitmap != null)
								{
									FileOutputStream out;
									try
									{
										String cahcePath = BaseTools.Get_Cache(RevelationActivity.this) + "/upload/";
										String filename = BaseTools.getFileName(cahcePath);
										Log.v("filename", filename);
										// The name from BaseTools.getFileName is used as the full
										// path of the compressed copy.
										File file = new File(filename);

										out = new FileOutputStream(file);
										if (hd_btn.getId() == 0)
										{
											newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
										}
										else if (hd_btn.getId() == 1)
										{
											newBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
										}
										out.flush();
										out.close();
										// The entry now points at the compressed copy under the
										// cache upload folder, so res_upload queues that copy and
										// not the original picture.
										pic_select_List_Config.get(i).path = filename;

										if (!newBitmap.isRecycled())
										{
											newBitmap.recycle();
										}
									}
									catch (FileNotFoundException e)
									{
										e.printStackTrace();
									}
									catch (IOException e)
									{
										e.printStackTrace();
									}
								}
							}
						}

						// picdialog is cleared after use, so init_zippic builds a fresh dialog
						// next time.
						if (picdialog != null)
						{
							picdialog.dismiss();
							picdialog = null;
						}

						// arg1 and arg2 set to -1 tell case 2000 to start with the head of
						// uploadList. obj carries the ADD_Post reply, which case 2000 uses for the
						// hash when it builds the first WebFile.
						Message message = new Message();
						message.what = 2000;
						message.arg1 = -1;
						message.arg2 = -1;
						message.obj = info.obj;
						loadHandler.sendMessage(message);
					}
					else
					{
						if (uploaddialog != null)
							uploaddialog.dismiss();
						if (info.obj != null)
							showToast(info.obj.toString());
					}
				}
					break;
				case 2000:// 上传文件条用提交post

				{
					// The previous file's progress dialog is closed on every step. A new one is
					// built below when another file remains.
					if (prDialog != null)
						prDialog.dismiss();
					// The first pass builds the WebFile from the reply string. Later passes,
					// including a resumed upload that already made one, call set_webRevelations on
					// the existing object.
					if (webFile == null)
					{
						webFile = new WebFile(RevelationActivity.this);
						// CreateHash takes the ADD_Post reply text. The Hash() it yields names the
						// manifest in the upload folder and is sent with every offset query.
						webFile.CreateHash(msg.obj.toString(), 1);
					}
					else
					{
						webFile.set_webRevelations();
					}

					// socketClose is set to 1 by the first Back press in the progress dialog. Each
					// step checks it here, and when it is set the upload stops and the screen
					// closes.
					if (webFile.socketClose == 1)
					{
						if (prDialog != null)
							prDialog.dismiss();
						Toast toast = Toast.makeText(RevelationActivity.this, "已经取消上传，继续上传请重新登录上传页面", Toast.LENGTH_LONG);
						toast.show();
						finish();
						return;
					}
					// This rewrites the hash manifest on every pass, so the file on disk lists
					// only the entries still waiting to be sent.
					res_upload(webFile.Hash());
					if (msg.arg1 == -1 && msg.arg2 == -1)// 完成后提示

					{
						// The head of uploadList is always the file in progress. An empty list
						// means every file has reached the server.
						if (uploadList.size() != 0)
						{
							WebService android_web = new WebService(RevelationActivity.this, "http://tempuri.org/", loadHandler);
							// Get_CurByte asks for the server's offset of the head file, and its
							// answer arrives as message 2001.
							android_web.Get_CurByte(webFile.Hash(), uploadList.get(0).filepath, 2001, 0, null);
							// The old dialog was dismissed above. Clearing the field makes
							// init_upload build a new one for this file.
							prDialog = null;
							init_upload(uploadList.get(0).filepath);
							prDialog.setProgress(0);
						}
						else
						{
							if (prDialog != null)
								prDialog.dismiss();
							Toast toast = Toast.makeText(RevelationActivity.this, "已经提交成功，感谢您的参与!", Toast.LENGTH_SHORT);
							toast.show();
							finish();
						}
					}
					else if (msg.arg1 == -9999 && msg.arg2 == -9999)

					{
						// A 2000 message with -9999 in both args is answered by the retry dialog.
						Log.v("net_1", "program");
						init_rest_upload();
					}
				}
					break;
				case 2001:

				{
					if (webFile.socketClose == 1)
					{
						if (prDialog != null)
							prDialog.dismiss();
						Toast toast = Toast.makeText(RevelationActivity.this, "已经取消上传，继续上传请重新登录上传页面", Toast.LENGTH_LONG);
						toast.show();
						finish();
						return;
					}
					// obj is the Get_CurByte answer: its text is the server's byte offset for the
					// file (-1 this file is complete, -2 the whole post is), param the file and
					// arg1 the file's total size.
					WebServiceInfo info = (WebServiceInfo) msg.obj;
					// arg1 -1, a non-zero state or a missing param means the offset query itself
					// failed, and the retry dialog opens.
					if (msg.arg1 != -1 && info.state == 0 && info.param != null)
					{
						String _filename = info.param.toString();

						// The server's byte offset for the file and the file's total size. Negative
						// pairs are status codes, not sizes.
						int curbyte = Integer.parseInt(info.obj.toString().trim());
						// For example, a reply of "40960" for a 102400-byte file resumes the POST
						// at byte 40960 of 102400. A reply of "-1" makes both values -1.
						int totalsize = curbyte < 0 ? curbyte : info.arg1;
						Log.v("curbytecurbytecurbyte", String.format("%d", curbyte));

						// The pair -2, -2 means the whole post is done. The upload folder,
						// manifest included, is wiped and made again empty.
						if (curbyte == -2 && totalsize == -2)// 上传完提示关闭对话框

						{
							if (prDialog != null)
								prDialog.dismiss();
							File destDir = new File(BaseTools.Get_Cache(RevelationActivity.this) + "/upload/");
							Toast toast = Toast.makeText(RevelationActivity.this, "已经提交成功，感谢您的参与!", Toast.LENGTH_SHORT);
							toast.show();
							RecursionDeleteFile(destDir);
							destDir.mkdirs();
							finish();
						}
						else if (curbyte == -1 && totalsize == -1)// 文件上传到服务器上，删除对应项
						{
							// The finished head leaves the queue. Step 2000 then rewrites the
							// manifest and queries the next file, and no obj is needed because
							// webFile already exists.
							uploadList.remove(0);
							Message message = new Message();
							message.what = 2000;
							message.arg1 = -1;
							message.arg2 = -1;
							loadHandler.sendMessage(message);
						}
						else
						// 正常时发送post

						{
							// Otherwise the POST resumes from curbyte. Its progress and result
							// come back as case 2002.
							webFile.PostFile(_filename, 2002, curbyte, totalsize, loadHandler);
						}
					}
					else
					{
						Log.v("net_2", "program");
						init_rest_upload();
					}
				}

					break;
				case 2002:// POST线程控制进度条

				{
					// A null obj is a progress tick, with the bytes sent in arg1 and the total in
					// arg2.
					if (msg.obj == null)
					{
						if (prDialog != null)
						{
							prDialog.setProgress(msg.arg1);
							prDialog.setMax(msg.arg2);
						}
					}
					else
					{
						// A non-null obj is the POST's outcome: one of two code pairs, or
						// otherwise the file name to query again.
						if (msg.arg2 == -9999 && msg.arg1 == -9999)

						{
							Log.v("net_3", "program");
							init_rest_upload();
						}
						else if (msg.arg2 == -9998 && msg.arg1 == -9998)

						{
							// The pair -9998, -9998 sends the upload back to step 2000, which asks
							// for the head file's offset again.
							Log.v("changeip,changeip", "11111111111111111");
							Message message = new Message();
							message.what = 2000;
							message.arg1 = -1;
							message.arg2 = -1;
							loadHandler.sendMessage(message);
						}
						else
						{
							try
							{
								// This waits 500 ms on the handler's thread. It then asks the
								// server again for the offset of the file named in obj.
								Thread.sleep(500);
								WebService android_web = new WebService(RevelationActivity.this, "http://tempuri.org/", loadHandler);
								android_web.Get_CurByte(webFile.Hash(), msg.obj.toString(), 2001, 1, null);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}

					break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * webFile stays null until the first 2000 step or the resume dialog creates it. Its
	 * socketClose field carries the user's cancel.
	 */
	WebFile webFile = null;
	/**
	 * board is the chosen board. Its allow flags and picNum shape the form, and initView, the
	 * adapter and the submit listener all expect it to be set.
	 */
	user_post_board board = null;

	int openButtom = 0;
	int openInputMethodManager = 0;
	/**
	 * sound_state 0 is idle. 1 is busy: recording while sound_Config is null, and playing once it
	 * is set.
	 */
	int sound_state = 0;
	/**
	 * sound_Config is the kept recording. null means there is none, and then nothing voice-related
	 * is uploaded.
	 */
	media_Config sound_Config = null;

	LinearLayout waitLinearLayout;
	ImageView waitImageView;

	LinearLayout netStateConnect;
	ProgressBar netStateProgress;
	ImageView netStateTipString;

	FrameLayout stateFrameLayout;
	TextView stateFrameLayout_textview;
	ImageView stateFrameLayout_imageview;
	/**
	 * _bundle_main holds the extras read in init. nID picks the board, and subject and nString
	 * feed the titles.
	 */
	bundle_main _bundle_main = null;

	/**
	 * Describes the kept recording: its file path and its length in ms.
	 */
	public class media_Config
	{
		public String path;
		public int duration;
		public int state;
	}

	/**
	 * One queued upload: a file path, plus a thumbnail bitmap that is the sound icon for the
	 * recording or a decoded picture when resuming.
	 */
	public class upload_Config
	{
		public Bitmap bitmap;
		public String filepath;
	}

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		{
			// A null tag is the add tile, and a tag holding a path is a picked picture.
			if (view.getTag() == null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(RevelationActivity.this);
				builder.setTitle("选择图片");
				final String[] cities = new String[]
				{ "本地图片", "拍照" };
				builder.setItems(cities, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// For example, picNum 9 with 4 pictures picked lets the gallery choose up
						// to 5 more.
						if (which == 0)
						{
							// 添加图片
							// The picker offers as many more pictures as the board still allows.
							Matisse.from(RevelationActivity.this)
									.choose(MimeType.ofImage())
									.showSingleMediaType(true)
									.maxSelectable(board.picNum - pic_select_List_Config.size())
									.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
									.thumbnailScale(0.85f)
									.theme(R.style.Matisse_Dracula)
									.imageEngine(new MyGlideEngine())
									.forResult(1);
						}
						else
						{
							// The camera always writes to this fixed name. Deleting the old file
							// first makes the exists() check in onActivityResult see only the new
							// capture.
							String filename = BaseTools.Get_Cache(RevelationActivity.this) + "/upload/temp.res";
							File fos = null;
							try
							{
								fos = new File(filename);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							if (fos.exists())
							{
								fos.delete();
							}

							// The camera app may write the file only through a content Uri of this app's
							// FileProvider.
							Uri u = FileProvider.getUriForFile(RevelationActivity.this, "com.zalbedor.inliuzhou.fileprovider", fos);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用系统照相程序
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							intent.putExtra("filename", filename);
							// The result returns as request 2, where temp.res is renamed to a
							// timestamped file.
							startActivityForResult(intent, 2);
						}
					}
				});
				builder.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(RevelationActivity.this);
				builder.setTitle("操作");
				final String[] cities = new String[]
				{ "查看图片", "删除图片" };
				builder.setItems(cities, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							// 查看

							Intent intent = new Intent(RevelationActivity.this, ShowPicActivity.class);
							Bundle bundle = new Bundle();
							String path = view.getTag().toString();
							int val = 0;

							// The viewer shows the pictures by Uri and returns the ones deleted
							// there (request 4).
							ArrayList<Uri> temp = new ArrayList<Uri>();
							for (int i = 0; i < pic_select_List_Config.size(); i++)
							{
								if (pic_select_List_Config.get(i).path.equals(path))
								{
									val = i;
								}

								temp.add(pic_select_List_Config.get(i).uri);
							}
							// val is the last index whose path matches, or 0 if none matches.
							bundle.putInt("currentID", val);
							bundle.putInt("style", 1);

							bundle.putParcelableArrayList("pic_select_List_Config", temp);
							intent.putExtras(bundle);
							startActivityForResult(intent, 4);
						}
						else
						{
							// 删除

							String path = view.getTag().toString();
							// Entries with this path are removed, and the grid is redrawn from the
							// shortened list.
							for (int i = 0; i < pic_select_List_Config.size(); i++)
							{
								if (pic_select_List_Config.get(i).path.equals(path))
								{
									pic_select_List_Config.remove(i);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
				builder.show();
			}
		}
	};

	/**
	 * Grid adapter over pic_select_List_Config. It reads board.picNum to decide whether an add
	 * tile follows the pictures.
	 */
	public class CreateAdapter extends BaseAdapter
	{
		private Context mcontext = null;
		private LayoutInflater inflater;

		public CreateAdapter(Context _context)
		{
			mcontext = _context;
			inflater = LayoutInflater.from(mcontext);
		}

		@Override
		public int getCount()
		{
			int count = pic_select_List_Config.size();
			// Adds one "add picture" tile while below the board's limit. For example, a limit of 9
			// with 3 picked gives 4 cells, and 9 picked gives 9 cells with no add tile.
			if (count < board.picNum)
			{
				count = count + 1;
			}

			return count;
		}

		@Override
		public file_list_Config getItem(int position)
		{
			// getItem is valid only for picture positions. The add tile sits one past the end of
			// the list.
			return pic_select_List_Config.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView;

			if (convertView == null)
			{
				// Square cells a 4.5th of the screen wide. For example, width 1080 gives 240 px.
				int _ww = (int) (BaseTools.getWindowsWidth(RevelationActivity.this) / 4.5);
				imageView = new ImageView(RevelationActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(_ww, _ww));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				imageView = (ImageView) convertView;
			}

			// Positions past the end of the list are the add tile. Its null tag is what
			// onItemClick uses to offer gallery or camera.
			if (position > pic_select_List_Config.size() - 1)
			{
				Drawable drawable = getResources().getDrawable(R.drawable.revelations_pic_add);

				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();

				// A recycled cell may still have a picture load running.
				if (GlideLoadUtils.checkGlideLoad(RevelationActivity.this))
					Glide.with(RevelationActivity.this).clear(imageView);
				imageView.setImageBitmap(bitmap);
				imageView.setTag(null);
			}
			else
			{
				// The path tag marks which picture this recycled view shows. The view and delete
				// actions rely on it.
				imageView.setTag(pic_select_List_Config.get(position).path);

				imageView.setImageResource(R.drawable.loadpic);
				if (GlideLoadUtils.checkGlideLoad(RevelationActivity.this))
				{
					Glide.with(RevelationActivity.this)
							.load(pic_select_List_Config.get(position).uri)
							.placeholder(R.drawable.loadpic)
							.into(imageView);
				}
			}

			return imageView;
		}
	}

	/**
	 * The pictures picked for the post, in grid order. Each has a Uri for display and a readable
	 * file path for upload.
	 */
	private ArrayList<file_list_Config> pic_select_List_Config = new ArrayList<file_list_Config>();

	/**
	 * The place picked in ShowPoiActivity: name (shown and sent as the address), lat and lng.
	 */
	private RevelationInfo poi_Config = null;

	/**
	 * uploadList is built only once: pictures first in grid order, then the voice recording last.
	 * The manifest is named after the hash, holds one path per line, and is deleted first. When
	 * the list is empty no new file is written.
	 */
	private void res_upload(String hash)
	{

		if (uploadList == null)
		{
			uploadList = new ArrayList<upload_Config>();
			for (int i = 0; i < pic_select_List_Config.size(); i++)
			{
				upload_Config _upload_Config = new upload_Config();
				_upload_Config.filepath = pic_select_List_Config.get(i).path;
				uploadList.add(_upload_Config);
			}

			if (sound_Config != null)
			{
				upload_Config _upload_Config = new upload_Config();
				_upload_Config.filepath = sound_Config.path;
				// The recording's entry uses the sound icon as its thumbnail.
				_upload_Config.bitmap = cacheImage.LoadBitmap(R.drawable.revelations_sound);
				uploadList.add(_upload_Config);
			}
		}

		// For example, with two pictures and a recording, the file at upload/<hash> holds the two
		// picture paths and then the .amr path, one per line.
		String hashString = BaseTools.Get_Cache(this) + "/upload/" + hash;
		File f = new File(hashString);
		if (f.exists())
		{
			f.delete();
		}
		StringBuilder sbStr = new StringBuilder();
		for (int i = 0; i < uploadList.size(); i++)
		{
			sbStr.append(uploadList.get(i).filepath + "\n");
		}
		if (!sbStr.toString().equals(""))
		{
			writeFileSdcard(hashString, sbStr.toString());
		}

	}

	/**
	 * When several boards share the ID the last one wins. When none matches and board is still
	 * null, the first board is used.
	 */
	private void Get_Board(int id)
	{
		// The local instance only gives access to the static board list that case 800 stored.
		user_post_board_Handler user_post_board_Handler = new user_post_board_Handler();

		if (user_post_board_Handler.board != null)
		{
			for (int i = 0; i < user_post_board_Handler.board.size(); i++)
			{
				if (user_post_board_Handler.board.get(i).ID == id)
				{
					board = user_post_board_Handler.board.get(i);
				}
			}

			if (board == null && user_post_board_Handler.board.size() > 0)
				board = user_post_board_Handler.board.get(0);
		}
		else
		{
			board = null;
		}

	}

	/**
	 * Stops playback if it is running and clears showSecondaryProgress, which ends mediaHandler's
	 * refresh. The player itself is kept.
	 */
	private void stopMusic()
	{
		if (mMediaPlayer != null)
		{
			if (mMediaPlayer.isPlaying())
			{
				mMediaPlayer.stop();
			}
		}

		showSecondaryProgress = 0;
	}

	/**
	 * Converts milliseconds to mm:ss. For example, 125000 gives "02:05".
	 */
	public String GetTime(int _position)
	{

		int i = _position / 1000;
		int minute = i / 60;
		int second = i % 60;

		return String.format("%02d:%02d", minute, second);

	}

	/**
	 * Switches the voice panel to recording, starts RecordManager on a new .amr file in the upload
	 * folder, and starts updater's 30 ms loop.
	 */
	private void startRecording()
	{
		tipString.setVisibility(View.VISIBLE);
		tipString.setText("点击完成");
		tipString.setTextColor(Color.parseColor("#666666"));
		sound_state = 1;
		sound_left_ImageView.setVisibility(View.VISIBLE);
		sound_right_ImageView.setVisibility(View.VISIBLE);
		sound_left_ImageView.setImageResource(R.drawable.sound_left);
		sound_right_ImageView.setImageResource(R.drawable.sound_right);
		revelations_sound_ImageView.setImageResource(R.drawable.revelations_sound);
		// The name has one-second resolution, so two recordings started in the
		// same second share a file.
		File filename = new File(BaseTools.Get_Cache(RevelationActivity.this) + "/upload/sound_" + getFileName() + ".amr");
		mediaduration = 0;
		rm = new RecordManager(filename);
		rm.startRecord();
		// The start time is taken right after startRecord, so updater's clock counts from the
		// moment recording began.
		initRecordTime = System.currentTimeMillis();
		timerString.setVisibility(View.VISIBLE);

		loadHandler.post(updater);
	}

	@SuppressLint("CheckResult")
	private void requestRecordPermission()
	{
		// requestEach emits one Permission for RECORD_AUDIO, and accept receives the user's answer
		// on it.
		rxPermission.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>()
		{
			@Override
			public void accept(Permission permission) throws Exception
			{
				// Recording starts once the microphone is granted; a refusal leaves the tip
				// without a voice note.
				if (permission.granted)
				{
					startRecording();
				}
				else if (permission.shouldShowRequestPermissionRationale)
				{
					// With rationale allowed this is a plain refusal. Without it, the user chose
					// not to be asked again, so the next toast points to settings.
					Toast.makeText(mContext, "所需权限被拒绝，无法使用相关功能！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, "所需权限被拒绝，请前往设置手动开启！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Each play builds a fresh MediaPlayer and prepares the file synchronously before starting it.
	 */
	private void playMusic(String mFileName)
	{
		try
		{
			initMediaplayer();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mFileName);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);
			showSecondaryProgress = 1;

			// Sending what 1, the value just stored in showSecondaryProgress, starts
			// mediaHandler's progress loop.
			mediaHandler.sendEmptyMessage(showSecondaryProgress);

		}
		catch (IOException e)
		{
			// If prepare fails, showSecondaryProgress stays 0 and sound_state stays 1, so the next
			// tap takes the stop branch.
			e.printStackTrace();
		}
	}

	private void destoryMusic()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Any old player is reset and released first, so only one MediaPlayer exists. This activity
	 * receives its completion callback.
	 */
	private void initMediaplayer()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		
		super.onCreate(icicle);
		setContentView(R.layout.lztv_revelations);

		// Top bar: back on the left, the title, the submit button on the right (set up in
		// initView).
		TextView center_text_TextView = (TextView) findViewById(R.id.center_text_TextView);
		// The title shown is the subject that init read from the extras.
		center_text_TextView.setText(_bundle_main.subject);
		ImageButton top_left_ImageButton = (ImageButton) findViewById(R.id.top_left_ImageButton);
		top_left_ImageButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// A logged-out user is sent to the login screen and gets only the layout here. initView
		// and main_run set up nothing.
		WebService android_web = new WebService(this, "http://tempuri.org/", loadHandler);
		if (!android_web.isLoggedIn())
		{
			return;
		}
		
		// cacheImage is used by res_upload, by case 1999's scaling and by the resume dialog's
		// thumbnails.
		cacheImage = new cacheimage("/CacheImage/", this);

		// The boards come first; case 800 then runs main_run.
		Get_Board_List();
	}

	/**
	 * Called by BaseActivity before the layout is set: the extras nID (board) and nString (title).
	 */
	@Override
	protected void init()
	{
		Bundle bundle = getIntent().getExtras();
		// Missing extras are replaced by an empty Bundle, so initBundleMain always receives one.
		_bundle_main = Utils.initBundleMain(bundle == null ? new Bundle() : bundle);
	}

	/**
	 * Loads the boards (Get_Board.aspx?t=3) on a worker thread and hands the reply to case 800,
	 * with arg1 -1 when it failed.
	 */
	private void Get_Board_List()
	{
		final GetURLString loadtask = new GetURLString();
		Executors.newCachedThreadPool().submit(new Runnable()
		{
			public void run()
			{
				// msg is obtained up front, so both success and failure send the same what 800
				// message.
				Message msg = loadHandler.obtainMessage();
				msg.what = 800;
				try
				{
					String url = Utils.Get_httpServer_URL(RevelationActivity.this) + "Get_Board.aspx?t=3";
					url = Utils.changeURL(url, RevelationActivity.this, false);
					String return_url = loadtask.GetString(url);
					if (return_url == null || return_url.equals("getStringError"))
					{
						msg.arg1 = -1;
					}
					else
					{
						msg.obj = return_url;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					msg.arg1 = -1;
				}
				loadHandler.sendMessage(msg);
			}
		});
	}

	private void initView()
	{
		// These views are looked up first, and hide_waiting at the end of main_run relies on them.
		waitLinearLayout = (LinearLayout) findViewById(R.id.waitLinearLayout);
		waitImageView = (ImageView) findViewById(R.id.waitImageView);

		netStateConnect = (LinearLayout) findViewById(R.id.netStateConnect);
		netStateProgress = (ProgressBar) findViewById(R.id.netStateProgress);
		netStateTipString = (ImageView) findViewById(R.id.netStateTipString);

		stateFrameLayout = (FrameLayout) findViewById(R.id.stateFrameLayout);
		stateFrameLayout_textview = (TextView) findViewById(R.id.stateFrameLayout_textview);
		stateFrameLayout_imageview = (ImageView) findViewById(R.id.stateFrameLayout_imageview);

		// initView needs board set by Get_Board first. When no title was passed in, the board's own
		// name is used.
		if (_bundle_main.nString == null)
		{
			_bundle_main.nString = board.board;
		}

		EditText subject = (EditText) findViewById(R.id.main_subject);
		// Sizes scale with screen width. At 1080 the margin is 40 and the row height is 144, so
		// the text size is 144 - 88 = 56 px.
		int subject_left = (int) (BaseTools.getWindowsWidth(this) / 26.5);
		int subject_height = (int) (BaseTools.getWindowsWidth(this) / 7.5);

		android.widget.LinearLayout.LayoutParams subject_param = BaseTools.CreateLayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, /* Height of overall */
				subject_height, /* Left padding */
				subject_left, /* Top padding */
				subject_left / 2, /* Right padding */
				subject_left, /* Bottom padding */
				subject_left / 2);

		// allowSubject, allowContent, allowSound and allowPic each hide their control when they
		// are 0.
		if (board.allowSubject == 0)
		{
			subject.setVisibility(View.GONE);
		}
		else
		{
			subject.setVisibility(View.VISIBLE);
			subject_param.gravity = Gravity.CENTER_VERTICAL;
			subject.setLayoutParams(subject_param);
			subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, subject_height-(int)(2.2*subject_left));
			subject.setHint("标题(可选)");
		}

		EditText main_message = (EditText) findViewById(R.id.main_message);
		// The content box is twice the row height, for example 288 px at width 1080.
		android.widget.LinearLayout.LayoutParams main_message_param = BaseTools.CreateLayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, /* Height of overall */
				subject_height * 2, /* Left padding */
				subject_left, /* Top padding */
				subject_left / 2, /* Right padding */
				subject_left, /* Bottom padding */
				subject_left / 2);

		if (board.allowContent == 0)
		{
			main_message.setVisibility(View.GONE);
		}
		else
		{
			main_message.setVisibility(View.VISIBLE);
			main_message.setLayoutParams(main_message_param);
			main_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, subject_height-(int)(2.2*subject_left));
			// The board's instr text serves as the content hint.
			main_message.setHint(board.instr);
		}

		gps_String = (TextView) findViewById(R.id.gps_String);
		// The place label stays hidden until request 3 returns a named place.
		gps_String.setVisibility(View.INVISIBLE);
		LinearLayout plus_Control = (LinearLayout) findViewById(R.id.plus_Control);
		// The control row shares the subject's LayoutParams object, so it gets the same height and
		// margins.
		plus_Control.setLayoutParams(subject_param);

		sound_btn = (ImageButton) findViewById(R.id.sound_btn);
		ButtomLinearLayout = (LinearLayout) findViewById(R.id.ButtomLinearLayout);

		// Without sound, the button and the recording panel are hidden, and the voice views below
		// are never looked up.
		if (board.allowSound == 0)
		{
			sound_btn.setVisibility(View.GONE);
			ButtomLinearLayout.setVisibility(View.GONE);
		}
		else
		{
			sound_btn.setVisibility(View.VISIBLE);
			sound_btn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if (ButtomLinearLayout.getVisibility() == View.VISIBLE)
					{
						ButtomLinearLayout.setVisibility(View.GONE);
					}
					else
					{
						ButtomLinearLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			sound_btn.getLayoutParams().width = subject_height;
			sound_btn.getLayoutParams().height = subject_height;

			ImageView sound_close_ImageView = (ImageView) findViewById(R.id.sound_close_ImageView);
			sound_close_ImageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ButtomLinearLayout.setVisibility(View.GONE);
				}
			});

			sound_left_ImageView = (ImageView) findViewById(R.id.sound_left_ImageView);
			sound_left_ImageView.setVisibility(View.INVISIBLE);
			sound_right_ImageView = (ImageView) findViewById(R.id.sound_right_ImageView);
			sound_right_ImageView.setVisibility(View.INVISIBLE);

			revelations_sound_ImageView = (ImageView) findViewById(R.id.revelations_sound_ImageView);

			tipString = (TextView) findViewById(R.id.tipString_TextView);

			timerString = (TextView) findViewById(R.id.timerString_TextView);
			timerString.setVisibility(View.INVISIBLE);

			revelations_sound_ImageView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// sound_state 1 means recording when sound_Config is null, and playing when it
					// is not. So each tap goes: start recording, stop and keep it, play, stop
					// playing.
					if (sound_state == 0)
					{
						if (sound_Config == null)
						{
							// Without the microphone, a rationale dialog appears first. Only its
							// positive button asks the system for the permission.
							if (rxPermission == null)
							{
								rxPermission = new RxPermissions(RevelationActivity.this);
							}
							if (rxPermission.isGranted(Manifest.permission.RECORD_AUDIO))
							{
								startRecording();
							}
							else
							{
								MessageDialog msgDlg = new MessageDialog(mContext, mScreenWidth,
										getString(R.string.permission_title), getString(R.string.permission_message_record),
										getString(R.string.permission_posbtn), getString(R.string.permission_negbtn));
								msgDlg.setOnPosNegClickListener(new MessageDialog.OnPosNegClickListener()
								{
									@Override
									public void posClickListener(String result)
									{
										requestRecordPermission();
									}

									@Override
									public void negCliclListener(String result) {}
								});
								msgDlg.show();
							}
						}
						else
						{
							revelations_sound_ImageView.setImageResource(R.drawable.a_2);
							// Playback reuses sound_state 1, and the else branch below tells
							// playing from recording by sound_Config.
							sound_state = 1;
							playMusic(sound_Config.path);
						}
					}
					else
					{
						if (sound_Config == null)

						{
							timerString.setVisibility(View.INVISIBLE);

							tipString.setVisibility(View.VISIBLE);
							sound_state = 0;
							sound_left_ImageView.setVisibility(View.INVISIBLE);
							// Once a recording is kept, the right icon turns into its delete
							// button.
							sound_right_ImageView.setImageResource(R.drawable.sound_recycle);
							sound_right_ImageView.setVisibility(View.VISIBLE);

							sound_Config = new media_Config();
							// The length comes from updater's last tick, so it can fall short of
							// the true length by up to one 30 ms interval.
							sound_Config.duration = mediaduration;
							tipString.setText(GetTime(sound_Config.duration));
							revelations_sound_ImageView.setImageResource(R.drawable.a_1);

							// RecordManager is stopped before its file name is taken as the
							// recording's path.
							rm.stopRecord();
							sound_Config.path = rm.get_filename();

						}
						else
						{
							sound_state = 0;
							revelations_sound_ImageView.setImageResource(R.drawable.a_1);
							tipString.setText(GetTime(sound_Config.duration));
							stopMusic();
						}
					}
				}
			});

			sound_right_ImageView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// While recording sound_Config is still null, so this delete tap does nothing
					// until the recording has been stopped.
					if (sound_Config != null)
					{
						sound_state = 0;

						sound_left_ImageView.setVisibility(View.INVISIBLE);
						sound_right_ImageView.setVisibility(View.INVISIBLE);
						revelations_sound_ImageView.setImageResource(R.drawable.revelations_sound);

						stopMusic();
						sound_Config = null;
						tipString.setText("点击开始");
						showSecondaryProgress = 0;
						tipString.setTextColor(Color.parseColor("#878787"));
					}
				}
			});
		}

		int zip_pic = BaseTools.GetVal("zip_pic");
		if (zip_pic == -1)
			zip_pic = 0;
		if (zip_pic > 2)
			zip_pic = 2;
		hd_btn = (ImageButton) findViewById(R.id.hd_btn);
		// The button's view id holds the chosen picture quality (0, 1 or 2), and case 1999 reads
		// it back. A stored value of -1 (nothing saved yet) becomes 0, and anything above 2 is
		// capped at 2.
		hd_btn.setId(zip_pic);
		hd_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.v("hd_btn.getId()hd_btn.getId()", String.format("%d", hd_btn.getId()));
				final String[] cities = new String[]
				{ "正常", "高清", "原图" };
				AlertDialog.Builder builder = new AlertDialog.Builder(RevelationActivity.this);
				builder.setTitle("图片质量");
				// The dialog opens with the current quality checked. A choice is saved under
				// zip_pic and written back into the button's id.
				builder.setSingleChoiceItems(cities, hd_btn.getId(), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						BaseTools.SetVal("zip_pic", which);
						hd_btn.setId(which);
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		hd_btn.getLayoutParams().width = subject_height;
		hd_btn.getLayoutParams().height = subject_height;

		ImageButton gps_btn = (ImageButton) findViewById(R.id.gps_btn);
		gps_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RevelationActivity.this, ShowPoiActivity.class);
				Bundle bundle = new Bundle();
				// The picker marks the place chosen before ("" for none).
				bundle.putString("currentName", poi_Config == null ? "" : poi_Config.name);
				intent.putExtras(bundle);// 返回处理
				// The chosen place returns as request 3 in onActivityResult.
				startActivityForResult(intent, 3);
			}
		});
		gps_btn.getLayoutParams().width = subject_height;
		gps_btn.getLayoutParams().height = subject_height;

		activityRoot = (LinearLayout) findViewById(R.id.activityRoot);
		activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() // 当键盘弹出隐藏的时候会　调用此方法。
		{
			@Override
			public void onGlobalLayout()
			{
				// A root view more than 100 px taller than the activity content is taken to mean
				// the soft keyboard is showing.
				if (activityRoot.getRootView().getHeight() - activityRoot.getHeight() > 100) // 说明键盘是弹出状态
				{

					openInputMethodManager = 1;
					ButtomLinearLayout.setVisibility(View.GONE);
				}
				else
				{
					if (openButtom == 1 && openInputMethodManager == 1)
					{
						ButtomLinearLayout.setVisibility(View.VISIBLE);
						mInputMethodManager.hideSoftInputFromWindow(ButtomLinearLayout.getWindowToken(), 0); // 隐藏
						openInputMethodManager = 0;
					}
				}

			}
		});

		mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The upload folder holds camera shots, compressed or copied pictures, recordings and hash
		// manifests.
		final File destDir = new File(BaseTools.Get_Cache(this) + "/upload/");

		if (!destDir.exists())// 图片初始文件

		{
			destDir.mkdirs();
		}
		else
		{
			File[] childFile;

			childFile = destDir.listFiles();

			for (int i = 0; i < childFile.length; i++)// 遍历上传文件

			{
				// A 32-character file name in the upload folder is taken as a hash manifest left
				// by an unfinished upload. Each such file opens its own resume dialog.
				if (childFile[i].getName().length() == 32)// hash文件

				{
					final String hash = childFile[i].getName();
					AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getTitle()).setMessage("发现有未传完文件。")
							.setPositiveButton("继续上传", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Resuming builds the WebFile from the manifest's name, and a
									// WebFile that already exists is kept.
									if (webFile == null)
									{
										webFile = new WebFile(RevelationActivity.this);
										webFile.RestHash(hash, 1);
									}

									if (uploadList == null)
									{
										uploadList = new ArrayList<upload_Config>();
										// The manifest lists the remaining files one per line, and
										// blank lines are skipped.
										String s = readFileSdcard(destDir.getAbsolutePath() + "/" + hash);
										String[] _s = s.split("\n");
										for (int i = 0; i < _s.length; i++)
										{
											if (!_s[i].equals(""))
											{
												upload_Config _upload_Config = new upload_Config();
												_upload_Config.filepath = _s[i];
												// A line containing "amr" is treated as the voice
												// recording and gets the sound icon. Other lines are
												// pictures, decoded in the background and filled in
												// by case 400.
												if (_upload_Config.filepath.indexOf("amr") == -1)
												{
													// The picture is decoded with index i, and case 400
													// uses that index as the list position for the
													// thumbnail.
													cacheImage.getLoacalBitmap(_upload_Config.filepath, i, null, 400, loadHandler);
												}
												else
												{
													_upload_Config.bitmap = cacheImage.LoadBitmap(R.drawable.revelations_sound);
												}
												uploadList.add(_upload_Config);
											}
										}
									}

									for (int i = 0; i < uploadList.size(); i++)
									{

									}

									Message message = new Message();
									message.what = 2000;
									// The WebFile was already made from the saved hash above, so
									// case 2000 does not build a new one from this placeholder.
									message.obj = "none";
									message.arg1 = -1;
									message.arg2 = -1;
									loadHandler.sendMessage(message);
								}
							}).setNeutralButton("取消上传", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// Cancelling deletes every pending file and manifest, then
									// recreates the empty folder.
									RecursionDeleteFile(destDir);
									destDir.mkdirs();
								}
							}).create();
					// Tapping outside does not close this dialog, so a choice is asked for.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		}

		GridView gridview = (GridView) findViewById(R.id.gridview);
		// When pictures are not allowed, the grid is hidden and adapter stays null.
		if (board.allowPic == 0)
		{
			gridview.setVisibility(View.GONE);
		}
		else
		{
			gridview.setVisibility(View.VISIBLE);
			adapter = new CreateAdapter(this);
			gridview.setAdapter(adapter);
			gridview.setSelector(new ColorDrawable(0));
			gridview.setOnItemClickListener(listItemClickListener);

			LinearLayout gridviewLinearLayout = (LinearLayout) findViewById(R.id.gridviewLinearLayout);
			// Cells are a 4.5th of the screen width, and four of them leave room for five equal
			// gaps. For example, at width 1080 a cell is 240 and a gap is (1080 - 960) / 5 = 24
			// px.
			int _ww = (BaseTools.getWindowsWidth(this) - (int) (BaseTools.getWindowsWidth(this) / 4.5) * 4) / 5;

			FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1,
					ViewGroup.LayoutParams.FILL_PARENT, -1, -1, _ww, -1, _ww, -1);
			gridviewLinearLayout.setLayoutParams(layoutParams);
			gridview.setVerticalSpacing(_ww);
		}

		final ImageButton push_btn = (ImageButton) findViewById(R.id.top_right_ImageButton);
		final LinearLayout top_right_LinearLayout = (LinearLayout) findViewById(R.id.top_right_LinearLayout);

		OnClickListener lis = new OnClickListener()
		{
			boolean f = true;

			@Override
			public void onClick(View v)
			{
				// sound_state 1 also covers playback, so submitting is blocked while the recording
				// is playing as well as while recording.
				if (board.allowSound == 1 && sound_state == 1)
				{
					Toast toast = Toast.makeText(RevelationActivity.this, "正在录音，请先停止后再提交", Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{

					// The wait dialog opens first. It is closed again by each rejection below, or
					// by case 1999 when the server refuses the post.
					uploaddialog.show();

					WebService android_web = new WebService(RevelationActivity.this, "http://tempuri.org/", loadHandler);
					int cid;
					int sid;

					// A board with fid 0 is top level and is sent with sid -1. Otherwise the
					// parent fid goes as cid and the board's own ID as sid.
					if (board.fid == 0)
					{
						// For example, top-level board 5 sends cid 5 and sid -1, while board 12
						// under fid 3 sends cid 3 and sid 12.
						cid = board.ID;
						sid = -1;
					}
					else
					{
						cid = board.fid;
						sid = board.ID;
					}

					EditText main_subject = (EditText) findViewById(R.id.main_subject);
					EditText main_message = (EditText) findViewById(R.id.main_message);

					// A hidden subject box still exists, and its empty text is sent.
					String _transferSubject = main_subject.getText().toString();
					String _transferContent = main_message.getText().toString();
					int sound_num;
					if (sound_Config != null)
					{
						sound_num = 1;
					}
					else
					{
						sound_num = 0;
					}
					// The counts of pictures and recordings are sent with the post before any file
					// is uploaded.
					int pic_num = pic_select_List_Config.size();

					double lat = 0;
					double lng = 0;
					// Without a picked place, the post goes out with 0, 0 and an empty address.
					String address = "";
					if (poi_Config != null)
					{
						lat = poi_Config.lat;
						lng = poi_Config.lng;
						address = poi_Config.name;
					}

					if (_transferContent != null)
					{
						// Content shorter than 3 characters is rejected, and the wait dialog is
						// closed again.
						if (_transferContent.length() < 3)
						{
							Toast toast = Toast.makeText(RevelationActivity.this, "内容为必填项", Toast.LENGTH_LONG);
							toast.show();
							if (uploaddialog != null)
								uploaddialog.dismiss();
							main_message.requestFocus();
						}
						else
						{
							Log.v("rrrrrrrrrrrrrrrrrrr", "11111111111111111");
							// The server's reply comes back as case 1999, which compresses
							// pictures and then starts the file upload.
							android_web.ADD_Post_V2(0, cid, sid, _transferSubject, _transferContent, pic_num, sound_num, 0, lat, lng, address, 1999, null);
						}
					}
					else
					{
						Toast toast = Toast.makeText(RevelationActivity.this, "内容为必填项", Toast.LENGTH_LONG);
						toast.show();
						main_message.requestFocus();
						if (uploaddialog != null)
							uploaddialog.dismiss();
					}
				}
			}
		};

		top_right_LinearLayout.setOnClickListener(lis);
		push_btn.setOnClickListener(lis);

	}

	/**
	 * Offers a retry after a network failure. "继续上传" resends step 2000 for the current head file,
	 * and the settings button opens system settings.
	 */
	private void init_rest_upload()
	{
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getTitle()).setMessage("网络发生异常，请检查网络!")
				.setPositiveButton("继续上传", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Message message = new Message();
						message.what = 2000;
						message.arg1 = -1;
						message.arg2 = -1;
						loadHandler.sendMessage(message);
					}
				}).setNeutralButton("网络设置", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Above API 10 the general settings screen opens, and below it the
						// wireless settings.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
						{
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						}
						else
						{
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void init_zippic()
	{
		// The dialog is reused while it exists, and case 1999 clears it after each pass.
		if (picdialog == null)
		{
			picdialog = new ProgressDialog(this);
			picdialog.setTitle("正在压缩图片..");
		}

		// The compression pass runs on this thread, and the dialog cannot be dismissed until case
		// 1999 closes it.
		picdialog.setCancelable(false); // 禁止后退

		picdialog.setCanceledOnTouchOutside(false);
		picdialog.show();
	}

	/**
	 * Builds a horizontal progress dialog, or reuses the existing one with the file path as its
	 * message, then shows it with Back routed to the cancel logic.
	 */
	private void init_upload(String filepath)
	{
		if (prDialog == null)
		{
			prDialog = new ProgressDialog(this);
			prDialog.setTitle("提示信息");

			prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The max of 100 holds only until the first 2002 tick sets the file's real size.
			prDialog.setMax(100);
		}
		else
		{
			prDialog.setMessage(filepath);
		}

		prDialog.setIndeterminate(false);
		prDialog.setCancelable(false); // 禁止后退
		prDialog.setCanceledOnTouchOutside(false);
		// The first Back press only sets socketClose, which the next upload step acts on. A second
		// press closes the screen at once. Returning false lets the dialog handle the key as
		// usual.
		prDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (webFile.socketClose == 1)
					{
						if (prDialog != null)
							prDialog.dismiss();
						Toast toast = Toast.makeText(RevelationActivity.this, "已经取消上传，继续上传请重新登录上传页面", Toast.LENGTH_LONG);
						toast.show();
						finish();
					}
					else
					{
						webFile.socketClose = 1;
					}
				}
				return false;
			}
		});
		prDialog.show();
	}

	// 删除文件

	public void RecursionDeleteFile(File file)
	{
		if (file.isFile()) // 表示该文件不是文件夹

		{
			file.delete();
			return;
		}
		if (file.isDirectory())
		{
			File[] childFile = file.listFiles();
			// An empty or unlistable folder is deleted directly.
			if (childFile == null || childFile.length == 0)
			{
				file.delete();
				return;
			}
			for (File f : childFile)
			{
				RecursionDeleteFile(f);
			}
			file.delete(); // 如要保留文件夹，只删除文件，请注释这行

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1)// 选择本地图片

		{
			// The login screen (opened by isLoggedIn) also answers request 1, with its own result
			// code.
			if (data != null && resultCode == RESULT_OK)
			{
				// The picker returns the new picks, which are added after the current ones. The
				// upload needs a file for each: a Uri without a readable file path is copied into
				// the upload folder.
				List<Uri> mSelected = Matisse.obtainResult(data);
				for (int i = 0; mSelected != null && i < mSelected.size(); i++)
				{
					file_list_Config _pic_select_List_Config = new file_list_Config();
					_pic_select_List_Config.uri = mSelected.get(i);
					_pic_select_List_Config.path = FileUtils.getRealPath(this, mSelected.get(i));
					if (_pic_select_List_Config.path == null || !new File(_pic_select_List_Config.path).canRead())
					{
						_pic_select_List_Config.path = copyToUpload(mSelected.get(i));
					}
					if (_pic_select_List_Config.path != null)
					{
						pic_select_List_Config.add(_pic_select_List_Config);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		else if (requestCode == 4)// 查看图片
		{
			if (data != null)
			{
				// The viewer returns the pictures deleted there.
				ArrayList<Uri> del = data.getExtras().getParcelableArrayList("pic_del_List_Config");
				// The loop runs backwards, so a removal does not shift entries still to be
				// checked.
				for (int i = pic_select_List_Config.size() - 1; del != null && i >= 0; i--)
				{
					if (del.contains(pic_select_List_Config.get(i).uri))
					{
						pic_select_List_Config.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		else if (requestCode == 2)// 拍照
		{
			File fos = null;
			try
			{
				fos = new File(BaseTools.Get_Cache(this) + "/upload/temp.res");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// temp.res was deleted before the camera started, so it exists only if a new picture
			// was written, and a cancelled capture adds nothing.
			if (fos.exists())
			{

				// The shot is renamed to a timestamp name, so the next capture can use temp.res
				// again.
				File filename = new File(BaseTools.Get_Cache(this) + "/upload/" + getFileName() + ".res");
				fos.renameTo(filename);
				file_list_Config _pic_select_List_Config = new file_list_Config();
				_pic_select_List_Config.path = filename.getPath();
				_pic_select_List_Config.uri = Uri.fromFile(filename);
				pic_select_List_Config.add(_pic_select_List_Config);
				adapter.notifyDataSetChanged();
			}
			else
			{
				Log.v("aaaaaaaaaaaaaaa", "vvvvvvvvvvvvvvvv");
			}
		}
		else if (requestCode == 3)
		{

			if (data != null)
			{
				// The picker answers name, address, lat and lng; an empty name is its "don't show
				// location" choice.
				poi_Config = new RevelationInfo();
				poi_Config.name = data.getStringExtra("name") == null ? "" : data.getStringExtra("name");
				poi_Config.address = data.getStringExtra("address");
				// Missing coordinates read as 0.0.
				poi_Config.lat = data.getDoubleExtra("lat", 0.0);
				poi_Config.lng = data.getDoubleExtra("lng", 0.0);
				// The picker's "don't show location" choice hides the label.
				if (poi_Config.name.equals(""))
				{
					if (gps_String.getVisibility() == View.VISIBLE)
						gps_String.setVisibility(View.INVISIBLE);
				}
				else
				{
					if (gps_String.getVisibility() == View.INVISIBLE)
						gps_String.setVisibility(View.VISIBLE);
					gps_String.setText(poi_Config.name);
				}
				Log.v("11111", poi_Config.name);
			}
		}

	}

	/**
	 * Copies a picked picture into the upload folder and returns the copy's path, or null when it
	 * cannot be read.
	 */
	private String copyToUpload(Uri uri)
	{
		String filename = BaseTools.getFileName(BaseTools.Get_Cache(this) + "/upload/");
		try
		{
			InputStream in = getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(filename);
			// The copy is made in 10 KB chunks.
			byte[] buffer = new byte[1024 * 10];
			int length;
			while ((length = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
			return filename;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Timestamps have one-second resolution, and capture and recording file names are built from
	 * them.
	 */
	private String getFileName()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date cruDate = Calendar.getInstance().getTime();
		return sdf.format(cruDate);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to baseFile/fileName, closing the stream even after
	 * a failure.
	 */
	private void saveBitmap(Bitmap bitmap, String fileName, File baseFile)
	{
		FileOutputStream bos = null;
		File imgFile = new File(baseFile, "/" + fileName);
		try
		{
			bos = new FileOutputStream(imgFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (bos != null)
			{
				try
				{
					bos.flush();
					bos.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when external storage is not mounted.
	 */
	public File getPicBaseFile()
	{
		// Creates inspect/image under external storage when it is missing.
		File dir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			dir = new File(Environment.getExternalStorageDirectory(), "inspect/image");
			if (!dir.exists())
				dir.mkdirs();
		}
		return dir;
	}

	// 写文件

	public void writeFileSdcard(String fileName, String message)
	{
		try
		{

			// Overwrites fileName with message in the platform's default charset, and a failure is
			// only logged.
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();

			fout.write(bytes);
			fout.close();
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 读取文件

	public String readFileSdcard(String fileName)
	{
		// Reads the file in one read sized by available() and decodes it as UTF-8. Any failure
		// returns an empty result, which leaves the resume dialog's uploadList empty.
		String res = "";
		try
		{
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];

			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Playback only starts when sound_Config is set, so its duration is available here.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The recording's length is restored as the panel's text, and the idle play icon returns.
		sound_state = 0;
		stopMusic();
		revelations_sound_ImageView.setImageResource(R.drawable.a_1);
		tipString.setText(GetTime(sound_Config.duration));
	}

	Dialog uploaddialog;

	/**
	 * Runs once the boards are in: it picks the board for nID, builds the form and hides the
	 * waiting views.
	 */
	public void main_run()
	{
		// The upload dialog must exist before initView, because the submit listener shows it.
		uploaddialog = new AlertDialog.Builder(this).create();
		uploaddialog.setCanceledOnTouchOutside(false);
		Get_Board(_bundle_main.nID);
		initView();
		hide_waiting();
		
		for(int i=0;i<MyApplication.getInstance().revelations.size();i++)
		{
			Log.v("aaaaaaaaaaaaaaaaaa", MyApplication.getInstance().revelations.get(i).ip);
		}
	}

	/**
	 * A null text hides the state banner. Otherwise the banner shows the text, and with openURL
	 * set a tap opens the activity class named by act, passing its extras.
	 */
	public void show_tips(String _s,final bundle_main openURL)
	{
		if (_s==null)
		{
			stateFrameLayout.setVisibility(View.GONE);
		}
		else
		{
			stateFrameLayout.setVisibility(View.VISIBLE);
			stateFrameLayout_textview.setText(_s);
			
			if(openURL!=null)
			{
				stateFrameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						// A banner whose act is null does nothing when tapped.
						if (openURL.act!=null) {
							it.setClassName(RevelationActivity.this, openURL.act);
							bundle.putInt("nID", openURL.nID);
							bundle.putString("nURL", openURL.nURL);
							bundle.putString("nString", openURL.nString);
							bundle.putString("nPic", openURL.nPic);
							it.putExtras(bundle);
							startActivity(it);
						}
					}
				});
			}
		}
		
	}
	
	public void reload(int j)
	{
		
	}

	/**
	 * Hides the connection and wait views if they are showing.
	 */
	public void hide_waiting() {
		if (netStateConnect.getVisibility() == View.VISIBLE) {
			netStateConnect.setVisibility(View.GONE);
		}
		if (waitLinearLayout.getVisibility() == View.VISIBLE) {
			waitLinearLayout.setVisibility(View.GONE);
		}
	}
}
