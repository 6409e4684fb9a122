package stubserver;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web pages under the main root (server_path) that the app's WebActivity opens: a web app's
 * page webapp/<name> (the trusted login: the user is the one whose token comes in the
 * access-token header that WebActivity sends; without a valid one the page asks to log in, 401),
 * a headline's page news/<id>, and the FAQ (index.php/index/Blog/index). Built from Store's data.
 */
final class WebPages {
	private static final Pattern WEBAPP = Pattern.compile("/webapp/([^/]+)/?$");
	private static final Pattern NEWS = Pattern.compile("/news/(\\d+)/?$");
	private static final Pattern FAQ = Pattern.compile("index\\.php/index/Blog/index/?$");

	/** a page: status and HTML */
	static final class Page {
		final int status;
		final String html;

		Page(int status, String html) {
			this.status = status;
			this.html = html;
		}
	}

	private final Store store;

	WebPages(Store store) {
		this.store = store;
	}

	static boolean serves(String path) {
		return WEBAPP.matcher(path).find() || NEWS.matcher(path).find() || FAQ.matcher(path).find();
	}

	/** the page at path for the caller c (under the store's lock) */
	Page page(String path, Call c) {
		Matcher m = WEBAPP.matcher(path);
		if (m.find())
			return webapp(m.group(1), c);
		m = NEWS.matcher(path);
		if (m.find())
			return news(Integer.parseInt(m.group(1)));
		if (store.faq == null)
			return new Page(404, html("未找到", "<p>页面不存在</p>"));
		return list(store.faq.title, store.faq.records.get("all"), store.faq.empty, null);
	}

	private Page webapp(String name, Call c) {
		Store.WebPage p = store.webapps.get(name);
		if (p == null)
			return new Page(404, html("未找到", "<p>应用不存在</p>"));
		String token = c.ex.getRequestHeaders().getFirst("access-token");
		if (token == null)
			token = c.get("access_token");
		Store.UserRec u = store.userByToken(token);
		if (u == null)
			return new Page(401, html(p.title, "<p class=\"login\">请先登录</p>"));
		return list(p.title, p.records.get(u.code), p.empty, u);
	}

	private Page news(int id) {
		for (Store.Headline h : store.headlines)
			if (h.id == id)
				return new Page(200, html(h.title, "<h1>" + esc(h.title) + "</h1><p class=\"time\">" + esc(h.ctime)
						+ "</p><p>" + esc(h.content) + "</p>"));
		return new Page(404, html("未找到", "<p>新闻不存在</p>"));
	}

	private Page list(String title, List<String> items, String empty, Store.UserRec u) {
		StringBuilder b = new StringBuilder();
		b.append("<h1>").append(esc(title)).append("</h1>");
		if (u != null)
			b.append("<p class=\"user\">").append(esc(u.username)).append("（").append(esc(u.code)).append("）</p>");
		if (items == null || items.isEmpty()) {
			b.append("<p class=\"empty\">").append(esc(empty)).append("</p>");
		} else {
			b.append("<ul>");
			for (String s : items)
				b.append("<li>").append(esc(s)).append("</li>");
			b.append("</ul>");
		}
		return new Page(200, html(title, b.toString()));
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
