package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud-disk server (R.string.cloud_disk_server_host, under /cloud/): each user's disk of
 * folders and files. BaseCloudDiskBiz calls api/&lt;module&gt;/&lt;method&gt; with the session token in
 * "x-session-token": user/login (POST username = user code, password, plain) gives {"token"};
 * user/fileKey?key= tells whether a download key is valid; file/list (nodeId, 0 the root; search,
 * a name part, over the whole folder tree below nodeId; listType "file" for files only; class
 * "none" or "dir"/"file"; key "date"|"name", order "desc"|"asc"; page, 20 a page) gives the nodes
 * as CloudNode reads them; file/download (nodeId, a JSON array of ids) gives {"key"}, which
 * /cloud/download?sk=&lt;key&gt; serves. A disk's owner also makes folders (file/mkdir: parentId, name),
 * uploads files (file/upload: parentId, multipart "file") and deletes nodes (file/delete: nodeId,
 * a folder with all below it). Answers: {"code":"00000","message","result"}.
 */
final class CloudDisk {
	static final int PAGE_SIZE = 20;

	static final class Node {
		long id, parentId, ctime;
		int uid;
		String name;
		boolean dir;
		byte[] data;
	}

	private final Store store;
	final Map<Long, Node> nodes = new HashMap<>();
	/** session token -> user id */
	private final Map<String, Integer> sessions = new HashMap<>();
	/** download key -> the node ids it opens */
	private final Map<String, List<Long>> keys = new HashMap<>();
	private long nextId = 1;

	CloudDisk(Store store) {
		this.store = store;
	}

	void reset() {
		nodes.clear();
		sessions.clear();
		keys.clear();
		nextId = 1;
	}

	/** path: what follows "/cloud/api/" */
	Object handle(String path, Call c, String token) throws Call.Fail {
		switch (path.toLowerCase()) {
		case "user/login":
			return login(c);
		case "user/filekey":
			return keys.containsKey(c.need("key", "key 不能为空"));
		}
		Integer uid = token == null ? null : sessions.get(token);
		if (uid == null)
			throw new Call.Fail("10005", "请先登录云盘");
		switch (path.toLowerCase()) {
		case "file/list":
			return list(uid, c);
		case "file/download": {
			List<Long> ids = new ArrayList<>();
			for (com.google.gson.JsonElement e : parseIds(c.need("nodeId", "nodeId 不能为空"))) {
				Node n = nodes.get(e.getAsLong());
				if (n == null || n.uid != uid || n.dir)
					throw new Call.Fail("00404", "文件不存在");
				ids.add(n.id);
			}
			String key = store.randomHex(16);
			keys.put(key, ids);
			JsonObject o = new JsonObject();
			o.addProperty("key", key);
			return o;
		}
		case "file/mkdir":
			return json(add(uid, parent(uid, c), c.need("name", "文件夹名不能为空"), true, null));
		case "file/upload": {
			byte[] data = c.files.get("file");
			if (data == null)
				throw new Call.Fail("09999", "没有文件");
			String name = c.get("name");
			if (name == null || name.isEmpty())
				name = c.fileNames.get("file");
			return json(add(uid, parent(uid, c), name, false, data));
		}
		case "file/delete": {
			Node n = nodes.get(parseLong(c.need("nodeId", "nodeId 不能为空")));
			if (n == null || n.uid != uid)
				throw new Call.Fail("00404", "文件不存在");
			delete(n);
			return true;
		}
		default:
			throw new Call.Fail(404, "09999", "no such method: " + path);
		}
	}

	/** /cloud/download?sk=: the file a key opens (the first, for a key of several), else null */
	Node download(String sk) {
		List<Long> ids = sk == null ? null : keys.get(sk);
		return ids == null || ids.isEmpty() ? null : nodes.get(ids.get(0));
	}

	private Object login(Call c) throws Call.Fail {
		String code = c.need("username", "用户名不能为空");
		String password = c.need("password", "密码不能为空");
		Store.UserRec u = store.userByCode(code);
		if (u == null || !Store.md5(password).equalsIgnoreCase(u.md5))
			throw new Call.Fail("00002", "用户名或密码错误");
		String token = store.randomHex(16);
		sessions.put(token, u.id);
		JsonObject o = new JsonObject();
		o.addProperty("token", token);
		return o;
	}

