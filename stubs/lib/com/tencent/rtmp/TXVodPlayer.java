/*
 * Stand-in for the Tencent cloud player SDK (com.tencent.rtmp; not rebuilt): an on-demand
 * player that hands the URL on to android.media.MediaPlayer (sound only; no video frames are
 * drawn into the TXCloudVideoView) and reports to its ITXVodPlayListener on the main thread:
 * PLAY_EVT_PLAY_BEGIN when playback starts, PLAY_EVT_PLAY_PROGRESS once a second while playing,
 * PLAY_EVT_PLAY_LOADING / PLAY_EVT_VOD_LOADING_END around buffering, PLAY_EVT_PLAY_END at the
 * end, and PLAY_ERR_NET_DISCONNECT when the source cannot be opened or playback fails.
 * isPlaying() is true from startPlay until the end, a pause or stopPlay.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {

    private static final int IDLE = 0, PREPARING = 1, PLAYING = 2, PAUSED = 3;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private TXVodPlayConfig config;
    private int renderMode;
    private boolean mute;

    private MediaPlayer mediaPlayer;
    private int state = IDLE;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (state == PLAYING && mediaPlayer != null) {
                Bundle param = new Bundle();
                int positionMs = 0, durationMs = 0;
                try {
                    positionMs = mediaPlayer.getCurrentPosition();
                    durationMs = mediaPlayer.getDuration();
                } catch (IllegalStateException ignored) {
                }
                param.putInt("EVT_PLAY_PROGRESS", positionMs / 1000);
                param.putInt("EVT_PLAY_DURATION", Math.max(0, durationMs) / 1000);
                param.putInt("EVT_PLAY_PROGRESS_MS", positionMs);
                param.putInt("EVT_PLAY_DURATION_MS", Math.max(0, durationMs));
                report(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
            }
            if (state == PLAYING) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public TXVodPlayer(Context context) {
        this.context = context;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /**
     * The view is only held; no frames reach it, unlike the SDK, which renders the video into it.
     */
    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    /**
     * Only stored; with no video drawn it changes nothing, unlike the SDK, where it sets how the
     * picture fills the view.
     */
    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    /** Starts playing the URL; 0 when started, -1 for an empty URL. */
    public int startPlay(String url) {
        release();
        if (url == null || url.trim().length() == 0) {
            return -1;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        state = PREPARING;
        try {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mediaPlayer || state != PREPARING) {
                        return;
                    }
                    mp.start();
                    state = PLAYING;
                    // This stub marks the start with PLAY_EVT_PLAY_BEGIN alone and never sends the
                    // SDK's other start events, such as the first video frame.
                    report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
                    handler.removeCallbacks(progressTick);
                    handler.post(progressTick);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    state = IDLE;
                    handler.removeCallbacks(progressTick);
                    report(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mediaPlayer) {
                        fail();
                    }
                    return true;
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mp != mediaPlayer) {
                        return false;
                    }
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        report(TXLiveConstants.PLAY_EVT_PLAY_LOADING, new Bundle());
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        report(TXLiveConstants.PLAY_EVT_VOD_LOADING_END, new Bundle());
                    }
                    return false;
                }
            });
            player.setDataSource(url);
            applyVolume();
            player.prepareAsync();
        } catch (Exception e) {
            fail();
        }
        return 0;
    }

    public void pause() {
        if (state == PLAYING && mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException ignored) {
            }
            state = PAUSED;
            handler.removeCallbacks(progressTick);
        }
    }

    public void resume() {
        if (state == PAUSED && mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                fail();
                return;
            }
            state = PLAYING;
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        }
    }

    /** Stops and frees the player; no further events are reported for the stopped URL. */
    public int stopPlay(boolean clearLastFrame) {
        // clearLastFrame is ignored, since no frame is ever shown; in the SDK, true clears the
        // last frame from the view.
        release();
        return 0;
    }

    public boolean isPlaying() {
        return state == PREPARING || state == PLAYING;
    }

    /** The loaded source's length in seconds; 0 before it is prepared. */
    public float getDuration() {
        if ((state == PLAYING || state == PAUSED) && mediaPlayer != null) {
            try {
                return Math.max(0, mediaPlayer.getDuration()) / 1000f;
            } catch (IllegalStateException ignored) {
            }
        }
        return 0;
    }

    /** Moves to the given second. */
    public void seek(int seconds) {
        if ((state == PLAYING || state == PAUSED) && mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(Math.max(0, seconds) * 1000);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            try {
                float v = mute ? 0f : 1f;
                mediaPlayer.setVolume(v, v);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private void fail() {
        release();
        report(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle());
    }

    private void release() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        MediaPlayer old = mediaPlayer;
        mediaPlayer = null;
        if (old != null) {
            try {
                old.release();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Hands the event to the listener on the main thread. */
    private void report(final int event, final Bundle param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayEvent(TXVodPlayer.this, event, param);
                }
            }
        });
    }
}
