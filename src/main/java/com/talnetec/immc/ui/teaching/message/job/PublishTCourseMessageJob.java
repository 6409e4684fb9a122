/*
 * Sends one queued course message to the server and records the outcome locally. onRun first saves
 * the course and the message, then calls TeachingBiz.publishCourseMessage. On success it swaps in
 * the server's message, which carries the local cache id and job id. On any exception it keeps the
 * local message with send status 2. Both paths then save the course and the message again and post
 * the same update event, so listeners see the final state. setCourse and setCourseMessage must be
 * called before the job runs.
 */
package com.talnetec.immc.ui.teaching.message.job;

import com.talnetec.immc.App;
import com.talnetec.immc.local.data.TCourseMessageDao;
import com.talnetec.immc.local.data.TCourseMessageGroupDao;
import com.talnetec.immc.ui.teaching.biz.TeachingBiz;
import com.talnetec.immc.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.immc.ui.teaching.model.TCourse;
import com.talnetec.immc.ui.teaching.model.TCourseMessage;

import de.greenrobot.event.EventBus;

public class PublishTCourseMessageJob extends BasePublishMessageJob {
    private TCourseMessageGroupDao tCourseMessageGroupDao;
    private TCourseMessageDao      tCourseMessageDao;
    private TCourse                course;
    private TCourseMessage         courseMessage;

    /**
     * The group name is also used as the log tag in onRun.
     */
    public PublishTCourseMessageJob(String group) {
        super(group);
        tCourseMessageGroupDao = TCourseMessageGroupDao.getInstance();
        tCourseMessageDao = TCourseMessageDao.getInstance();
    }

    public PublishTCourseMessageJob() {
        this("publish_tcourse_message_job");
    }

    @Override
    public void onRun() throws Throwable {
        super.onRun();
        try {
            // Saved before the network call, so the pending message is stored even if the call
            // fails.
            tCourseMessageGroupDao.insertOrUpdateOneCourse(course);
            tCourseMessageDao.insertOrUpdateOneCourseMessage(courseMessage);

            TCourseMessage result = TeachingBiz.publishCourseMessage(course.getId(), courseMessage.getContent());

            // Keeps the local cache id and job id on the server's message, so the saves and the
            // event below carry the same ids as the message created locally.
            result.setCacheId(courseMessage.getCacheId());
            result.setJobId(courseMessage.getJobId());
            result.setSendStatus(0);

            courseMessage = result;
            course.setLastestMessage(courseMessage);
        }
        catch (Exception e) {
            App.Logger.e(group, "", e);
            courseMessage.setSendStatus(2);
            course.setLastestMessage(courseMessage);
        }

        // Exceptions from these final saves are not caught and propagate out of onRun.
        tCourseMessageDao.insertOrUpdateOneCourseMessage(courseMessage);
        tCourseMessageGroupDao.insertOrUpdateOneCourse(course);
        EventBus.getDefault().post(new InsertOrUpdateTcourseOrTCourseMsgEvent(course, courseMessage));
    }

    public void setCourse(TCourse course) {
        this.course = course;
    }

    public void setCourseMessage(TCourseMessage courseMessage) {
        this.courseMessage = courseMessage;
    }
}
