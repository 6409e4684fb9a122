/*
 * Lets the user confirm, one by one, each student returned by automatic roll call, then submits
 * the choices. Each Student's status is reset to -1 (unset); the attended button sets 0 and the
 * absent button sets 1. The first choice on a row moves that row to the bottom of the list, with a
 * slide animation on Android 3.0 and later. Pressing OK counts the absent students for a
 * confirmation prompt, and confirming sends the students whose status is set, as JSON, through
 * CtrBiz.commitAutoCtrResult. An empty list skips the rows and shows the all-attended prompt
 * instead.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.model.Student;
import com.talnetec.immc.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AutoCtrProcessActivity extends BaseActivity implements View.OnClickListener{

	private Course course;
	private List<BaseModel> studentList;
	
	private LinearLayout llStudentsContainer;
	private TextView tvPrompt;
	private TextView tvPromptAllAttened;
	private ScrollView scrollView;
	
	/**
	 * Scratch buffers for getLocationInWindow; index 1 holds the y coordinate used by
	 * moveItemToBottom.
	 */
	private int[] startLocation = new int[2];
	private int[] endLocation = new int[2];
	   
	private LayoutTransition transition;
	private ObjectAnimator apperaingAnimator;

	private int unAttenedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_ctr_process);
		llContentContainer.setBackgroundColor(0xf2ffffff);
		init();
	}
	
	private void init() {
		Intent i = getIntent();
		course = (Course) i.getSerializableExtra("course");
		// Both extras must be present: studentList is read unconditionally below, so a missing
		// list throws NullPointerException at size().
		studentList = (List<BaseModel>) i.getSerializableExtra("unattened_students");
		tvPrompt = (TextView) findViewById(R.id.tv_prompt_absent_student);
		int count = studentList.size();
		tvPrompt.setText(getString(R.string.prompt_absent_student_list,count));
		
		
		tvPromptAllAttened = (TextView) findViewById(R.id.tv_prompt_all_attened);
		
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		llStudentsContainer = (LinearLayout) findViewById(R.id.ll_students_container);
		
		// 开启android3.0以支持向下滑动的item fly
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            transition = new LayoutTransition();   
            llStudentsContainer.setLayoutTransition(transition);  
            // The target is null here because LayoutTransition sets each appearing child as the
            // target. Below Honeycomb, transition and this animator stay null, so every call to
            // moveItemToBottom is guarded by the same version check.
            apperaingAnimator = ObjectAnimator.ofFloat(null, "translationY", 0);
        }
		
		if(studentList.size() == 0) {
			// no absent student
			scrollView.setVisibility(View.GONE);
			tvPrompt.setVisibility(View.GONE);
			tvPromptAllAttened.setVisibility(View.VISIBLE);
		}
		else {
			initAbsentStudentView();
		}
	}
	
	/**
	 * Moves a row to the end of the container so it slides from where it was; item is a button, so
	 * its parent is the row. The current last row's window position is taken before removal. After
	 * removal the rows below shift up, and with rows of equal height the re-added row lands where
	 * the last row was. An offset of start minus end therefore puts it back at its old spot and
	 * animates it to 0. Example: row at y=300, last row at y=900, translationY runs from -600 to
	 * 0; clicking the last row gives 0 and no motion.
	 */
	private void moveItemToBottom(View item) {
		LinearLayout itemParent = (LinearLayout) item.getParent();
		llStudentsContainer.getChildAt(llStudentsContainer.getChildCount() - 1).getLocationInWindow(endLocation);
		itemParent.getLocationInWindow(startLocation);
		apperaingAnimator.setFloatValues(startLocation[1] - endLocation[1], 0);
		transition.setAnimator(LayoutTransition.APPEARING, apperaingAnimator);
		llStudentsContainer.removeView(itemParent);
		llStudentsContainer.addView(itemParent, llStudentsContainer.getChildCount());
	}
	
	private void initAbsentStudentView() {
		findViewById(R.id.btn_ok).setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for(BaseModel model : studentList) {
			Student student = (Student) model;
			// Every row starts unset, whatever status the model carried, so only the user's
			// choices are submitted.
			student.setStatus(-1);	// init: not set
			LinearLayout llItem = (LinearLayout) View.inflate(this, R.layout.item_auto_ctr_student, null);
			TextView tvName = (TextView) llItem.findViewById(R.id.tv_name);
			TextView tvId = (TextView) llItem.findViewById(R.id.tv_student_id);
			Button btnAttented = (Button) llItem.findViewById(R.id.btn_attented);
			Button btnUnAttented = (Button) llItem.findViewById(R.id.btn_unattented);
			tvName.setText(student.getName());
			tvId.setText("(" + student.getId() + ")");
			// Both buttons carry the Student as tag so the shared listeners can tell which student
			// a click belongs to.
			btnAttented.setTag(student);
			btnAttented.setOnClickListener(attentedBtnClickLis);
			btnUnAttented.setTag(student);
			btnUnAttented.setOnClickListener(unattentedBtnClickLis);
			llStudentsContainer.addView(llItem, lp);
		}
	}
	
	private View.OnClickListener attentedBtnClickLis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Student student = (Student) v.getTag();
			// Only the first choice on a row moves it; later clicks just flip between 0 and 1 and
			// swap the two button backgrounds. Clicking the already chosen button does nothing.
			if(student.getStatus() == -1) {
				// the item is currently selected
				((ViewGroup) v.getParent()).setSelected(true);
				student.setStatus(0);
				v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					moveItemToBottom(v);
		        }
			}
			// selected attended again
			else if(student.getStatus() == 1) {
				student.setStatus(0);
				v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
				((ViewGroup) v.getParent()).findViewById(R.id.btn_unattented).setBackgroundResource(R.drawable.btn_student_state_absent_selector);
			}
		}
	};
	
	private View.OnClickListener unattentedBtnClickLis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Student student = (Student) v.getTag();
			if(student.getStatus() == -1) {
				// the item is currently selected
				((ViewGroup) v.getParent()).setSelected(true);
				student.setStatus(1);
				v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					moveItemToBottom(v);
		        }
			}
			// selected unattended again
			else if(student.getStatus() == 0) {
				student.setStatus(1);
				v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
				((ViewGroup) v.getParent()).findViewById(R.id.btn_attented)
						.setBackgroundResource(R.drawable.ctr_btn_green_selector);
			}
		}
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					back();
				}
			}.show(R.string.prompt, R.string.prompt_cancel_auto_ctr_process);
			break;
		
		case R.id.btn_ok:
			// btn_ok gets its listener only in initAbsentStudentView, so this runs only when the
			// list is non-empty.
			if(studentList != null) {
				commit();
			}
			break;
		
		}
		
	}

	private void commit() {
		// The count must be fresh before the prompt text is built from it.
		countStudentsStatus();
		new PromptOkCancel(this) {
			protected void onOk() {
				doCommit();
			}
		}.show(getString(R.string.auto_ctr_prompt_msg, unAttenedCount));
	}
	
	private void doCommit() {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(AutoCtrProcessActivity.this, R.string.ctr_finish);
				finish();
				overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
			}
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				List<BaseModel> unAttenedStudents = getunAttenedStudents();
				String students;
				// With no choices made, the request carries an empty JSON array literal.
				if(unAttenedStudents.size() == 0) {
					students = "[]";
				}
				else {
					students = genUnAttenedStudentIdsString(unAttenedStudents);
				}
				CtrBiz.commitAutoCtrResult(course.getId(), students);
				return null;
			}
		}.execute();
	}

	/**
	 * counts the students marked absent
	 */
	private void countStudentsStatus() {
		// Only status 1 is counted; -1 and 0 fall through. Example: statuses -1, 1, 0, 1 give 2.
		unAttenedCount = 0;
		for(BaseModel student : studentList) {
			int status = ((Student)student).getStatus();
			switch(status) {
			case -1:
				break;
			case 0:
				break;
			case 1:
				unAttenedCount++;
				break;
			}
		}
	}
	
	/**
	 * collects the students whose status has been set
	 */
	private List<BaseModel> getunAttenedStudents() {
		List<BaseModel> unAttenedList = new ArrayList<BaseModel>();
		for(BaseModel student : studentList) {
			// Keeps students marked either 0 or 1, not only absent ones, so the submitted JSON
			// carries each chosen student with its status; only unset rows are left out.
			if(((Student)student).getStatus() != -1) {
				unAttenedList.add(student);
			}
		}
		return unAttenedList;
	}	
	
	/**
	 * serializes <code>unAttenedList</code> to a json string
	 */
	private String genUnAttenedStudentIdsString(List<BaseModel> unAttenedList) {
		// Gson serializes the whole Student objects, every field Gson can see, not bare ids.
		Gson gson = new GsonBuilder().create();
		return gson.toJson(unAttenedList);
	}
	
	
	
	@Override
	public void onBackPressed() {
		new PromptOkCancel(this) {
			
			@Override
			protected void onOk() {
				back();
			}
		}.show(R.string.prompt, R.string.prompt_cancel_auto_ctr_process);
	}
	
	/**
	 * Closes without submitting anything.
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
}
