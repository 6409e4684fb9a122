package com.talnetec.immc.util.poll;

import com.talnetec.immc.JobManagerHolder;
import com.talnetec.immc.job.MessagePollingJob;
import com.talnetec.immc.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.immc.model.NewMessageCount;

import de.greenrobot.event.EventBus;

public class PollHelper {
	private static PollHelper instance;

	private NewMessageCount newMessageCount = new NewMessageCount();

	private PollHelper() {

	}

	public static synchronized PollHelper getInstance() {
		if (instance == null) {
			instance = new PollHelper();
		}
		return instance;
	}

	public NewMessageCount getNewMessageCount() {
		return newMessageCount;
	}

	public synchronized void update(NewMessageCount newCount) {
		newMessageCount.update(newCount);
		EventBus.getDefault().post(new UpdateNewMessageCountEvent());
	}


	public void startPoll() {
		JobManagerHolder.getInstance().getMessagePollingJobManager()
				.addJob(new MessagePollingJob());
	}

}
