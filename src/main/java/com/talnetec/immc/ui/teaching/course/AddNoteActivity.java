/*
 * Writes a note on a lesson: a new note for the "tcourse" and "tlesson_id" extras, or, when a
 * "tnote" extra is given, that note opened for editing. Publishing trims the text, refuses it when
 * empty, then adds or updates on the server in the background. On success the screen closes and a
 * NoteActionEvent says whether a note was added or updated, with the course id and the note.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.event.NoteActionEvent;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TNote;

import de.greenrobot.event.EventBus;

/**
 * 写笔记: a new note on one lesson ("tlesson_id") of a course ("tcourse"), or, when started with
 * "tnote", the user's own note to edit. Saving closes the screen and posts a NoteActionEvent (ADD
 * or UPDATE).
 */
public class AddNoteActivity extends BaseHeaderActivity {

    private EditText etNoteContent;
    private TCourse1 course;
    private String lessonId;
    /** the note being edited; null for a new note */
    private TNote note;
    private BizDataAsyncTask<TNote> saveNoteTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        setHeaderCenterTextRes(R.string.note);
        setHeaderRightTextRes(R.string.talk_publish);
        course = (TCourse1) getIntent().getSerializableExtra("tcourse");
        note = (TNote) getIntent().getSerializableExtra("tnote");
        // When editing, the lesson comes from the note's own mapping id and the "tlesson_id" extra
        // is not read.
        lessonId = note != null ? note.getMappingId() : getIntent().getStringExtra("tlesson_id");
        etNoteContent = (EditText) findViewById(R.id.et_note_content);
        if (note != null) {
            etNoteContent.setText(note.getNoteText());
            // The cursor goes after the existing text so typing continues the note.
            etNoteContent.setSelection(etNoteContent.getText().length());
        }
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        final String content = etNoteContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            App.Logger.t(this, R.string.empty_content);
            return;
        }
        saveNoteTask = new BizDataAsyncTask<TNote>(getSimpleLoadingView()) {

            @Override
            protected TNote doExecute() throws ZYException, BizFailure {
                // A new note is whatever the server returns. An edited note is the same object,
                // with its text changed only after updateNote returns, so a failed update leaves
                // it as it was.
                if (note == null)
                    return TeachingBiz1.addNoteWork(course.getId(), lessonId, content);
                TeachingBiz1.updateNote(note.getId(), content);
                note.setNoteText(content);
                return note;
            }

            @Override
            protected void onExecuteSucceeded(TNote result) {
                AddNoteActivity.this.finish();
                // note stays null after an add, so ADD or UPDATE follows from how the screen was
                // opened.
                EventBus.getDefault().post(new NoteActionEvent(note == null ? CommonAction.ADD : CommonAction.UPDATE,
                        course.getId(), result));
            }
        };
        saveNoteTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (saveNoteTask != null)
            saveNoteTask.cancel(true);
        super.onDestroy();
    }
}
