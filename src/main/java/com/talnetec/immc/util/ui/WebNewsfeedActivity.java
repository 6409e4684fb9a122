/*
 * Adds a comment bar pinned under the web page. onCreate inflates the bar, stacks the web view
 * above it, reads the article id and feed item from the Intent, then wires the listeners. Tapping
 * the input enters editing and restores any saved draft. Touching the page leaves editing, saves
 * the draft and puts back the icon hint. Sending clears the field and posts the comment on a
 * background task; on success the page's JavaScript callback gets the server result and the
 * updated item is posted on EventBus.
 */
package com.talnetec.immc.util.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.AppConfig;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.newsfeed.biz.NewsfeedBiz1;
import com.talnetec.immc.ui.newsfeed.event.ViewOrCommentNewsfeedEvent;
import com.talnetec.immc.ui.newsfeed.model.Newsfeed;

import de.greenrobot.event.EventBus;

public class WebNewsfeedActivity extends WebActivity {

    protected LinearLayout llWriteComment;
    protected EditText etWriteComment;
    protected TextView tvSendComment;
    protected TextView tvCommentCount;
    private long articleId;
    public static final boolean REQUEST_FOCUS = true;
    public static final boolean CLEAR_FOCUS = false;
    private SpannableString spanStr;
    /**
     * True while the user is editing; set by tapping the input and cleared by touching the web
     * view.
     */
    private boolean hasFocus = false;
    private String commentContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData and initListeners, because both use the bar's views found here.
        addPublishCommentView();
        initData();
        initListeners();
    }
    private Newsfeed newsfeed;
    private void initData() {
        Intent intent = getIntent();
        // Defaults to -1 when the launching Intent carries no id; the value is sent as the article
        // id with every comment.
        articleId = intent.getLongExtra("newsfeed_id", -1);
        newsfeed = (Newsfeed) intent.getSerializableExtra("newsfeed");
        ImageSpan span = new ImageSpan(this,R.drawable.weibo_action_transpond_normal);
        spanStr = new SpannableString("  发布评论");
        // The image span covers only the first character, a space, so the icon takes its place in
        // front of the hint text.
        spanStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        etWriteComment.setHint(spanStr);
    }

    private void addPublishCommentView() {
        RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        rlContainer.getRootView().setBackgroundColor(getResources().getColor(R.color.white));
        View view = View.inflate(this, R.layout.layout_newsfeed_publish_comment, null);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.xlistview_header_height));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        view.setLayoutParams(rl);

        RelativeLayout.LayoutParams webviewRl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Replaces the web view's layout params so it fills the container above the bar rather
        // than running underneath it.
        webviewRl.addRule(RelativeLayout.ABOVE,view.getId());
        webView.setLayoutParams(webviewRl);

        rlContainer.addView(view);

        llWriteComment = (LinearLayout) view.findViewById(R.id.ll_write_comment);
        etWriteComment = (EditText) view.findViewById(R.id.et_write_comment);
        tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
        tvSendComment = (TextView) view.findViewById(R.id.tv_send_comment);
    }

    private void initListeners() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the page leaves editing mode; returning false lets the web view still
                // handle the touch itself.
                hasFocus = false;
                publishTextColor(hasFocus, commentContext);
                return false;
            }
        });
        etWriteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasFocus = true;
                App.Logger.e("etWriteComment==", "hasFocus: " + hasFocus);
                publishTextColor(hasFocus, commentContext);
            }
        });
        // In onTextChanged, count is the number of characters just inserted, so a deletion briefly
        // unselects Send. afterTextChanged runs next and sets the final state from the whole
        // length.
        etWriteComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0) {
                    tvSendComment.setSelected(false);
                } else {
                    tvSendComment.setSelected(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    tvSendComment.setSelected(false);
                } else {
                    tvSendComment.setSelected(true);
                }
            }
        });

        tvSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftKeyboard(v);
                String content = etWriteComment.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    App.Logger.t(WebNewsfeedActivity.this, R.string
                            .please_input_content);
                } else {
                    etWriteComment.setText("");
                    // The field is already empty here, so this saves an empty draft and leaves
                    // editing mode; the sent text is not restored on the next tap.
                    publishTextColor(false, etWriteComment.getText().toString());
                    publishComment(content);
                }
            }
        });
    }

    /**
     * doExecute runs off the main thread; onExecuteSucceeded then updates the page and the feed
     * item.
     */
    private void publishComment(final String content) {
        new BizDataAsyncTask<String>() {

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                User user = App.getCurrentUser();
                String result = NewsfeedBiz1.publishComment(user.getCode(), user.getUserName(), user
                        .getFace(), articleId, content);
                return result;
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                // The server result is spliced in as the argument expression, so it has to be a
                // valid JavaScript value.
                webView.loadUrl("javascript:postCommentCallback(" + result + ")");
                // Bumps the local count by one and posts the changed item on EventBus for its
                // subscribers.
                newsfeed.setCommentCount(newsfeed.getCommentCount() + 1);
                EventBus.getDefault().post(new ViewOrCommentNewsfeedEvent(newsfeed));
            }
        }.execute();
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        // Shows the comment bar only on pages whose URL contains the detail page address; every
        // other page hides it.
        if (url.contains(AppConfig.NEWSFEED_DETAIL_PAGE_URL))
            llWriteComment.setVisibility(View.VISIBLE);
        else
            llWriteComment.setVisibility(View.GONE);
    }

    /**
     * 改变"发送"TextView和EditText的选中状态
     *
     * @param hasFocus 是否获得了焦点
     */
    private void publishTextColor(boolean hasFocus, String content) {
        // Send is highlighted only while editing with a non-empty draft. The setText calls below
        // fire the text watcher, which then resets Send from the field's actual length.
        if (hasFocus && ! StringUtil.isEmpty(content))
            tvSendComment.setSelected(true);
        else
            tvSendComment.setSelected(false);

        // Saves the current text as the draft before the field is cleared below; an unselected,
        // empty field keeps the earlier draft.
        if (etWriteComment.isSelected() || etWriteComment.length() > 0)
            commentContext = etWriteComment.getText().toString();
        if (hasFocus) {
            etWriteComment.setSelected(true);
            etWriteComment.setHint("");
            // Restores the saved draft. For example, type "abc", touch the page, then tap the
            // field again, and "abc" comes back.
            etWriteComment.setText(commentContext);
        } else {
            etWriteComment.setSelected(false);
            etWriteComment.setText("");
            etWriteComment.setHint(spanStr);
            SoftInputUtil.hideSoftKeyboard(etWriteComment);
        }
    }
}
