/*
 * Base for jobs run by the job queue library: every job shares priority 1 and is grouped by the
 * name its subclass passes in, and each hook does nothing unless overridden.
 */
package com.talnetec.immc.global;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * 应用中所有后台任务的基类。同一 group 的任务按加入顺序依次执行；任务不持久化，出错后不重试。
 */
public abstract class BaseJob extends Job {

	private static final long serialVersionUID = 1L;

	public static final int PRIORITY = 1;

	/** the job's group, as its subclasses log it */
	protected String group;

	public BaseJob(String group) {
		super(new Params(PRIORITY).groupBy(group));
		this.group = group;
	}

	@Override
	public void onAdded() {
	}

	/** a job that does nothing of its own; subclasses do their work here */
	@Override
	public void onRun() throws Throwable {
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// With false, an onRun that throws ends the job instead of having it run again.
		return false;
	}
}
