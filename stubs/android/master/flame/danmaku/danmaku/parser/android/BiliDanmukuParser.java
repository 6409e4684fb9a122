/* Stand-in for the danmaku renderer library (master.flame.danmaku), which no registry serves: only the members the app calls. */
package master.flame.danmaku.danmaku.parser.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuFactory;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** Reads comment XML: <d p="seconds,type,size,color,...">text</d>. */
public class BiliDanmukuParser extends BaseDanmakuParser {
    private static final Pattern ITEM = Pattern.compile("<d\\s+p=\"([^\"]*)\"\\s*>(.*?)</d>", Pattern.DOTALL);

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        if (mDataSource == null || mDataSource.data() == null) {
            return result;
        }
        String xml = String.valueOf(mDataSource.data());
        DanmakuFactory factory = new DanmakuFactory();
        Matcher m = ITEM.matcher(xml);
        while (m.find()) {
            String[] p = m.group(1).split(",");
            try {
                int type = p.length > 1 ? Integer.parseInt(p[1].trim()) : BaseDanmaku.TYPE_SCROLL_RL;
                BaseDanmaku item = factory.createDanmaku(type);
                if (item == null) {
                    continue;
                }
                item.time = (long) (Float.parseFloat(p[0].trim()) * 1000);
                // The size is kept as given in this stub; the library's parser scales it by the
                // display density.
                if (p.length > 2) item.textSize = Float.parseFloat(p[2].trim());
                if (p.length > 3) item.textColor = (int) (0xff000000L | Long.parseLong(p[3].trim()));
                item.text = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
                result.addItem(item);
            } catch (NumberFormatException e) {
                // a malformed entry is skipped
            }
        }
        return result;
    }
}
