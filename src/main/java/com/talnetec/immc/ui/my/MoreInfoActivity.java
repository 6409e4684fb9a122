/*
 * Displays the current user's area as province and city, the instructor name and the head teacher
 * name, and opens a chooser when a row is tapped: ProvinceChooserActivity for area,
 * ContactActivity with contact_mode 1 for instructor and 2 for head teacher. The activity asks its
 * base class for EventBus registration, and a PersonalProfileSettingEvent copies each non-empty
 * field into the user object before the labels are refreshed. onCreate must set the layout, load
 * the user and bind the views before updateUserView, because that method reads both the user and
 * the TextViews.
 */
package com.talnetec.immc.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.ProvinceChooserActivity;
import com.talnetec.immc.ui.event.PersonalProfileSettingEvent;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MoreInfoActivity extends BaseHeaderActivity {
	private TextView tvMoreUserProfileArea;
	private TextView tvMoreUserProfileInstructor;
	private TextView tvMoreUserProfileHeadTeacher;

	/**
	 * Filled once in initData from App.getCurrentUser(); event updates change this object
	 * directly.
	 */
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_info);
		setHeaderCenterTextRes(R.string.more);
		initData();
		setUpEvents();
		// Runs last because it needs both currentUser and the TextViews bound in setUpEvents.
		updateUserView();
	}

	private void initData() {
		currentUser = App.getCurrentUser();
	}

	private void setUpEvents() {
		// The activity is the listener for all three rows; onClick passes each click to the base
		// class first.
		findViewById(R.id.ll_more_user_profile_area).setOnClickListener(this);
		tvMoreUserProfileArea = (TextView) findViewById(R.id.tv_more_user_profile_area);
		findViewById(R.id.ll_more_user_profile_instructor).setOnClickListener(this);
		tvMoreUserProfileInstructor = (TextView) findViewById(R.id.tv_more_user_profile_instructor);
		findViewById(R.id.ll_more_user_profile_head_teacher).setOnClickListener(this);
		tvMoreUserProfileHeadTeacher = (TextView) findViewById(R.id.tv_more_user_profile_head_teacher);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_more_user_profile_area:
			intent = new Intent(this, ProvinceChooserActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_more_user_profile_instructor:
			intent = new Intent(this, ContactActivity.class);
			// Mode 1 and mode 2 open the same contact screen for the instructor and the head
			// teacher respectively.
			intent.putExtra("contact_mode", 1);
			startActivity(intent);
			break;
		case R.id.ll_more_user_profile_head_teacher:
			intent = new Intent(this, ContactActivity.class);
			intent.putExtra("contact_mode", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void updateUserView() {
		// Joins province and city with a space, e.g. "Guangdong" and "Shenzhen" give "Guangdong
		// Shenzhen"; a null value appears as the text "null".
		tvMoreUserProfileArea.setText(new StringBuilder(
				String.valueOf(currentUser.getProvince())).append(" ")
				.append(currentUser.getCity()).toString());
		tvMoreUserProfileInstructor.setText(currentUser.getInstructorName());
		tvMoreUserProfileHeadTeacher.setText(currentUser.getHeadTeacherName());
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onPersonalProfileSettingEvent(PersonalProfileSettingEvent e) {
		// Null or empty fields keep the stored value, so an event may carry only the fields that
		// changed, such as just province and city.
		if (!StringUtil.isEmpty(e.getProvince())) {
			currentUser.setProvince(e.getProvince());
		}
		if (!StringUtil.isEmpty(e.getCity())) {
			currentUser.setCity(e.getCity());
		}
		if (!StringUtil.isEmpty(e.getInstructorCode())) {
			currentUser.setInstructorCode(e.getInstructorCode());
		}
		if (!StringUtil.isEmpty(e.getInstructorName())) {
			currentUser.setInstructorName(e.getInstructorName());
		}
		if (!StringUtil.isEmpty(e.getHeadTeacherCode())) {
			currentUser.setHeadTeacherCode(e.getHeadTeacherCode());
		}
		if (!StringUtil.isEmpty(e.getHeadTeacherName())) {
			currentUser.setHeadTeacherName(e.getHeadTeacherName());
		}
		// Refreshes all labels once after the event's non-empty fields are copied.
		updateUserView();
	}
}