	private Object list(int uid, Call c) throws Call.Fail {
		long nodeId = parseLong(c.get("nodeId") == null ? "0" : c.get("nodeId"));
		if (nodeId != 0) {
			Node n = nodes.get(nodeId);
			if (n == null || n.uid != uid || !n.dir)
				throw new Call.Fail("00404", "文件夹不存在");
		}
		String search = c.get("search");
		boolean filesOnly = "file".equals(c.get("listType")) || "file".equals(c.get("class"));
		boolean dirsOnly = "dir".equals(c.get("class"));
		List<Node> out = new ArrayList<>();
		for (Node n : nodes.values()) {
			if (n.uid != uid)
				continue;
			boolean in = search == null || search.isEmpty() ? n.parentId == nodeId : isBelow(n, nodeId)
					&& n.name.toLowerCase().contains(search.toLowerCase());
			if (in && !(filesOnly && n.dir) && !(dirsOnly && !n.dir))
				out.add(n);
		}
		boolean byName = "name".equals(c.get("key"));
		boolean asc = "asc".equals(c.get("order"));
		out.sort((a, b) -> {
			int r = byName ? a.name.compareTo(b.name) : Long.compare(a.ctime, b.ctime);
			if (r == 0)
				r = Long.compare(a.id, b.id);
			return asc ? r : -r;
		});
		int page = Math.max(1, c.getInt("page", 1));
		JsonArray ja = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(out.size(), page * PAGE_SIZE); i++)
			ja.add(json(out.get(i)));
		return ja;
	}

	private boolean isBelow(Node n, long folderId) {
		if (folderId == 0)
			return true;
		for (Node p = nodes.get(n.parentId); p != null; p = nodes.get(p.parentId))
			if (p.id == folderId)
				return true;
		return false;
	}

	private long parent(int uid, Call c) throws Call.Fail {
		long parentId = parseLong(c.get("parentId") == null ? "0" : c.get("parentId"));
		if (parentId != 0) {
			Node p = nodes.get(parentId);
			if (p == null || p.uid != uid || !p.dir)
				throw new Call.Fail("00404", "文件夹不存在");
		}
		return parentId;
	}

	Node add(int uid, long parentId, String name, boolean dir, byte[] data) throws Call.Fail {
		if (name == null || name.trim().isEmpty())
			throw new Call.Fail("09999", "名称不能为空");
		for (Node n : nodes.values())
			if (n.uid == uid && n.parentId == parentId && n.name.equals(name.trim()))
				throw new Call.Fail("00409", "同名文件已存在");
		Node n = new Node();
		n.id = nextId++;
		n.uid = uid;
		n.parentId = parentId;
		n.name = name.trim();
		n.dir = dir;
		n.data = data;
		n.ctime = System.currentTimeMillis() / 1000;
		nodes.put(n.id, n);
		return n;
	}

	private void delete(Node n) {
		for (Node child : new ArrayList<>(nodes.values()))
			if (child.parentId == n.id)
				delete(child);
		nodes.remove(n.id);
		for (List<Long> ids : keys.values())
			ids.remove(n.id);
	}

	/** a node as CloudNode reads it */
	static JsonObject json(Node n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", n.id);
		o.addProperty("name", n.name);
		o.addProperty("is_dir", n.dir);
		o.addProperty("size", n.dir ? 0 : n.data.length);
		o.addProperty("ctime", n.ctime);
		return o;
	}

	private static com.google.gson.JsonArray parseIds(String s) throws Call.Fail {
		try {
			if (s.startsWith("["))
				return JsonParser.parseString(s).getAsJsonArray();
			JsonArray a = new JsonArray();
			a.add(Long.parseLong(s));
			return a;
		} catch (RuntimeException e) {
			throw new Call.Fail("09999", "nodeId 格式错误");
		}
	}

	private static long parseLong(String s) throws Call.Fail {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new Call.Fail("09999", "nodeId 格式错误");
		}
	}
}
