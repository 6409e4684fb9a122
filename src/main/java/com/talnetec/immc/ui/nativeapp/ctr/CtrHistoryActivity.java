/*
 * Lists one course's roll-call records and lets the user open or delete them. init reads the
 * Course extra, fills the header and calls getCtrHistory. Its task fetches the records, copies
 * them into historyList and builds the rows with setHistoryView. Errors show the loading view's
 * error state, and its reload fetches again. A tap opens CtrHistoryDetailActivity for that record.
 * A long press shows a menu whose first entry asks for confirmation and then runs
 * deleteOneHistory. That method deletes through CtrBiz, then removes the record from historyList
 * and its row and divider from llContent.
 */
package com.talnetec.immc.ui.nativeapp.ctr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.CtrBiz;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Course;
import com.talnetec.immc.model.CtrHistory;
import com.talnetec.immc.ui.BaseActivity;
import com.talnetec.immc.widget.CtrLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡记录
 */
public class CtrHistoryActivity extends BaseActivity {
    private Course course;
    private CtrLoadingView loadingView;
    /**
     * Holds the records in the same order as the rows in llContent, and deleteOneHistory keeps the
     * two in step. Its size tells whether any rows remain after a deletion.
     */
    private List<BaseModel> historyList;
    private BizDataAsyncTask<List<BaseModel>> getCtrHistoryTask;
    private LinearLayout llContent;
    private BizDataAsyncTask<Void> deleteOneHistoryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctr_history);
        llContentContainer.setBackgroundColor(0xF2FFFFFF);
        init();
    }

    private void init() {
        course = (Course) getIntent().getSerializableExtra("course");
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
        loadingView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                getCtrHistory();
            }
        });

        TextView tvCourseName = (TextView) findViewById(R.id.tv_course_name);
        TextView tvCourseDesc = (TextView) findViewById(R.id.tv_course_desc);

        tvCourseName.setText(course.getName());
        if (course.getType() == 0) {
            tvCourseDesc.setText(course.getDescription());
        } else {
            tvCourseDesc.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_cancel).setOnClickListener(this);

        getCtrHistory();
    }

    private void getCtrHistory() {
        getCtrHistoryTask = new BizDataAsyncTask<List<BaseModel>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                loadingView.hide();
                // Copies the result into a new list, so later removals change only this copy and
                // not the list CtrBiz returned.
                historyList = new ArrayList<BaseModel>();
                historyList.addAll(result);
                setHistoryView();
            }

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                return CtrBiz.getCtrHistory(course.getId(), course.getType());
            }

            @Override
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
        };

        getCtrHistoryTask.execute();
    }

    /**
     * Each record adds a divider and then its row, so the children alternate divider, row. Row k
     * sits at child index 2k+1, with its divider just before it. With 3 records there are 6
     * children, and the rows are at 1, 3 and 5.
     */
    private void setHistoryView() {
        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_line_size));

        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < historyList.size(); i++) {
            View line = new View(this);
            line.setBackgroundColor(0xFF929CB0);
            llContent.addView(line, lineLP);

            CtrHistory history = (CtrHistory) historyList.get(i);

            View item = View.inflate(this, R.layout.item_ctr_history, null);
            TextView tvTime = (TextView) item.findViewById(R.id.tv_time);
            TextView tvType = (TextView) item.findViewById(R.id.tv_type);

            // Shows only the date part of the roll-call time.
            tvTime.setText(DatetimeUtil.toTimeString(history.getCtrTime(), "yyyy-MM-dd"));
            int type = history.getCtrType();
            // Types 0, 1 and 2 map to the random, automatic and NFC labels. Any other value leaves
            // the label as the layout set it.
            if (type == 0) {
                tvType.setText(R.string.random_ctr);
            } else if (type == 1) {
                tvType.setText(R.string.auto_ctr);
            } else if (type == 2) {
                tvType.setText(R.string.nfc_ctr);
            }

            // The tag carries the CtrHistory itself. Both listeners read it back, and
            // deleteOneHistory later removes it from historyList.
            item.setTag(history);
            item.setOnClickListener(historyItemClickLis);
            item.setOnLongClickListener(historyItemLongClickLis);
            llContent.addView(item, itemLp);

            // Only the last row gets the bottom-item background.
            if (i == historyList.size() - 1) {
                item.setBackgroundResource(R.drawable.ctr_student_bottom_item_bg_selector);
            }
        }
    }

    View.OnClickListener historyItemClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CtrHistory history = (CtrHistory) v.getTag();
            // The intent carries only the CtrHistory, so the course type is copied onto the record
            // for the detail screen to read.
            history.setCourseType(course.getType());
            Intent i = new Intent(CtrHistoryActivity.this, CtrHistoryDetailActivity.class);
            i.putExtra("ctr_history", history);
            startActivity(i);
            overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
        }
    };

    View.OnLongClickListener historyItemLongClickLis = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CtrHistory history = (CtrHistory) v.getTag();
            showMoreActionDialog(history, v);
            // Returning true consumes the long press.
            return true;
        }
    };

    private void showMoreActionDialog(final CtrHistory history, final View v) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setItems(R.array.ctr_history_more_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first menu entry, delete, is acted on; other positions do nothing.
                switch (which) {
                    case 0:
                        showDeleteHistoryDialog(history, v);
                        break;
                }
            }
        });
        b.create().show();
    }

    private void showDeleteHistoryDialog(final CtrHistory history, final View v) {
        // Deletion runs only after the user confirms with OK.
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                deleteOneHistory(history, v);
            }
        }.show(R.string.prompt_delete_one_ctr_history);
    }

    private void deleteOneHistory(final CtrHistory history, final View v) {
        // This task uses a simple loading view instead of the page's loading view. historyList and
        // the rows change only in onExecuteSucceeded, so a failed delete leaves both as they were.
        deleteOneHistoryTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected void onExecuteSucceeded(Void result) {
                historyList.remove(history);
                // index is read before the row is removed. Removing the row shifts only later
                // children, so its divider stays at index - 1.
                int index = llContent.indexOfChild(v);
                int size = llContent.getChildCount();
                llContent.removeView(v);
                // removes the divider line added before the item
                llContent.removeViewAt(index - 1);

                // If the removed row was the last child, the previous record's row is now last and
                // needs the bottom background. For example, with 3 records (6 children), deleting
                // the row at 5 leaves 4 children and restyles the row at 3. Deleting the row at 3
                // changes no background. The size check skips this when no records remain.
                if (index == size - 1 && historyList.size() > 0) {
                    llContent.getChildAt(llContent.getChildCount() - 1).setBackgroundResource(R.drawable.ctr_student_bottom_item_bg_selector);
                }
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The record to delete is identified by the course id plus its roll-call time.
                CtrBiz.deleteOneHistory(course.getId(), history.getCtrTime());
                return null;
            }
        };

        deleteOneHistoryTask.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                back();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        finish();
        // The finishing screen slides down and out while the one beneath stays still.
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

}
