/*
 * Screen where the user picks a count for a random roll call on the Course passed as "course".
 * Each count button opens RandomCtrActivity with that course and a "count" extra, then finishes so
 * this screen leaves the back stack. Cancel and Back close it directly with a slide-down, without
 * the confirmation the other roll-call screens ask for.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnetec.immc.R;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.ui.BaseActivity;

public class ChooseRandomCtrCountActivity extends BaseActivity {

	private Course course;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_random_ctr_count);
		llContentContainer.setBackgroundColor(0xf2ffffff);
		init();
	}

	/**
	 * init the view's click listener
	 */
	private void init() {
		course = (Course) getIntent().getSerializableExtra("course");
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_random_10).setOnClickListener(this);
		findViewById(R.id.btn_random_20).setOnClickListener(this);
		findViewById(R.id.btn_random_30).setOnClickListener(this);
		findViewById(R.id.btn_random_40).setOnClickListener(this);
		findViewById(R.id.btn_random_50).setOnClickListener(this);
		findViewById(R.id.btn_random_60).setOnClickListener(this);
		findViewById(R.id.btn_random_all).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_cancel) {
			back();
		}
		else {
			Intent i = new Intent(this, RandomCtrActivity.class);
			i.putExtra("course", course);
			// No case matches btn_random_all, so that button sends count 0; any other unlisted id
			// would do the same.
			int count = 0;
			switch(v.getId()) {
			case R.id.btn_random_10: count = 10; break;
			case R.id.btn_random_20: count = 20; break;
			case R.id.btn_random_30: count = 30; break;
			case R.id.btn_random_40: count = 40; break;
			case R.id.btn_random_50: count = 50; break;
			case R.id.btn_random_60: count = 60; break;
			}
			i.putExtra("count", count);
			startActivity(i);
			// The new screen slides up from the bottom while this one stays still before
			// finishing.
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			finish();
		}
		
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
