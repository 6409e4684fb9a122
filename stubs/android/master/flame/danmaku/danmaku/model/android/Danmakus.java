/* Stand-in for the danmaku renderer library (master.flame.danmaku), which no registry serves: only the members the app calls. */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
    /**
     * Items keep insertion order in this stub; the library's Danmakus keeps them sorted by time.
     */
    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

    public boolean addItem(BaseDanmaku item) {
        return items.add(item);
    }

    public int size() {
        return items.size();
    }

    public List<BaseDanmaku> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }
}
