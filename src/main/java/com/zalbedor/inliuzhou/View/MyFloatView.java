/*
 * Keeps one floating bar, with an avatar, a play/pause button and a close button, attached to the
 * decor view of whichever activity MyApplication reports as current. getInstance builds the shared
 * object. addView moves the single inflated view onto the current activity, re-inflating it first
 * when it was never built or the night-mode bits changed. delView detaches it from its parent.
 * Tapping the avatar slides the bar in or out, and handler message 2 collapses it 10 seconds after
 * it is attached, expanded or tapped while expanded. The play button drives text-to-speech or
 * video playback depending on MyApplication's mTXVodOrTTS, and setPlayBtnImg keeps the icon in
 * step.
 */
package com.zalbedor.inliuzhou.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.TTSUtils;
import com.zalbedor.inliuzhou.Utils.TXVodPlayerUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MyFloatView implements View.OnClickListener {



    /**
     * TTS and TXVOD are compared with MyApplication's mTXVodOrTTS in onClick to choose which
     * player the play button controls.
     */
    public static final int TTS=0;
    public static final int TXVOD=1;
    /**
     * Holds only the UI_MODE_NIGHT_MASK bits captured in initView; addView compares them with the
     * current activity's bits to decide whether the view must be inflated again.
     */
    public int currentNightMode = Configuration.UI_MODE_NIGHT_NO;// 用于每次activity切换时 判断当前是不是夜间模式

    private static volatile MyFloatView instance;
    /**
     * Double-checked locking: volatile on instance makes the fully built object visible to other
     * threads. The constructor inflates only when a live current activity exists, so mView can
     * stay null until addView builds it.
     */
    public static MyFloatView getInstance() {
        if (instance == null) {
            synchronized (MyFloatView.class) {
                if (instance == null) {
                    instance = new MyFloatView();
                }
            }
        }
        return instance;
    }
    public View getmView() {
        return mView;
    }

    private View mView;
    private LinearLayout root;
    private ImageView mAvatarImg;
    private ImageView mPlayBtn;
    private ImageView mCloseBtn;

    /**
     * Starts as an empty set so delView can call end() before showBtn has ever run; each showBtn
     * call replaces it with a new set.
     */
    private AnimatorSet animator = new AnimatorSet();

    public MyFloatView() {
        if (mView==null){
            LogUtils.e("wlh","MyApplication.currentActivity()= "+MyApplication.currentActivity());
            // initView reads screen size and configuration from the current activity, so a
            // missing, finishing or destroyed activity leaves mView null here.
            if (MyApplication.currentActivity() != null && !MyApplication.currentActivity().isFinishing()&&!MyApplication.currentActivity().isDestroyed()){
                initView();
            }
        }
    }

    /**
     * Inflates a fresh layout with the application context and sizes the bar from the activity's
     * screen width: a 1080-pixel-wide screen gives 120*1080/360 = 360 by 50*1080/360 = 150 pixels.
     * It does not detach any earlier view, which is why addView calls delView first.
     */
    public void initView(){

        mView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.view_my_float, null);
        root = mView.findViewById(R.id.view_top_msg_parent);
        root.setOnClickListener(this);
        mAvatarImg = mView.findViewById(R.id.avatar);
        mAvatarImg.setOnClickListener(this);
        mPlayBtn = mView.findViewById(R.id.btn_play);
        mPlayBtn.setOnClickListener(this);
        mCloseBtn = mView.findViewById(R.id.btn_close);
        mCloseBtn.setOnClickListener(this);


        int mScreenWidth = Utils.getWindowsWidth(MyApplication.currentActivity());// 获取屏幕宽度
        int mScreenHeight = Utils.getWindowsHeight(MyApplication.currentActivity());// 获取屏幕高度
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();// 创建布局参数
        params.width = 120 * mScreenWidth / 360;
        params.height = 50 * mScreenWidth / 360;
        mView.setLayoutParams(params);
        // Integer division runs first, so a height of 1920 gives 1920/5 = 384, then 384*4 = 1536
        // as the top offset.
        mView.setY(mScreenHeight/5*4);
        mView.setX(0);
        Utils.setSize(mAvatarImg, 1, mScreenWidth, 35, 35);
        Utils.setMargins(mAvatarImg, 1, mScreenWidth, 0, 0, 12, 0);
        Utils.setSize(mPlayBtn, 1, mScreenWidth, 15, 15);
        Utils.setMargins(mPlayBtn, 1, mScreenWidth, 5, 0, 12, 0);
        Utils.setSize(mCloseBtn, 1, mScreenWidth, 15, 15);
        Utils.setMargins(mCloseBtn, 1, mScreenWidth, 0, 0, 12, 0);
        // Masking keeps only the night-mode bits of uiMode, so changes to other configuration
        // flags do not trigger a rebuild in addView.
        currentNightMode = MyApplication.currentActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (Utils.isNightMode(currentNightMode)){
            mAvatarImg.setAlpha(0.7f);
        }else {
            mAvatarImg.setAlpha(1.0f);
        }
    }

    /**
     * Does nothing when there is no current activity or it is finishing.
     */
    public void addView(){
        if (MyApplication.currentActivity() != null&&!MyApplication.currentActivity().isFinishing()){

            int newNightMode = MyApplication.currentActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            LogUtils.e(null,"MyFloatView currentNightMode = "+currentNightMode);
            LogUtils.e(null,"MyFloatView newNightMode = "+newNightMode);
            LogUtils.e(null,"MyFloatView mView = "+mView);
            // delView runs before re-inflating so the old view is not left on the parent it was
            // last attached to.
            if (mView==null||newNightMode!=currentNightMode){ //重新绘制FloatView
                delView();
                initView();
            }
            ViewGroup decorView = (ViewGroup) MyApplication.currentActivity().getWindow().getDecorView();
            // An attached view is left as it is, which keeps its expanded or collapsed state
            // across repeated calls on the same activity.
            if (decorView.indexOfChild(mView) != -1) {
                LogUtils.e("wlh", "FloatView已经在这个activity上了");
            } else {
                // A View may have only one parent, and ViewGroup.addView throws
                // IllegalStateException for a view that still has one, so the bar is taken off the
                // previous activity first.
                delView();// 确保每个activity上只有一个FloatView
                LogUtils.e("wlh", "添加FloatView到最新的activity");
                decorView.addView(mView);
                // Each new attach starts expanded at the left edge. The buttons were just made
                // visible, so the collapse is always queued here; removing pending messages first
                // keeps only one.
                mView.setX(0);
                mPlayBtn.setVisibility(View.VISIBLE);
                mCloseBtn.setVisibility(View.VISIBLE);
                if (mPlayBtn.getVisibility()==View.VISIBLE){
                    mHandler.removeMessages(2);
                    Message message = mHandler.obtainMessage();
                    message.what = 2;
                    mHandler.sendMessageDelayed(message, 10000);
                }

            }
        }
    }


    /**
     * Has no effect when mView is null or unattached. Otherwise it cancels the queued collapse,
     * removes the view and ends the current slide animation.
     */
    public void delView(){
        if (mView != null&&mView.getParent()!=null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent.indexOfChild(mView) != -1) {
                mHandler.removeMessages(2);
                parent.removeView(mView);
                animator.end();
                LogUtils.e("wlh", "移除FloatView的上个activity");
            }
        }
    }


    /**
     * Uses the system display density and truncates toward zero: at density 3.0, 67 dp gives 201
     * pixels.
     */
    private int dp2px(int dp) {//根据屏幕密度将dp值转换成px值
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * true slides translationX from -67 dp to 0 over 500 ms, showing the buttons at the start and
     * queuing the collapse at the end. false slides from 0 to -67 dp and hides the buttons only
     * when the slide ends.
     */
    public void showBtn(boolean isTo){
        LogUtils.e("wlh","showBtn= "+isTo);
        if (isTo){
            ObjectAnimator bottom_alpha = ObjectAnimator.ofFloat(mView, "translationX", -dp2px(67),0).setDuration(500);
            // A new set per call replaces the field, so delView's end() only ever targets the
            // latest slide.
            animator = new AnimatorSet();
            animator.play(bottom_alpha);
            animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mView.setX(0);
                            mPlayBtn.setVisibility(View.VISIBLE);
                            mCloseBtn.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // The collapse timer starts only once the bar is fully out, giving the
                            // full 10 seconds of visibility.
                            mHandler.removeMessages(2);
                            Message message = mHandler.obtainMessage();
                            message.what = 2;
                            mHandler.sendMessageDelayed(message, 10000);

                        }
                    }
            );
            animator.start();
        }else {
            ObjectAnimator bottom_alpha = ObjectAnimator.ofFloat(mView, "translationX", 0,-dp2px(67)).setDuration(500);
            animator = new AnimatorSet();
            animator.play(bottom_alpha);
            animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mView.setX(-dp2px(67));
                            // GONE is the state onClick's avatar case reads to choose the next
                            // direction.
                            mPlayBtn.setVisibility(View.GONE);
                            mCloseBtn.setVisibility(View.GONE);
                        }
                    }
            );
            animator.start();
        }



    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs MyFloatView.
     * Message 2 is the only one handled, and it collapses the bar.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    showBtn(false);
                    break;
            }
        }
    };

    /**
     * Any tap while the bar is expanded pushes the collapse back to 10 seconds from now, before
     * the tapped view is handled.
     */
    @Override
    public void onClick(View v) {
        LogUtils.e("wlh","onClick  mPlayBtn.getVisibility() = "+mPlayBtn.getVisibility());
        if (mPlayBtn.getVisibility()==View.VISIBLE){
            mHandler.removeMessages(2);
            Message message = mHandler.obtainMessage();
            message.what = 2;
            mHandler.sendMessageDelayed(message, 10000);
        }

        switch (v.getId()) {
            case R.id.view_top_msg_parent:
                LogUtils.e("WLH", "view_top_msg_parent================================");
                break;

            case R.id.avatar:
                // Expands when the buttons are GONE and collapses otherwise.
                showBtn(mPlayBtn.getVisibility()==View.GONE);
                break;
            case R.id.btn_play:
                LogUtils.e("WLH","btn_play mTXVodOrTTS ="+MyApplication.getInstance().mTXVodOrTTS);
                // 暂停恢复事件
                if (MyApplication.getInstance().mTXVodOrTTS==TTS){
                    if (TTSUtils.getInstance().isPauseing()){
                        TTSUtils.getInstance().resumeSpeaking();
                        setPlayBtnImg(true);
                    }
                    else if (TTSUtils.getInstance().isSpeaking()){
                        TTSUtils.getInstance().pauseSpeaking();
                        setPlayBtnImg(false);
                    }else {
                        if (TTSUtils.getInstance().getmStrings()!=null&&TTSUtils.getInstance().getmStrings().size()>0){
                            TTSUtils.getInstance().startSpeaking(TTSUtils.getInstance().getmStrings());
                            setPlayBtnImg(true);
                        }
                    }
                }else if (MyApplication.getInstance().mTXVodOrTTS==TXVOD){
                    // Playing pauses, and not yet ended resumes. After the end the stored URL is
                    // played again, but only when it is non-null and non-empty.
                    if (TXVodPlayerUtils.getInstance().isPlaying()){
                        TXVodPlayerUtils.getInstance().pause();
                        setPlayBtnImg(false);
                    }
                    else  if (!TXVodPlayerUtils.getInstance().isPlayEnd()){
                        TXVodPlayerUtils.getInstance().resume();
                        setPlayBtnImg(true);
                    }
                    else {
                        if (TXVodPlayerUtils.getInstance().getnURL()!=null&&!TXVodPlayerUtils.getInstance().getnURL().equals("")){
                            TXVodPlayerUtils.getInstance().startPlay(TXVodPlayerUtils.getInstance().getnURL());
                            setPlayBtnImg(true);
                        }
                    }
                }
                break;

            case R.id.btn_close:
                // Close only detaches the view and does not stop playback; the next addView
                // attaches it again because it then has no parent.
                delView();
                break;

        }
        // Reports the click to the Sensors Data auto-track helper after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * true means playback is running, so the pause icon is shown; false shows the play icon.
     */
    public void setPlayBtnImg(boolean isPlayer){
        if (isPlayer){
            mPlayBtn.setImageResource(R.drawable.btn_voice_player_pause);
        }else {
            mPlayBtn.setImageResource(R.drawable.btn_voice_player_play);
        }
    }
}
