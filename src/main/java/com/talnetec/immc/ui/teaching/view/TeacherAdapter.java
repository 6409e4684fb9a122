/*
 * Shows a list of teachers as rows with an avatar, name and about text, and opens a teacher detail
 * screen when a row is tapped. getView inflates a row or reuses one, keeps its child views in a
 * ViewHolder stored under one tag key, binds the teacher at that position, and stores that teacher
 * under a second tag key. The single shared click listener reads the second tag, serializes the
 * teacher to JSON with Gson and passes it as the "tteacher" string extra.
 */
package com.talnetec.immc.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.model.TUser;
import com.talnetec.immc.ui.teaching.teacher.TeacherDetailActivity;

import java.util.List;

public class TeacherAdapter extends BaseAdapter {

    private Context context;
    private List<TUser> teacherList;

    /**
     * One listener instance serves every row. It finds the tapped teacher only through the tag
     * that getView sets, so recycled rows open the right teacher as long as getView rewrites that
     * tag on each bind.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TUser tUser = (TUser) v.getTag(R.string.convertview_clicklistener_tag);
            Intent i = new Intent(context, TeacherDetailActivity.class);
            String tTeacher = new GsonBuilder().create().toJson(tUser);
            i.putExtra("tteacher", tTeacher);
            context.startActivity(i);
        }
    };


    public TeacherAdapter(Context context,
                          List<TUser> teacherList) {
        this.context = context;
        this.teacherList = teacherList;
    }


    @Override
    public int getCount() {
        return teacherList.size();
    }

    @Override
    public Object getItem(int position) {
        return teacherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered or items are
        // inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teaching_teacher, null);
            vh = new ViewHolder(convertView);
            // Keyed tags need resource ids as keys. Two distinct keys let the holder and the bound
            // teacher sit on the same view without overwriting each other.
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        TUser teacher = teacherList.get(position);
        // The default avatar serves as both the loading placeholder and the failure image.
        LoadImageUtil.loadImage(context, teacher.getMediumAvatar(),
                R.drawable.default_avatar, R.drawable.default_avatar, vh.ivAvatar);
        vh.tvName.setText(teacher.getName());
        vh.tvInfo.setText(teacher.getAbout());

        convertView.setTag(R.string.convertview_clicklistener_tag, teacher);
        convertView.setOnClickListener(onClick);


        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvInfo;
        ImageView ivAvatar;

        public ViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        }
    }

}
