package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in back end's data, all in memory: users, organizations with their departments,
 * tokens, verification codes, PC logins, posts and the published app version. Filled from
 * data.json (beside this class) at start and on reset(). Callers hold its lock (the server runs
 * every call under synchronized(store)).
 */
final class Store {
	static final long CODE_TTL = 10 * 60 * 1000L;
	static final long TOKEN_TTL = 7 * 24 * 3600 * 1000L;
	static final long PC_LOGIN_TTL = 5 * 60 * 1000L;

	static final class UserRec {
		int id;
		String code;
		/** plain in data.json; cleared on load, only md5 is kept */
		String password;
		transient String md5;
		String username, truename, mobile, email, face, jid, birthday, type;
		/** as the back end gives them: "" when not filled in (the profile screens read them unchecked) */
		String mood = "", province = "", city = "";
		String college, major, grade;
		@SerializedName("class")
		String clazz;
		String enter_time;
		int sex, user_type, admin_level, default_org;
		int is_init = 1, is_active = 1;
		String zdybh = "", zdy = "", bzrbh = "", bzr = "";
		List<Integer> orgs = new ArrayList<>();
		Integer department;
		/** the name's pinyin as the app reads it: "full|initials|name" (OrgStructApi, contacts) */
		String py;
		/** the dormitory room (a student's roommates share it) */
		String dorm;
		/** the wallet's gesture password as the app sends it (WalletApi), given with the user as User.gesturePwd */
		String wallet_password;
	}

	static final class Dept {
		int id, pid;
		String name;
		/** kind of unit: OrgStructApi.TEA_BY_DEPT (functional), TEA_BY_COLLEGE (teaching) or MAJOR */
		String type;
	}

	static final class OrgRec {
		int id;
		String name, short_name, logo, type, company_type, remark, location, email, contact_tel, website, fax, qq;
		int is_auto, is_attestation, owner, spokesman_level;
		List<Integer> admin = new ArrayList<>();
		List<Dept> departments = new ArrayList<>();
	}

	/** A post (weibo) in an organization; the weibo round fills in the rest. */
	static final class Weibo {
		int id, company_id, uid;
		String content;
		long ctime;
		/** StatusesApi: reltype/relevancy as sent, the forwarded post, its attachments (type_data items) */
		int reltype, relevancy, transpond_id, from;
		String type_data = "[]";
		/** ids of the users who like it, in order */
		final List<Integer> likes = new ArrayList<>();
		/** when each like was given (ms), by user id */
		final Map<Integer, Long> likedAt = new HashMap<>();
		int transpondCount;
	}

	/** A comment on a post (StatusesApi) */
	static final class WeiboComment {
		int id, weibo_id, uid, reply_comment_id, reply_uid;
		String content, voice;
		long ctime;
	}

	static final class TokenRec {
		String token, deviceId;
		int uid;
		long expires;
	}

	static final class Code {
		String value;
		long at;
	}

	static final class PcLogin {
		String clientId, timestamp;
		long at;
		Integer confirmedBy;
	}

	static final class Version {
		String android, android_update_message, apk;
		int android_version_code, android_support_min_version;
	}

	/** one feedback (IdeaApi/addIdea): its sender and text */
	static final class Idea {
		int uid;
		String content;
		long ctime;
	}

	static final class Client {
		String client_id, client_secret;
	}

	/** An app of the Home grid (ZyApp's fields); user_types, when given, limits who sees it. */
	static final class AppRec {
		String client_id, client_name, site_uri, relevancy, logo, from_campus, app_alias;
		int app_type, deleted, display_order, is_lock, is_first_show;
		long mtime;
		AppCategory category;
		List<Integer> user_types = new ArrayList<>();
	}

	static final class AppCategory {
		int id, seq;
		String name;
	}

	/** A headline of the Home banner; its page is news/<id> */
	static final class Headline {
		int id;
		String title, image, content, ctime;
	}

	/** The page a web app opens (webapp/<name>): a title and each user's records, by user code. */
	static final class WebPage {
		String title, empty;
		Map<String, List<String>> records = new HashMap<>();
	}

	/** a serving (service account) of an organization; followers are user ids */
	static final class ServingRec {
		int id, orgid, can_unfollow = 1;
		String name, logo, remark, for_type;
		List<Integer> followers = new ArrayList<>();
		/** ServiceApi: the serving's menu (ServingMenu: id, name, type 1 a keyword / else a url, value, sub_menu) */
		JsonArray menu;
	}

	private static final class Seed {
		Client client;
		List<OrgRec> organizations;
		List<UserRec> users;
		Version version;
		List<AppRec> apps;
		List<Headline> headlines;
		Map<String, WebPage> webapps;
		WebPage faq;
		List<ServingRec> servings;
	}

