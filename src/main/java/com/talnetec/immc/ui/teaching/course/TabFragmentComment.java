/*
 * Shows a course's comments and keeps the list in step with comment events. initViews binds the
 * list view to the course id and hands a new empty list to a CommentSpaceAdapter.
 * onCommentActionEvent then edits that same list on the main thread and calls
 * notifyDataSetChanged. onUpdateCourseData only passes the newer course to the adapter. Both
 * handlers use the adapter, so initViews must have run through onActivityCreated first.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.event.CommentActionEvent;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.view.CommentSpaceAdapter;
import com.talnetec.immc.ui.teaching.view.CommentSpaceListView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程评论
 * 
 */
public class TabFragmentComment extends BaseCourseTabFragment1 implements
        View.OnClickListener {
    private CommentSpaceListView lvComment;
    private CommentSpaceAdapter commentSpaceAdapter;
    private List<BaseModel> comments;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_comment;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
    
    private void initViews() {
        lvComment = (CommentSpaceListView) findViewById(R.id.lv_comment);
        lvComment.setCourseId(tCourse.getId());
        
        // In this file, entries are added only by onCommentActionEvent.
        comments = new ArrayList<BaseModel>();
        commentSpaceAdapter = new CommentSpaceAdapter(comments, getActivity());
        commentSpaceAdapter.setTCourse(tCourse);
        lvComment.setAdapter(commentSpaceAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onUpdateCourseData() {
        commentSpaceAdapter.setTCourse(tCourse);
        commentSpaceAdapter.notifyDataSetChanged();
    }
    
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCommentActionEvent(CommentActionEvent event) {
        // Events for other courses are dropped without a refresh.
        if (event.getCourseId().equals(tCourse.getId())) {
            switch (event.getAction()) {
                case ADD:
                    // Index 0 puts the new comment first, so [b, a] becomes [c, b, a].
                    comments.add(0, event.getComment());
                    break;
                case DELETE:
                    // Removal is matched by equals, so a comment that is not in the list leaves it
                    // unchanged.
                    comments.remove(event.getComment());
                    break;
                case UPDATE:
                    // UPDATE changes nothing in the list but still reaches the notify below.
                    break;
            }
            commentSpaceAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
