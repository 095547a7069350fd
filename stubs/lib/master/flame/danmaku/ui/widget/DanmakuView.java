/*
 * Stand-in for the DanmakuFlameMaster renderer (master.flame.danmaku; not rebuilt):
 * a plain view that scrolls each item's text from right to left across its lines (one line
 * after another), drawn through the context's cache stuffer. prepare() takes the parser's
 * items and reports Callback.prepared() on the main thread; the clock (getCurrentTime) runs
 * while started and not paused. A tap on an item calls OnDanmakuClickListener.onDanmakuClick
 * with the items under the tap; a tap elsewhere calls onViewClick.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private static final long BASE_DURATION_MS = 3800;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /** Items on screen (or waiting for their time), with the line each was given. */
    private final List<Shown> items = new ArrayList<Shown>();
    private int nextLine;

    private DanmakuContext config;
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private Danmakus tapped;
    private volatile boolean prepared;
    private boolean started;
    private boolean paused;
    private long clockBase;      // accumulated clock while not running
    private long runningSince;   // uptime when the clock last started running

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        if (parser != null) {
            parser.setConfig(config);
            IDanmakus parsed = parser.getDanmakus();
            if (parsed != null) {
                for (BaseDanmaku d : parsed) {
                    addDanmaku(d);
                }
            }
        }
        prepared = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public synchronized void start() {
        started = true;
        paused = false;
        runningSince = SystemClock.uptimeMillis();
        postInvalidate();
    }

    @Override
    public synchronized void pause() {
        if (started && !paused) {
            clockBase = getCurrentTime();
            paused = true;
        }
    }

    @Override
    public synchronized void resume() {
        if (started && paused) {
            paused = false;
            runningSince = SystemClock.uptimeMillis();
            postInvalidate();
        }
    }

    @Override
    public synchronized void release() {
        prepared = false;
        started = false;
        paused = false;
        clockBase = 0;
        for (Shown s : items) {
            releaseItem(s.item);
        }
        items.clear();
        mainHandler.removeCallbacksAndMessages(null);
        postInvalidate();
    }

    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public synchronized long getCurrentTime() {
        return started && !paused ? clockBase + SystemClock.uptimeMillis() - runningSince : clockBase;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null || config == null) {
            return;
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        boolean worker = Looper.myLooper() != Looper.getMainLooper();
        if (stuffer.getProxy() != null) {
            stuffer.getProxy().prepareDrawing(item, worker);
        }
        synchronized (this) {
            dropExpired(getCurrentTime());
            paint.setTextSize(item.textSize * config.getScaleTextSize());
            stuffer.measure(item, paint, worker);
            items.add(new Shown(item, nextLine));
            nextLine = (nextLine + 1) % config.getScrollLines();
        }
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (config == null) {
            return;
        }
        long now = getCurrentTime();
        dropExpired(now);
        for (Shown s : items) {
            float left = leftOf(s.item, now);
            if (left != Float.POSITIVE_INFINITY) {
                paint.setTextSize(s.item.textSize * config.getScaleTextSize());
                config.getCacheStuffer().drawDanmaku(s.item, canvas, left, topOf(s), paint);
            }
        }
        if (!items.isEmpty() && started && !paused) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Danmakus hits = new Danmakus();
            synchronized (this) {
                if (config != null) {
                    long now = getCurrentTime();
                    for (Shown s : items) {
                        float left = leftOf(s.item, now);
                        float top = topOf(s);
                        if (left != Float.NEGATIVE_INFINITY && left != Float.POSITIVE_INFINITY
                                && event.getX() >= left && event.getX() <= left + s.item.paintWidth
                                && event.getY() >= top && event.getY() <= top + s.item.paintHeight) {
                            hits.addItem(s.item);
                        }
                    }
                }
            }
            tapped = hits;
            return performClick();
        }
        return super.onTouchEvent(event);
    }

    /** A click: onDanmakuClick with the items under the last tap, else onViewClick. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Danmakus hits = tapped;
        tapped = null;
        if (clickListener != null) {
            boolean done = hits != null && hits.size() > 0 && clickListener.onDanmakuClick(hits);
            if (!done) {
                done = clickListener.onViewClick(this);
            }
            handled |= done;
        }
        return handled;
    }

    private void dropExpired(long now) {
        Iterator<Shown> it = items.iterator();
        while (it.hasNext()) {
            Shown s = it.next();
            if (leftOf(s.item, now) == Float.NEGATIVE_INFINITY) {
                it.remove();
                releaseItem(s.item);
            }
        }
    }

    /** Left edge at the clock time; +inf before the item's time, -inf once it has left. */
    private float leftOf(BaseDanmaku item, long now) {
        long elapsed = now - item.getTime();
        if (elapsed < 0) {
            return Float.POSITIVE_INFINITY;
        }
        long duration = (long) (BASE_DURATION_MS * Math.max(0.1f, config.getScrollSpeedFactor()));
        if (elapsed > duration) {
            return Float.NEGATIVE_INFINITY;
        }
        float distance = getWidth() + item.paintWidth;
        return getWidth() - distance * elapsed / duration;
    }

    private float topOf(Shown s) {
        return s.line * s.item.paintHeight;
    }

    private void releaseItem(BaseDanmaku item) {
        BaseCacheStuffer stuffer = config == null ? null : config.getCacheStuffer();
        if (stuffer != null && stuffer.getProxy() != null) {
            stuffer.getProxy().releaseResource(item);
        }
    }

    private static final class Shown {
        final BaseDanmaku item;
        final int line;

        Shown(BaseDanmaku item, int line) {
            this.item = item;
            this.line = line;
        }
    }
}
