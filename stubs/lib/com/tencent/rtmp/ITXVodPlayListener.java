/*
 * Stand-in for the Tencent cloud player SDK (com.tencent.rtmp; not rebuilt): the listener
 * TXVodPlayer reports to, on the main thread. onPlayEvent gets a TXLiveConstants event code;
 * for PLAY_EVT_PLAY_PROGRESS the Bundle holds "EVT_PLAY_PROGRESS" / "EVT_PLAY_DURATION"
 * (seconds, int) and "EVT_PLAY_PROGRESS_MS" / "EVT_PLAY_DURATION_MS" (ms, int).
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {

    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
