/*
 * Hands out one background job queue per message flow: queues that publish outgoing messages and
 * queues that process pushed ones for each module, plus one for message polling, all reached
 * through one shared holder. Each getter builds its JobManager on first call from a configuration
 * made by genJobManagerConfiguration, stores it in its own field and returns that same instance on
 * every later call. Every queue gets its own log tag and exactly one consumer, so jobs within a
 * queue run one at a time while separate queues proceed independently of each other.
 */
package com.talnetec.immc;

import android.content.Context;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.talnetec.immc.util.ui.JobLogger;

// 各任务队列在首次访问时才创建
public class JobManagerHolder {
    /**
     * Set by getInstance on its first call; nothing in this class clears it or the queue fields,
     * so the holder and every queue it has built live as long as the process.
     */
    private static JobManagerHolder instance;
    /**
     * Captured when the holder is constructed and passed to every JobManager and Configuration
     * builder, so all queues work with the application context rather than that of any one screen.
     */
    private Context context = App.getAppContext();

    // 用于发布功能管理发布任务
    private JobManager publishTCourseMessageJobManager;

    private JobManager publishWeiboJobManager;
    private JobManager publishPersonalLetterJobManager;
    private JobManager publishServingMessageJobManager;

    private JobManager publishMettingMessageJobManager;
    private JobManager publishClassroomMessageJobManager;
    private JobManager publishOneStepRelationMessageJobManager;

    // 用于处理推送来的消息
    private JobManager processPushedTCourseMsgJobManager;

    private JobManager processPushedPersonalLetterJobManager;
    private JobManager processPushedServingMsgJobManager;

    private JobManager processPushedMeetingMsgJobManager;
    private JobManager processPushedClassroomMsgJobManager;
    private JobManager processPushedOneStepRelationMsgJobManager;

    // 消息捕捉
    private JobManager messagePollingJobManager;


    /**
     * Private so that getInstance is the only way to obtain the holder.
     */
    private JobManagerHolder() {

    }

    /**
     * Creates the holder only when none exists yet; every later call returns that first instance.
     */
    public static JobManagerHolder getInstance() {
        if (instance == null) {
            instance = new JobManagerHolder();
        }
        return instance;
    }

    /**
     * Builds a new Configuration on each call, differing only in the logger tag. With minimum and
     * maximum consumer counts both set to 1, a queue keeps exactly one worker and never runs two
     * of its jobs at the same time.
     */
    private Configuration genJobManagerConfiguration(String logTag) {
        // The load factor governs when the library adds consumers as jobs pile up; set to
        // Integer.MAX_VALUE it never asks for more, which matches the cap of one consumer.
        Configuration config = new Configuration
                .Builder(context)
                .customLogger(new JobLogger(logTag))
                .minConsumerCount(1)  //always keep at least one consumer alive
                .maxConsumerCount(1)  //单线程顺序执行任务
                .loadFactor(Integer.MAX_VALUE)  //任务队列的加载因子
                .consumerKeepAlive(120)  //wait 2 minute
                .build();
        return config;
    }

    /**
     * Every getter below follows this pattern: check the field for null, build a manager with a
     * queue-specific log tag, store it, and return the stored instance.
     */
    public JobManager getPublishTCourseMessageJobManager() {
        if (publishTCourseMessageJobManager == null) {
            publishTCourseMessageJobManager = new JobManager(context,
                    genJobManagerConfiguration("PUBLISH_TCOURSE_MESSAGE_JOB_MANAGER"));
        }
        return publishTCourseMessageJobManager;
    }

    public JobManager getPublishWeiboJobManager() {
        if (publishWeiboJobManager == null) {
            publishWeiboJobManager = new JobManager(context,
                    genJobManagerConfiguration("PUBLISH_WEIBO_JOB_MANAGER"));
        }
        return publishWeiboJobManager;
    }

    public JobManager getPublishPersonalLetterJobManager() {
        if (publishPersonalLetterJobManager == null) {
            publishPersonalLetterJobManager = new JobManager(context,
                    genJobManagerConfiguration("PUBLISH_PERSONAL_LETTER_JOB_MANAGER"));
        }
        return publishPersonalLetterJobManager;
    }

