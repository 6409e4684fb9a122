/*
 * A horizontal list adapter that shows the courses of one column, followed by one trailing "more"
 * cell. Each course cell stores its course as a view tag under the key
 * R.string.convertview_clicklistener_tag. A single shared listener reads that tag back and opens
 * the course detail screen with the course under "tcourse". The more cell opens the full course
 * list of the column, passing its key and name.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.TopicCourseActivity1;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.model.TColumn1;
import com.talnetec.immc.ui.teaching.model.TCourse1;

import java.util.List;

public class TeachingTopicCourseAdapter extends RecyclerView.Adapter<TeachingTopicCourseAdapter.TopicCourseViewHolder> {

    private List<TCourse1> courses;
    private Context context;
    private String key ;
    private String recomendName ;


    /**
     * One listener instance serves every course cell; which course it opens depends only on the
     * tag of the tapped view.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TCourse1 tCourse = (TCourse1)v.getTag(R.string.convertview_clicklistener_tag);
            Intent i = new Intent(context, CourseDetailActivity1.class);
            i.putExtra("tcourse", tCourse);
            context.startActivity(i);
        }
    };

    /**
     * Passes the column key as "key" and the column name as "recomend_column_name".
     */
    private View.OnClickListener moreCourseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context , TopicCourseActivity1.class);
            i.putExtra("key" , key);
            i.putExtra("recomend_column_name" , recomendName);
            context.startActivity(i);
        }
    };

    /**
     * Keeps the column's course list by reference, but copies the key and name once at
     * construction.
     */
    public TeachingTopicCourseAdapter(Context context , TColumn1 tColumn) {
        this.context = context;
        courses = tColumn.getCourse();
        key = tColumn.getKey();
        recomendName = tColumn.getName();
    }

    @Override
    public int getItemCount() {
        // Adds one cell for the "more" entry: 4 courses give 5 items, and position 4 is the more
        // cell.
        return courses.size() + 1 ;
    }

    @Override
    public void onBindViewHolder(TopicCourseViewHolder vh, int position) {
        // The last position has no course. Its cell only shows the "more" image; the course views
        // are cleared, so a recycled holder does not show old course content.
        if (position == courses.size()) {
            vh.ivTeachingMoreTopicCourse.setVisibility(View.VISIBLE);
            vh.ivTeachingMoreTopicCourse.setOnClickListener(moreCourseClick);
            vh.ivCourseIcon.setImageDrawable(null);
            vh.tvRecommendCourseShowcount.setText("");
            vh.tvRecommendCourseTitle.setText("");
            vh.tvShowTcourseDetail.setOnClickListener(moreCourseClick);
            vh.itemView.setOnClickListener(moreCourseClick);
        }else {
            // Hiding the more image undoes the last-cell state on a recycled holder.
            vh.ivTeachingMoreTopicCourse.setVisibility(View.GONE);
            TCourse1 tCourse = courses.get(position);
            LoadImageUtil.loadImage(context, tCourse.getImgUrl(), R.drawable.recomend_course_default, R.drawable.recomend_course_default, vh.ivCourseIcon);
            // Appending "" turns the count into a string, so setText does not treat the number as
            // a resource id.
            vh.tvRecommendCourseShowcount.setText(tCourse.getStudentNum() + "");
            vh.tvRecommendCourseTitle.setText(tCourse.getName());
            // Both the detail text and the whole cell carry the course and the same listener, so a
            // tap on either opens that course.
            vh.tvShowTcourseDetail.setTag(R.string.convertview_clicklistener_tag, tCourse);
            vh.tvShowTcourseDetail.setOnClickListener(click);
            vh.itemView.setTag(R.string.convertview_clicklistener_tag, tCourse);
            vh.itemView.setOnClickListener(click);
        }
    }

    @Override
    public TopicCourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_teaching_topic_course, viewGroup, false);
        return new TopicCourseViewHolder(itemView);
    }

    public class TopicCourseViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCourseIcon ;
        TextView tvRecommendCourseShowcount ;
        TextView tvRecommendCourseTitle ;
        TextView tvRecommendCourseTeachers ;
        TextView tvShowTcourseDetail ;
        ImageView ivTeachingMoreTopicCourse ;
        public TopicCourseViewHolder(View itemView) {
            super(itemView);
            ivCourseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            tvRecommendCourseShowcount = (TextView) itemView.findViewById(R.id.tv_recommend_course_showcount);
            tvRecommendCourseTitle = (TextView) itemView.findViewById(R.id.tv_recommend_course_title);
            tvRecommendCourseTeachers = (TextView) itemView.findViewById(R.id.tv_recommend_course_teachers);
            tvShowTcourseDetail = (TextView) itemView.findViewById(R.id.tv_show_tcourse_detail);
            ivTeachingMoreTopicCourse = (ImageView) itemView.findViewById(R.id.iv_teaching_more_topic_course);
        }
    }
}
