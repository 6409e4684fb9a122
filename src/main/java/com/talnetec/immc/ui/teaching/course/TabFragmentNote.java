/*
 * Shows a course's notes and keeps the local note list in step with note events. initViews sets
 * the empty-notice visibility from whether the user has joined the course. It then binds the list
 * view to the course id and gives a new list to a NoteSpaceAdapter. onNoteActionEvent edits that
 * list on the main thread and notifies the adapter. onUpdateCourseData does nothing, so the joined
 * state shown is the one read in initViews.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.event.NoteActionEvent;
import com.talnetec.immc.ui.teaching.model.TNote;
import com.talnetec.immc.ui.teaching.view.NoteSpaceAdapter;
import com.talnetec.immc.ui.teaching.view.NoteSpaceListView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程笔记
 * 
 */
public class TabFragmentNote extends BaseCourseTabFragment1 {
    private NoteSpaceListView lvNote;
    private NoteSpaceAdapter noteSpaceAdapter;
    private List<BaseModel> notes;
    private TextView tvNoteEmpty;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_note;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        tvNoteEmpty = (TextView) findViewById(R.id.tv_note_empty);
        // The notice shows only for users who have not joined, e.g. hasJoined() false gives
        // VISIBLE.
        if (tCourse.hasJoined()) {
            tvNoteEmpty.setVisibility(View.GONE);
        } else {
            tvNoteEmpty.setVisibility(View.VISIBLE);
        }
        
        lvNote = (NoteSpaceListView) findViewById(R.id.lv_note);
        lvNote.setCourseId(tCourse.getId());
        // In this file, entries change only through onNoteActionEvent.
        notes = new ArrayList<BaseModel>();
        noteSpaceAdapter = new NoteSpaceAdapter(notes, getActivity());
        noteSpaceAdapter.setCourse(tCourse);
        lvNote.setAdapter(noteSpaceAdapter);
    }

    @Override
    protected void onUpdateCourseData() {
        
    }
    
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNoteActionEvent(NoteActionEvent event) {
        // Notes from other courses are ignored and cause no refresh.
        if (event.getCourseId().equals(tCourse.getId())) {
            TNote note = event.getNote();
            switch (event.getAction()) {
                case ADD:
                    // New notes go to the top of the list.
                    notes.add(0, note);
                    break;
                case DELETE:
                    notes.remove(note);
                    break;
                case UPDATE:
                    // The old entry is found through TNote's equals and swapped in place, so the
                    // note keeps its position. An unknown note is not added.
                    int index = notes.indexOf(note);
                    if (index != -1) {
                        notes.set(index, note);
                    }
                    break;
            }
            noteSpaceAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
