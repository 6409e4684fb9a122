/*
 * Builds the course message list. Each row shows a course's picture, title, last-modified time,
 * latest message, send status, unread count and a notification-off marker, and opens that course's
 * message screen when tapped. Every TMessageGroup in the list must be a TCourse, because getView
 * casts each one. getView reuses rows through a ViewHolderCourse kept under a tag key and binds
 * every field. It also tags the row with the group, so the shared click listener can serialize it
 * to JSON with Gson and send it as the "tcourse" string extra.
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
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.course.CourseMessageListActivity;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;
import com.talnetec.immc.ui.teaching.model.TMessageGroup;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import java.util.List;

/**
 * 消息列表的适配器
 */
public class TeachingMessageGroupAdapter extends BaseAdapter {
    private List<TMessageGroup> msgGroupList;
    private Context context;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the group that getView stored on the row; the cast holds because getView only
            // binds groups that are courses.
            TCourse course = (TCourse) v.getTag(R.string.convertview_clicklistener_tag);
            Intent i = new Intent(context, CourseMessageListActivity.class);
            i.putExtra("tcourse", new GsonBuilder().create().toJson(course));
            context.startActivity(i);
        }
    };

    public TeachingMessageGroupAdapter(Context context,
                                       List<TMessageGroup> msgGroupList) {
        this.context = context;
        this.msgGroupList = msgGroupList;
    }

    @Override
    public int getCount() {
        return msgGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderCourse vhCourse;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_teaching_message_group_type_course, null);
            vhCourse = new ViewHolderCourse(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, vhCourse);
        } else {
            vhCourse = (ViewHolderCourse) convertView
                    .getTag(R.string.convertview_viewholder_tag);
        }

        TMessageGroup msgGroup = msgGroupList.get(position);

        // A group that is not a TCourse throws ClassCastException here.
        TCourse course = (TCourse) msgGroup;
        LoadImageUtil.loadImage(context, course.getSmallPicture(), R.drawable.default_attach_image,
                R.drawable.default_attach_image, vhCourse.ivCourseLogo);

        vhCourse.tvCourseName.setText(course.getTitle());
        // A zero mtime means there is no time to show, so the label is cleared instead of
        // formatting time 0.
        if (course.getMtime() == 0)
            vhCourse.tvMtime.setText("");
        else
            vhCourse.tvMtime.setText(DatetimeUtil.convertDateTime(course
                    .getMtime()));

        TCourseMessage latestMsg = course.getLastestMessage();
        // A recycled row may still carry the previous course's text and icon, so both are reset
        // when there is no latest message.
        if (latestMsg == null) {
            vhCourse.tvLatestMsgContent.setText("");
            vhCourse.ivSendStatus.setVisibility(View.GONE);
        } else {
            // 2: 发送失败, 0: 无需发送
            vhCourse.ivSendStatus.setImageResource(latestMsg.getSendStatus() == 2 ? R.drawable.pl_send_ng
                    : R.drawable.pl_sending);
            // Status 2 shows the failure icon and 0 hides the icon; any other value, such as 1,
            // shows the sending icon.
            vhCourse.ivSendStatus.setVisibility(latestMsg.getSendStatus() == 0 ? View.GONE
                    : View.VISIBLE);
            // The trailing space also turns a null content into the text "null ".
            vhCourse.tvLatestMsgContent.setText(latestMsg.getContent() + " ");
        }

        int newMsgCount = course.getUnReadMessageCount();
        // Each branch sets the visibility explicitly, so a recycled row never keeps another
        // course's badge. For example, 5 unread messages make the badge visible with the text
        // StringUtil builds from 5.
        if (newMsgCount == 0) {
            vhCourse.tvNewMsgCount.setVisibility(View.GONE);
        } else {
            vhCourse.tvNewMsgCount.setVisibility(View.VISIBLE);
            vhCourse.tvNewMsgCount.setText(StringUtil
                    .genNewMsgCountStringMax99(newMsgCount));
        }
        //如果没有勾选“消息提醒”
        if (!TeachingPreference.getCourseMessageIfNotify(course.getId())) {
            // INVISIBLE, unlike GONE, keeps the marker's space so the row layout does not shift.
            // The preference is read by course id on every bind.
            vhCourse.ivNotifyOff.setVisibility(View.VISIBLE);
        } else {
            vhCourse.ivNotifyOff.setVisibility(View.INVISIBLE);
        }

        convertView.setTag(R.string.convertview_clicklistener_tag, msgGroup);
        convertView.setOnClickListener(onClick);
        return convertView;
    }

    /**
     * Holds the seven child views of a course row, so getView looks them up only once per inflated
     * row.
     */
    class ViewHolderCourse {

        public ViewHolderCourse(View plOrServingItemView) {
            ivCourseLogo = (ImageView) plOrServingItemView
                    .findViewById(R.id.iv_pl_msg_avatar);
            tvCourseName = (TextView) plOrServingItemView
                    .findViewById(R.id.tv_pl_msg_name);
            tvMtime = (TextView) plOrServingItemView
                    .findViewById(R.id.tv_pl_msg_time);
            tvLatestMsgContent = (TextView) plOrServingItemView
                    .findViewById(R.id.tv_pl_msg_content);
            tvNewMsgCount = (TextView) plOrServingItemView
                    .findViewById(R.id.tv_pl_msg_count);

            ivSendStatus = (ImageView) plOrServingItemView
                    .findViewById(R.id.iv_send_status);
            ivNotifyOff = (ImageView) plOrServingItemView
                    .findViewById(R.id.iv_notify_off);
        }

        ImageView ivCourseLogo;
        TextView tvCourseName;
        TextView tvMtime;
        TextView tvLatestMsgContent;
        TextView tvNewMsgCount;
        ImageView ivSendStatus;
        ImageView ivNotifyOff;
    }

}
