/*
 * Routes pushed messages to processors by type: the constructor builds one instance of each
 * processor, and processMessage asks getProcessor for the first one whose type list contains the
 * given type, then hands it the JSON data with the notification and sound flags.
 */
package com.talnetec.immc.im.manager;

import android.content.Context;

import com.talnetec.immc.im.processor.MessageProcessor;
import com.talnetec.immc.im.processor.message.ClassroomMessageProcessor;
import com.talnetec.immc.im.processor.message.MeetingMessageProcessor;
import com.talnetec.immc.im.processor.message.OneStepRelationMessageProcessor;
import com.talnetec.immc.im.processor.message.PersonalLetterProcessor;
import com.talnetec.immc.im.processor.message.RemindProcessor;
import com.talnetec.immc.im.processor.message.ServingMessageProcessor;
import com.talnetec.immc.im.processor.message.SystemMessageProcessor;
import com.talnetec.immc.im.processor.message.TCourseMessageProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的分发：把每条消息交给声明处理该类型（type）的 MessageProcessor，没有处理器的类型被忽略。
 */
public class MessageProcessorManager {

	/**
	 * Order matters: if two processors listed the same type, the one added earlier would get every
	 * such message.
	 */
	private List<MessageProcessor> processorList = new ArrayList<MessageProcessor>();

	public MessageProcessorManager(Context context) {
		processorList.add(new PersonalLetterProcessor(context));
		processorList.add(new ServingMessageProcessor(context));
		processorList.add(new MeetingMessageProcessor(context));
		processorList.add(new ClassroomMessageProcessor(context));
		processorList.add(new OneStepRelationMessageProcessor(context));
		processorList.add(new SystemMessageProcessor(context));
		processorList.add(new RemindProcessor(context));
		processorList.add(new TCourseMessageProcessor(context));
	}

	/**
	 * 找到处理 type 的处理器并交给它处理，返回是否有处理器接收了这条消息
	 */
	public boolean processMessage(String type, JSONObject data, boolean notificationEnable,
			boolean soundEnable) throws JSONException {
		MessageProcessor processor = getProcessor(type);
		if (processor == null) {
			// An unhandled type is only printed to standard output and reported as false; it does
			// not throw.
			System.out.println("MessageProcessorManager : 没有处理此类型消息的处理器 " + type);
			return false;
		}
		// A JSONException from the processor reaches the caller, since processMessage declares it.
		processor.processPushedMessage(type, data, notificationEnable, soundEnable);
		return true;
	}

	/**
	 * 声明处理 type 的处理器，没有则为 null
	 */
	public MessageProcessor getProcessor(String type) {
		for (MessageProcessor processor : processorList) {
			// Each lookup scans the processors in the order they were added and stops at the first
			// whose list contains type.
			if (processor.getNeedProcessMessageTypeList().contains(type)) {
				return processor;
			}
		}
		return null;
	}
}
