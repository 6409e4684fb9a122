package stubserver;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's personal letters (MessageApi): conversations (dual, group, "my computer") with
 * their members, the letters in them, and the reminders pushed to users. Kept in Store.letters and
 * emptied on Store.reset(); callers hold the store's lock.
 */
final class Letters {
	/** a conversation: type 1 two people, 2 a group chat, 3 the user and the user's computer */
	static final class Group {
		int id, type, orgId, creator;
		String title;
		/** every member, the current users included */
		final List<Integer> members = new ArrayList<>();
		long ctime;
	}

	/** one letter: type 1 a common letter, 2 a tip (members or title changed), 3 a removal tip */
	static final class Letter {
		int id, listId, fromUid, type, terminal;
		String content;
		long mtime;
		boolean withdrawn;
		/** the attachments as the app reads type_data: image, voice, cloud_file entries */
		JsonArray typeData = new JsonArray();
	}

	/** a reminder pushed to a user (RemindProcessor, RemindMessageActivity) */
	static final class Remind {
		int uid, status;
		String title, content, confirmButtonTitle, relevancy;
		long ctime;
	}

	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final Map<Integer, Letter> letters = new LinkedHashMap<>();
	final List<Remind> reminds = new ArrayList<>();
	private int nextGroupId = 1, nextLetterId = 1;
	private long lastMtime;

	void clear() {
		groups.clear();
		letters.clear();
		reminds.clear();
		nextGroupId = 1;
		nextLetterId = 1;
		lastMtime = 0;
	}

	Group newGroup(int type, int orgId, int creator) {
		Group g = new Group();
		g.id = nextGroupId++;
		g.type = type;
		g.orgId = orgId;
		g.creator = creator;
		g.ctime = System.currentTimeMillis() / 1000;
		groups.put(g.id, g);
		return g;
	}

	Letter newLetter(Group g, int fromUid, int type, String content) {
		Letter l = new Letter();
		l.id = nextLetterId++;
		l.listId = g.id;
		l.fromUid = fromUid;
		l.type = type;
		l.content = content;
		// seconds, each letter after the one before it, so the order of sending is kept
		long now = System.currentTimeMillis() / 1000;
		l.mtime = Math.max(now, lastMtime + 1);
		lastMtime = l.mtime;
		letters.put(l.id, l);
		return l;
	}

	/** the two-person conversation of a and b, or null */
	Group dual(int a, int b) {
		for (Group g : groups.values())
			if (g.type == 1 && g.members.size() == 2 && g.members.contains(a) && g.members.contains(b))
				return g;
		return null;
	}

	/** the user's "my computer" conversation, or null */
	Group endToEnd(int uid) {
		for (Group g : groups.values())
			if (g.type == 3 && g.members.contains(uid))
				return g;
		return null;
	}

	Letter last(int groupId) {
		Letter last = null;
		for (Letter l : letters.values())
			if (l.listId == groupId)
				last = l;
		return last;
	}

	int count(int groupId) {
		int n = 0;
		for (Letter l : letters.values())
			if (l.listId == groupId)
				n++;
		return n;
	}
}
