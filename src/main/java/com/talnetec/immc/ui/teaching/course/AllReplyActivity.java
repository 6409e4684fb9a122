/*
 * Shows one answer with its replies, lets the user reply to the answerer or to a chosen reply's
 * author, and lets a permitted user delete a reply. onCreate reads the answer and course from the
 * intent, builds the views, then picks the first recipient. Tapping a reply changes toUid and the
 * prefix, and sending goes through sendReply. Two lists are kept in step: the answer's own
 * replies, which travel in every ReplyActionEvent, and replyList, the copy that feeds the adapter.
 * After each successful send the recipient goes back to the answerer.
 */
package com.talnetec.immc.ui.teaching.course;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.api.biz.task.BizDataAsyncTask;
import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.BaseHeaderActivity;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz1;
import com.talnetec.immc.ui.teaching.event.CommonAction;
import com.talnetec.immc.ui.teaching.event.ReplyActionEvent;
import com.talnetec.immc.ui.teaching.model.TAnswer;
import com.talnetec.immc.ui.teaching.model.TCourse1;
import com.talnetec.immc.ui.teaching.model.TReply;
import com.talnetec.immc.ui.teaching.util.PermissionDetector;
import com.talnetec.immc.ui.teaching.view.TReplyAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部回复: one answer ("tanswer", of the course "tcourse") with all its replies, and a field to
 * reply to the answerer or, after tapping a reply (or when started with "treply_user_name"), to
 * that reply's author. Every change goes out as a ReplyActionEvent carrying the answer.
 */
public class AllReplyActivity extends BaseHeaderActivity implements TReplyAdapter.OnReplyItemClickListener {

