/*
 * Stand-in for the DanmakuFlameMaster renderer (master.flame.danmaku; not rebuilt):
 * the screen the items are drawn for.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    float getDensity();
}
