/*
 * Drives the Contacts tab of MainActivity: walking the organization tree by class and by college,
 * going back with the header button and the system back key, and searching users by name. Each
 * level tapped pushes a page into the fragment container. pages(main).getChildCount() therefore
 * gives the depth, and topPageList reads the newest page.
 */
package com.talnetec.immc.contacts;

import static com.talnetec.immc.contacts.Contacts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the Contacts tab: the organization's structure, walking in and back, searching users. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

	/** The main screen with the Contacts tab chosen, once its list (with the search categories) shows. */
	static MainActivity contactsTab() {
		MainActivity main = AppHost.start(MainActivity.class, new Intent());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabs);
		View tab = null;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The tab is found by its label text. If no tab has it, tab stays null and the click
			// below throws.
			if (viewWithText(tabs.getChildAt(i), str(R.string.main_tab_contact)) != null) {
				tab = tabs.getChildAt(i);
			}
		}
		tab.performClick();
		AppHost.settle();
		// findViewById returns null until the category item is in the layout, so this wait marks
		// the tab's content as loaded.
		waitFor(() -> main.findViewById(R.id.item_find_stu_by_class) != null, "the contacts categories");
		return main;
	}

	@Test
	public void showsTheStructureOfTheOrganization() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		MainActivity main = contactsTab();

		// students by class: teaching department, major, class, its students
		main.findViewById(R.id.item_find_stu_by_class).performClick();
		tapRow(topPageList(main), "信息工程学院");
		tapRow(topPageList(main), "计算机应用技术专业");
		ListView classes = topPageList(main);
		waitFor(() -> rowWithText(classes, "计应1602") != null, "the major's classes");
		assertTrue(rowWithText(classes, "计应1701") != null);

		tapRow(classes, "计应1701");
		ListView students = topPageList(main);
		waitFor(() -> rowWithText(students, "李同学") != null, "the class's students");
		assertTrue(rowWithText(students, "2017010101") != null);
		assertNull(rowWithText(students, "赵同学"));
		// The category, the department, the major and the class each pushed one page.
		assertEquals(4, pages(main).getChildCount());
	}

	@Test
	public void walksIntoADepartmentAndBack() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		MainActivity main = contactsTab();
		View back = main.findViewById(R.id.header_left);
		// At the plain list there is no page to go back from, so the header's back is hidden.
		assertEquals(View.GONE, back.getVisibility());

		main.findViewById(R.id.item_find_tec_by_college).performClick();
		AppHost.settle();
		assertEquals(View.VISIBLE, back.getVisibility());
		tapRow(topPageList(main), "信息工程学院");
		ListView teachers = topPageList(main);
		waitFor(() -> rowWithText(teachers, "王老师") != null, "the department's teachers");
		// The category page plus the department's teachers page.
		assertEquals(2, pages(main).getChildCount());

		back.performClick();
		AppHost.settle();
		assertEquals(1, pages(main).getChildCount());
		assertTrue(rowWithText(topPageList(main), "信息工程学院") != null);
		// One page is still open, so back stays visible.
		assertEquals(View.VISIBLE, back.getVisibility());

		// the system back key goes the same way, down to the plain list
		main.onBackPressed();
		AppHost.settle();
		assertEquals(0, pages(main).getChildCount());
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_sign_or_ctr).getVisibility());
	}

	@Test
	public void searchesUsersByName() throws Exception {
		server();
		login(TEACHER, TEACHER_PWD);
		MainActivity main = contactsTab();
		main.findViewById(R.id.ll_search_user).performClick();
		AppHost.settle();
		View page = pages(main).getChildAt(0);
		EditText key = page.findViewById(R.id.edt_search);

		// nothing typed: asked for a name, nothing listed
		key.setText("   ");
		page.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		assertEquals(str(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		ListView found = page.findViewById(R.id.lv_member_list);
		assertNull(found.getAdapter());

		key.setText("赵");
		page.findViewById(R.id.tv_search).performClick();
		waitFor(() -> rowWithText(found, "赵同学") != null, "赵同学 found");
		assertNull(rowWithText(found, "李同学"));
		assertFalse(rowTexts(found).contains("王老师"));
	}
}
