/* Stand-in for the danmaku renderer library (master.flame.danmaku), which no registry serves: only the members the app calls. */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_FIX_BOTTOM = 4;

    public long time;
    public CharSequence text;
    public int textColor;
    public float textSize = -1;
    public int padding;
    public byte priority;
    public boolean isLive;
    private final int type;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
