/*
 * Shows a course-selection notice and makes the user stay on it before they can go on to choose
 * courses. The agree toggle (tvClause) starts disabled and is enabled by whichever comes first:
 * scrolling the web content to its bottom, or a countdown that starts once the page has finished
 * loading. Tapping the enabled toggle flips its selected state, and the header's right button
 * opens ChooseCourseOutlineActivity only while it is selected; otherwise it shows a toast.
 */
package com.talnetec.immc.ui.home.app.education.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.home.app.education.biz.NoticeBiz;
import com.talnetec.immc.ui.home.app.education.model.ChooseCourseNotice;
import com.talnetec.immc.util.ui.MonitorScrollChangedWebView;

/**
 * 选课通知详情
 */

public class ChooseCourseClauseActivity extends BaseHeaderActivity {

    private TextView tvClauseTitle; // 通知的标题
    private TextView tvClauseCreatedTime; // 通知创建时间
    private MonitorScrollChangedWebView mscWebView;
    private TextView tvCountdown; // 倒计时
    private TextView tvClause;
    /**
     * Seconds left on the countdown; countdownHandler decrements it once per message.
     */
    private int countdown = 10;
    /**
     * Set to -1 when the intent carries no id, and still sent to the detail request as is.
     */
    private long chooseCourseNoticeId; // 选课通知的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_clause);
        setHeaderRightTextRes(R.string.choose_course);
        setHeaderCenterTextStr(App.getCurrentUser().getUserName());
        initData();
        initViews();
        webViewScroolChangeListener();
        getNoticeDetail();
    }

    private void initData(){
        chooseCourseNoticeId = getIntent().getLongExtra("choose_course_notice_id", -1L);
    }

    private void initViews() {
        mscWebView = (MonitorScrollChangedWebView) findViewById(R.id.webview_choose_course_msg);
        tvClauseTitle = (TextView) findViewById(R.id.tv_clause_title);
        tvClauseCreatedTime = (TextView) findViewById(R.id.tv_clause_created_time);
        tvCountdown = (TextView) findViewById(R.id.tv_countdown);
        tvClause = (TextView) findViewById(R.id.tv_clause);
        tvClause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvClause.setSelected(!tvClause.isSelected());
            }
        });
        // Kept disabled until the bottom is reached or the countdown ends.
        tvClause.setEnabled(false);
    }

    private void webViewScroolChangeListener() {
        mscWebView.setOnCustomScrollChangeListener(new MonitorScrollChangedWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // WebView的总高度
                float webViewContentHeight = mscWebView.getContentHeight() * mscWebView.getScale();
                // WebView的现高度
                float webViewCurrentHeight = mscWebView.getHeight() + mscWebView.getScrollY();
                if ((webViewCurrentHeight - webViewContentHeight) >= 0) {// 如果拉到底了
                    if (!tvClause.isEnabled()) {
                        tvClause.setEnabled(true);
                        tvClause.setClickable(true);
                        // Cancels any pending tick, so the countdown stops once scrolling has
                        // already enabled the toggle.
                        countdownHandler.removeMessages(0);
                        tvCountdown.setVisibility(View.GONE);
                    }
                }
            }
        });

        mscWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The countdown starts only after the notice content has been rendered, not when
                // the activity opens.
                countdownHandler.sendEmptyMessage(0);
            }
        });
    }

    private void getNoticeDetail() {
        new BizDataAsyncTask<ChooseCourseNotice>(getSimpleLoadingView()) {
            @Override
            protected ChooseCourseNotice doExecute() throws ZYException, BizFailure {
                return NoticeBiz.getNoticeDetail(chooseCourseNoticeId);
            }

            @Override
            protected void onExecuteSucceeded(ChooseCourseNotice notice) {
                tvClauseTitle.setText(notice.getTitle());
                tvClauseCreatedTime.setText(notice.getCreatedTime());
                // The charset goes in the MIME type, which is why the encoding argument is null.
                mscWebView.loadData(notice.getContent(), "text/html; charset=UTF-8", null);
            }
        }.execute();
    }

    /**
     * Each tick shows the current value and then decrements it, rescheduling itself every 1000 ms:
     * ticks show 10s, 9s … 1s, and on the tick showing 1s the count reaches 0. The toggle is
     * therefore enabled about 9 seconds after the first tick.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            tvCountdown.setText(countdown + "s");
            countdown--;
            if(countdown == 0){
                tvClause.setEnabled(true);
                tvClause.setClickable(true);
                tvCountdown.setVisibility(View.GONE);
            }else{
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onClickHeaderRight() {
        // The selected state can only be set by tapping tvClause after it has been enabled.
        if (tvClause.isSelected()) {
            startActivity(new Intent(this, ChooseCourseOutlineActivity.class));
        } else {
            App.Logger.t(this, R.string.choose_course_toast, Toast.LENGTH_LONG);
        }

    }

}
