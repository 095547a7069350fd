/*
 * Keeps one Tencent TXVodPlayer for playing media from a URL and makes sure it never runs together
 * with TTSUtils speech. startPlay stops any speech, and TTSUtils.startSpeaking stops this player.
 * The constructor builds the player with a listener that passes every event to the optional
 * MyTXVodPlayerListener and uses the begin, end and disconnect events to update isPlayEnd and the
 * MyFloatView play button. startPlay, resume, pause and stopPlay drive the player and keep
 * isPauseing up to date. When a request cannot be acted on, they call reSetView on the listener
 * instead.
 */
package com.zalbedor.inliuzhou.Utils;

import android.os.Bundle;

import com.zalbedor.inliuzhou.MyApplication;
import com.zalbedor.inliuzhou.View.MyFloatView;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;

public class TXVodPlayerUtils {



    private String TAG = "TXVodPlayerUtils";
    private int position = 0;
    private int duration = 0;
    private String nURL;


    public String getnURL() {
        return nURL;
    }

    public void setnURL(String nURL) {
        this.nURL = nURL;
    }

    private MyTXVodPlayerListener mListener;
    /**
     * The field is volatile so that the double-checked locking in getInstance never exposes a
     * partly built player wrapper to another thread.
     */
    private volatile static TXVodPlayerUtils instance;
    private TXVodPlayer mVodPlayer;

    public TXVodPlayer getmVodPlayer() {
        return mVodPlayer;
    }

    private boolean isPauseing = false;
    public boolean isPauseing() {
        return isPauseing;
    }

    /**
     * Starts out true, so a resume before any PLAY_EVT_PLAY_BEGIN only calls reSetView.
     */
    private boolean isPlayEnd = true;

    public boolean isPlayEnd() {
        return isPlayEnd;
    }

    public void setMyTXVodPlayerListener(MyTXVodPlayerListener listener){
        this.mListener = listener;
    }

    public static TXVodPlayerUtils getInstance(){
        if (instance == null)
        {
            synchronized (TXVodPlayerUtils.class)
            {
                if (instance == null)
                {
                    instance = new TXVodPlayerUtils();
                }
            }
        }
        return instance;
    }
    /**
     * The constructor is public, so every direct construction creates its own TXVodPlayer that is
     * separate from the singleton's.
     */
    public TXVodPlayerUtils(){
        mVodPlayer = new TXVodPlayer(MyApplication.getInstance());
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                if(mListener!=null){
                    mListener.onPlayEvent(player,event,param);
                }
                // Only the begin, end and network-disconnect events change isPlayEnd and the play
                // button. The two loading events are just logged.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {

                    LogUtils.e("WLH", "事件ID =开始播放 " + event);
                    isPlayEnd = false;
                    MyFloatView.getInstance().setPlayBtnImg(true);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                    LogUtils.e("WLH", "事件ID =播放完成 " + event);
                    isPlayEnd = true;
                    MyFloatView.getInstance().setPlayBtnImg(false);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    LogUtils.e("WLH", "事件ID =播放断开 " + event);
                    isPlayEnd = true;
                    MyFloatView.getInstance().setPlayBtnImg(false);

                }else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
                    LogUtils.e("WLH", "事件ID =缓冲 " + event);

                }else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
                    LogUtils.e("WLH", "事件ID = 缓冲完毕" + event);

                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {
                if(mListener!=null){
                    mListener.onNetStatus(player,status);
                }
            }
        });
    }

    public interface MyTXVodPlayerListener{
        void onPlayEvent(TXVodPlayer player, int event, Bundle param);
        void onNetStatus(TXVodPlayer player, Bundle status);

        void onResume();
        void onPause();

        void onStop();

        void onStartPlay();

        void reSetView();

    }

    /**
     * nURL is stored before it is checked, so getnURL returns even a null or empty URL that was
     * rejected.
     */
    public void startPlay(String nURL){
        this.nURL = nURL;
        if( mVodPlayer == null || nURL==null || nURL.equals("")){
            if(mListener!=null){
                mListener.reSetView();
            }
            return;
        }
        // Speech is stopped first so that only one audio source plays.
        TTSUtils.getInstance().stopSpeaking();
        if(mVodPlayer.isPlaying()){
            mVodPlayer.stopPlay(true);
        }
        isPauseing = false;
        LogUtils.e("WLH", "startPlay = "+this.nURL);
        // The player receives the trimmed URL, while nURL keeps the string exactly as it was
        // passed in.
        mVodPlayer.startPlay(this.nURL.trim());
        MyApplication.getInstance().mTXVodOrTTS = MyFloatView.TXVOD;
        MyFloatView.getInstance().addView();
        MyFloatView.getInstance().setPlayBtnImg(true);
        if(mListener!=null){
            mListener.onStartPlay();
        }
    }
    public void resume(){
        // Resuming is refused while isPlayEnd is true: before the first begin event, after an end
        // or disconnect event, or after stopPlay.
        if( mVodPlayer == null ||  isPlayEnd){
            if(mListener!=null){
                mListener.reSetView();
            }
            return;
        }
        isPauseing = false;
        mVodPlayer.resume();
        MyApplication.getInstance().mTXVodOrTTS = MyFloatView.TXVOD;
        MyFloatView.getInstance().addView();
        MyFloatView.getInstance().setPlayBtnImg(true);
        if(mListener!=null){
            mListener.onResume();
        }
    }
    public void pause(){
        // Pausing requires the player to report that it is playing; otherwise the listener is
        // asked to reset its view.
        if( mVodPlayer == null || !mVodPlayer.isPlaying()){
            if(mListener!=null){
                mListener.reSetView();
            }
            return;
        }
        isPauseing = true;
        mVodPlayer.pause();
        MyFloatView.getInstance().setPlayBtnImg(false);
        if(mListener!=null){
            mListener.onPause();
        }
    }
    public void stopPlay(boolean clearLastImage){
        if( mVodPlayer != null){
            // Marking the end here means resume is refused until a new PLAY_EVT_PLAY_BEGIN
            // arrives.
            isPlayEnd = true;
            isPauseing = false;
            mVodPlayer.stopPlay(clearLastImage);
            if(mListener!=null){
                mListener.onStop();
            }
        }
    }

    public boolean isPlaying(){
        if( mVodPlayer != null){
            return mVodPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Takes a percentage, limits it to the range 0 to 100, and seeks to that fraction of
     * getDuration using int arithmetic. For a duration of 240 and i = 25 the target is 240*25/100
     * = 60. For a duration of 7 and i = 50 it is 350/100 = 3, because the division truncates.
     */
    public void seek(int i ){
        if(mVodPlayer==null){
            return;
        }
        if(i <0){
            i = 0;
        }
        if(i >100){
            i = 100;
        }
        duration = (int) mVodPlayer.getDuration();
        mVodPlayer.seek(duration*i/100);
    }

}
