/*
 * STAND-IN for the app's back end, which can't be had. A small working replacement: one plain JDK
 * com.sun.net.httpserver server on 127.0.0.1 (port 18080 unless told otherwise) that serves the
 * endpoints the app calls, reads the form fields its Biz classes send, keeps users, organizations,
 * tokens, codes and posts in memory (seeded from data.json beside this file) and answers in the
 * JSON shape BaseBiz.parseResponse expects: {"code":"00000","message":...,"result":...}, a
 * business error as another code with its message, HTTP 401 for a missing or bad access_token.
 *
 * Tests start it in-process (StubServer.start(port), reset(), stop()); `main` runs it alone:
 *   java -cp <classes>:gson.jar stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	public static final int DEFAULT_PORT = 18080;
	/** the official organization's id (AppConfig.OFFICIAL_ORG_ID) */
	static final int OFFICIAL_ORG_ID = 1;

	/** main API: [server_path]index.php/api/<Module>/<method> */
	private static final Pattern API = Pattern.compile("index\\.php/api/([^/]+)/([^/?]+)/?$");
	private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Store store = new Store();
	/** the teaching server, under /teaching/ (Teaching) */
	private final Teaching teaching = new Teaching(store);
	/** the cloud-disk server, under /cloud/ (CloudDisk) */
	private final CloudDisk cloud = new CloudDisk(store);
	/** the newsfeed server, under /newsfeed/ (Newsfeed) */
	private final Newsfeed newsfeed = new Newsfeed();
	/** the education (course choice) server, under /education/ (Education) */
	private final Education education = new Education(store);
	private final Map<String, Module> modules = new HashMap<>();
	private WalletApi wallet;
	private final HttpServer http;
	/** the media server behind LiveApi's push addresses (rtmp://127.0.0.1:1935/live/...) */
	private final RtmpIngest rtmp = new RtmpIngest();
	private final ExecutorService pool;

	private StubServer(int port) throws IOException {
		add(new Oauth2(store));
		add(new UserApi(store));
		add(new TrustApp(store));
		add(new OrganizationApi(store));
		add(new IdeaApi(store));
		add(new AppApi(store));
		add(new SearchApi(store));
		add(new StatisticApi(store));
		add(new MessageApi(store));
		add(new OrgStructApi(store));
		add(new FriendshipsApi(store));
		add(new StatusesApi(store));
		add(new FavoritesApi(store));
		add(new ScanCodeApi(store, add(new AssetsManageApi(store))));
		wallet = add(new WalletApi(store));
		LiveApi live = add(new LiveApi(store));
		add(new StreamApi(store, live));
		add(new TeachingApi(store, live));
		add(new RollCallApi(store));
		add(new SupplyDemandApi(store, add(new SquareApi(store))));
		add(new CourseApi(store));
		add(new MeetingApi(store));
		add(new ServiceApi(store));
		add(new OneStepRelationApi(store));
		add(new Api(store));

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	private <M extends Module> M add(M m) {
		modules.put(m.name.toLowerCase(), m);
		return m;
	}

	// ---- test hooks ----

	/** Starts the server on port, or returns the one already running there. */
	public static synchronized StubServer start(int port) {
		StubServer s = RUNNING.get(port);
		if (s == null) {
			// one started by another class loader (another Robolectric sandbox, e.g. native graphics)
			// holds the port: it is stopped, as a test resets the data anyway
			Object other = System.getProperties().get("stubserver.running." + port);
			if (other instanceof AutoCloseable) {
				try {
					((AutoCloseable) other).close();
				} catch (Exception e) {
					// already stopped
				}
			}
			try {
				s = new StubServer(port);
			} catch (IOException e) {
				throw new IllegalStateException("stubserver: cannot listen on 127.0.0.1:" + port, e);
			}
			RUNNING.put(port, s);
			final StubServer started = s;
			System.getProperties().put("stubserver.running." + port, (AutoCloseable) started::stop);
		}
		return s;
	}

	public static StubServer start() {
		return start(DEFAULT_PORT);
	}

	public void stop() {
		synchronized (StubServer.class) {
			RUNNING.values().remove(this);
		}
		http.stop(0);
		pool.shutdownNow();
		rtmp.close();
	}

	/** Back to the data of data.json: registrations, tokens, codes, edits and posts are dropped. */
	public void reset() {
		synchronized (store) {
			store.reset();
			teaching.reset();
			cloud.reset();
			((AssetsManageApi) modules.get("assetsmanageapi")).reset();
			((LiveApi) modules.get("liveapi")).reset();
			((RollCallApi) modules.get("rollcallapi")).reset();
			((SquareApi) modules.get("squareapi")).reset();
			((SupplyDemandApi) modules.get("supplydemandapi")).reset();
			((OneStepRelationApi) modules.get("onesteprelationapi")).reset();
			for (Module m : modules.values())
				if (m instanceof ServiceAccounts)
					((ServiceAccounts) m).reset();
			newsfeed.reset();
			rtmp.reset();
			education.reset();
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last verification code sent to mobile (or asked for an account), or null. */
	public String lastVerificationCode(String mobile) {
		synchronized (store) {
			Store.Code c = store.codes.get(mobile);
			return c == null ? null : c.value;
		}
	}

	/** A user as user_info answers it (without password), by code; null if none. */
	public JsonObject user(String code) {
		synchronized (store) {
			Store.UserRec u = store.userByCode(code);
			return u == null ? null : store.userJson(u, true, null);
		}
	}

	/** Whether plain is the password of the user with this code. */
	public boolean passwordIs(String code, String plain) {
		synchronized (store) {
			Store.UserRec u = store.userByCode(code);
			return u != null && Store.md5(plain).equalsIgnoreCase(u.md5);
		}
	}

	/** What the PC page does: opens a login waiting for a scan; gives "clientId,timestamp" as its code carries. */
	public String requestPcLogin() {
		synchronized (store) {
			Store.PcLogin l = newPcLogin();
			return l.clientId + "," + l.timestamp;
		}
	}

	/** The video frames that the RTMP stand-in took for publishName (LiveApi's publish_name). */
	public int rtmpVideoFrames(String publishName) {
		int[] n = rtmp.frames.get(publishName);
		return n == null ? 0 : n[0];
	}

	/** Whether publishName is being published to the RTMP stand-in now. */
	public boolean rtmpPublishing(String publishName) {
		return rtmp.publishing.contains(publishName);
	}

	/** The code of the user who confirmed the PC login clientId, or null. */
	public String pcLoginConfirmedBy(String clientId) {
		synchronized (store) {
			Store.PcLogin l = store.pcLogins.get(clientId);
			Store.UserRec u = l == null || l.confirmedBy == null ? null : store.users.get(l.confirmedBy);
			return u == null ? null : u.code;
		}
	}

	/** The feedback texts received (IdeaApi/addIdea) from the user with this code, oldest first. */
	public java.util.List<String> ideasOf(String code) {
		synchronized (store) {
			java.util.List<String> out = new java.util.ArrayList<>();
			Store.UserRec u = store.userByCode(code);
			for (Store.Idea i : store.ideas)
				if (u != null && i.uid == u.id)
					out.add(i.content);
			return out;
		}
	}

	/** Publishes a new app version (what version.php describes and /download/ serves). */
	public void publishVersion(int versionCode, String versionName, int supportMinVersion, String message) {
		synchronized (store) {
			store.version.android_version_code = versionCode;
			store.version.android = versionName;
			store.version.android_support_min_version = supportMinVersion;
			store.version.android_update_message = message;
		}
	}

	/** The files kept (uploaded pictures, videos, voices, ...), by name. */
	public java.util.Map<String, byte[]> files() {
		synchronized (store) {
			return new java.util.HashMap<>(store.files);
		}
	}

	/** The texts of the letters kept in conversation listId, oldest first (all of them for 0). */
	public java.util.List<String> letters(int listId) {
		synchronized (store) {
			java.util.List<String> out = new java.util.ArrayList<>();
			for (Letters.Letter l : store.letters.letters.values())
				if (listId == 0 || l.listId == listId)
					out.add(l.content);
			return out;
		}
	}

	/** The member ids of conversation listId, or null. */
	public java.util.List<Integer> members(int listId) {
		synchronized (store) {
			Letters.Group g = store.letters.groups.get(listId);
			return g == null ? null : new java.util.ArrayList<>(g.members);
		}
	}

	/** The title of conversation listId, or null. */
	public String title(int listId) {
		synchronized (store) {
			Letters.Group g = store.letters.groups.get(listId);
			return g == null ? null : g.title;
		}
	}

	/**
	 * What the back end does when something the user waits for happens (an approval, a booking):
	 * keeps a reminder for the user with this code and pushes it ({"type":"remind"}). status 1
	 * success, 2 failure; relevancy the page its button opens, or null.
	 */
	public void remind(String code, String title, String content, String confirmButtonTitle, int status, String relevancy) {
		Letters.Remind r = new Letters.Remind();
		synchronized (store) {
			Store.UserRec u = store.userByCode(code);
			if (u == null)
				throw new IllegalArgumentException("no user " + code);
			r.uid = u.id;
			r.title = title;
			r.content = content;
			r.confirmButtonTitle = confirmButtonTitle;
			r.status = status;
			r.relevancy = relevancy;
			r.ctime = System.currentTimeMillis() / 1000;
			store.letters.reminds.add(r);
		}
		JsonObject data = new JsonObject();
		data.addProperty("title", title);
		data.addProperty("content", content);
		data.addProperty("confirm_button_title", confirmButtonTitle);
		data.addProperty("status", status);
		data.addProperty("relevancy", relevancy);
		Push.send(r.uid, "remind", data);
	}

	private Store.PcLogin newPcLogin() {
		Store.PcLogin l = new Store.PcLogin();
		l.clientId = store.randomHex(8);
		l.at = System.currentTimeMillis();
		l.timestamp = String.valueOf(l.at / 1000);
		store.pcLogins.put(l.clientId, l);
		return l;
	}

	/** The texts of the posts kept in organization orgId (all for 0), newest first (StatusesApi). */
	public java.util.List<String> posts(int orgId) {
		synchronized (store) {
			java.util.List<String> out = new java.util.ArrayList<>();
			for (Store.Weibo w : store.weibos)
				if (orgId == 0 || w.company_id == orgId)
					out.add(0, w.content);
			return out;
		}
	}

	/** The texts of the comments kept on the post whose text is postText, oldest first. */
	public java.util.List<String> commentsOn(String postText) {
		synchronized (store) {
			java.util.List<String> out = new java.util.ArrayList<>();
			for (Store.Weibo w : store.weibos)
				if (w.content.equals(postText))
					for (Store.WeiboComment c : store.weiboComments)
						if (c.weibo_id == w.id)
							out.add(c.content);
			return out;
		}
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher m = API.matcher(path);
			if (m.find()) {
				api(ex, m.group(1), m.group(2));
			} else if (path.startsWith("/cloud/")) {
				cloud(ex, path.substring("/cloud/".length()));
			} else if (path.startsWith("/education/")) {
				education(ex, path.substring("/education/".length()));
			} else if (path.startsWith("/newsfeed/")) {
				newsfeed(ex, path.substring("/newsfeed/".length()));
			} else if (path.startsWith("/teaching/")) {
				teaching(ex, path.substring("/teaching/".length()));
			} else if (path.endsWith("/version.php")) {
				version(ex);
			} else if (path.startsWith("/danmaku/")) {
				danmaku(ex, path.substring("/danmaku/".length()));
			} else if (path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()));
			} else if (path.startsWith("/download/")) {
				download(ex, path.substring("/download/".length()));
			} else if (path.equals("/pc/qrlogin")) {
				pcLogin(ex);
			} else if (WebPages.serves(path)) {
				page(ex, path);
			} else {
				System.err.println("stubserver: no endpoint " + ex.getRequestMethod() + " " + path);
				send(ex, 404, "application/json", error("09999", "no such endpoint: " + path));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json", error("09999", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String moduleName, String methodName) throws IOException {
		Module module = modules.get(moduleName.toLowerCase());
		Module.Method method = module == null ? null : module.method(methodName);
		if (method == null) {
			System.err.println("stubserver: no method " + moduleName + "/" + methodName);
			send(ex, 404, "application/json", error("09999", "no such method: " + moduleName + "/" + methodName));
			return;
		}
		calls.merge((moduleName + "/" + methodName).toLowerCase(), 1, Integer::sum);
		Call c = new Call(ex, store);
		int status;
		JsonObject out;
		synchronized (store) {
			c.user = store.userByToken(c.token());
			if (c.user == null && !module.isOpen(methodName)) {
				status = 401;
				out = error("10011", "invalid access_token");
			} else {
				try {
					out = ok(method.call(c));
					status = 200;
				} catch (Call.Fail f) {
					status = f.status;
					out = error(f.code, f.getMessage());
				}
			}
		}
		send(ex, status, "application/json", out);
	}

	/** the education server: its answer in the same envelope as the main API */
	private void education(HttpExchange ex, String path) throws IOException {
		Education.Req r = new Education.Req(ex);
		// a business error comes with HTTP 200 (EducationBiz reads only 200, 401 and 404)
		answer(ex, () -> education.handle(path, r), st -> st == 400 ? 200 : st);
	}

	/** the newsfeed server: its article pages, else its answer in the same envelope as the main API */
	private void newsfeed(HttpExchange ex, String path) throws IOException {
		Call c = new Call(ex, store);
		if (Newsfeed.isPage(path)) {
			WebPages.Page p;
			synchronized (store) {
				p = newsfeed.page(path);
			}
			byte[] b = p.html.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(p.status, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
			return;
		}
		answer(ex, () -> newsfeed.handle(path, c), st -> st);
	}

	/** the teaching server: its answer in the same envelope as the main API */
	private void teaching(HttpExchange ex, String path) throws IOException {
		Call c = new Call(ex, store);
		String token = ex.getRequestHeaders().getFirst("x-session-token");
		if (token == null)
			token = ex.getRequestHeaders().getFirst("token");
		if (token == null)
			token = ex.getRequestHeaders().getFirst("Auth-Token");
		String t = token;
		answer(ex, () -> teaching.handle(path, c, t), st -> st);
	}

	/**
	 * What the teaching server does when a course's teacher sends a message: pushes it to the
	 * teaching broker topic of each of the course's students. cardTitle non-null makes it a card
	 * that opens url. Returns the message as pushed (JSON).
	 */
	public String sendCourseMessage(long courseId, String content, String cardTitle, String url) {
		synchronized (store) {
			return teaching.sendCourseMessage(courseId, content, cardTitle, url).toString();
		}
	}

	/** The ids of the teachers the user with this code follows on the teaching server. */
	public java.util.Set<Long> teachingFollows(String code) {
		synchronized (store) {
			Store.UserRec u = store.userByCode(code);
			return u == null ? null : new java.util.LinkedHashSet<>(teaching.followsOf(u.id));
		}
	}

	/** version.php: the published version, as LatestVersionHelper parses it (no envelope) */
	private void version(HttpExchange ex) throws IOException {
		Call c = new Call(ex, store);
		JsonObject o = new JsonObject();
		synchronized (store) {
			Store.Version v = store.version;
			o.addProperty("android", v.android);
			o.addProperty("android_version_code", v.android_version_code);
			o.addProperty("android_support_min_version", v.android_support_min_version);
			o.addProperty("android_update_message", v.android_update_message);
			o.addProperty("android_download_link", c.base() + "download/" + v.apk);
		}
		send(ex, 200, "application/json", o);
	}

	private void download(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (store) {
			data = name.equals(store.version.apk) ? store.apkBytes() : null;
		}
		if (data == null) {
			send(ex, 404, "application/json", error("09999", "no such file: " + name));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	/** a danmaku (comment) file, kept beside this server under danmaku/ (PlayVideoActivity) */
	private void danmaku(HttpExchange ex, String name) throws IOException {
		byte[] data = null;
		if (name.matches("[A-Za-z0-9_.-]+")) {
			try (java.io.InputStream in = StubServer.class.getResourceAsStream("danmaku/" + name)) {
				if (in != null)
					data = in.readAllBytes();
			}
			java.io.File f = new java.io.File("stubs/server/stubserver/danmaku", name);
			if (data == null && f.isFile())
				data = java.nio.file.Files.readAllBytes(f.toPath());
		}
		if (data == null) {
			send(ex, 404, "application/json", error("09999", "no such file: " + name));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	/** an uploaded file (Store.files), e.g. a portrait */
	private void file(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (store) {
			data = store.files.get(name);
		}
		if (data == null) {
			send(ex, 404, "application/json", error("09999", "no such file: " + name));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	/** The PC page's side of the scan login: POST opens one, GET ?clientId= tells who confirmed it. */
	private void pcLogin(HttpExchange ex) throws IOException {
		Call c = new Call(ex, store);
		JsonObject o = new JsonObject();
		String clientId = c.get("clientId");
		if (clientId == null) {
			synchronized (store) {
				Store.PcLogin l = newPcLogin();
				o.addProperty("clientId", l.clientId);
				o.addProperty("timestamp", l.timestamp);
			}
		} else {
			o.addProperty("clientId", clientId);
			o.addProperty("confirmedBy", pcLoginConfirmedBy(clientId));
		}
		send(ex, 200, "application/json", o);
	}

	/** the cloud-disk server: api/<module>/<method> in the main API's envelope, download?sk= the file */
	private void cloud(HttpExchange ex, String path) throws IOException {
		Call c = new Call(ex, store);
		if (path.equals("download")) {
			CloudDisk.Node n;
			synchronized (store) {
				n = cloud.download(c.get("sk"));
				if (n == null)
					n = teaching.lessonFile(c.get("sk")); // a course lesson's file
			}
			if (n == null) {
				send(ex, 404, "application/json", error("00404", "no such file"));
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + n.name + "\"");
			ex.sendResponseHeaders(200, n.data.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(n.data);
			}
			return;
		}
		// BaseCloudDiskBiz reads an error answer to a GET only with 404
		answer(ex, () -> cloud.handle(path.replaceFirst("^api/", ""), c, ex.getRequestHeaders().getFirst("x-session-token")),
				st -> st == 400 && "GET".equals(ex.getRequestMethod()) ? 404 : st);
	}

	/** Makes a folder in the cloud disk of the user with this code (0 the root); gives its id. */
	public long cloudMkdir(String code, long parentId, String name) throws Exception {
		synchronized (store) {
			return cloud.add(store.userByCode(code).id, parentId, name, true, null).id;
		}
	}

	/** Puts a file into the cloud disk of the user with this code (0 the root); gives its id. */
	public long cloudUpload(String code, long parentId, String name, byte[] data) throws Exception {
		synchronized (store) {
			return cloud.add(store.userByCode(code).id, parentId, name, false, data).id;
		}
	}

	/** The names in a folder of the user's cloud disk (0 the root). */
	public java.util.List<String> cloudNames(String code, long parentId) {
		synchronized (store) {
			java.util.List<String> out = new java.util.ArrayList<>();
			Store.UserRec u = store.userByCode(code);
			for (CloudDisk.Node n : cloud.nodes.values())
				if (u != null && n.uid == u.id && n.parentId == parentId)
					out.add(n.name);
			return out;
		}
	}

	/** a web page that WebActivity opens (WebPages) */
	private void page(HttpExchange ex, String path) throws IOException {
		Call c = new Call(ex, store);
		WebPages.Page p;
		synchronized (store) {
			p = new WebPages(store).page(path, c);
		}
		byte[] b = p.html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(p.status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** Takes the app with this client_id down (as the back end's admin does) or puts it back up. */
	public void setAppDeleted(String appId, boolean deleted) {
		synchronized (store) {
			for (Store.AppRec a : store.apps)
				if (a.client_id.equals(appId))
					a.deleted = deleted ? 1 : 0;
		}
	}

	/** The payment codes issued to the user with this code and still good (WalletApi). */
	public java.util.Set<String> payCodes(String code) {
		synchronized (store) {
			Store.UserRec u = store.userByCode(code);
			return u == null ? java.util.Collections.emptySet() : new java.util.HashSet<>(wallet.account(u).payCodes.keySet());
		}
	}

	/** How often the app with this client_id was opened (StatisticApi/logAccess). */
	public int appAccessCount(String appId) {
		synchronized (store) {
			Integer n = store.appAccess.get(appId);
			return n == null ? 0 : n;
		}
	}

	/** How often the API method module/method has been called since the start. */
	public int calls(String module, String method) {
		return calls.getOrDefault((module + "/" + method).toLowerCase(), 0);
	}

	private final java.util.Map<String, Integer> calls = new java.util.concurrent.ConcurrentHashMap<>();

	private static JsonObject error(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** What one of the servers' handlers gives back. */
	private interface Handler {
		Object handle() throws Call.Fail;
	}

	/**
	 * Runs the handler under the store's lock and sends its result in the envelope of the main API,
	 * or its failure with the HTTP status that failStatus makes of the failure's.
	 */
	private void answer(HttpExchange ex, Handler h, java.util.function.IntUnaryOperator failStatus) throws IOException {
		int status;
		JsonObject out;
		synchronized (store) {
			try {
				out = ok(h.handle());
				status = 200;
			} catch (Call.Fail f) {
				status = failStatus.applyAsInt(f.status);
				out = error(f.code, f.getMessage());
			}
		}
		send(ex, status, "application/json", out);
	}

	/** the envelope that BaseBiz.parseResponse reads, around a result */
	private JsonObject ok(Object result) {
		JsonObject out = new JsonObject();
		out.addProperty("code", "00000");
		out.addProperty("message", "success");
		out.add("result", gson.toJsonTree(result));
		return out;
	}

	private void send(HttpExchange ex, int status, String type, JsonObject body) throws IOException {
		byte[] b = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		final StubServer s = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("stubserver: stand-in back end on http://127.0.0.1:" + port + "/");
	}
}
