/*
 * Lets the user type a new nickname and submit it to the web service. init creates the reply
 * Handler and WebService; onCreate then lays out the status-bar spacer and calls initView.
 * initView focuses the edit box, opens the keyboard after a delay, and restyles the submit button
 * as text appears or disappears. Submitting checks the length, hides the keyboard and sends
 * Set_NickName tagged GET_MESSAGEDATA. The reply shows the server's message as a toast and closes
 * the screen when its state is 0.
 */
package com.zalbedor.inliuzhou.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbedor.inliuzhou.Model.WebServiceInfo;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.Utils.WebService;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ModNickNameActivity extends BaseActivity implements
		View.OnClickListener {
	// 顶部布局
	private RelativeLayout mTopLy;
	// 返回按钮
	private ImageView mLeftBtn;
	// 中心文本
	private TextView mCenterTxt;
	// 右侧按钮
	private ImageView mRightBtn;
	// 右侧更多按钮
	private ImageView mMoreBtn;
	// 昵称输入框
	private EditText mNickNameEdt;
	// 提交按钮
	private Button mSubmitBtn;

	// 提示消息 id
	private final static int GET_MESSAGEDATA = 2000;
	// webservice
	private WebService mWebService;

	/**
	 * Filled in init together with mWebService, so neither exists before init has run.
	 */
	private Handler loadHandler = null;

	// 输入法操作类
	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_mod_nickname);
		SoftHideKeyBoardUtil.assistActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int mStatusBarHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			// If the platform dimen is missing, mStatusBarHeight stays 0 and the spacer gets no
			// height.
			if (resourceId > 0) {
				mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			LinearLayout toptop = (LinearLayout) findViewById(R.id.toptop);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					getWindowManager().getDefaultDisplay().getWidth(),
					mStatusBarHeight);//H  为需要的高度
			toptop.setLayoutParams(params);
		}

		if(Utils.isNightMode(currentNightMode)){
			Utils.setAndroidNativeLightStatusBar(ModNickNameActivity.this, false);
		}else{
			Utils.setAndroidNativeLightStatusBar(ModNickNameActivity.this, true);
		}

		initView();

	}

	@Override
	protected void init() {
		// 输入法操作类
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Because of the null check, a repeated init reuses the same Handler and does not build a
		// second WebService.
		if (loadHandler == null) {
			loadHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case GET_MESSAGEDATA:
							if (msg.obj != null) {
								WebServiceInfo info = (WebServiceInfo) msg.obj;
								if (info.obj != null) {
									showToast(info.obj.toString());
								}

								// Any non-zero state keeps the screen open so the user can edit
								// and retry. The server text is shown as a toast either way when
								// present.
								if (info.state == 0) {
									// 修改数据成功
									finish();
								}
							}
							break;
					}

					super.handleMessage(msg);
				}
			};
			mWebService = new WebService(this,
					"http://tempuri.org/", loadHandler);
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 顶部布局
		mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
		Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
		// 返回按钮
		mLeftBtn = (ImageView) findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
		mLeftBtn.setOnClickListener(this);
		// 中心文本
		mCenterTxt = (TextView) findViewById(R.id.txt_center);
		mCenterTxt.setText("设置昵称");
		// 右侧第一个按钮
		mRightBtn = (ImageView) findViewById(R.id.btn_right);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		// 右侧的更多按钮
		mMoreBtn = (ImageView) findViewById(R.id.btn_more);
		mMoreBtn.setOnClickListener(this);
		mMoreBtn.setVisibility(View.GONE);

		// 昵称布局控件
		LinearLayout nickNameLy = (LinearLayout) findViewById(R.id.lay_nickname);
		Utils.setSize(nickNameLy, 1, mScreenWidth, 360, 61);

		TextView nickNameTipTxt = (TextView) findViewById(R.id.txt_title);
		Utils.setSize(nickNameTipTxt, 1, mScreenWidth, 83, -1);
		Utils.setMargins(nickNameTipTxt, 1, mScreenWidth, 12, 0, 0, 0);

		// 文本编辑框
		mNickNameEdt = (EditText) findViewById(R.id.edt_nickname);
		Utils.setMargins(mNickNameEdt, 1, mScreenWidth, 12, 0, 12, 0);
		// 编辑框获取焦点
		mNickNameEdt.requestFocus();
		// 焦点开启计时器，跳动获取焦点跳出键盘
		Timer mTimer = new Timer();
		// A one-shot Timer runs the keyboard request once, 500 ms after initView, on the timer's
		// own thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mInputMethodManager.showSoftInput(mNickNameEdt, 0);
			}
		}, 500);
		// 添加编辑框的监听事件
		mNickNameEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// mSubmitBtn is assigned later in initView, but this callback only runs on edits
				// after initView returns. Non-empty text gives the enabled look; in night mode the
				// background alpha is 0xB3, which is 179 of 255, about 70%. Empty text restores
				// the grey disabled look.
				if (s.length() > 0) {
					mSubmitBtn.setClickable(true);
					mSubmitBtn.setBackgroundResource(R.drawable.bg_btn_exit);
					if(Utils.isNightMode(currentNightMode)){
						mSubmitBtn.setTextColor(Color.argb(255,0xe7, 0xe7, 0xe7));
						mSubmitBtn.getBackground().setAlpha(0xB3);
					}else{
						mSubmitBtn.setTextColor(Color.argb(255,0xff, 0xff, 0xff));
						mSubmitBtn.getBackground().setAlpha(0xFF);
					}
				} else {
					mSubmitBtn.setClickable(false);
					if(Utils.isNightMode(currentNightMode)){
						mSubmitBtn.setTextColor(Color.argb(255,0xb3, 0xb3, 0xb3));
						mSubmitBtn.setBackgroundColor(Color.argb(255,0x26, 0x26, 0x26));
					}else{
						mSubmitBtn.setTextColor(Color.argb(255,0x80, 0x80, 0x80));
						mSubmitBtn.setBackgroundColor(Color.argb(255,0xe7, 0xe7, 0xe7));
					}
				}
			}
		});

		TextView hintTxt = (TextView) findViewById(R.id.txt_hint);
		Utils.setMargins(hintTxt, 1, mScreenWidth, 12, 12, 12, 12);

		// 提交按钮
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		// The starting look matches the empty-text branch above. setOnClickListener below makes
		// the button clickable anyway, so a tap before any typing still reaches modNickName and
		// its length check.
		if(Utils.isNightMode(currentNightMode)){
			mSubmitBtn.setTextColor(Color.argb(255,0xb3, 0xb3, 0xb3));
			mSubmitBtn.setBackgroundColor(Color.argb(255,0x26, 0x26, 0x26));
		}else{
			mSubmitBtn.setTextColor(Color.argb(255,0x80, 0x80, 0x80));
			mSubmitBtn.setBackgroundColor(Color.argb(255,0xe7, 0xe7, 0xe7));
		}
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回按钮
			case R.id.btn_left:
				// 收起键盘
				mInputMethodManager.hideSoftInputFromWindow(
						mNickNameEdt.getWindowToken(), 0);
				finish();
				break;
			// 提交按钮
			case R.id.btn_submit:
				modNickName();
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * 修改昵称
	 */
	private void modNickName() {
		// Accepted lengths are 1 to 11 characters. For example, "abc" (3) is sent, while an empty
		// box or a 12-character name only shows the hint toast.
		if (mNickNameEdt.getText().toString().length() == 0 || mNickNameEdt.getText().toString().length() >= 12) {
			showToast(getString(R.string.hint_nickname));
			return;
		}
		mInputMethodManager.hideSoftInputFromWindow(mNickNameEdt.getWindowToken(), 0);
		// The request carries GET_MESSAGEDATA, so its reply lands in loadHandler's matching case.
		mWebService.Set_NickName(mNickNameEdt.getText().toString(),
				GET_MESSAGEDATA, null);
	}
}
