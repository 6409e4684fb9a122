/*
 * Opens MyColleagueActivity for one of the signed-in user's organizations and checks the member
 * list, grouped under initial letters, and its search by Latin letters.
 */
package com.talnetec.immc.contacts;

import static com.talnetec.immc.contacts.Contacts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.App;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.model.Organization;
import com.talnetec.immc.ui.my.MyColleagueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job: list one's colleagues (the members of one's organization) and find one among them. */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest {

	/**
	 * Looks the organization up among the current user's organizations, so login must come first.
	 * If no id matches, the extra is null; if several match, the last one wins.
	 */
	static MyColleagueActivity colleagues(int orgId) {
		Organization org = null;
		for (Organization o : App.getCurrentUser().getOrganizations()) {
			if (o.getId() == orgId) {
				org = o;
			}
		}
		return AppHost.start(MyColleagueActivity.class, new Intent().putExtra("organization", org));
	}

	@Test
	public void listsOnesColleagues() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		MyColleagueActivity page = colleagues(1);
		ListView list = page.findViewById(R.id.lv_member_list);
		waitFor(() -> rowWithText(list, "赵同学") != null, "the colleagues");
		// grouped by the initials of their names; oneself is not listed
		assertEquals(Arrays.asList("L", "李同学", "Z", "赵同学"), rowTexts(list));

		((EditText) page.findViewById(R.id.edt_search_member_key)).setText("zhao");
		// Typing filters the list without a search button. Settling lets the filter run before the
		// rows are read.
		AppHost.settle();
		assertEquals(Arrays.asList("赵同学"), rowTexts(list));
		assertNull(rowWithText(list, "李同学"));
	}
}
