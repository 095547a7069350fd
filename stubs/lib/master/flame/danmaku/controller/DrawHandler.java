/*
 * Stand-in for the DanmakuFlameMaster renderer (master.flame.danmaku; not rebuilt):
 * holds the Callback a DanmakuView reports to (the stand-in view reports prepared() only, on the
 * main thread, once prepare() has parsed its items).
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {

    private DrawHandler() {
    }

    public interface Callback {

        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
