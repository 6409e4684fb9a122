package com.talnetec.immc.message;

import static com.talnetec.immc.message.Messaging.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.message.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: search users by name from the Messages tab's search, and open one. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserTest {

	@Test
	public void findsAUserByNameAndOpensThem() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		SearchActivity search = AppHost.start(SearchActivity.class, new Intent());

		((EditText) search.findViewById(R.id.edt_search)).setText("赵");
		search.findViewById(R.id.tv_search).performClick();
		ListView users = (ListView) search.findViewById(R.id.lv_user);
		waitFor(() -> rowWithText(users, "赵同学") != null, 5000, "赵同学 found");
		assertNull(rowWithText(users, "李同学"));

		rowWithText(users, "赵同学").performClick();
		Intent open = nextStarted();
		assertNotNull(open);
		assertEquals("com.talnetec.immc.ui.my.UserInfoActivity", open.getComponent().getClassName());
		assertEquals(STUDENT2_ID, open.getIntExtra("key_user_id", 0));
	}

	@Test
	public void aSearchWithoutHitsHidesTheEarlierHits() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		SearchActivity search = AppHost.start(SearchActivity.class, new Intent());
		EditText key = (EditText) search.findViewById(R.id.edt_search);
		key.setText("赵");
		search.findViewById(R.id.tv_search).performClick();
		ListView users = (ListView) search.findViewById(R.id.lv_user);
		waitFor(() -> rowWithText(users, "赵同学") != null, 5000, "赵同学 found");

		key.setText("无此人xyz");
		search.findViewById(R.id.tv_search).performClick();
		View empty = search.findViewById(R.id.ll_empty_view);
		waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000, "the empty view shown");
		assertEquals(View.GONE, search.findViewById(R.id.ll_user_container).getVisibility());
	}
}
