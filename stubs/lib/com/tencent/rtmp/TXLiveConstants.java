/*
 * Stand-in for the Tencent cloud player SDK (com.tencent.rtmp; not rebuilt): the event codes
 * and render modes the app uses. The codes are the numbers the app's listeners also compare
 * against directly (2004 begin, 2005 progress, 2006 end, 2007 loading, 2014 loading end,
 * -2301 network disconnect).
 */
package com.tencent.rtmp;

public final class TXLiveConstants {

    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int PLAY_EVT_PLAY_END = 2006;
    public static final int PLAY_EVT_PLAY_LOADING = 2007;
    public static final int PLAY_EVT_VOD_LOADING_END = 2014;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    private TXLiveConstants() {
    }
}
