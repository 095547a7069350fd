/*
 * Stand-in for the DanmakuFlameMaster renderer (master.flame.danmaku; not rebuilt):
 * a list of items in the order added.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {

    boolean addItem(BaseDanmaku item);

    /** The last item, or null when empty. */
    BaseDanmaku last();

    int size();
}