	final Gson gson = new Gson();
	final SecureRandom random = new SecureRandom();

	Client client;
	Version version;
	final Map<Integer, UserRec> users = new LinkedHashMap<>();
	final Map<Integer, OrgRec> orgs = new LinkedHashMap<>();
	final Map<String, TokenRec> tokens = new HashMap<>();
	/** verification codes by mobile (or the identity the code was asked for) */
	final Map<String, Code> codes = new HashMap<>();
	/** identities whose password-reset code was checked, with the time */
	final Map<String, Long> pwdVerified = new HashMap<>();
	final Map<String, PcLogin> pcLogins = new HashMap<>();
	final List<Weibo> weibos = new ArrayList<>();
	/** comments on posts, oldest first (StatusesApi) */
	final List<WeiboComment> weiboComments = new ArrayList<>();
	/** per user, the ids of the posts they keep as favourites, newest last (FavoritesApi) */
	final Map<Integer, List<Integer>> favorites = new HashMap<>();
	int weiboSeq, weiboCommentSeq;
	/** "follower>followed" user id pairs */
	final Set<String> follows = new HashSet<>();
	/** when each pair of follows began (a growing number): FriendshipsApi's paging cursor */
	final Map<String, Integer> followSeq = new HashMap<>();
	int followCounter;
	/** per user, unread notices by kind (weibo_comment, app_comment, atme, like, ...) */
	final Map<Integer, Map<String, Integer>> unread = new HashMap<>();
	/** system notices (the notices screen, StatusesApi/notify_notice), oldest first */
	final List<SysNotice> sysNotices = new ArrayList<>();
	int sysNoticeSeq;

	/** a system notice to uid: reltype 0 = about the sender (a new follower) */
	static final class SysNotice {
		int id, uid, sender, reltype;
		String title;
		long sendtime;
	}
	final List<AppRec> apps = new ArrayList<>();
	final List<Headline> headlines = new ArrayList<>();
	final Map<String, WebPage> webapps = new HashMap<>();
	WebPage faq;
	/** app id (client_id) -> how often it was opened (StatisticApi/logAccess) */
	final Map<String, Integer> appAccess = new HashMap<>();
	/** feedback sent with IdeaApi/addIdea, oldest first */
	final List<Idea> ideas = new ArrayList<>();
	/** personal letters, their conversations and the reminders (MessageApi) */
	final Letters letters = new Letters();
	/** servings (service accounts) with their followers (SearchApi) */
	final List<ServingRec> servings = new ArrayList<>();
	/** uploaded files (portraits, ...) by name, served at /files/<name> */
	final Map<String, byte[]> files = new HashMap<>();

	Store() {
		reset();
	}

	synchronized void reset() {
		Seed seed;
		try (InputStream in = openSeed()) {
			seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read data.json", e);
		}
		users.clear();
		orgs.clear();
		tokens.clear();
		codes.clear();
		pwdVerified.clear();
		pcLogins.clear();
		weibos.clear();
		weiboComments.clear();
		favorites.clear();
		weiboSeq = 0;
		weiboCommentSeq = 0;
		follows.clear();
		followSeq.clear();
		followCounter = 0;
		unread.clear();
		sysNotices.clear();
		sysNoticeSeq = 0;
		apps.clear();
		headlines.clear();
		webapps.clear();
		appAccess.clear();
		ideas.clear();
		letters.clear();
		servings.clear();
		files.clear();
		if (seed.servings != null)
			servings.addAll(seed.servings);
		if (seed.apps != null)
			apps.addAll(seed.apps);
		if (seed.headlines != null)
			headlines.addAll(seed.headlines);
		if (seed.webapps != null)
			webapps.putAll(seed.webapps);
		faq = seed.faq;
		for (AppRec a : apps)
			if (a.logo != null)
				files.put(a.logo, picture(a.client_name));
		for (Headline h : headlines)
			if (h.image != null)
				files.put(h.image, picture(h.title));
		client = seed.client;
		version = seed.version;
		for (OrgRec o : seed.organizations) {
			orgs.put(o.id, o);
		}
		for (UserRec u : seed.users) {
			u.md5 = md5(u.password);
			u.password = null;
			users.put(u.id, u);
		}
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = Store.class.getResourceAsStream("data.json");
		if (in != null)
			return in;
		String path = System.getProperty("stubserver.data", "stubs/server/stubserver/data.json");
		return new FileInputStream(new File(path));
	}

	// ---- users ----

	UserRec userByCode(String code) {
		if (code == null || code.isEmpty())
			return null;
		for (UserRec u : users.values())
			if (code.equals(u.code))
				return u;
		return null;
	}

