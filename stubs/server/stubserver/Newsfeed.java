package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The newsfeed server (R.string.newsfeed_server_host, under /newsfeed/), as NewsfeedBiz1 and the
 * article pages call it: index.php/Api/NewsfeedApi/&lt;method&gt; with channelList (tenant),
 * articleList (channelId, pageNum, pageSize: {"generals", "headlines"}, headlines on page 1 only),
 * postComment (tenant, userCode, userName, userFace, articleId, content: the comment kept) and the
 * article page articleDetail/articleId/&lt;id&gt;/userCode/&lt;code&gt;/tenant/&lt;t&gt; (HTML, counts a
 * view). Channels and articles are seeded from newsfeed.json; comments and views are kept in memory.
 */
final class Newsfeed {
	static final class Seed {
		String tenant;
		List<Channel> channels = new ArrayList<>();
		List<Article> articles = new ArrayList<>();
	}

	static final class Channel {
		int id, locked, show, sort;
		String title, category;
	}

	static final class Article {
		long id;
		int channel, style;
		boolean headline;
		String title, summary, content;
		List<String> pics = new ArrayList<>();
		transient int views;
		transient List<JsonObject> comments = new ArrayList<>();
	}

	private final Gson gson = new Gson();
	private Seed seed;
	private final Map<Long, Article> articles = new LinkedHashMap<>();

	Newsfeed() {
		reset();
	}

	void reset() {
		try (InputStream in = openSeed()) {
			seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read newsfeed.json", e);
		}
		articles.clear();
		for (Article a : seed.articles) {
			a.comments = new ArrayList<>();
			articles.put(a.id, a);
		}
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = Newsfeed.class.getResourceAsStream("newsfeed.json");
		if (in != null)
			return in;
		return new FileInputStream(new File(System.getProperty("stubserver.newsfeed", "stubs/server/stubserver/newsfeed.json")));
	}

	/** true when path (below /newsfeed/) is the HTML article page */
	static boolean isPage(String path) {
		return path.contains("/articleDetail/");
	}

	/** Answers one API request (path below /newsfeed/); returns the result of the envelope. */
	Object handle(String path, Call c) throws Call.Fail {
		String method = path.replaceFirst("^index\\.php/Api/NewsfeedApi/", "").replaceAll("/.*$", "");
		switch (method) {
		case "channelList":
			checkTenant(c.get("tenant"));
			return seed.channels;
		case "articleList":
			return articleList(c);
		case "postComment":
			return postComment(c);
		default:
			throw new Call.Fail(404, "09999", "no such method: " + method);
		}
	}

	private void checkTenant(String tenant) throws Call.Fail {
		if (tenant == null || !tenant.equals(seed.tenant))
			throw new Call.Fail("09999", "未知的租户");
	}

	private JsonObject articleList(Call c) throws Call.Fail {
		int channelId = c.getInt("channelId", -1);
		int page = Math.max(1, c.getInt("pageNum", 1));
		int size = c.getInt("pageSize", 20);
		if (size <= 0)
			size = 20;
		JsonArray headlines = new JsonArray();
		List<Article> generals = new ArrayList<>();
		for (Article a : articles.values()) {
			if (a.channel != channelId)
				continue;
			if (a.headline)
				headlines.add(json(a));
			else
				generals.add(a);
		}
		JsonArray gen = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(generals.size(), page * size); i++)
			gen.add(json(generals.get(i)));
		JsonObject o = new JsonObject();
		o.add("generals", gen);
		o.add("headlines", page == 1 ? headlines : new JsonArray());
		return o;
	}

	private JsonObject json(Article a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("title", a.title);
		o.addProperty("summary", a.summary);
		o.addProperty("style", a.style);
		o.add("pics", gson.toJsonTree(a.pics));
		o.addProperty("comment_count", a.comments.size());
		o.addProperty("view_count", a.views);
		o.addProperty("is_up", a.headline);
		return o;
	}

	private JsonObject postComment(Call c) throws Call.Fail {
		checkTenant(c.get("tenant"));
		String userCode = c.need("userCode", "用户不能为空");
		String content = c.need("content", "评论内容不能为空");
		Article a = articles.get((long) c.getInt("articleId", -1));
		if (a == null)
			throw new Call.Fail("09999", "文章不存在");
		JsonObject comment = new JsonObject();
		comment.addProperty("id", a.comments.size() + 1);
		comment.addProperty("articleId", a.id);
		comment.addProperty("userCode", userCode);
		comment.addProperty("userName", c.get("userName"));
		comment.addProperty("userFace", c.get("userFace"));
		comment.addProperty("content", content);
		comment.addProperty("ctime", System.currentTimeMillis() / 1000);
		a.comments.add(comment);
		comment.addProperty("comment_count", a.comments.size());
		return comment;
	}

	/** the article page: status 200 with HTML, or 404 */
	WebPages.Page page(String path) {
		String[] parts = path.split("/");
		Map<String, String> kv = new LinkedHashMap<>();
		for (int i = 0; i + 1 < parts.length; i++)
			if (parts[i].equals("articleId") || parts[i].equals("userCode") || parts[i].equals("tenant"))
				kv.put(parts[i], parts[i + 1]);
		Article a = null;
		try {
			a = articles.get(Long.parseLong(kv.get("articleId")));
		} catch (RuntimeException e) {
			// no article
		}
		if (a == null || !seed.tenant.equals(kv.get("tenant")))
			return new WebPages.Page(404, "<html><body>文章不存在</body></html>");
		a.views++;
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(esc(a.title)).append("</title></head><body><h1>").append(esc(a.title))
				.append("</h1>").append(a.content).append("<p>阅读 ").append(a.views).append(" · 评论 ")
				.append(a.comments.size()).append("</p><ul id=\"comments\">");
		for (JsonObject cm : a.comments)
			b.append("<li>").append(esc(cm.get("userName").isJsonNull() ? "" : cm.get("userName").getAsString()))
					.append(": ").append(esc(cm.get("content").getAsString())).append("</li>");
		return new WebPages.Page(200, b.append("</ul></body></html>").toString());
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
