/*
 * Base for chat-list entries, keeping the unread count and the modify time that orders the list.
 * getCompareVal puts more recently modified groups first, and when both times are 0 it puts
 * FoldingMessageWrapper entries after the others. The nested enum supplies the numeric category
 * used to key saved drafts.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

/**
 * 消息组实体基类
 */
public abstract class MessageGroup extends BaseModel implements IMessageGroup {
	private static final long serialVersionUID = 1L;
	protected int unreadCount;
	protected long modifyTime;

	public void setNewMessageCount(int count) {
		unreadCount = count;
	}
	
	@Override
	public int getNewMessageCount() {
		return unreadCount;
	}

	@Override
	public void resetNewMessageCount() {
		this.unreadCount = 0;
	}
	
	public void setModifyTime(long mtime) {
		// Stored through processTimeToPhpTime, so getModifyTime may not return the argument.
		modifyTime = DatetimeUtil.processTimeToPhpTime(mtime);
	}
	
	public String getNewMsgCountString() {
		// Formatting of the count is left to StringUtil.
		return StringUtil.genNewMsgCountStringMax99(getNewMessageCount());
	}

	@Override
	protected int getCompareVal(BaseModel bm) {
		int result = 0;
		// A non-MessageGroup argument compares as 0.
		if(bm instanceof MessageGroup) {
			MessageGroup another = (MessageGroup) bm;
			if(getModifyTime() == 0 && another.getModifyTime() == 0) {
				// Only applies when both times are 0: a FoldingMessageWrapper gives 1 against an
				// ordinary group, and two of the same kind give 0.
				if(this instanceof FoldingMessageWrapper && !(another instanceof FoldingMessageWrapper)) {
					result = 1;
				} else if(!(this instanceof FoldingMessageWrapper) && another instanceof FoldingMessageWrapper) {
					result = -1;
				}
			} else {
				// Newer first: this at 200 against another at 100 returns -1.
				if(getModifyTime() > another.getModifyTime()) {
					result = -1;
				} else if(getModifyTime() < another.getModifyTime()) {
					result = 1;
				} else {
					result = 0;
				}
			}
		}
		return result;
	}

    /**
     * getValue supplies the draft cache category; Meeting uses METTING (2).
     */
    public enum MessageGroupDraftCategory {

        PL_GROUP(0),

        SERVING(1),

        METTING(2),

        CLASSROOM(3),

        FMW(4),

        ONE_STEP_RELATION(5);

        private MessageGroupDraftCategory(int val) {
            value = val;
        }

        private int value;

        public int getValue() {
            return value;
        }

    }

}
