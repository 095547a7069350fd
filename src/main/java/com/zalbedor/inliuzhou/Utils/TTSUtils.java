/*
 * Plays a list of text segments aloud, one after another, through a single shared iFlytek
 * SpeechSynthesizer. startSpeaking stores the list. If the engine is not ready, it calls init and
 * leaves the actual start to the init listener once it reports success. When the engine is ready,
 * it stops video playback in TXVodPlayerUtils and speaks segment 0. Each error-free onCompleted
 * moves mStringNumber on and starts the next segment, so the whole list is consumed through the
 * synthesizer's callback chain. Every synthesizer callback updates isPauseing, passes the event on
 * to the optional MyTtsListener and switches the MyFloatView play button image.
 */
package com.zalbedor.inliuzhou.Utils;

import android.os.Bundle;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.View.MyFloatView;

import java.util.ArrayList;

public class TTSUtils {

    private String TAG = "WLH";
    /**
     * The field is volatile so that the double-checked locking in getInstance can never hand
     * another thread a half-constructed object.
     */
    private volatile static TTSUtils instance;
    private SpeechSynthesizer mTts;//语音合成对象
    private MyTtsListener mMyTtsListener;
    public void setmMyTtsListener(MyTtsListener mMyTtsListener) {
        this.mMyTtsListener = mMyTtsListener;
    }

    /**
     * Only onSpeakPaused sets this to true. onSpeakBegin, onSpeakResumed and stopSpeaking clear
     * it, and resumeSpeaking acts only while it is true.
     */
    private boolean isPauseing = false;
    public boolean isPauseing() {
        LogUtils.e("WLH","isPauseing = "+isPauseing);
        return isPauseing;
    }

    /**
     * These are the segments spoken in order. startSpeaking or setmStrings replace the whole list
     * rather than copying into it.
     */
    private ArrayList<String> mStrings = new ArrayList<String>();
    /**
     * Holds the index of the segment being spoken. startSpeaking resets it to 0 and onCompleted
     * raises it after each segment that finishes without error.
     */
    private int mStringNumber = 0;//播放文字下标

    public ArrayList<String> getmStrings() {
        return mStrings;
    }

    /**
     * Swapping the list does not restart playback. The next onCompleted reads index
     * mStringNumber+1 from whichever list is current at that moment.
     */
    public void setmStrings(ArrayList<String> mStrings) {
        this.mStrings = mStrings;
    }

    public SpeechSynthesizer getmTts() {
        return mTts;
    }

    public static TTSUtils getInstance(){
        if (instance == null)
        {
            synchronized (TTSUtils.class)
            {
                if (instance == null)
                {
                    instance = new TTSUtils();
                }
            }
        }
        return instance;
    }


