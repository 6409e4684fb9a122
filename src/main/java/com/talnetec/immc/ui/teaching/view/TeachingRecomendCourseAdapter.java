/*
 * Shows one recommendation column's courses: onCreateViewHolder inflates a row and caches its
 * views in the holder, and onBindViewHolder fills the title and image and tags the row with its
 * course. A single shared listener reads that tag on tap, converts the course to TCourse1 and
 * starts CourseDetailActivity1 with it. The adapter reads the column's course list once, in the
 * constructor, and holds on to that list from then on.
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

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.immc.ui.teaching.model.TColumn;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourse1;

import java.util.List;

/**
 * Horizontal list of a recommendation column's courses; a tap on a course opens its detail.
 */
public class TeachingRecomendCourseAdapter extends RecyclerView.Adapter<TeachingRecomendCourseAdapter.RecomendCourseViewHolder> {

    /**
     * getItemCount calls size() on this list, so the column must carry a non-null course list.
     */
    private List<TCourse> courses;
    private Context context;

    /**
     * One listener serves every row; it finds the tapped course through the view tag stored under
     * R.string.convertview_clicklistener_tag, which onBindViewHolder sets on both the row and its
     * detail text.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TCourse tCourse = (TCourse) v.getTag(R.string.convertview_clicklistener_tag);
            Intent i = new Intent(context, CourseDetailActivity1.class);
            // The JSON round trip turns a TCourse into a TCourse1 by matching serialized field
            // names; fields TCourse1 lacks are dropped and fields TCourse lacks keep their
            // defaults. The result goes into the intent under the key "tcourse".
            i.putExtra("tcourse", new GsonBuilder().create().fromJson(new GsonBuilder().create().toJson(tCourse), TCourse1.class));
            context.startActivity(i);
        }
    };

    public TeachingRecomendCourseAdapter(Context context, TColumn tColumn) {
        this.context = context;
        courses = tColumn.getCourse();
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(RecomendCourseViewHolder vh, int position) {
        TCourse tCourse = courses.get(position);
        // The row layout has a more-topics icon that this adapter always hides.
        vh.ivTeachingMoreTopicCourse.setVisibility(View.GONE);
        // The same default drawable serves as the placeholder while loading and as the image when
        // loading fails.
        LoadImageUtil.loadImage(context, tCourse.getMiddlePicture(), R.drawable.recomend_course_default, R.drawable.recomend_course_default, vh.ivCourseIcon);
        vh.tvRecommendCourseTitle.setText(tCourse.getTitle());
        // Tags are rewritten on every bind because a recycled holder still carries the course it
        // showed before.
        vh.tvShowTcourseDetail.setTag(R.string.convertview_clicklistener_tag, tCourse);
        vh.tvShowTcourseDetail.setOnClickListener(click);
        vh.itemView.setTag(R.string.convertview_clicklistener_tag, tCourse);
        vh.itemView.setOnClickListener(click);
    }

    @Override
    public RecomendCourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_teaching_topic_course, viewGroup, false);
        return new RecomendCourseViewHolder(itemView);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so binding does no
     * findViewById calls.
     */
    public class RecomendCourseViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCourseIcon;
        TextView tvRecommendCourseTitle;
        TextView tvShowTcourseDetail;
        ImageView ivTeachingMoreTopicCourse;

        public RecomendCourseViewHolder(View itemView) {
            super(itemView);
            ivCourseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            tvRecommendCourseTitle = (TextView) itemView.findViewById(R.id.tv_recommend_course_title);
            tvShowTcourseDetail = (TextView) itemView.findViewById(R.id.tv_show_tcourse_detail);
            ivTeachingMoreTopicCourse = (ImageView) itemView.findViewById(R.id.iv_teaching_more_topic_course);
        }
    }
}
