/*
 * Shows the teacher's material files in a list view that is given the teacher's ID.
 * Pull-to-refresh is off, and the adapter starts over an empty list. The update hook does nothing,
 * so course updates leave this tab unchanged.
 */
package com.talnetec.immc.ui.teaching.teacher;

import android.os.Bundle;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.view.TeacherOfMaterialAdapter;
import com.talnetec.immc.ui.teaching.view.TeacherOfMaterialListView;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentMaterial extends BaseTeacherTabFragment {
    private TeacherOfMaterialListView lvFile;
    private TeacherOfMaterialAdapter teacherOfMaterialAdapter;
    private List<BaseModel> fileList;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_matreial;
    }

    @Override
    protected void onUpdateCourseData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lvFile = (TeacherOfMaterialListView) findViewById(R.id.lv_file);
        lvFile.setPullRefreshEnable(false);
        // setTeacher must have run before onActivityCreated, since the teacher ID is read here.
        lvFile.setTeacherId(teacher.getId());
        fileList = new ArrayList<>();
        teacherOfMaterialAdapter = new TeacherOfMaterialAdapter(fileList,getActivity());
        lvFile.setAdapter(teacherOfMaterialAdapter);
    }
}
