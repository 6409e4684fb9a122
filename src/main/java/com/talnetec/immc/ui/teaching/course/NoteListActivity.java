/*
 * Shows the notes of one lesson in a list and keeps that list in step with note changes posted on
 * the event bus. onCreate reads the lesson and course from the launching Intent, hands their ids
 * to the list view and binds a NoteSpaceAdapter over noteList. The header's right button opens
 * AddNoteActivity for the same course and lesson. Returning true from needRegisterEventBus opts
 * this screen into event-bus registration, so onNoteActionEvent edits noteList in place on the
 * main thread and refreshes the adapter.
 */
package com.talnetec.immc.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.event.NoteActionEvent;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TLesson1;
import com.talnetec.immc.ui.teaching.model.TNote;
import com.talnetec.immc.ui.teaching.view.NoteSpaceAdapter;
import com.talnetec.immc.ui.teaching.view.NoteSpaceListView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class NoteListActivity extends BaseHeaderActivity {
    private NoteSpaceListView lv;
    private NoteSpaceAdapter adapter;
    /**
     * The list the adapter is built from; event handlers change it and then call
     * notifyDataSetChanged on that adapter.
     */
    private List<BaseModel> noteList;
    private TLesson1 lesson;
    private TCourse1 course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);

        Intent i = getIntent();
        // Both extras must be present under these keys, since the title and ids below are read
        // from them without a null check.
        lesson = (TLesson1) i.getSerializableExtra("tlesson");
        course = (TCourse1) i.getSerializableExtra("tcourse");

        setHeaderCenterTextStr(lesson.getTitle());
        setHeaderRightBgRes(R.drawable.icon_create_selector);

        lv = (NoteSpaceListView) findViewById(R.id.lv);
        lv.setLessonId(lesson.getId());
        lv.setCourseId(course.getId());

        noteList = new ArrayList<>();
        adapter = new NoteSpaceAdapter(noteList, this);
        adapter.setCourse(course);
        lv.setAdapter(adapter);
    }

    @Override
    protected void onClickHeaderRight() {
        Intent i = new Intent(this, AddNoteActivity.class);
        i.putExtra("tcourse", course);
        i.putExtra("tlesson_id", lesson.getId());
        startActivity(i);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNoteActionEvent(NoteActionEvent event) {
        // Events for any other course are ignored completely, with no refresh.
        if (event.getCourseId().equals(course.getId())) {
            TNote note = event.getNote();
            switch (event.getAction()) {
                case ADD:
                    // Index 0 puts the newly added note first in the list.
                    noteList.add(0, note);

                    break;
                case UPDATE:
                    // Lookup uses TNote.equals; if no equal note is in the list, the update is
                    // dropped rather than added.
                    int index = noteList.indexOf(note);
                    if (index != -1)
                        noteList.set(index, note);

                    break;
                case DELETE:

                    break;
            }

            // Runs after every action once the course matches.
            adapter.notifyDataSetChanged();
        }
    }
}
