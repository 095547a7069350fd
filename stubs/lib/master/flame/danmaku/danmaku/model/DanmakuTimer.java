/*
 * Stand-in for the DanmakuFlameMaster renderer (master.flame.danmaku; not rebuilt):
 * the play clock DrawHandler.Callback.updateTimer would receive. The stand-in view keeps its
 * clock itself (DanmakuView.getCurrentTime()) and does not report it.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