    /**
     * Every call creates a new synthesizer and applies setParam right away. Whether it worked is
     * reported later, asynchronously, through mTtsInitListener.onInit.
     */
    public void init(){
        SpeechUtility.createUtility(MyApplication.getInstance(), "appid=" + "YOUR_APP_ID");
        Setting.setShowLog(false);
        mTts= SpeechSynthesizer.createSynthesizer(MyApplication.getInstance(), mTtsInitListener);
        setParam();
    }
    /**
     * initTtsSuccess becomes true on the first successful onInit and gates startSpeaking.
     * initCount counts retries and is never reset.
     */
    private boolean initTtsSuccess = false;
    private int initCount = 0;
    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                LogUtils.e(TAG, "InitListener init() code = " + code);
                // initCount starts at 0, so this check passes while it is 0 to 5. That means six
                // retries after the first failure; on the seventh failure reSetView is called
                // instead.
                if(initCount<=5){
                    initCount++;
                    init();
                }else {
                    if(mMyTtsListener!=null){
                        mMyTtsListener.reSetView();
                    }
                }

            } else {
                // 初始化成功，之后可以调用startSpeaking方法
                LogUtils.e(TAG, "tts init Success ");
                initTtsSuccess = true;
                // needStartAfterInit is set only by a startSpeaking call that found the engine not
                // ready. Calling startSpeaking again here carries out that deferred request with
                // the list most recently passed in.
                if(needStartAfterInit){
                    needStartAfterInit = false;
                    startSpeaking(mStrings);
                }
            }
        }
    };


    /**
     * This listener is passed to every mTts.startSpeaking call, which is what chains the segments
     * together in onCompleted.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            isPauseing = false;
            if(mMyTtsListener!=null){
                mMyTtsListener.onSpeakBegin();

            }
            MyFloatView.getInstance().setPlayBtnImg(true);
            LogUtils.e(TAG,"onSpeakBegin  =  "+isPauseing);
        }

        @Override
        public void onSpeakPaused() {
            isPauseing = true;
            if(mMyTtsListener!=null){
                mMyTtsListener.onSpeakPaused();
            }
            MyFloatView.getInstance().setPlayBtnImg(false);
            LogUtils.e(TAG,"onSpeakPaused  =  "+isPauseing);
        }

        @Override
        public void onSpeakResumed() {
            isPauseing = false;
            if(mMyTtsListener!=null){
                mMyTtsListener.onSpeakResumed();
                // mTXVodOrTTS is switched to TTS here only when a MyTtsListener is registered.
                MyApplication.getInstance().mTXVodOrTTS = MyFloatView.TTS;
            }
            MyFloatView.getInstance().addView();
            MyFloatView.getInstance().setPlayBtnImg(true);
            LogUtils.e(TAG,"onSpeakResumed  =  "+isPauseing);
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            if(mMyTtsListener!=null){
                mMyTtsListener.onBufferProgress(percent,beginPos,endPos,info);
            }
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            if(mMyTtsListener!=null){
                mMyTtsListener.onSpeakProgress(percent,beginPos,endPos);
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            LogUtils.e(TAG,"onCompleted "+mStringNumber);
            if (error == null) {
                mStringNumber++;
                // The next segment is spoken only if its index is in range and the segment is
                // non-null and non-empty. A blank segment therefore ends the whole sequence: for
                // ["a", "", "b"], "a" is spoken and then playback stops, so "b" is never reached.
                if (mStringNumber < mStrings.size() && mStrings.get(mStringNumber)!=null && !mStrings.get(mStringNumber).equals("")) {
                    mTts.startSpeaking(mStrings.get(mStringNumber), mTtsListener);
                    MyFloatView.getInstance().setPlayBtnImg(true);
                } else {
                    if(mMyTtsListener!=null){
                        // error is null on this branch, so the listener receives null to mean the
                        // list finished normally.
                        mMyTtsListener.onCompleted(error);
                    }
                    MyFloatView.getInstance().setPlayBtnImg(false);
                }
            } else {
                MyFloatView.getInstance().setPlayBtnImg(false);
                if(mMyTtsListener!=null){
                    mMyTtsListener.onCompleted(error);
                }
                if(MyApplication.currentActivity() != null){
                    // The error text appears as a toast only when an activity is currently in
                    // front.
                    Toast.makeText(MyApplication.currentActivity(),error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            if(mMyTtsListener!=null){
                mMyTtsListener.onEvent(eventType,arg1,arg2,obj);
            }
        }
    };

    /**
     * Receives every synthesizer event, plus reSetView. This class calls reSetView whenever a
     * request cannot be carried out: init retries are used up, the first segment is blank, or
     * there is nothing to pause or resume.
     */
    public interface MyTtsListener{

        void onSpeakResumed();
        void onSpeakPaused();
        void onSpeakBegin();
        void onSpeakProgress(int percent, int beginPos, int endPos);
        void onCompleted(SpeechError error);
        void reSetView();
        void onBufferProgress(int percent, int beginPos, int endPos,
                              String info);
        void onEvent(int eventType, int arg1, int arg2, Bundle obj);
    }
    //引擎类型
    private String mEngineType = "cloud";
    //合成音色
    private String voicer = "xiaoyan";
    public boolean isInitTtsSuccess(){
        return initTtsSuccess;
    }

    private boolean needStartAfterInit = false;
    /**
     * Always replaces mStrings first, so a start deferred until after init uses this list.
     */
    public void startSpeaking(ArrayList<String> list){
        mStrings = list;
        if(!initTtsSuccess){
            needStartAfterInit = true;
            init();
            return;
        }
        // Stops the Tencent player so that speech and video never play at the same time.
        TXVodPlayerUtils.getInstance().stopPlay(true);
        // Stops any speech already running so that the new list starts cleanly from index 0.
        if(mTts.isSpeaking()){
            mTts.stopSpeaking();
        }
        mStringNumber = 0;
        MyApplication.getInstance().mTXVodOrTTS = MyFloatView.TTS;
        MyFloatView.getInstance().addView();

        // An empty list or a null or empty first segment shows a toast and calls reSetView. The
        // float view has already been added at this point.
        if (mStringNumber < mStrings.size() && mStrings.get(mStringNumber)!=null && !mStrings.get(mStringNumber).equals("")){
            mTts.startSpeaking(mStrings.get(mStringNumber), mTtsListener);
        }else{
            if (MyApplication.currentActivity() != null) {
                Toast.makeText(MyApplication.currentActivity(),"获取文本失败，请重试！", Toast.LENGTH_SHORT).show();
            }
            if(mMyTtsListener!=null){
                mMyTtsListener.reSetView();
            }
        }
    }


    /**
     * 参数设置
     */
    private void setParam() {
        // Guards against createSynthesizer having returned null, in which case no parameters are
        // applied.
        if(mTts == null){
            LogUtils.e(TAG,"setParam mTts is null ");
            return;
        }
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // mEngineType is never reassigned in this class, so this cloud branch is the one that
            // runs.
            mTts.setParameter("engine_type", "cloud");
            // 支持实时音频流抛出
            mTts.setParameter("tts_data_notify","1");

            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
            //设置合成语速
            mTts.setParameter("speed", "50");
            //设置合成音调
            mTts.setParameter("pitch", "50");
            //设置合成音量
            mTts.setParameter("volume", "50");
        } else {
            mTts.setParameter("engine_type", "local");
            mTts.setParameter("voice_name","");
        }
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
    }


    public void resumeSpeaking(){
        // Resumes only when the engine reports it is speaking and a pause was recorded. Otherwise
        // reSetView lets the UI resynchronise with the real state.
        if(mTts!=null && mTts.isSpeaking() && isPauseing){
            mTts.resumeSpeaking();
        }else {
            if(mMyTtsListener!=null){
                mMyTtsListener.reSetView();
            }
        }
    }

    public void pauseSpeaking(){
        // Pauses only while the engine reports it is speaking. Otherwise the listener's reSetView
        // is called.
        if(mTts!=null && mTts.isSpeaking()){
            mTts.pauseSpeaking();
        }else {
            if(mMyTtsListener!=null){
                mMyTtsListener.reSetView();
            }
        }
    }

    public void stopSpeaking(){
        if(mTts!=null){
            mTts.stopSpeaking();
            // The flag is cleared here directly, so a later resumeSpeaking will not try to resume
            // a stopped session.
            isPauseing = false;
        }
    }

    public void destroy(){
        if(mTts!=null){
            mTts.destroy();
        }
    }

    public boolean isSpeaking(){
        if(mTts!=null){
            return mTts.isSpeaking();
        }
        return false;
    }
}
