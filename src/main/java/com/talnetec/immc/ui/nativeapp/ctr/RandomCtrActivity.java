/*
 * Shows a randomly drawn set of students for a course so the user can mark each one present or
 * absent, then submits the marks. The course and the requested count come in the launching intent.
 * getStudentList fetches the students and initAbsentStudentView builds one row per student. The
 * two button listeners move each Student through status -1 (unmarked), 0 (present) or 1 (absent),
 * and slide a row to the bottom the first time it is marked. Pressing OK tallies the statuses,
 * asks for confirmation, then posts the marked students as JSON and closes with a downward slide.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.AttachPic;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.model.Student;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.util.ui.ImageBrowserActivity;
import com.talnetec.immc.widget.CtrLoadingView;

import java.util.ArrayList;
import java.util.List;

public class RandomCtrActivity extends BaseActivity {
    private Course course;
    /**
     * Number of students requested from the server. A value of 0 is replaced by the size of the
     * list that comes back, so the confirmation prompt shows the real total.
     */
    private int randomCount;
    /**
     * Null until the first successful load. Each element is cast to Student wherever it is read.
     */
    private List<BaseModel> studentList;
    private LinearLayout llStudentsContainer;
    private CtrLoadingView loadingView;
    private ScrollView scrollView;
    /**
     * Tallies filled by countStudentsStatus just before the confirmation prompt. At any other time
     * they may be out of date.
     */
    private int unHandleCount;
    private int unAttenedCount;
    private int attenedCount;
    /**
     * Both are created only on Honeycomb and later. moveItemToBottom uses them without a check, so
     * each of its callers repeats the same version test.
     */
    private LayoutTransition transition;
    private ObjectAnimator apperaingAnimator;
    /**
     * Reused buffers for getLocationInWindow, which writes x at index 0 and y at index 1.
     */
    private int[] endLocation = new int[2];
    private int[] startLocation = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_ctr);
        llContentContainer.setBackgroundColor(0xF2FFFFFF);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        course = (Course) intent.getSerializableExtra("course");
        randomCount = intent.getIntExtra("count", 0);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        llStudentsContainer = (LinearLayout) findViewById(R.id.ll_students_container);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
        // Retry on the error view runs the same fetch again. Rows are added only on success, so a
        // failed attempt leaves no rows behind.
        loadingView.setOnReloadListener(new OnReloadListener() {

            @Override
            public void onReload() {
                getStudentList();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            transition = new LayoutTransition();
            llStudentsContainer.setLayoutTransition(transition);
            // Created with no target and the single value 0. moveItemToBottom sets its real start
            // and end values before each move, and the layout transition applies it to the
            // re-added row.
            apperaingAnimator = ObjectAnimator.ofFloat(null, "translationY",
                    0);
        }

        getStudentList();
    }

    /**
     * 将控件移至列表底部
     */
    private void moveItemToBottom(View view) {
        // The button's parent is the row inflated in initAbsentStudentView, which is a direct
        // child of the container and is the view that gets moved.
        LinearLayout wrappingItem = (LinearLayout) view.getParent();
        llStudentsContainer.getChildAt(llStudentsContainer.getChildCount() - 1)
                .getLocationInWindow(endLocation);
        wrappingItem.getLocationInWindow(startLocation);
        // Window y positions make the row start from its old spot. For a row at y=300 and a last
        // row at y=900, translationY runs from -600 to 0, so the row slides down into the last
        // slot. If the row is already last, the offset is 0.
        apperaingAnimator.setFloatValues((float) (startLocation[1] - endLocation[1]),
                0f);
        transition.setAnimator(LayoutTransition.APPEARING,
                apperaingAnimator);
        // Removing the row and adding it at the end is what triggers the APPEARING animation. The
        // animator must be set before addView so the new offsets apply.
        llStudentsContainer.removeView(wrappingItem);
        llStudentsContainer.addView(wrappingItem, llStudentsContainer.getChildCount());
    }


    /**
     * Also wires the OK button, so it only responds once the list has loaded.
     */
    private void initAbsentStudentView() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < studentList.size(); i++) {
            Student student = (Student) studentList.get(i);
            // Every student starts unmarked, whatever status came from the server. The listeners
            // and countStudentsStatus rely on -1 meaning unmarked.
            student.setStatus(-1);
            LinearLayout llItem = (LinearLayout) View.inflate(this,
                    R.layout.item_auto_ctr_student, null);

            TextView tvName = (TextView) llItem.findViewById(R.id.tv_name);
            TextView tvId = (TextView) llItem.findViewById(R.id.tv_student_id);
            Button btnAttented = (Button) llItem.findViewById(R.id.btn_attented);
            Button btnUnAttented = (Button) llItem
                    .findViewById(R.id.btn_unattented);
            tvName.setText(student.getName());
            tvId.setText("(" + student.getId() + ")");
            // The Student rides on the button tag, so a listener changes the same object held in
            // studentList without an index lookup.
            btnAttented.setTag(student);
            btnAttented.setOnClickListener(attentedBtnClickLis);
            btnUnAttented.setTag(student);
            btnUnAttented.setOnClickListener(unattentedBtnClickLis);

            ImageView ivAvatar = (ImageView) llItem.findViewById(R.id.iv_avatar);
            LoadImageUtil.loadImage(this, student.getFace(), R.drawable.default_avatar,
                    R.drawable.default_avatar, ivAvatar);
            // The avatar URL is kept under its own tag key so onClickAvatar can open it in the
            // image browser.
            ivAvatar.setTag(R.integer.global_image_tag_one, student.getFace());
            ivAvatar.setOnClickListener(onClickAvatar);

            llStudentsContainer.addView(llItem, lp);
        }
    }

    /**
     * Marks a student present (status 0). A first mark selects the row and moves it to the bottom.
     * From absent (1) it only swaps the button backgrounds, and tapping an already present student
     * does nothing.
     */
    private View.OnClickListener attentedBtnClickLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Student student = (Student) v.getTag();
            if (student.getStatus() == -1) {
                ((ViewGroup) v.getParent()).setSelected(true);
                student.setStatus(0);
                v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    moveItemToBottom(v);
                }
            } else if (student.getStatus() == 1) {
                // The row already moved on its first mark, so this step only updates the status
                // and both buttons' backgrounds.
                student.setStatus(0);
                v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
                ((ViewGroup) v.getParent()).findViewById(R.id.btn_unattented)
                        .setBackgroundResource(R.drawable.btn_student_state_absent_selector);
            }
        }
    };

    /**
     * Mirrors the present listener for absent (status 1). A first mark selects and moves the row.
     * Switching from present only changes the status and backgrounds, and tapping an already
     * absent student does nothing.
     */
    private View.OnClickListener unattentedBtnClickLis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Student student = (Student) v.getTag();
            if (student.getStatus() == -1) {
                ((ViewGroup) v.getParent()).setSelected(true);
                student.setStatus(1);
                v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    moveItemToBottom(v);
                }
            } else if (student.getStatus() == 0) {
                student.setStatus(1);
                v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
                ((ViewGroup) v.getParent()).findViewById(R.id.btn_attented)
                        .setBackgroundResource(R.drawable.ctr_btn_green_selector);
            }
        }
    };

    private View.OnClickListener onClickAvatar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RandomCtrActivity.this, ImageBrowserActivity.class);
            ArrayList<AttachPic> list = new ArrayList<AttachPic>();
            // The image browser takes a list of AttachPic, so the single URL is wrapped in a
            // one-element list with the first two constructor arguments left null.
            list.add(new AttachPic(null, null, (String) v.getTag(R.integer.global_image_tag_one)));
            intent.putExtra("pics", list);
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                back();
                break;

            case R.id.btn_ok:
                if (studentList != null) {
                    commit();
                }
                break;
        }
    }

    /**
     * The counts are refreshed here because the prompt text is built from them when it is shown.
     * doCommit runs only if the user confirms.
     */
    private void commit() {
        countStudentsStatus();
        new PromptOkCancel(RandomCtrActivity.this) {

            @Override
            protected void onOk() {
                doCommit();
            }

        }.show(getString(R.string.random_ctr_prompt_msg, randomCount,
                attenedCount, unAttenedCount, unHandleCount));
    }

    /**
     * Uses the shared loading view while the request runs. finish is called only from the success
     * callback.
     */
    private void doCommit() {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Holds every marked student, present or absent, in list order. Unmarked students
                // are not sent.
                List<BaseModel> unAttenedStudents = getunAttenedStudents();
                String unAttenedStudentIds = null;
                // An empty list becomes the literal "[]", the same text Gson writes for an empty
                // list, so a JSON array is sent in both cases.
                if (unAttenedStudents.size() == 0) {
                    unAttenedStudentIds = "[]";
                } else {
                    unAttenedStudentIds = genUnAttenedStudentIdsString(unAttenedStudents);
                }
                CtrBiz.commitRandomCtrResult(course.getId(),
                        unAttenedStudentIds);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(RandomCtrActivity.this, R.string.ctr_finish);
                finish();
                overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
            }

        }.execute();
    }

    private void getStudentList() {
        // Hides the list while loading. Each failure path switches the loading view to its error
        // state, whose reload listener calls this method again.
        new BizDataAsyncTask<List<BaseModel>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();
                scrollView.setVisibility(View.GONE);
            }

            protected List<BaseModel> doExecute() throws ZYException,
                    BizFailure {
                return CtrBiz.retrieveRandomCtrStudents(course.getId(),
                        course.getType(), randomCount);
            }

            protected void onExecuteSucceeded(List<BaseModel> result) {
                if (RandomCtrActivity.this.randomCount == 0) {
                    // 随机量为0时，默认显示所有学生
                    RandomCtrActivity.this.randomCount = result.size();
                }
                loadingView.hide();
                scrollView.setVisibility(View.VISIBLE);
                // Stored before building rows because initAbsentStudentView reads studentList.
                RandomCtrActivity.this.studentList = result;
                initAbsentStudentView();
            }

            protected void onExecuteException(ZYException exception) {
                super.onExecuteException(exception);
                loadingView.showForError();
            }

            @Override
	    	protected void onExecuteFailure(BizFailure failure) {
	    		super.onExecuteFailure(failure);
	    		loadingView.showForError();
	    	}

			@Override
			protected void onNetworkNotAvailable() {
				super.onNetworkNotAvailable();
				loadingView.showForError();
			}

			@Override
			protected void onOperationTimeout() {
				super.onOperationTimeout();
				loadingView.showForError();
			}
        }.execute();
    }

    /**
     * 统计出席、缺席、未处理学生的数量
     */
    private void countStudentsStatus() {
        // Reset first, because this runs on every OK press and would otherwise add to earlier
        // totals. Statuses other than -1, 0 and 1 are not counted. For example, statuses -1, 0, 0,
        // 1 give one unhandled, two attended and one absent.
        unHandleCount = 0;
        unAttenedCount = 0;
        attenedCount = 0;
        for (BaseModel model : studentList) {
            Student student = (Student) model;
            int status = student.getStatus();
            switch (status) {
                case -1:
                    unHandleCount++;
                    break;
                case 0:
                    attenedCount++;
                    break;
                case 1:
                    unAttenedCount++;
                    break;
            }
        }
    }

    /**
     * 获取已处理（出席或缺席）的学生列表
     */
    private List<BaseModel> getunAttenedStudents() {
        List<BaseModel> unAttenedList = new ArrayList<BaseModel>();
        for (int i = 0; i < studentList.size(); i++) {
            Student student = (Student) studentList.get(i);
            // Status -1 is the only value left out, so present and absent students are both kept.
            if (student.getStatus() != -1) {
                unAttenedList.add(student);
            }
        }
        return unAttenedList;
    }

    /**
     * Gson serializes each whole Student object, not just its id, giving a JSON array of objects.
     */
    private String genUnAttenedStudentIdsString(List<BaseModel> unAttenedList) {
        Gson gson = new GsonBuilder().create();
        String str = gson.toJson(unAttenedList);
        return str;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Shared by the cancel button and the system back key, so both leave with the same downward
     * slide.
     */
    private void back() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }
}