    private TextView tvAnswerUserName;
    private TextView tvAnswerDate;
    private TextView tvAnswerContent;
    private ListView lvReply;
    private EditText etReplyContent;
    private TextView tvSendReply;
    /**
     * Read from the intent, and its replies list is edited in place and posted with each event, so
     * listeners receive the current replies.
     */
    private TAnswer answer;
    private TCourse1 course;
    /**
     * This is a separate list from the answer's replies, so every add or remove must touch both
     * and then notify the adapter.
     */
    private List<BaseModel> replyList;
    private TReplyAdapter replyAdapter;
    /** the user the next reply goes to */
    private String toUid;
    /** the "回复 <name>：" prefix put into the field for a reply to a reply */
    private String replyPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reply);
        answer = (TAnswer) getIntent().getSerializableExtra("tanswer");
        course = (TCourse1) getIntent().getSerializableExtra("tcourse");
        // Replies may arrive null; an empty list here lets initView copy it and sendReply add to
        // it without null checks.
        if (answer.getReplies() == null)
            answer.setReplies(new ArrayList<TReply>());
        setHeaderCenterTextRes(R.string.reply);
        initView();
        // The answerer is the default recipient; it is set after initView and before the extra is
        // checked, so a matching prefix can override it.
        toUid = String.valueOf(answer.getAnswerUser().getId());
        String typeUserName = getIntent().getStringExtra("treply_user_name");
        if (typeUserName != null) {
            // The extra is a whole prefix, not a bare name, so it is compared against the prefix
            // built for each reply; a reply by 张三 gives "回复 张三：". If several replies match, the
            // last one wins, and with no match toUid stays the answerer while the prefix is still
            // placed.
            for (TReply reply : answer.getReplies())
                if (typeUserName.equals("回复 " + reply.getReplyUser().getName() + "："))
                    toUid = String.valueOf(reply.getReplyUser().getId());
            setReplyPrefix(typeUserName);
        }
    }

    private void initView() {
        tvAnswerUserName = (TextView) findViewById(R.id.tv_answer_user_name);
        tvAnswerDate = (TextView) findViewById(R.id.tv_answer_date);
        tvAnswerContent = (TextView) findViewById(R.id.tv_answer_content);
        lvReply = (ListView) findViewById(R.id.lv_reply);
        etReplyContent = (EditText) findViewById(R.id.et_reply_content);
        tvSendReply = (TextView) findViewById(R.id.tv_send_reply);

        tvAnswerUserName.setText(answer.getAnswerUser().getName());
        tvAnswerDate.setText(DatetimeUtil.convertDateTime(answer.getAddTime()));
        tvAnswerContent.setText(answer.getAnswerText());

        // Copies the reply references into a new list for the adapter; the answer's own list is
        // not handed to the adapter.
        replyList = new ArrayList<BaseModel>(answer.getReplies());
        replyAdapter = new TReplyAdapter(replyList, this);
        replyAdapter.setOnReplyItemClickListener(this);
        lvReply.setAdapter(replyAdapter);
        tvSendReply.setOnClickListener(this);
    }

    /**
     * Remembers the prefix so onClick can tell it apart from typed text, and moves the cursor
     * after it so typing continues behind it.
     */
    private void setReplyPrefix(String prefix) {
        replyPrefix = prefix;
        etReplyContent.setText(prefix);
        etReplyContent.setSelection(etReplyContent.getText().length());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_send_reply) {
            SoftInputUtil.hideSoftKeyboard(v);
            String content = etReplyContent.getText().toString();
            // Only the prefix typed for a reply to a reply is no content.
            String body = replyPrefix != null && content.startsWith(replyPrefix)
                    ? content.substring(replyPrefix.length()) : content;
            // With the prefix "回复 张三：", sending only the prefix, or the prefix plus spaces, leaves
            // a blank body and shows the prompt, while "回复 张三：好" passes. If the user edits the
            // prefix away, the whole text is checked instead.
            if (StringUtil.isEmpty(body.trim())) {
                App.Logger.t(this, R.string.please_input_content);
                return;
            }
            // The prefix stays in the sent text; only the surrounding whitespace is trimmed.
            sendReply(content.trim());
        }
    }

    private void sendReply(final String content) {
        new BizDataAsyncTask<TReply>(getSimpleLoadingView()) {

            @Override
            protected TReply doExecute() throws ZYException, BizFailure {
                // Runs off the UI thread; content was captured when sendReply was called, but
                // toUid is read from the field when the task runs.
                return TeachingBiz1.addReply(toUid, answer.getId(), content);
            }

            @Override
            protected void onExecuteSucceeded(TReply result) {
                // Clears the field, the prefix and the recipient, so the next send goes to the
                // answerer unless another reply is tapped.
                etReplyContent.setText("");
                replyPrefix = null;
                toUid = String.valueOf(answer.getAnswerUser().getId());
                // The new reply goes into both lists before the adapter refresh and the event, so
                // the posted answer already contains it.
                answer.getReplies().add(result);
                replyList.add(result);
                replyAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ReplyActionEvent(CommonAction.ADD, course.getId(), answer));
            }
        }.execute();
    }

    @Override
    public void onReplyItemClick(TReply reply) {
        // Points the next reply at this reply's author and replaces whatever is in the field with
        // the prefix.
        toUid = String.valueOf(reply.getReplyUser().getId());
        setReplyPrefix("回复 " + reply.getReplyUser().getName() + "：");
    }

    @Override
    public void onReplyItemLongClick(final TReply reply) {
        // Same rule as the answer list: the reply's author or the course's teacher may delete it.
        boolean isPermitted = PermissionDetector.detectDeletePermission(Integer.valueOf(reply.getUserId()),
                course.getCreateUser().getId());
        // reply.getUserId() must parse as an int, or Integer.valueOf throws before any prompt;
        // without permission the long click does nothing.
        if (isPermitted) {
            new PromptOkCancel(this, true) {
                @Override
                protected void onOk() {
                    deleteReply(reply);
                }
            }.show(R.string.prompt, R.string.confirme_delete_reply);
        }
    }

    private void deleteReply(final TReply reply) {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Only the reply id is sent, and the local lists change only after this call
                // succeeds.
                TeachingBiz1.deleteAnswerReply(reply.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // replyList was filled with the answer's own reply objects, so the same object is
                // removed from both; the DELETE event then carries the updated answer.
                answer.getReplies().remove(reply);
                replyList.remove(reply);
                replyAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ReplyActionEvent(CommonAction.DELETE, course.getId(), answer));
            }
        }.execute();
    }
}
