/*
 * Stand-in for the Tencent cloud player SDK (com.tencent.rtmp; not rebuilt): the view a
 * TXVodPlayer is attached to. A plain FrameLayout (usable in layouts and from code); the
 * stand-in player plays the sound and draws no video frames.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Frees what the view holds for the player; the stand-in holds nothing. */
    public void onDestroy() {
        removeAllViews();
    }
}
