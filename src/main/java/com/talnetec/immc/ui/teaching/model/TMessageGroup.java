/*
 * Abstract base for message groups that carry an unread count and a modification time, and that
 * rank against each other by that time.
 */
package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.model.BaseModel;

public abstract class TMessageGroup extends BaseTModel
{
	protected int unReadMessageCount;
	protected long mtime;

	@Override
	protected int getCompareVal(BaseModel another)
	{
		int val = 0;
		if (another instanceof TMessageGroup)
		{
			TMessageGroup anotherGroup = (TMessageGroup) another;
			// A later mtime yields -1, an earlier one 1, and an equal time or a non-group argument
			// 0, so ascending order by this value lists the newest group first.
			if (mtime > anotherGroup.mtime)
			{
				val = -1;
			} else if (mtime < anotherGroup.mtime)
			{
				val = 1;
			}
		}

		return val;
	}

	public int getUnReadMessageCount()
	{
		return unReadMessageCount;
	}

	public void setUnReadMessageCount(int unReadMessageCount)
	{
		this.unReadMessageCount = unReadMessageCount;
	}

	public long getMtime()
	{
		return mtime;
	}

	public void setMtime(long mtime)
	{
		this.mtime = mtime;
	}
}
