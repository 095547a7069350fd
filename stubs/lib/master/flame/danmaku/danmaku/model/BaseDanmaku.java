/*
 * Stand-in for the DanmakuFlameMaster renderer (master.flame.danmaku; not rebuilt):
 * one comment item (text, style, the time it enters the screen, the size measured for it).
 * Only right-to-left scrolling items (TYPE_SCROLL_RL) exist here.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;

    public int index;
    /** The sender's id; free for the app's own use. */
    public int userId;
    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    /** Size of the drawn item, set by the cache stuffer's measure. */
    public float paintWidth;
    public float paintHeight;

    private long time;

    /** The view-clock time (ms) at which the item enters the screen. */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
