package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SquareApi: comments on the apps' items (SquareBiz): doAddComment (type, appid, appuid, comment,
 * toid) gives the new comment; getAppComment (type, appid, max_id, count) gives {comments, comment:
 * the total}, newest first. Kept in memory.
 */
final class SquareApi extends Module {
	private final List<JsonObject> comments = new ArrayList<>();
	private int nextId;

	SquareApi(Store store) {
		super("SquareApi", store);
		on("doAddComment", this::add);
		on("getAppComment", c -> page(c.getInt("type", 0), c.getInt("appid", 0), c.getInt("max_id", 0), c.getInt("count", 20)));
		reset();
	}

	void reset() {
		comments.clear();
		nextId = 1;
	}

	private Object add(Call c) throws Call.Fail {
		String text = c.need("comment", "评论内容不能为空");
		JsonObject o = new JsonObject();
		o.addProperty("id", nextId++);
		o.addProperty("type", c.getInt("type", 0));
		o.addProperty("appid", c.getInt("appid", 0));
		o.addProperty("appuid", c.getInt("appuid", 0));
		o.addProperty("uid", c.user.id);
		o.addProperty("comment", text);
		o.addProperty("ctime", System.currentTimeMillis() / 1000);
		o.addProperty("toId", c.getInt("toid", 0));
		o.addProperty("status", 1);
		o.addProperty("uname", c.user.truename);
		o.addProperty("uface", c.user.face);
		comments.add(0, o);
		return o;
	}

	/** the comments on one item: {comments (at most count, below max_id when given), comment: total} */
	JsonObject page(int type, int appid, int maxId, int count) {
		JsonArray page = new JsonArray();
		int total = 0;
		for (JsonObject o : comments)
			if (o.get("type").getAsInt() == type && o.get("appid").getAsInt() == appid) {
				total++;
				if ((maxId <= 0 || o.get("id").getAsInt() < maxId) && page.size() < count)
					page.add(o);
			}
		JsonObject r = new JsonObject();
		r.add("comments", page);
		r.addProperty("comment", total);
		return r;
	}
}
