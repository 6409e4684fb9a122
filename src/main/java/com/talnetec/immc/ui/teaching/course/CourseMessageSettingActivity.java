/*
 * Shows the settings screen for one course's message group and acts on it. The course arrives as
 * JSON in the "tcourse" extra. A background task loads a short member list into a grid, and the
 * adapter reads the shared members field only after that task succeeds. The user can toggle
 * new-message notices, clear locally stored messages, open the course detail, or leave the course;
 * the last two changes run on BizDataAsyncTask. Outcomes are posted on EventBus for other screens,
 * and onDestroy cancels whichever of the three tasks were started.
 */
package com.talnetec.immc.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.SwitchButton;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.local.data.TCourseMessageDao;
import com.talnetec.immc.local.data.TCourseMessageGroupDao;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.OnClearedTCourseMessageEvent;
import com.talnetec.immc.ui.teaching.event.OnUpdatedOneTeachingMessageGroupNotifyState;
import com.talnetec.immc.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TCourseMember;
import com.talnetec.immc.ui.teaching.model.TSpace;
import com.talnetec.immc.ui.teaching.pref.TeachingPreference;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class CourseMessageSettingActivity extends BaseHeaderActivity {
    private GridView gvMembers;
    private MsgMemberAdapter adapter;
    private List<TCourseMember> members;
    private LoadingView promptView;
    private TCourse course;
    /**
     * Page size asked of the server and the threshold for the extra "more" tile. If 11 members
     * come back and one is an administrator, 10 remain and no tile is shown; if 11
     * non-administrators come back, the grid has 12 cells.
     */
    private static final int LOAD_MEMBER_COUNT = 11;
    private BizDataAsyncTask<Void> getCourseMemberListTask;
    private BizDataAsyncTask<Void> doExitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_course_message_setting);
        // The caller must put the course as JSON under "tcourse"; every later step reads course.
        course = new GsonBuilder().create().fromJson(getIntent().getStringExtra("tcourse"),TCourse.class);
        setHeaderCenterTextStr(course.getSubtitle());
        // init must run first because the load callbacks use promptView and its reload listener.
        init();
        getCourseMemberList();
    }

    private void init() {
        gvMembers = (GridView) findViewById(R.id.gv_members);
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                // Hides the error prompt before retrying, so the load below starts from a clean
                // prompt.
                promptView.hide();
                getCourseMemberList();
            }
        });
        // These clicks go to onClick below, which calls super.onClick first for every click.
        findViewById(R.id.tv_clean_course_message).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.tv_join_lesson).setOnClickListener(this);
        SwitchButton swNoticeNewPl = (SwitchButton) findViewById(R.id.switch_new_msg_notice);
        // The stored notify flag is keyed by course id. It is applied before the listener is
        // attached, so the initial setChecked neither saves nor posts an event.
        boolean noticeSwitch = TeachingPreference.getCourseMessageIfNotify(course
                .getId());
        swNoticeNewPl.setChecked(noticeSwitch);
        swNoticeNewPl
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        TeachingPreference.saveCourseMessageIfNotify(
                                course.getId(), isChecked);
                        // The event carries no course data, so subscribers must reread the stored
                        // preference.
                        EventBus.getDefault().post(
                                new OnUpdatedOneTeachingMessageGroupNotifyState());
                    }
                });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //参与学习
            case R.id.tv_join_lesson:
                Intent i = new Intent(CourseMessageSettingActivity.this, CourseDetailActivity1.class);
                // Converts TCourse to TCourse1 by a JSON round trip, so fields are matched by JSON
                // name and any field TCourse1 lacks is dropped. The object itself is put in the
                // extra, not a JSON string.
                i.putExtra("tcourse", new GsonBuilder().create().fromJson(new GsonBuilder().create().toJson(course), TCourse1.class));
                startActivity(i);
                break;
            //清空记录
            case R.id.tv_clean_course_message:
                clearMessage();
                break;
            //退出课程
            case R.id.btn_exit:
                exit();
                break;
        }
    }


    private void getCourseMemberList() {


        getCourseMemberListTask = new BizDataAsyncTask<Void>(this.getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Runs off the main thread: page 1, at most LOAD_MEMBER_COUNT members, assigned
                // straight to the shared field.
                members = TeachingBiz.getCourseMembers(course.getId(), 1, LOAD_MEMBER_COUNT);
                Iterator<TCourseMember> iterator = members.iterator();
                while (iterator.hasNext()) {
                    // Members whose user code is "administrator" are dropped, so the list can be
                    // shorter than the page size.
                    if ("administrator".equals(iterator.next().getUser().getCode())) {
                        // 遍历中删除元素需使用迭代器
                        iterator.remove();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // A false result shows the error prompt, whose reload listener calls this method
                // again.
                if (!result) {
                    promptView.showForError();
                } else {
                    promptView.hide();
                }
            }

            @Override
            protected void onExecuteSucceeded(Void result) {

                // The adapter is built only here, after members is set, because getCount and
                // getView read it.
                adapter = new MsgMemberAdapter();
                gvMembers.setAdapter(adapter);


            }
        };

        getCourseMemberListTask.execute();
    }

    /**
     * Kept in a field so onDestroy can cancel a clear still in progress.
     */
    BizDataAsyncTask<Void> clearTask;

    private void clearMessage() {
        // Nothing is cleared unless the user confirms the dialog.
        new PromptOkCancel(this) {

            @Override
            protected void onOk() {
                doClearMessage();
            }
        }.show(R.string.prompt, R.string.confirm_clear_pls_in_plgroup);
    }

    private void doClearMessage() {
        clearTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Resets the group's unread count and latest message and writes the group back
                // before deleting the stored messages. An exception from the group write stops the
                // deletion.
                course.setUnReadMessageCount(0);
                course.setLastestMessage(null);
                TCourseMessageGroupDao.getInstance().insertOrUpdateOneCourse(
                        course);
                TCourseMessageDao.getInstance().clearMessageByCourseId(
                        course.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Posts the course id so screens that show this group can drop its messages.
                EventBus.getDefault()
                        .post(new OnClearedTCourseMessageEvent(course.getId()));
            }
        };
        clearTask.execute();
    }

    private void exit() {
        new PromptOkCancel(this) {

            @Override
            protected void onOk() {
                doExit();
            }
        }.show(R.string.prompt,
                getString(R.string.confirm_exit_course, course.getSubtitle()));
    }

    private void doExit() {
        doExitTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The server exit comes first; if it throws, the local group row is kept.
                TeachingBiz.exitCourse(course.getId());
                TCourseMessageGroupDao.getInstance().deleteOneCourse(
                        course.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {

                // Builds a space keyed by the course id with type "course", so RemoveSpaceEvent
                // subscribers can match it, then closes this screen.
                TSpace space = new TSpace(course.getId(),course.getSubtitle(),
                        "course", 0, true);

                EventBus.getDefault().post(new RemoveSpaceEvent(space));

                finish();
            }
        };
        doExitTask.execute();
    }


    @Override
    protected void onDestroy() {
        // Each task field is null until its action has run once, so only started tasks are
        // cancelled.
        if (getCourseMemberListTask != null) {

            getCourseMemberListTask.cancel(true);
        }


        if (clearTask != null) {

            clearTask.cancel(true);
        }



        if (doExitTask != null) {

            doExitTask.cancel(true);
        }
        super.onDestroy();
    }


    private class MsgMemberAdapter extends BaseAdapter {
        /**
         * The "more" tile carries the course as its view tag. A click sends it on as JSON under
         * "tcourse", the same form this screen received. The local course shadows the field.
         */
        private View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCourse course = (TCourse) v.getTag();
                Intent i = new Intent(CourseMessageSettingActivity.this, CourseMemberActivity.class);
                i.putExtra("tcourse", new GsonBuilder().create().toJson(course));
                startActivity(i);
            }
        };
        private int imageWidth;

        public MsgMemberAdapter() {

            // Four avatar columns after 64dp of horizontal spacing: on a 1080px screen at density
            // 3, 64dp is 192px, giving (1080 - 192) / 4 = 222px per avatar.
            imageWidth = (App.getScreenWidth() - DensityUtil
                    .dip2px(CourseMessageSettingActivity.this, 64)) / 4;
        }

        @Override
        public int getCount() {
            // Adds one trailing cell only when the list still holds at least LOAD_MEMBER_COUNT
            // members after filtering.
            return members.size()<LOAD_MEMBER_COUNT ? members.size():members.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the member, or the Integer position for the trailing cell, which has no
            // member.
            return position<members.size()? members.get(position):position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MsgMemberViewHolder vh;
            if (convertView == null) {

                convertView = View.inflate(CourseMessageSettingActivity.this,
                        R.layout.item_msg_member_window, null);

                vh = new MsgMemberViewHolder(convertView);
                convertView.setTag(vh);
            } else {

                vh = (MsgMemberViewHolder) convertView.getTag();
            }
            // The delete badge is hidden for every cell on this screen.
            vh.ivDel.setVisibility(View.GONE);
            int size = members.size();
            // position equal to size is the trailing "more" tile; all lower positions map to
            // members.
            if (position == size) {
                vh.ivAvatar.setImageResource(R.drawable.icon_tcourse_member_more);
                vh.ivAvatar.setTag(course);
                vh.ivAvatar.setOnClickListener(click);
            } else {
                TCourseMember member = members.get(position);
                LoadImageUtil.loadImage(CourseMessageSettingActivity.this,
                        member.getUser().getMediumAvatar(),
                        R.drawable.default_avatar,
                        R.drawable.default_avatar, vh.ivAvatar);
                vh.tvName.setText(member.getUser().getName());
            }

            return convertView;
        }


        /**
         * Builds each cell's square avatar area in code and inserts it at index 0 of the inflated
         * item. The item's root must therefore be a LinearLayout that also holds tv_name.
         */
        private class MsgMemberViewHolder {

            ImageView ivAvatar;
            ImageView ivDel;
            TextView tvName;

            public MsgMemberViewHolder(View convertView) {

                RelativeLayout rl = new RelativeLayout(CourseMessageSettingActivity.this);

                // Square box sized by imageWidth with 7dp margins on every side.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        imageWidth, imageWidth);

                int margin = DensityUtil.dip2px(CourseMessageSettingActivity.this, 7);
                lp.setMargins(margin, margin, margin, margin);

                rl.setLayoutParams(lp);

                ivAvatar = new ImageView(CourseMessageSettingActivity.this);
                // CENTER_CROP fills the square avatar box whatever the picture's aspect ratio.
                ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivAvatar.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                rl.addView(ivAvatar);

                // Added after the avatar, so it is drawn on top of it in the RelativeLayout.
                ivDel = new ImageView(CourseMessageSettingActivity.this);
                ivDel.setImageResource(R.drawable.delete_pic_click);

                rl.addView(ivDel);

                ((LinearLayout) convertView).addView(rl, 0);

                tvName = (TextView) convertView.findViewById(R.id.tv_name);

            }
        }
    }
}
