/*
 * Shows the teacher's profile as a list of courses, backed by an adapter over a list that starts
 * empty, with a header that holds the teacher's about text; the update hook does nothing.
 */
package com.talnetec.immc.ui.teaching.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.view.TeachingAllCourseAdapter;

import java.util.ArrayList;

public class TabFragmentProfile extends BaseTeacherTabFragment {
    private ListView lvAllCource;
    private TeachingAllCourseAdapter teachingAllCourseAdapter;
    private TextView tvTeacherAbout;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_profile;
    }

    @Override
    protected void onUpdateCourseData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();

    }

    private void init() {
        lvAllCource = (ListView) findViewById(R.id.lv_all_source);
        teachingAllCourseAdapter = new TeachingAllCourseAdapter(getActivity(), new ArrayList<>());
        // getHeaderView also assigns tvTeacherAbout, so it must run before the about text is set
        // below.
        View view = getHeaderView();
        // Passing false makes the header not selectable, so taps on it are not treated as list
        // item clicks.
        lvAllCource.addHeaderView(view, null, false);
        lvAllCource.setAdapter(teachingAllCourseAdapter);
        // Leading and trailing whitespace is trimmed from the about text before it is shown.
        tvTeacherAbout.setText(teacher.getAbout().trim());

    }

    private View getHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tuser_detail_header, null);
        tvTeacherAbout = (TextView) view.findViewById(R.id.tv_teacher_about);
        return view;
    }
}
