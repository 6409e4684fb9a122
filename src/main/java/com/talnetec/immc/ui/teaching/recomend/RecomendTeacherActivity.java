/*
 * Lists the teachers of one recommendation column. It parses the TColumn that RecomendFragment's
 * "more" link sends as JSON under "tcolumn_json" and puts the column title in the header. The
 * column then goes to a MoreTeacherListView, whose SearchTeacherAdapter is built on a list that
 * starts out empty.
 */
package com.talnetec.immc.ui.teaching.recomend;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.model.TColumn;
import com.talnetec.immc.ui.teaching.view.MoreTeacherListView;
import com.talnetec.immc.ui.teaching.view.SearchTeacherAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecomendTeacherActivity extends BaseHeaderActivity {

    private MoreTeacherListView lvTeacher;
    private SearchTeacherAdapter moreTeacherAdapter;
    private List<BaseModel> teacherList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomend_teacher);
        init();
    }

    private void init() {
        Gson gson = new GsonBuilder().create();
        // Gson returns null for a null JSON string, so opening this screen without the extra fails
        // on the next line.
        TColumn tColumn = gson.fromJson(getIntent().getStringExtra("tcolumn_json"), TColumn.class);
        tvHeaderCenter.setText(tColumn.getTitle());
        // Starts out empty; the adapter below is built on this same list object.
        teacherList = new ArrayList<BaseModel>();
        lvTeacher = (MoreTeacherListView)findViewById(R.id.lv_teacher);
        // The column is given to the list view before the adapter is attached.
        lvTeacher.setTColumn(tColumn);
        moreTeacherAdapter = new SearchTeacherAdapter(teacherList, RecomendTeacherActivity.this);
        lvTeacher.setAdapter(moreTeacherAdapter);
    }
}
