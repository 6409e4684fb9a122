/*
 * Drives the mass-send flow through its screens. openPicker goes from the history to the structure
 * picker, and tapStruct walks down the college, major and class rows. The picker's confirm leads
 * to the compose screen, whose send returns to the history. A refusal shows up as a toast with no
 * screen queued to start. Each test signs the teacher in first, so the server data starts from its
 * seed.
 */
package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.message.mass_send.CreateMassSendActivity;
import com.talnetec.immc.ui.message.mass_send.MassSendHistoryActivity;
import com.talnetec.immc.ui.message.mass_send.MassSendStuctActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: from the mass-send history, pick a class from the structure, write a message to its members
 * (an empty one is refused) and find it in the history. Rules: the picker's choices, and going on
 * with nothing picked is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MassSendTest {

	/** The history, then its "new mass send": the structure picker. */
	static MassSendStuctActivity openPicker() {
		// The history is started directly with an empty intent, not reached through Home.
		MassSendHistoryActivity history = AppHost.start(MassSendHistoryActivity.class, new Intent());
		history.findViewById(R.id.btn_create_new_mass_send).performClick();
		return (MassSendStuctActivity) follow(history);
	}

	/** Taps the structure row showing name, once it is shown. */
	static void tapStruct(Activity picker, String name) {
		waitFor(() -> viewWithText(picker.getWindow().getDecorView(), name) != null, 10000, name + " shown");
		View v = viewWithText(picker.getWindow().getDecorView(), name);
		// The label's own view carries no R.id.cli1 tag; climbing to the first ancestor that has
		// one reaches the row whose click opens or toggles that node.
		while (v.getTag(R.id.cli1) == null)
			v = (View) v.getParent();
		v.performClick();
		// Settling after each tap lets the next level load before the next tapStruct looks for its
		// name.
		AppHost.settle();
	}

	@Test
	public void aMassSendToAPickedClassShowsInTheHistoryAndAnEmptyOneIsRefused() throws Exception {
		teacher();
		MassSendStuctActivity picker = openPicker();
		// Opens the by-class branch, so the three taps below go college, major, then class.
		picker.findViewById(R.id.item_find_stu_by_class).performClick();
		tapStruct(picker, "信息工程学院");
		tapStruct(picker, "计算机应用技术专业");
		tapStruct(picker, "计应1701");
		picker.findViewById(R.id.header_right).performClick();
		Activity create = follow(picker);
		assertTrue(create instanceof CreateMassSendActivity);
		// The compose screen lists the chosen class among its texts, and all its texts go into the
		// failure message when the class is missing.
		assertTrue("to: " + AppHost.texts(create), AppHost.texts(create).stream().anyMatch(t -> t.contains("计应1701")));

		((EditText) create.findViewById(R.id.edt_content)).setText("   ");
		create.findViewById(R.id.btn_send).performClick();
		AppHost.settle();
		assertEquals(create.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		assertNull("nothing sent", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		((EditText) create.findViewById(R.id.edt_content)).setText("明早八点操场集合");
		create.findViewById(R.id.btn_send).performClick();
		// A valid send leads back to the history, where the new message shows once the list has
		// loaded.
		Activity next = follow(create);
		assertTrue(next instanceof MassSendHistoryActivity);
		ListView rows = (ListView) next.findViewById(R.id.lv_history);
		waitFor(() -> rowWithText(rows, "明早八点操场集合") != null, 10000, "the mass send in the history");
	}

	@Test
	public void thePickerOffersTheStructureOnlyAndRefusesToGoOnWithNothingPicked() throws Exception {
		teacher();
		MassSendStuctActivity picker = openPicker();
		// The category rows are checked in order, not just as a set: by class, teachers by
		// department, teachers by college, then follows and groups.
		LinearLayout categories = (LinearLayout) picker.findViewById(R.id.ll_searchcategory_container);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < categories.getChildCount(); i++)
			ids.add(categories.getChildAt(i).getId());
		assertEquals(List.of(R.id.item_find_stu_by_class, R.id.item_find_tec_by_dept, R.id.item_find_tec_by_college,
				R.id.item_find_from_follow_and_group), ids);

		// Confirming before any tap gives the nothing-picked toast.
		picker.findViewById(R.id.header_right).performClick();
		assertEquals(picker.getString(R.string.never_choose_any_dept), ShadowToast.getTextOfLatestToast());

		// a class picked and then unpicked leaves nothing picked
		picker.findViewById(R.id.item_find_stu_by_class).performClick();
		tapStruct(picker, "信息工程学院");
		tapStruct(picker, "计算机应用技术专业");
		tapStruct(picker, "计应1701");
		// A second tap on the same class unpicks it.
		tapStruct(picker, "计应1701");
		// Clearing toasts first makes sure the toast checked next comes from this confirm, not
		// from the one above.
		ShadowToast.reset();
		picker.findViewById(R.id.header_right).performClick();
		assertEquals(picker.getString(R.string.never_choose_any_dept), ShadowToast.getTextOfLatestToast());
		// Neither refused confirm has queued a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
