/*
 * Base type for message-publishing jobs; passes the job group name to BaseJob.
 */
package com.talnetec.immc.ui.teaching.message.job;

import com.talnetec.immc.global.BaseJob;

public class BasePublishMessageJob extends BaseJob {
    public BasePublishMessageJob(String group) {
        super(group);
    }
}
