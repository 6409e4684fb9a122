package com.talnetec.immc.education;

import static com.talnetec.immc.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.MainActivity;
import com.talnetec.immc.ui.home.app.timetable.TimeTableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a student opens the timetable from the Home grid and sees this week's courses, then another week's. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	@Test
	@SuppressWarnings("unchecked")
	public void showsTheCoursesOfTheWeek() throws Exception {
		server();
		MainActivity main = open(STUDENT, STUDENT_PWD);
		tap(cell(main.findViewById(R.id.gv_app), "课程表"));
		Intent i = nextStarted();
		assertEquals(TimeTableActivity.class.getName(), i.getComponent().getClassName());
		Activity tt = AppHost.start(TimeTableActivity.class, i);
		waitFor(() -> shows(tt, "高等数学@A101"), 15000, "the timetable");
		String thisWeek = tt.getString(R.string.course_week, 3);
		assertTrue(shows(tt, thisWeek));
		assertTrue(shows(tt, "2026-2027学年第1学期"));
		assertTrue(shows(tt, "大学英语@B203"));

		// week 2 from the week strip
		RecyclerView weeks = (RecyclerView) tt.findViewById(R.id.rv_weeks);
		RecyclerView.Adapter adapter = weeks.getAdapter();
		RecyclerView.ViewHolder week2 = adapter.createViewHolder(weeks, adapter.getItemViewType(1));
		adapter.bindViewHolder(week2, 1);
		week2.itemView.performClick();
		AppHost.settle();
		assertTrue(shows(tt, tt.getString(R.string.course_week, 2)));
		assertTrue(shows(tt, tt.getString(R.string.course_back_current_week)));
		assertFalse(shows(tt, thisWeek));
	}
}
