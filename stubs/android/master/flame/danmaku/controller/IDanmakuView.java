/* Stand-in for the danmaku renderer library (master.flame.danmaku), which no registry serves: only the members the app calls. */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void setVisibility(int visibility);
    void enableDanmakuDrawingCache(boolean enable);
    void setCallback(DrawHandler.Callback callback);
    void prepare(BaseDanmakuParser parser, DanmakuContext config);
    boolean isPrepared();
    boolean isPaused();
    void start();
    void start(long position);
    void pause();
    void resume();
    void seekTo(Long ms);
    void release();
    void clearDanmakusOnScreen();
    long getCurrentTime();
    void addDanmaku(BaseDanmaku item);
}
