/*
 * Shows a searchable list of public phone numbers that the server sends as XML. LoadData fetches
 * the text on a thread pool, PublicTelHandle parses it into tmpInfo, and a message to loadHandler
 * copies the result into mInfos and switches the empty or offline layout on the main thread.
 * Typing in the search box rebuilds mInfos from tmpInfo by substring match. tmpInfo holds the full
 * parsed result, while mInfos is the list the adapter was built over; both are changed in place,
 * followed by notifyDataSetChanged.
 */
package com.zalbedor.inliuzhou.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbedor.inliuzhou.Adapter.LinearLayoutManagerWrapper;
import com.zalbedor.inliuzhou.Adapter.PublicTelListAdapter;
import com.zalbedor.inliuzhou.Model.PublicTelInfo;
import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.GetURLString;
import com.zalbedor.inliuzhou.Utils.SoftHideKeyBoardUtil;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.zalbedor.inliuzhou.XmlHandle.PublicTelHandle;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PublicTelListActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mLeftBtn, mRightBtn;
	private TextView mCenterTxt;
	private RelativeLayout mTopLy, mLoadingLy, mEmptyLy, mOffLineLy;
	private ImageView mLoadingImg;
	private bundle_main mBundleMain;
	private GetURLString loadtask = null;
	private ExecutorService executorService = null;
	private PublicTelHandle mHandle = new PublicTelHandle(this);
	private ArrayList<PublicTelInfo> mInfos = new ArrayList<>();
	private PublicTelListAdapter mAdapter;
	/**
	 * A message with what 1 comes after a parse, and arg2 carries the fetch outcome. Code 1024
	 * means the fetch returned nothing or the error marker. Both run on the main thread, so views
	 * and mInfos are touched only here.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					mLoadingLy.setVisibility(View.GONE);
					if (msg.arg2 != -1) {
						// A null parse result counts as failure and shows the offline layout. An
						// empty parsed list shows the empty layout instead.
						if (tmpInfo != null) {
							// Results are appended to whatever mInfos already holds; nothing
							// clears it before this step.
							mInfos.addAll(tmpInfo);
							mAdapter.notifyDataSetChanged();
							if (mInfos.size() > 0) {
								mEmptyLy.setVisibility(View.GONE);
								mOffLineLy.setVisibility(View.GONE);
							} else {
								mEmptyLy.setVisibility(View.VISIBLE);
							}
						} else {
							showToast(getString(R.string.up_data_fail));
							mOffLineLy.setVisibility(View.VISIBLE);
						}
					} else {
						showToast(getString(R.string.up_data_fail));
						mOffLineLy.setVisibility(View.VISIBLE);
					}
					break;
				case 1024:
					mOffLineLy.setVisibility(View.VISIBLE);
					showToast(getString(R.string.getString_error));
					break;
			}
			super.handleMessage(msg);
		}

	};
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_public_tel);
		SoftHideKeyBoardUtil.assistActivity(this);
		// The keyboard starts hidden, and the window resizes instead of panning when the keyboard
		// opens, so the list stays usable beneath it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int height;
			if (resourceId > 0) {
				height = getResources().getDimensionPixelSize(resourceId);
			} else {
				height = 0;
			}
			LinearLayout vg = (LinearLayout) findViewById(R.id.toptop);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), height);
			vg.setLayoutParams(params);
		}
		initView();
	}

	@Override
	protected void init() {
		Bundle bundle = getIntent().getExtras();
		// With no extras, a fixed placeholder bundle is used. After either branch a null subject
		// gets a default title, because mCenterTxt shows it.
		if (bundle != null) {
			mBundleMain = Utils.initBundleMain(bundle);
		} else {
			mBundleMain = new bundle_main();
			mBundleMain.nURL = "none";
			mBundleMain.nPic = "none";
			mBundleMain.subject = "在柳州";
			mBundleMain.nString = null;
			mBundleMain.nID = 0;
		}
		if (mBundleMain.subject == null) {
			mBundleMain.subject = "便民电话";
		}
	}

	private void initView() {
		mTopLy = (RelativeLayout) findViewById(R.id.lay_top);
		Utils.setSize(mTopLy, 2, mScreenWidth, 360, 48);
		mLeftBtn = (ImageView) findViewById(R.id.btn_left);
		Utils.setSize(mLeftBtn, 2, mScreenWidth, 29, 29);
		Utils.setMargins(mLeftBtn, 2, mScreenWidth, 12, 0, 10, 0);
		mLeftBtn.setOnClickListener(this);
		mCenterTxt = (TextView) findViewById(R.id.txt_center);
		mCenterTxt.setText(mBundleMain.subject);
		mRightBtn = (ImageView) findViewById(R.id.btn_right);
		mRightBtn.setVisibility(View.INVISIBLE);
		mLoadingLy = (RelativeLayout) findViewById(R.id.lay_loading);
		mLoadingImg = (ImageView) findViewById(R.id.img_loading);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadingImg.setLayoutParams(params);
		mEmptyLy = (RelativeLayout) findViewById(R.id.lay_empty);
		// A tap on the empty layout retries only when a connection is available. Without one it
		// does nothing, whereas LoadData itself would show a toast.
		mEmptyLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isConnect(mContext)) {
					LoadData();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		ImageView mEmptyImg = (ImageView) findViewById(R.id.img_empty);
		Utils.setSize(mEmptyImg, 2, mScreenWidth, 144, 144);
		Utils.setMargins(mEmptyImg, 2, mScreenWidth, 0, 169, 0, 0);
		TextView mHintTxt = (TextView) findViewById(R.id.txt_empty);
		mHintTxt.setText("暂无电话");
		mOffLineLy = (RelativeLayout) findViewById(R.id.lay_offline);
		mOffLineLy.setOnClickListener(this);
		ImageView mOffImg = (ImageView) findViewById(R.id.img_offline);
		Utils.setSize(mOffImg, 2, mScreenWidth, 144, 144);
		Utils.setMargins(mOffImg, 2, mScreenWidth, 0, 176, 0, 0);

		LinearLayout mSearchTextLinearLayout;
		mSearchTextLinearLayout = findViewById(R.id.ly_search);
		Utils.setSize(mSearchTextLinearLayout, 1, mScreenWidth, -1, 35);
		Utils.setMargins(mSearchTextLinearLayout, 1, mScreenWidth, 12, 12, 12, 12);
		ImageView searchTxtImageView;
		searchTxtImageView = findViewById(R.id.search_txt_imageView);
		Utils.setSize(searchTxtImageView, 1, mScreenWidth, 19, 19);

		mSearchEdt = findViewById(R.id.txt_search);
		mSearchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on every keystroke against the full tmpInfo, so deleting
				// characters widens the result again.
				rest_Data(mSearchEdt.getText().toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		recyclerView = findViewById(R.id.rv_list);
		// mInfos is the list the adapter was built over, which is why rest_Data and the handler
		// change it in place rather than assigning a new list.
		mAdapter = new PublicTelListAdapter(mInfos, this, null, mScreenWidth);
		recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
		recyclerView.setAdapter(mAdapter);

		LoadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private EditText mSearchEdt;

	/**
	 * Keeps each entry whose Subject or Tel contains str, with case-sensitive matching. For
	 * example, "120" keeps any entry whose number contains 120. An empty str matches every entry,
	 * because indexOf("") returns 0. The list is cleared first, so it stays empty until tmpInfo is
	 * loaded.
	 */
	public void rest_Data(String str) {
		mInfos.clear();
		// 数据尚未加载完成时 tmpInfo 为空
		if (tmpInfo != null) {
			for (int i = 0; i < tmpInfo.size(); i++) {
				if (tmpInfo.get(i).Subject.indexOf(str) != -1 || tmpInfo.get(i).Tel.indexOf(str) != -1) {
					mInfos.add(tmpInfo.get(i));
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void LoadData() {
		if (Utils.isConnect(mContext)) {
			// The pool and the GetURLString instance are created on the first call and reused by
			// later retries.
			if (executorService == null)
				executorService = Executors.newCachedThreadPool();
			if (loadtask == null) {
				loadtask = new GetURLString();
			}
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					String URLString = null;
					try {
						// The request asks for Get_publictel.aspx with iscache=1, and the address
						// passes through Utils.changeURL before fetching.
						String url = Utils.changeURL(Utils.Get_httpServer_URL(PublicTelListActivity.this) + "Get_publictel.aspx?iscache=1", PublicTelListActivity.this, false);
						URLString = loadtask.GetString(url);
						msg.arg2 = 1;
					} catch (IOException e) {
						e.printStackTrace();
						msg.arg2 = -1;
					}
					// An IOException leaves URLString null, so a network failure also ends here as
					// message 1024 rather than as a what 1 message with arg2 -1.
					if (URLString == null || URLString.equals("getStringError")) {
						Message msg1 = loadHandler.obtainMessage(1024);
						loadHandler.sendMessage(msg1);
					} else {
						// tmpInfo is written on the worker thread before the message is sent, and
						// the handler reads it only after receiving that message.
						tmpInfo = mHandle.readXML(URLString);
						msg.what = 1;
						loadHandler.sendMessage(msg);
					}
				}
			});
		} else {
			// Without a connection only a toast appears; the loading layout stays visible and no
			// message is sent.
			showToast(getString(R.string.un_connect_tip));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.lay_offline:
				LoadData();
				break;
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}

	/**
	 * Full parse result from the last load, and the source that rest_Data filters. It stays null
	 * until a load succeeds.
	 */
	private ArrayList<PublicTelInfo> tmpInfo;

}
