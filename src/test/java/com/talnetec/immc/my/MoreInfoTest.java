package com.talnetec.immc.my;

import static com.talnetec.immc.my.My.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.CityChooserActivity;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.ProvinceChooserActivity;
import com.talnetec.immc.ui.my.MoreInfoActivity;
import com.talnetec.immc.ui.my.MyDetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job: a student fills in more of the profile (the area) and saves it. */
@RunWith(RobolectricTestRunner.class)
public class MoreInfoTest {

	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (viewWithText(row, text) != null) {
				row.performClick();
				AppHost.settle();
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\"");
	}

	@Test
	public void theAreaIsFilledInAndSaved() throws Exception {
		StubServer server = server();
		login(STUDENT, STUDENT_PWD);
		MainActivity main = openMyTab();
		tap(main, main.getString(R.string.personal_profile));
		MyDetailInfoActivity detail = next(main, MyDetailInfoActivity.class);
		tap(detail, detail.getString(R.string.more));
		MoreInfoActivity more = next(detail, MoreInfoActivity.class);

		more.findViewById(R.id.ll_more_user_profile_area).performClick();
		AppHost.settle();
		ProvinceChooserActivity provinces = next(more, ProvinceChooserActivity.class);
		tapRow((ListView) provinces.findViewById(R.id.lv_area), "浙江");
		CityChooserActivity cities = next(provinces, CityChooserActivity.class);
		tapRow((ListView) cities.findViewById(R.id.lv_area), "宁波");
		cities.findViewById(R.id.header_right).performClick();
		AppHost.settle();

		assertEquals("浙江 宁波", ((TextView) more.findViewById(R.id.tv_more_user_profile_area)).getText().toString());
		more.onBackPressed();
		detail.onBackPressed();
		AppHost.settle();
		tapDialog(true); // save
		waitFor(detail::isFinishing, 10000, "the profile saved");
		JsonObject stored = server.user(STUDENT);
		assertEquals("浙江", stored.get("province").getAsString());
		assertEquals("宁波", stored.get("city").getAsString());
	}
}
