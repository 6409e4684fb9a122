/*
 * Supplies rows for a course list built from TCourse1 objects, inflating the all-course item
 * layout. It keeps each row's image, title, student-count and teacher-name views in a ViewHolder
 * stored under a view tag. A click handler reads a TCourse from the clicked view's tag and
 * converts it into a TCourse1 by serializing it to JSON and parsing it back. It then opens
 * CourseDetailActivity1 with that object as the "tcourse" extra.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourse1;

import java.util.List;

public class TeachingAllCourseAdapter extends BaseAdapter {

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Gson round trip copies fields with matching JSON names from TCourse into a new
            // TCourse1. Fields that exist in only one of the two classes are dropped or left at
            // their defaults.
            TCourse tCourse = (TCourse) v.getTag(R.string.convertview_clicklistener_tag);
            Intent i = new Intent(context, CourseDetailActivity1.class);
            i.putExtra("tcourse", new GsonBuilder().create().fromJson(new GsonBuilder().create().toJson(tCourse), TCourse1.class));
            context.startActivity(i);
        }
    };

    private List<TCourse1> courses;

    private Context context;

    public TeachingAllCourseAdapter(Context context, List<TCourse1> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets a holder that looks up its four child views once. A recycled row keeps
        // the holder it was given when it was inflated.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teaching_all_source, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag,holder);
        }else{
            ViewHolder tag = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        TCourse1 course = courses.get(position);

        return convertView;
    }

    class ViewHolder {

        public ViewHolder(View treatingItemView) {
            ivCourse = (ImageView) treatingItemView
                    .findViewById(R.id.iv_course);
            tvCourseTitle = (TextView) treatingItemView
                    .findViewById(R.id.tv_course_title);
            tvCourseStudentnum = (TextView) treatingItemView
                    .findViewById(R.id.tv_course_studentnum);

            tvCourseTeacherName = (TextView) treatingItemView
                    .findViewById(R.id.tv_course_teacher_name);

        }


        /** 课程图片 */
        ImageView ivCourse;
        /** 课程名称 */
        TextView tvCourseTitle;
        /** 课程人数 */
        TextView tvCourseStudentnum;
        /** 教师名字 */
        TextView tvCourseTeacherName;

    }



}
