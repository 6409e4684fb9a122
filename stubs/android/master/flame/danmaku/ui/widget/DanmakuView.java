/* Stand-in for the danmaku renderer library (master.flame.danmaku), which no registry serves: only the members the app calls. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** Keeps the danmaku and a play clock; it draws nothing. */
public class DanmakuView extends View implements IDanmakuView {
    /**
     * Only prepared() is ever called on this callback in this stub; the library's view also calls
     * updateTimer, danmakuShown and drawingFinished as it draws.
     */
    private DrawHandler.Callback callback;
    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long basePosition;
    private long startedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        parser.setConfig(config);
        items.clear();
        items.addAll(parser.getDanmakus().getItems());
        prepared = true;
        // In this stub, prepared() runs at once on the calling thread; the library's view prepares
        // on its own handler thread and calls back later.
        if (callback != null) {
            callback.prepared();
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void start() {
        start(0);
    }

    @Override
    public void start(long position) {
        basePosition = position;
        startedAt = SystemClock.uptimeMillis();
        started = true;
        paused = false;
    }

    @Override
    public void pause() {
        if (started && !paused) {
            basePosition = getCurrentTime();
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (paused) {
            startedAt = SystemClock.uptimeMillis();
            paused = false;
        }
    }

    @Override
    public void seekTo(Long ms) {
        basePosition = ms;
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    public void release() {
        started = false;
        prepared = false;
        items.clear();
    }

    @Override
    public void clearDanmakusOnScreen() {
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? basePosition : basePosition + SystemClock.uptimeMillis() - startedAt;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        items.add(item);
    }

    /** The danmaku held so far (parsed and added). */
    public List<BaseDanmaku> getDanmakus() {
        return items;
    }
}
