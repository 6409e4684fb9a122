/*
 * Lets the teacher choose what to do for one course: start random, auto or NFC roll call, see the
 * sign-in count, or see the roll-call history. The course arrives as the "course" extra and is
 * handed on unchanged, under the same key, to whichever screen is opened, with a bottom_to_top
 * entry. Cancel and back both finish with the matching top_to_bottom exit.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnetec.immc.R;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.ui.BaseActivity;

/**
 * 点名方式: for the course chosen in CourseActivity, lets the teacher pick random, auto or NFC
 * roll call, the sign-in count, or the roll-call history.
 */
public class CtrModeActivity extends BaseActivity {

	private Course course;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctr_mode);
		llContentContainer.setBackgroundColor(0xf2ffffff);
		init();
	}

	private void init() {
		course = (Course) getIntent().getSerializableExtra("course");

		TextView tvCourseName = (TextView) findViewById(R.id.tv_course_name);
		TextView tvCourseDesc = (TextView) findViewById(R.id.tv_course_desc);
		tvCourseName.setText(course.getName());
		// Only type 0 courses show their description; for others the line is removed from the
		// layout, not just left empty.
		if (course.getType() == 0) {
			tvCourseDesc.setText(course.getDescription());
		} else {
			tvCourseDesc.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_random_ctr).setOnClickListener(this);
		findViewById(R.id.btn_auto_ctr).setOnClickListener(this);
		findViewById(R.id.btn_nfc_ctr).setOnClickListener(this);
		findViewById(R.id.btn_ctr_count_up).setOnClickListener(this);
		findViewById(R.id.btn_ctr_history).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case only picks the target class; the shared code after the switch starts it, so a
		// new mode needs only a new case.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.btn_cancel:
			back();
			return;
		case R.id.btn_random_ctr:
			target = ChooseRandomCtrCountActivity.class;
			break;
		case R.id.btn_auto_ctr:
			target = AutoCtrActivity.class;
			break;
		case R.id.btn_nfc_ctr:
			target = NfcCtrActivity.class;
			break;
		case R.id.btn_ctr_count_up:
			target = CtrCountUpActivity.class;
			break;
		case R.id.btn_ctr_history:
			target = CtrHistoryActivity.class;
			break;
		// Clicks on views not listed here go to the base class and open nothing.
		default:
			super.onClick(v);
			return;
		}
		Intent i = new Intent(this, target);
		i.putExtra("course", course);
		startActivity(i);
		overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
}
