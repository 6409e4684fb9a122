package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * MeetingApi: its accounts and their messages (ServiceAccounts), seeded from services.json; the
 * members of a meeting are its followers. Sign-ins: SignIn (a member signs in, as the scanned code
 * does), GetPersons (the members with is_sign_in), ManageSignIn (the meeting's maker marks a member
 * signed in, type 1, or not, type 0).
 */
final class MeetingApi extends ServiceAccounts {
	/** meeting id -> the ids of the members signed in */
	private Map<Integer, Set<Integer>> signed;

	MeetingApi(Store store) {
		super("MeetingApi", "meeting_message", store);
		on("GetPersons", c -> {
			JsonObject a = account(c);
			JsonArray r = new JsonArray();
			for (JsonElement f : followers(a)) {
				Store.UserRec u = store.users.get(f.getAsInt());
				if (u == null)
					continue;
				JsonObject o = store.userJson(u, false, c.user);
				o.addProperty("is_sign_in", signedIn(a).contains(u.id) ? 1 : 0);
				r.add(o);
			}
			return r;
		});
		on("SignIn", c -> {
			JsonObject a = account(c);
			if (!followers(a).contains(new JsonPrimitive(c.user.id)))
				throw new Call.Fail("09999", "你不是该会议的成员");
			signedIn(a).add(c.user.id);
			return true;
		});
		on("ManageSignIn", c -> {
			JsonObject a = account(c);
			if (a.get("maker").getAsInt() != c.user.id)
				throw new Call.Fail("09999", "只有会议的创建者可以管理签到");
			int uid = c.getInt("user_id", -1);
			if (!followers(a).contains(new JsonPrimitive(uid)))
				throw new Call.Fail("09999", "该用户不是会议成员");
			if (c.getInt("type", 0) == 1)
				signedIn(a).add(uid);
			else
				signedIn(a).remove(uid);
			return true;
		});
	}

	@Override
	void reset() {
		super.reset();
		signed = new HashMap<>();
	}

	private Set<Integer> signedIn(JsonObject a) {
		return signed.computeIfAbsent(a.get("id").getAsInt(), k -> new LinkedHashSet<>());
	}
}
