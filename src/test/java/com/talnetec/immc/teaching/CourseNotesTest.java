/*
 * Builds course 1 and lesson 11 locally instead of fetching them, and passes both objects to the
 * note list. The add screen is opened from the list's header button. Saving with no text first
 * must show the empty_content toast and leave the screen open. After text is typed, saving must
 * close the screen, show the note in the list, and leave exactly that one note on the server for
 * the same course and lesson.
 */
package com.talnetec.immc.teaching;

import static com.talnetec.immc.teaching.Teachings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talnetec.immc.AppHost;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.course.AddNoteActivity;
import com.talnetec.immc.ui.teaching.course.NoteListActivity;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.model.TNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: a student writes a note on a lesson of a course; it shows at the top of the
 * lesson's notes and the teaching server keeps it; an empty note is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseNotesTest {

	@Test
	public void aNoteOnALessonIsListedAndKeptAnEmptyOneIsRefused() throws Exception {
		server();
		login();
		// Only the ids and names are set. The ids must match the stub server's course 1 and lesson
		// 11, because the note is stored under them and the final query uses the same pair.
		TCourse1 course = new TCourse1();
		course.setId("1");
		course.setName("数据结构");
		TLesson1 lesson = new TLesson1();
		lesson.setId("11");
		lesson.setTitle("第一章 绪论");
		NoteListActivity notes = AppHost.start(NoteListActivity.class,
				new Intent().putExtra("tcourse", course).putExtra("tlesson", lesson));

		notes.findViewById(R.id.header_right).performClick();
		Activity add = AppHost.follow(notes);
		assertEquals(AddNoteActivity.class, add.getClass());
		// The add screen's header button is its save button; pressing it with the content empty
		// must be refused.
		add.findViewById(R.id.header_right).performClick();
		AppHost.settle();
		assertEquals(add.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
		// A screen that is not finishing stays open, so the student can still write the note.
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.et_note_content)).setText("栈是后进先出的线性表");
		add.findViewById(R.id.header_right).performClick();
		// The add screen finishing is the sign that the save completed.
		waitFor(add::isFinishing, 5000, "the note saved");
		waitFor(() -> shows(notes, "栈是后进先出的线性表"), 5000, "the note in the lesson's notes");
		java.util.List<?> kept = TeachingBiz1.getnoteWorkList("1", "11", 1, 20);
		// Exactly one note on page 1 shows the refused empty attempt stored nothing.
		assertEquals(1, kept.size());
		assertEquals("栈是后进先出的线性表", ((TNote) kept.get(0)).getNoteText());
	}
}
