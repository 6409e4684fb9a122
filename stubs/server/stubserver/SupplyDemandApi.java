/*
 * Keeps supply and demand posts in an in-memory list with the newest at index 0, and reset reseeds
 * one post of each type. Listing filters by type, by category (0 for all) and by an id below
 * max_id, and stops at count. Each post it gives back is a deep copy with a comment count read
 * from SquareApi's page, using comment type equal to the post type plus 1.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * SupplyDemandApi (SupplyDemandBiz): getSupplyOrDemand (type 1 supply / 2 demand, category 0 all,
 * max_id, count) newest first; getSupplyOrDemandInfo (supplyordemand_id, type: the comment type
 * 2/3, count) gives {supplyordemand, comments, comment}; publish (content, type, category, pic,
 * file; pic: the JSON array of WeiboBiz.upload answers, kept as type_data images); doDel (id, the
 * creator's own). Comments are SquareApi's. One seed item of each type; kept in memory.
 */
final class SupplyDemandApi extends Module {
	private final SquareApi square;
	private final List<JsonObject> items = new ArrayList<>();
	private int nextId;

	SupplyDemandApi(Store store, SquareApi square) {
		super("SupplyDemandApi", store);
		this.square = square;
		on("getSupplyOrDemand", this::list);
		on("getSupplyOrDemandInfo", this::info);
		on("publish", this::publish);
		on("doDel", this::delete);
		reset();
	}

	void reset() {
		items.clear();
		nextId = 1;
		item(store.userByCode("T1001"), 1, 4, "出售《数据结构》教材，九成新");
		item(store.userByCode("T1001"), 2, 1, "求购二手显示器一台");
	}

	private JsonObject item(Store.UserRec u, int type, int category, String content) {
		JsonObject o = new JsonObject();
		o.addProperty("id", nextId++);
		o.addProperty("creator", u.id);
		o.addProperty("creator_name", u.truename);
		o.addProperty("creator_face", u.face);
		o.addProperty("type", type);
		o.addProperty("category", category);
		o.addProperty("content", content);
		o.addProperty("ctime", System.currentTimeMillis() / 1000);
		o.add("type_data", new JsonArray());
		items.add(0, o);
		return o;
	}

	/** the item with its comment count (comment type: 2 for a supply, 3 for a demand) */
	private JsonObject shown(JsonObject o) {
		JsonObject s = o.deepCopy();
		s.addProperty("comment", square.page(o.get("type").getAsInt() + 1, o.get("id").getAsInt(), 0, 0).get("comment").getAsInt());
		return s;
	}

	private Object list(Call c) {
		int type = c.getInt("type", 1), category = c.getInt("category", 0), maxId = c.getInt("max_id", 0), count = c.getInt("count", 20);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : items)
			if (o.get("type").getAsInt() == type && (category == 0 || o.get("category").getAsInt() == category)
					&& (maxId <= 0 || o.get("id").getAsInt() < maxId) && out.size() < count)
				out.add(shown(o));
		return out;
	}

	private JsonObject byId(int id) {
		for (JsonObject o : items)
			if (o.get("id").getAsInt() == id)
				return o;
		return null;
	}

	private Object info(Call c) {
		JsonObject o = byId(c.getInt("supplyordemand_id", 0));
		if (o == null)
			return new JsonObject(); // "{}": deleted
		JsonObject r = square.page(c.getInt("type", 0), o.get("id").getAsInt(), 0, c.getInt("count", 10));
		r.add("supplyordemand", shown(o));
		return r;
	}

	private Object publish(Call c) throws Call.Fail {
		String content = c.need("content", "内容不能为空");
		int type = c.getInt("type", 0), category = c.getInt("category", -1);
		if (type != 1 && type != 2)
			throw new Call.Fail("09999", "类型错误");
		if (category < 1)
			throw new Call.Fail("09999", "请选择分类");
		JsonArray pics = new JsonArray();
		try {
			String pic = c.get("pic");
			if (pic != null && !pic.isEmpty())
				for (JsonElement e : JsonParser.parseString(pic).getAsJsonArray()) {
					JsonObject p = e.getAsJsonObject().deepCopy();
					p.addProperty("type", "image");
					pics.add(p);
				}
		} catch (RuntimeException e) {
			throw new Call.Fail("09999", "图片格式错误");
		}
		JsonObject o = item(c.user, type, category, content);
		o.add("type_data", pics);
		return shown(o);
	}

	private Object delete(Call c) throws Call.Fail {
		JsonObject o = byId(c.getInt("id", 0));
		if (o == null || o.get("creator").getAsInt() != c.user.id)
			throw new Call.Fail("09999", "无权删除");
		items.remove(o);
		return true;
	}
}
