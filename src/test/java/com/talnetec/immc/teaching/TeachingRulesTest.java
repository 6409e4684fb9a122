/*
 * Checks the rules the teaching screens rely on, without opening any screen. It covers the order
 * in which TSpaceDao returns stored spaces and the split between added and un-added spaces. It
 * covers how a course message's type data becomes a card only for the "common_card" type. It also
 * checks that TeachingBiz's follow status tracks follow and unfollow calls on the server, and
 * reads 0 when a request fails.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.local.data.TSpaceDao;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;
import com.talnetec.immc.ui.teaching.model.TSpace1;
import com.talnetec.immc.ui.teaching.model.gson.TCourseMessageTypeDataDeserializer;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;
import com.talnetec.immc.ui.teaching.model.typedata.TCourseMessageTypeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the teaching jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TeachingRulesTest {

	/**
	 * Builds a course space marked as added by the last argument, as D's false below shows.
	 */
	private static TSpace1 space(String id, String name) {
		TSpace1 s = new TSpace1(id, name, TSpace1.TYPE_COURSE, 0, true);
		return s;
	}

	/** The added spaces come back in the order last stored; un-added ones are kept apart. */
	@Test
	public void theSpaceStoreKeepsTheLastStoredOrder() {
		TSpaceDao dao = TSpaceDao.getInstance();
		TSpace1 a = space("1", "A"), b = space("2", "B"), c = space("3", "C");
		TSpace1 d = new TSpace1("4", "D", TSpace1.TYPE_COURSE, 0, false);
		// The first insert stores all four spaces; clearing the added ones before the second
		// insert means the added order can only come from that second list, C, A, B.
		dao.insertOrUpdatetspaces(Arrays.asList(a, b, c, d));
		dao.clearAllAddedtspaces();
		dao.insertOrUpdatetspaces(Arrays.asList(c, a, b));
		List<String> names = new ArrayList<>();
		for (TSpace1 s : dao.getAddedTspaces()) {
			names.add(s.getName());
		}
		assertEquals(Arrays.asList("C", "A", "B"), names);
		// D was inserted as un-added, so it comes back from the un-added list and never from the
		// added one.
		assertEquals("D", dao.getUnAddedTspaces().get(0).getName());
	}

	/** Only a "common_card" type data makes a card; other types keep their raw text. */
	@Test
	public void aCourseMessageIsACardOnlyWithCommonCardData() {
		// The deserializer must be registered, or Gson would not know how to build the typeData
		// entries.
		Gson gson = new GsonBuilder().registerTypeAdapter(TCourseMessageTypeData.class,
				new TCourseMessageTypeDataDeserializer()).create();
		TCourseMessage card = gson.fromJson("{\"type\":1,\"content\":\"c\",\"typeData\":[{\"type\":\"common_card\","
				+ "\"value\":{\"title\":\"第三章\",\"position\":\"center\",\"isNative\":0,\"relevancy\":\"http://x\"}}]}",
				TCourseMessage.class);
		// getCommonCard is read only after processTypeData, which is the step that turns the
		// parsed typeData into a card.
		card.processTypeData();
		assertEquals("第三章", card.getCommonCard().getTitle());
		assertEquals("center", card.getCommonCard().getPosition());

		// A "link" entry with a plain string value must leave the card null and keep the text as
		// it was.
		TCourseMessage plain = gson.fromJson("{\"type\":1,\"content\":\"c\",\"typeData\":[{\"type\":\"link\",\"value\":\"http://x\"}]}",
				TCourseMessage.class);
		plain.processTypeData();
		assertNull(plain.getCommonCard());
	}

	/** The follow state follows follow/unfollow; a failed request (no teaching session) reads as not followed. */
	@Test
	public void theFollowStateFollowsTheServer() throws Exception {
		server();
		login();
		long me = App.getCurrentUser().getId();
		// Teacher 101 is followed in the seed data, teacher 1 is not; 1 means followed and 0 means
		// not.
		assertEquals(1, TeachingBiz.getFollowStatus(101, me));
		assertEquals(0, TeachingBiz.getFollowStatus(1, me));
		TeachingBiz.followUser(1);
		assertEquals(1, TeachingBiz.getFollowStatus(1, me));
		TeachingBiz.unfollowUser(1);
		assertEquals(0, TeachingBiz.getFollowStatus(1, me));
		// With the teaching session's token replaced, the request fails, and a failure reads as 0
		// even for a teacher who is followed.
		TeachingPreference.saveToken("");
		assertEquals(0, TeachingBiz.getFollowStatus(101, me));
	}
}
