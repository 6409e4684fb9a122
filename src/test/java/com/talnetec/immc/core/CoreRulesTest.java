/*
 * Checks the rules beneath the core jobs. BaseBiz's protected request and parseResponse are
 * reached through the Probe subclass. The tests also cover token sending and HTTP 401 handling,
 * the order of organizations from UserBiz.getUserInfo, and the Gson instances from GsonFactory.
 * Each test starts from a reset StubServer. The organization test rewrites that server's private
 * store by reflection before signing in, so the order asserted afterwards is the app's doing.
 */
package com.talnetec.immc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.api.biz.BaseBiz;
import com.talnetec.immc.api.biz.GsonFactory;
import com.talnetec.immc.api.biz.Oauth2Biz;
import com.talnetec.immc.api.biz.UserBiz;
import com.talnetec.immc.local.AppLocalCache;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.Auth;
import com.talnetec.immc.model.SupplyDemand;
import com.talnetec.immc.model.TypeData;
import com.talnetec.immc.model.UnknownTypeData;
import com.talnetec.immc.model.User;
import com.talnetec.immc.model.UserDetail;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The rules the core's jobs rest on: BaseBiz's requests (parameters in pairs, the token, the
 * answer's codes, HTTP 401), UserBiz.getUserInfo's order of organizations, GsonFactory's adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/** BaseBiz's protected calls, as a Biz class makes them. */
	static class Probe extends BaseBiz {
		/**
		 * The params pass to request unchanged, so an odd count reaches BaseBiz's own check.
		 */
		static JsonElement detail(Object... params) throws BizFailure, ZYException {
			return request(UserBiz.MODULE_USER, "detail", params);
		}

		/**
		 * Hands a literal body straight to parseResponse, so code handling is tested without a
		 * request.
		 */
		static JsonElement parse(String body) throws BizFailure, ZYException {
			return parseResponse(body);
		}
	}

	private StubServer server;

	@Before
	public void server() {
		// Kept in a field so joinedOrgs can edit the same server the app talks to.
		server = AppHost.server();
		server.reset();
	}

	@Test
	public void parametersMustComeInPairs() throws Exception {
		try {
			// A lone key without a value; the message must carry the count, 1.
			Probe.detail("user_id");
			fail("an odd parameter count was sent");
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid parameters count: 1", e.getMessage());
		}
	}

	@Test
	public void storedTokenIsSentAndARefusedOneIsAnAuthFailure() throws Exception {
		String token = Oauth2Biz.accessToken(new User("2017010101", "student123")).getAccessToken();
		App.cacheAuthInfo(new Auth(token, UserBiz.getUserInfo(token)), true); // stores the token
		// With the stored token, detail succeeds and returns the signed-in student.
		UserDetail me = UserBiz.detail();
		assertEquals("2017010101", me.getUser().getCode());

		// Only the stored token is replaced, so the next request carries a value the server
		// refuses.
		AppLocalCache.saveToken("not-a-token");
		try {
			UserBiz.detail();
			fail("a bad token was accepted");
		} catch (BizFailure e) {
			// HTTP 401
			assertEquals("Authentication failed. Please log in again.", e.getMessage());
		}
	}

	@Test
	public void answerCodesBecomeResultsOrFailures() throws Exception {
		// success: the result alone
		assertEquals(7, Probe.parse("{\"code\":\"00000\",\"message\":\"ok\",\"result\":7}").getAsInt());
		// success without a result
		assertNull(Probe.parse("{\"code\":\"00000\",\"message\":\"ok\"}"));
		// no code: the whole body
		assertEquals("x", Probe.parse("{\"name\":\"x\"}").getAsJsonObject().get("name").getAsString());
		// a code with the app's own text
		assertFailure("{\"code\":\"00001\",\"message\":\"用户不存在\"}", "Account does not exist");
		// a code without: the server's message
		assertFailure("{\"code\":\"00403\",\"message\":\"不能退出官方机构\"}", "不能退出官方机构");
		// an error answer with an expired key
		assertFailure("{\"error\":\"expired\",\"code\":\"10005\",\"message\":\"key expired\"}", "Your login has expired. Please log in again.");
		// A body that is not JSON must raise ZYException; a BizFailure would escape this catch and
		// fail the test.
		try {
			Probe.parse("<html>502</html>");
			fail("a body that is no JSON was parsed");
		} catch (ZYException e) {
			// expected
		}
	}

	/**
	 * Expects a BizFailure with exactly this message. A ZYException is declared rather than
	 * caught, so it propagates and fails the calling test.
	 */
	private static void assertFailure(String body, String message) throws ZYException {
		try {
			Probe.parse(body);
			fail("no failure for " + body);
		} catch (BizFailure e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void userInfoPutsTheOfficialOrganizationFirst() throws Exception {
		// the student's organizations, as the server keeps them, with the official one last
		joinedOrgs(server, "2017010101").sort(Collections.reverseOrder());
		// After the reverse sort, the official organization is at index 1, the opposite of the
		// order asserted after sign-in.
		assertEquals(AppConfig.OFFICIAL_ORG_ID,
				server.user("2017010101").getAsJsonArray("org_list").get(1).getAsJsonObject().get("id").getAsInt());

		String token = Oauth2Biz.accessToken(new User("2017010101", "student123")).getAccessToken();
		User user = UserBiz.getUserInfo(token);
		// Two organizations come back with the official one first and organization 2 second, the
		// reverse of how the server holds them.
		assertEquals(2, user.getOrganizations().size());
		assertEquals(AppConfig.OFFICIAL_ORG_ID, user.getOrganizations().get(0).getId());
		assertEquals(2, user.getOrganizations().get(1).getId());
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> joinedOrgs(StubServer server, String code) throws Exception {
		Field store = StubServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Object s = store.get(server);
		Field users = s.getClass().getDeclaredField("users");
		users.setAccessible(true);
		// Only the map's values are scanned, comparing each one's code field.
		for (Object u : ((Map<Integer, Object>) users.get(s)).values()) {
			Field c = u.getClass().getDeclaredField("code");
			c.setAccessible(true);
			if (code.equals(c.get(u))) {
				Field orgs = u.getClass().getDeclaredField("orgs");
				orgs.setAccessible(true);
				return (List<Integer>) orgs.get(u);
			}
		}
		throw new AssertionError("no user " + code);
	}

	@Test
	public void supplyDemandGsonWritesAndReadsTheEnumsAsNumbers() {
		Gson gson = GsonFactory.getSupplyDemandGson();
		assertEquals("2", gson.toJson(SupplyDemand.SupplyDemandType.DEMAND));
		assertEquals("6", gson.toJson(SupplyDemand.SupplyDemandCategory.DIGITAL));
		SupplyDemand sd = gson.fromJson("{\"id\":5,\"type\":1,\"category\":4}", SupplyDemand.class);
		assertEquals(SupplyDemand.SupplyDemandType.SUPPLY, sd.getType());
		assertEquals(SupplyDemand.SupplyDemandCategory.BOOK, sd.getCategory());
		// Writing the object just read gives back the same numbers, 1 and 4, so the adapters
		// convert in both directions.
		JsonObject back = gson.toJsonTree(sd).getAsJsonObject();
		assertEquals(1, back.get("type").getAsInt());
		assertEquals(4, back.get("category").getAsInt());
		// a number without a constant
		assertNull(gson.fromJson("{\"type\":9}", SupplyDemand.class).getType());
	}

	@Test
	public void typeDataIsReadByItsType() {
		// The Gson picks the TypeData subclass from the "type" field. Here "image" gives
		// AttachPic, while an unknown type, or no type field at all, gives UnknownTypeData instead
		// of an error.
		Gson gson = GsonFactory.genTypeDataGson();
		TypeData pic = gson.fromJson("{\"type\":\"image\"}", TypeData.class);
		assertTrue(pic instanceof AttachPic);
		TypeData other = gson.fromJson("{\"type\":\"sticker\",\"x\":1}", TypeData.class);
		assertTrue(other instanceof UnknownTypeData);
		TypeData old = gson.fromJson("{\"url\":\"a\"}", TypeData.class);
		assertTrue(old instanceof UnknownTypeData);
	}
}
