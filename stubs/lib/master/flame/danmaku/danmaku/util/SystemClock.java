/*
 * Stand-in for the DanmakuFlameMaster renderer (master.flame.danmaku; not rebuilt):
 * clock helpers.
 */
package master.flame.danmaku.danmaku.util;

public final class SystemClock {

    private SystemClock() {
    }

    /** Sleeps the calling thread; an interrupt ends the sleep early and stays set on the thread. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