    public JobManager getPublishServingMessageJobManager() {
        if (publishServingMessageJobManager == null) {
            publishServingMessageJobManager = new JobManager(context,
                    genJobManagerConfiguration("PUBLISH_SERVING_MESSAGE_JOB_MANAGER"));
        }
        return publishServingMessageJobManager;
    }

    public JobManager getPublishMettingMessageJobManager() {
        if (publishMettingMessageJobManager == null) {
            publishMettingMessageJobManager = new JobManager(context,
                    genJobManagerConfiguration("PUBLISH_METTING_MESSAGE_JOB_MANAGER"));
        }
        return publishMettingMessageJobManager;
    }

    public JobManager getPublishClassroomMessageJobManager() {
        if (publishClassroomMessageJobManager == null) {
            publishClassroomMessageJobManager = new JobManager(context,
                    genJobManagerConfiguration("PUBLISH_CLASSROOM_MESSAGE_JOB_MANAGER"));
        }
        return publishClassroomMessageJobManager;
    }

    /**
     * The processing queues are separate from the publishing ones, so a backlog of pushed messages
     * does not hold up outgoing messages of the same module, and the reverse.
     */
    public JobManager getProcessPushedTCourseMsgJobManager() {
        if (processPushedTCourseMsgJobManager == null) {
            processPushedTCourseMsgJobManager = new JobManager(context,
                    genJobManagerConfiguration("PROCESS_PUSHED_TCOURSE_MSG_JOB_MANAGER"));
        }
        return processPushedTCourseMsgJobManager;
    }

    public JobManager getProcessPushedPersonalLetterJobManager() {
        if (processPushedPersonalLetterJobManager == null) {
            processPushedPersonalLetterJobManager = new JobManager(context,
                    genJobManagerConfiguration("PROCESS_PUSHED_PERSONAL_LETTER_JOB_MANAGER"));
        }
        return processPushedPersonalLetterJobManager;
    }

    public JobManager getProcessPushedServingMsgJobManager() {
        if (processPushedServingMsgJobManager == null) {
            processPushedServingMsgJobManager = new JobManager(context,
                    genJobManagerConfiguration("PROCESS_PUSHED_SERVING_MESSAGE_JOB_MANAGER"));
        }
        return processPushedServingMsgJobManager;
    }

    public JobManager getProcessPushedMeetingMsgJobManager() {
        if (processPushedMeetingMsgJobManager == null) {
            processPushedMeetingMsgJobManager = new JobManager(context,
                    genJobManagerConfiguration("PROCESS_PUSHED_MEETING_MESSAGE_JOB_MANAGER"));
        }
        return processPushedMeetingMsgJobManager;
    }

    public JobManager getProcessPushedClassroomMsgJobManager() {
        if (processPushedClassroomMsgJobManager == null) {
            processPushedClassroomMsgJobManager = new JobManager(context,
                    genJobManagerConfiguration("PROCESS_PUSHED_CLASSROOM_MESSAGE_JOB_MANAGER"));
        }
        return processPushedClassroomMsgJobManager;
    }

    /**
     * Polling has its own queue, so its jobs never wait behind publishing or push-processing work.
     */
    public JobManager getMessagePollingJobManager() {
        if (messagePollingJobManager == null) {
            messagePollingJobManager = new JobManager(context,
                    genJobManagerConfiguration("MESSAGE_POLLING_JOB_MANAGER"));
        }
        return messagePollingJobManager;
    }

    /**
     * Declared after the polling getter but configured the same way as the other publishing
     * queues, with a tag of its own.
     */
    public JobManager getPublishOneStepRelationMessageJobManager() {
        if (publishOneStepRelationMessageJobManager == null) {
            publishOneStepRelationMessageJobManager = new JobManager(context,
                    genJobManagerConfiguration("PUBLISH_ONE_STEP_RELATION_MESSAGE_JOB_MANAGER"));
        }
        return publishOneStepRelationMessageJobManager;
    }

    public JobManager getProcessPushedOneStepRelationMsgJobManager() {
        if (processPushedOneStepRelationMsgJobManager == null) {
            processPushedOneStepRelationMsgJobManager = new JobManager(context,
                    genJobManagerConfiguration("PROCESS_PUSHED_ONE_STEP_RELATION_MESSAGE_JOB_MANAGER"));
        }
        return processPushedOneStepRelationMsgJobManager;
    }
}
