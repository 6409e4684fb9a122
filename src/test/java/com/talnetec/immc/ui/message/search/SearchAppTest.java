/*
 * Checks the app search reached from the Home tab's search bar. openSearch() starts the server,
 * signs in as the student, taps the header search and starts SearchAppActivity from the intent
 * that tap asked for. The button beside the field reads Cancel while the field is empty and Search
 * once text is entered; a search fills the gv_app grid with the apps whose names match. A blank
 * keyword shows a toast, leaves the grid empty and keeps the button acting as Cancel.
 */
package com.talnetec.immc.ui.message.search;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.util.ui.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: from the Home tab's search bar, search apps by name and open one; an empty search once. */
@RunWith(RobolectricTestRunner.class)
public class SearchAppTest {

	@Test
	public void findsAppsByNameAndOpensOne() throws Exception {
		SearchAppActivity search = openSearch();
		TextView button = (TextView) search.findViewById(R.id.tv_search);
		// With the field empty, the button reads Cancel.
		assertEquals(search.getString(R.string.cancel), button.getText().toString());

		((EditText) search.findViewById(R.id.edt_search)).setText("图书");
		// Typing switches the button's label to Search at once, before any click.
		assertEquals(search.getString(R.string.search), button.getText().toString());
		button.performClick();
		GridView apps = (GridView) search.findViewById(R.id.gv_app);
		waitFor(() -> cell(apps, "图书馆") != null, 15000, "图书馆 found");
		// 一卡通 does not contain 图书, so it is not among the results.
		assertNull(cell(apps, "一卡通"));

		cell(apps, "图书馆").performClick();
		Intent open = nextStarted();
		// The found app opens in WebAppActivity, with its name passed as the title extra.
		assertEquals(WebAppActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("图书馆", open.getStringExtra("title"));
	}

	@Test
	public void anEmptySearchAsksForAKeyword() throws Exception {
		SearchAppActivity search = openSearch();
		EditText keyword = (EditText) search.findViewById(R.id.edt_search);
		// Only spaces: the field is not empty, yet the keyword counts as missing.
		keyword.setText("   ");
		// The search is run from the keyboard's search action rather than the button, so both
		// paths are covered.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle();
		assertEquals(search.getString(R.string.please_input_keyword), ShadowToast.getTextOfLatestToast());
		// No results are shown after the refused search.
		assertEquals(0, ((GridView) search.findViewById(R.id.gv_app)).getChildCount());

		search.findViewById(R.id.tv_search).performClick(); // the button says Cancel
		// Cancel finishes the search screen.
		assertTrue(search.isFinishing());
	}

	private static SearchAppActivity openSearch() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		main.findViewById(R.id.ll_header_search).performClick();
		Intent intent = nextStarted();
		assertEquals(SearchAppActivity.class.getName(), intent.getComponent().getClassName());
		return AppHost.start(SearchAppActivity.class, intent);
	}
}
