/*
 * Publishes a course message by queuing a background job; the message is either new, taken from
 * the text input, or a resend of an existing one. publish checks the network and, for a new
 * message, non-empty input, and asks for confirmation before a resend. doPubllish then builds or
 * reuses the message, marks it as sending, queues a PublishTCourseMessageJob and posts an event so
 * the UI shows the pending message. setTextInputView must be called before publish, since keyboard
 * hiding and message content both use that view.
 */
package com.talnetec.immc.ui.teaching.message;

import android.content.Context;
import android.widget.EditText;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.R;
import com.talnetec.immc.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.immc.ui.teaching.message.job.PublishTCourseMessageJob;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;

import de.greenrobot.event.EventBus;

public class PublishTCourseMessageHelper {
    private Context           context;
    private TCourse           course;
    private EditText          textInputView;

    public PublishTCourseMessageHelper(Context context, TCourse course) {
        this.context = context;
        this.course = course;
    }

    public void publish() {
        publish(null);
    }

    public void publish(final TCourseMessage message) {
        SoftInputUtil.hideSoftKeyboard(textInputView);
        if (!NetworkDetector.isNetworkAvailable(context)) {
            App.Logger.t(context, R.string.network_not_available);
        }
        else if (message == null && StringUtil.isEmpty(textInputView.getText().toString())) {
            App.Logger.t(context, R.string.please_input_content);
        }
        else {
            if (message != null) {
                new PromptOkCancel(context) {

                    @Override
                    protected void onOk() {
                        doPubllish(message);
                    }
                }.show(R.string.prompt, R.string.confirm_resend_message);
            }
            else {
                doPubllish(message);
            }
        }
    }

    private void doPubllish(TCourseMessage msg) {
        if (msg == null) {
            // A new message gets the course id, a locally generated cache id that the job later
            // copies onto the server's result, the current time and the trimmed input.
            msg = new TCourseMessage();
            msg.setCourseId(course.getId());
            msg.setCacheId(StringUtil.genMinusUniqueLongId());
            msg.setType(1);
            msg.setTimestamp(System.currentTimeMillis());
            msg.setContent(textInputView.getText().toString().trim());
        }
        // Send status 1 marks the message while its job is pending. The job sets 0 after the
        // server call returns and 2 when it throws.
        msg.setSendStatus(1);
        course.setLastestMessage(msg);

        PublishTCourseMessageJob job = new PublishTCourseMessageJob();
        job.setCourse(course);
        job.setCourseMessage(msg);
        // The id returned by the job manager is stored on the same message object the job holds.
        msg.setJobId(JobManagerHolder.getInstance().getPublishTCourseMessageJobManager().addJob(job));

        EventBus.getDefault().post(new InsertOrUpdateTcourseOrTCourseMsgEvent(course, msg));
        // The input is cleared on resends too.
        textInputView.setText("");
    }

    public void setTextInputView(EditText textInputView) {
        this.textInputView = textInputView;
    }

    public void setCourse(TCourse course) {
        this.course = course;
    }
}