	UserRec userByMobile(String mobile) {
		if (mobile == null || mobile.isEmpty())
			return null;
		for (UserRec u : users.values())
			if (mobile.equals(u.mobile))
				return u;
		return null;
	}

	/** the account a user logs in with: the user code or a bound mobile */
	UserRec userByAccount(String account) {
		UserRec u = userByCode(account);
		return u != null ? u : userByMobile(account);
	}

	UserRec userByName(String name) {
		if (name == null || name.isEmpty())
			return null;
		for (UserRec u : users.values())
			if (name.equals(u.username))
				return u;
		return null;
	}

	int nextUserId() {
		int max = 0;
		for (int id : users.keySet())
			max = Math.max(max, id);
		return max + 1;
	}

	/** the user as the app's User model reads it; orgs as org_list when withOrgs */
	JsonObject userJson(UserRec u, boolean withOrgs, UserRec viewer) {
		JsonObject o = gson.toJsonTree(u).getAsJsonObject();
		o.remove("password");
		o.remove("orgs");
		int following = 0, follower = 0, posts = 0;
		for (String f : follows) {
			if (f.startsWith(u.id + ">"))
				following++;
			if (f.endsWith(">" + u.id))
				follower++;
		}
		for (Weibo w : weibos)
			if (w.uid == u.id)
				posts++;
		o.addProperty("following", following);
		o.addProperty("follower", follower);
		o.addProperty("miniNum", posts);
		if (viewer != null && viewer.id != u.id) {
			boolean a = follows.contains(viewer.id + ">" + u.id), b = follows.contains(u.id + ">" + viewer.id);
			o.addProperty("is_follow", a && b ? "eachfollow" : a ? "havefollow" : "unfollow");
		}
		if (withOrgs) {
			JsonArray list = new JsonArray();
			for (int id : u.orgs) {
				OrgRec org = orgs.get(id);
				if (org != null)
					list.add(orgJson(org, u));
			}
			o.add("org_list", list);
		}
		return o;
	}

	// ---- organizations ----

	int memberCount(int orgId) {
		int n = 0;
		for (UserRec u : users.values())
			if (u.orgs.contains(orgId))
				n++;
		return n;
	}

	/** the organization as the app's Organization model reads it; state is the viewer's */
	JsonObject orgJson(OrgRec org, UserRec viewer) {
		JsonObject o = gson.toJsonTree(org).getAsJsonObject();
		o.remove("departments");
		o.addProperty("member_count", memberCount(org.id));
		UserRec owner = users.get(org.owner);
		if (owner != null)
			o.addProperty("creator", owner.username);
		if (viewer != null)
			o.addProperty("state", viewer.orgs.contains(org.id) ? 1 : 0);
		return o;
	}

	// ---- tokens ----

	TokenRec issueToken(UserRec u, String deviceId) {
		TokenRec t = new TokenRec();
		t.token = randomHex(20);
		t.uid = u.id;
		t.deviceId = deviceId;
		t.expires = System.currentTimeMillis() + TOKEN_TTL;
		tokens.put(t.token, t);
		return t;
	}

	/** the user a token belongs to, or null when it is unknown or expired */
	UserRec userByToken(String token) {
		if (token == null)
			return null;
		TokenRec t = tokens.get(token);
		if (t == null)
			return null;
		if (t.expires < System.currentTimeMillis()) {
			tokens.remove(token);
			return null;
		}
		return users.get(t.uid);
	}

	// ---- verification codes ----

	String newCode(String key) {
		Code c = new Code();
		c.value = String.format("%06d", random.nextInt(1000000));
		c.at = System.currentTimeMillis();
		codes.put(key, c);
		return c.value;
	}

	/** true when the code is the last one sent for key and still fresh; the code is used up */
	boolean useCode(String key, String value) {
		Code c = codes.get(key);
		if (c == null || value == null || !c.value.equals(value.trim())
				|| System.currentTimeMillis() - c.at > CODE_TTL)
			return false;
		codes.remove(key);
		return true;
	}

	// ---- helpers ----

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String md5(String s) {
		if (s == null)
			return null;
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d)
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A picture for an app's logo or a headline (the seed names no art): a square in a colour of its own. */
	static byte[] picture(String name) {
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(java.awt.Color.getHSBColor((name == null ? 0 : name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
			g.fillRect(0, 0, 96, 96);
			g.dispose();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", bos);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The package served as the published version: a zip (an APK's format) naming what it is. */
	byte[] apkBytes() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bos)) {
				zip.putNextEntry(new ZipEntry("META-INF/stand-in.txt"));
				zip.write(("Package published by the stand-in back end: version " + version.android
						+ " (" + version.android_version_code + ")\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
