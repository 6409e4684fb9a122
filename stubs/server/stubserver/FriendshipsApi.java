package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FriendshipsApi: who follows whom (FriendsBiz). create / destroy follow or unfollow user_id and
 * answer the caller's follow state towards that user (is_followed: "unfollow", "havefollow" or
 * "eachfollow" when the other follows back); following / followers list a user's followed users or
 * followers, newest follow first, paged by the follow's number (max_id: only those below it, 0 for
 * the first page) and count. The follows are Store.follows ("follower>followed").
 */
final class FriendshipsApi extends Module {
	FriendshipsApi(Store store) {
		super("FriendshipsApi", store);
		on("create", this::create);
		on("destroy", this::destroy);
		on("following", c -> list(c, true));
		on("followers", c -> list(c, false));
	}

	private Store.UserRec target(Call c) throws Call.Fail {
		int id = c.getInt("user_id", 0);
		Store.UserRec u = store.users.get(id);
		if (u == null)
			throw new Call.Fail("00001", "用户不存在");
		return u;
	}

	private Object create(Call c) throws Call.Fail {
		Store.UserRec u = target(c);
		if (u == c.user)
			throw new Call.Fail("09999", "不能关注自己");
		String key = c.user.id + ">" + u.id;
		if (store.follows.add(key)) {
			store.followSeq.put(key, ++store.followCounter);
			// the followed user's notice and its unread count
			Store.SysNotice n = new Store.SysNotice();
			n.id = ++store.sysNoticeSeq;
			n.uid = u.id;
			n.sender = c.user.id;
			n.title = c.user.username + "关注了你";
			n.sendtime = System.currentTimeMillis() / 1000;
			store.sysNotices.add(n);
			store.unread.computeIfAbsent(u.id, k -> new java.util.LinkedHashMap<>()).merge("follow", 1, Integer::sum);
		}
		return state(c.user, u);
	}

	private Object destroy(Call c) throws Call.Fail {
		Store.UserRec u = target(c);
		String key = c.user.id + ">" + u.id;
		store.follows.remove(key);
		store.followSeq.remove(key);
		return state(c.user, u);
	}

	/** {"is_followed": viewer's state towards u} */
	private JsonObject state(Store.UserRec viewer, Store.UserRec u) {
		boolean a = store.follows.contains(viewer.id + ">" + u.id), b = store.follows.contains(u.id + ">" + viewer.id);
		JsonObject o = new JsonObject();
		o.addProperty("is_followed", a && b ? "eachfollow" : a ? "havefollow" : "unfollow");
		return o;
	}

	/** the users that user_id follows (following) or that follow user_id (followers) */
	private Object list(Call c, boolean following) throws Call.Fail {
		Store.UserRec of = target(c);
		int maxId = c.getInt("max_id", 0);
		int count = c.getInt("count", 20);
		List<Map.Entry<String, Integer>> pairs = new ArrayList<>();
		for (Map.Entry<String, Integer> e : store.followSeq.entrySet()) {
			String[] ab = e.getKey().split(">");
			int mine = Integer.parseInt(following ? ab[0] : ab[1]);
			if (mine == of.id && (maxId <= 0 || e.getValue() < maxId))
				pairs.add(e);
		}
		pairs.sort((x, y) -> y.getValue() - x.getValue());
		JsonArray out = new JsonArray();
		for (Map.Entry<String, Integer> e : pairs) {
			if (out.size() >= count)
				break;
			String[] ab = e.getKey().split(">");
			Store.UserRec other = store.users.get(Integer.parseInt(following ? ab[1] : ab[0]));
			if (other != null)
				out.add(followJson(e.getValue(), other));
		}
		return out;
	}

	/** one followed user or follower as the app's FollowedUser / FollowerUser read it */
	private static JsonObject followJson(int id, Store.UserRec u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("uid", u.id);
		o.addProperty("username", u.username);
		o.addProperty("face", u.face);
		o.addProperty("sex", u.sex);
		o.addProperty("code", u.code);
		o.addProperty("py", u.py);
		return o;
	}
}
