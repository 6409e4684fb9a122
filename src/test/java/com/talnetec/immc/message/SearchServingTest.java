package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.model.Serving;
import com.talnetec.immc.ui.message.search.SearchActivity;
import com.talnetec.immc.ui.message.search.SearchServingActivity;
import com.talnetec.immc.ui.message.serving.ServingDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: search servings from the Messages tab's search, go on to "more servings" with the same
 * word, and open one not followed yet (its detail).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchServingTest {

	@Test
	public void findsServingsThenMoreOfThemAndOpensOne() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		SearchActivity search = AppHost.start(SearchActivity.class, new Intent());

		((EditText) search.findViewById(R.id.edt_search)).setText("图书");
		search.findViewById(R.id.tv_search).performClick();
		ListView servings = (ListView) search.findViewById(R.id.lv_serving);
		waitFor(() -> rowWithText(servings, "示范学院图书馆") != null, 5000, "the library found");
		assertNull(rowWithText(servings, "示范学院教务处"));

		search.findViewById(R.id.tv_search_more_serving).performClick();
		Activity more = AppHost.follow(search);
		assertEquals(SearchServingActivity.class, more.getClass());
		assertEquals("图书", ((EditText) more.findViewById(R.id.edt_search)).getText().toString());
		ListView all = (ListView) more.findViewById(R.id.lv_serving);
		waitFor(() -> rowWithText(all, "示范学院图书馆") != null, 5000, "the library in the servings' search");

		rowWithText(all, "示范学院图书馆").performClick();
		Intent open = nextStarted();
		assertEquals(ServingDetailActivity.class.getName(), open.getComponent().getClassName());
		Serving serving = (Serving) open.getSerializableExtra("serving");
		assertEquals("示范学院图书馆", serving.getName());
		assertTrue(!serving.isSubscribed());
	}
}
