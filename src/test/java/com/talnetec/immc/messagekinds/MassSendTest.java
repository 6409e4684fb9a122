package com.talnetec.immc.messagekinds;

import static com.talnetec.immc.messagekinds.Kinds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.model.Struct;
import com.talnetec.immc.model.StructUser;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.message.mass_send.CreateMassSendActivity;
import com.talnetec.immc.ui.message.mass_send.MassSendHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Job: write a mass-send message to the members of a class and find it in the history; an empty
 * message is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MassSendTest {

	@Test
	public void aMassSendShowsInTheHistoryAndAnEmptyOneIsRefused() throws Exception {
		teacher();
		// the class as the member chooser hands it on: its members already known
		Struct klass = new Struct("K201", "计算机2017级1班", false);
		ArrayList<StructUser> members = new ArrayList<>();
		for (int id : new int[] { 2, 3 }) {
			StructUser su = new StructUser();
			su.setUser(new User(id));
			members.add(su);
		}
		klass.setUserList(members);
		ArrayList<Struct> to = new ArrayList<>();
		to.add(klass);
		CreateMassSendActivity create = AppHost.start(CreateMassSendActivity.class, new Intent().putExtra("struct_list", to));
		assertTrue(shows(create, "计算机2017级1班"));

		((EditText) create.findViewById(R.id.edt_content)).setText("   ");
		create.findViewById(R.id.btn_send).performClick();
		AppHost.settle();
		assertEquals(create.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		assertNull("nothing sent", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		((EditText) create.findViewById(R.id.edt_content)).setText("明早八点操场集合");
		create.findViewById(R.id.btn_send).performClick();
		Activity next = follow(create);
		assertTrue(next instanceof MassSendHistoryActivity);
		ListView rows = (ListView) next.findViewById(R.id.lv_history);
		waitFor(() -> rowWithText(rows, "明早八点操场集合") != null, 10000, "the mass send in the history");
	}
}
