/* Stand-in for the danmaku renderer library (master.flame.danmaku), which no registry serves: only the members the app calls. */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long d = curr - currMillisecond;
        currMillisecond = curr;
        return d;
    }
}
