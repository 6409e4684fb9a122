/*
 * Shows a teacher's discussion list and a floating add button that opens a full-screen popup for
 * asking the teacher a question or publishing a talk. Views are built in onActivityCreated from
 * the inherited teacher and follow status. The talks list is shared with the adapter, so changes
 * made here show after notifyDataSetChanged. EventBus events, delivered on the main thread,
 * prepend new talks and show or hide the add button, and dismissing the popup shows the button
 * again.
 */
package com.talnetec.immc.ui.teaching.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talnetec.immc.R;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.course.AskTeacherQuastionActivity;
import com.talnetec.immc.ui.teaching.course.PublishTeacherTalkActivity;
import com.talnetec.immc.ui.teaching.event.AddSpaceEvent;
import com.talnetec.immc.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.immc.ui.teaching.event.TalkChangeEvent;
import com.talnetec.immc.ui.teaching.view.TeacherOfDiscussAdapter;
import com.talnetec.immc.ui.teaching.view.TeacherOfDiscussListView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentDiscuss extends BaseTeacherTabFragment implements View.OnClickListener {
    private LinearLayout llTalkAdd;
    private TeacherOfDiscussListView lvTalk;

    /**
     * Owned by this fragment but handed to the adapter as its backing data, so mutate it only on
     * the main thread and notify the adapter afterwards.
     */
    private List<BaseModel> talks;
    private TeacherOfDiscussAdapter talkSpaceAdapter;
    @Override
    protected void onUpdateCourseData() {

    }

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_discuss;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupEvents();
    }

    private void initViews() {
        llTalkAdd = (LinearLayout) findViewById(R.id.ll_talk_add);
        // A follow status of 0 hides the add button; any other value shows it.
        if (followStatus==0){
            llTalkAdd.setVisibility(View.GONE);
        }else{
            llTalkAdd.setVisibility(View.VISIBLE);
        }


        lvTalk = (TeacherOfDiscussListView) findViewById(R.id.lv_talk);
        lvTalk.setPullRefreshEnable(false);


        // Reads the inherited teacher, so setTeacher must have been called before the activity is
        // created.
        lvTalk.setTeacherId(teacher.getId());
        talks = new ArrayList<>();
        talkSpaceAdapter = new TeacherOfDiscussAdapter(talks, getActivity());

        lvTalk.setAdapter(talkSpaceAdapter);

    }

    private void setupEvents() {
        llTalkAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        
            case R.id.ll_talk_add:
                // The button stays hidden while the popup is open; the dismiss listener set in
                // showDiscussWindow makes it visible again.
                llTalkAdd.setVisibility(View.GONE);
                showDiscussWindow(rpTabs);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup on each call, anchored below the given view, which is the tab RadioGroup
     * here. Every action (the cross, the two entries and the background) ends in dismiss, which
     * runs the single dismiss listener.
     */
    private void showDiscussWindow(final View v) {
        final PopupWindow popupWindow = new PopupWindow(
                getActivity());
        popupWindow.setOutsideTouchable(true);

        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.pop_comment_add, null);

        final ImageView ivCross = (ImageView) contentView.findViewById(R.id.iv_cross);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.comment_add_rotate_nor);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            ivCross.startAnimation(operatingAnim);
        }
        ivCross.clearAnimation();
        // Closes the popup; the dismiss listener then restores the add button.
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.comment_add_rotate_pre);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                if (operatingAnim != null) {
                    ivCross.startAnimation(operatingAnim);
                }
                ivCross.clearAnimation();
                popupWindow.dismiss();
            }
        });


        LinearLayout llAskQuastion = (LinearLayout) contentView.findViewById(R.id.ll_ask_quastion);
        llAskQuastion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AskTeacherQuastionActivity.class);
                // The teacher ID is passed under the key "tteacher_id", the same key used for both
                // target activities.
                i.putExtra("tteacher_id", teacher.getId());
                startActivity(i);
                popupWindow.dismiss();


            }
        });

        LinearLayout llPublishTalk = (LinearLayout) contentView.findViewById(R.id.ll_publish_talk);
        llPublishTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PublishTeacherTalkActivity.class);
                i.putExtra("tteacher_id", teacher.getId());
                startActivity(i);
                popupWindow.dismiss();

            }
        });
        contentView.findViewById(R.id.rl_pop_comment_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llTalkAdd.setVisibility(View.VISIBLE);
            }
        });

        popupWindow.setContentView(contentView);

        // Both dimensions fill the screen, so the background layout catches taps outside the
        // action entries and closes the window.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(
                R.drawable.transparent_image));
        popupWindow.setAnimationStyle(R.style.quick_window_style_alpha);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);

        // This later call replaces the animation style set above, so take_photo_anim is the style
        // in effect when the window shows.
        popupWindow.setAnimationStyle(R.style.take_photo_anim);

        popupWindow.showAsDropDown(v);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onTalkChangeEvent(TalkChangeEvent event) {
        // Inserting at index 0 keeps the newest talk at the top; this relies on initViews having
        // already created the list and the adapter.
        talks.add(0, event.getTalk());
        talkSpaceAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAddSpaceEvent(AddSpaceEvent event) {
        llTalkAdd.setVisibility(View.VISIBLE);
    }

    /**
     * This handler shares its name with the one above; EventBus picks a handler by parameter type,
     * so this one runs only for RemoveSpaceEvent and hides the add button.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAddSpaceEvent(RemoveSpaceEvent event) {
        llTalkAdd.setVisibility(View.GONE);
    }


}
