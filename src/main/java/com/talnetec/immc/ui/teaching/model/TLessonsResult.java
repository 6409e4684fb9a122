/*
 * Holds a lesson list plus learn statuses keyed by lesson id, and derives the current lesson from
 * them, caching it after the first lookup that finds a match.
 */
package com.talnetec.immc.ui.teaching.model;

import java.util.List;
import java.util.Map;

public class TLessonsResult
{
	private List<TLesson> lessons;
	private Map<Long, String> learnStatuses;
	private TLesson currentLesson;
	
	public List<TLesson> getLessons()
	{
		return lessons;
	}
	
	public void setLessons(List<TLesson> lessons)
	{
		this.lessons = lessons;
	}
	
	public Map<Long, String> getLearnStatuses()
	{
		return learnStatuses;
	}
	
	public void setLearnStatuses(Map<Long, String> learnStatuses)
	{
		this.learnStatuses = learnStatuses;
	}

	public boolean hasBeganLearning()
	{
		// The order of checks matters: lessons is null-checked before getCurrentLesson walks it,
		// and any -1 key gives false.
		return !learnStatuses.keySet().contains(-1L) && lessons != null && lessons.size() > 0 && getCurrentLesson() != null;
	}
	
	public TLesson getCurrentLesson()
	{
		if (currentLesson == null)
		{
			long id = 0;
			// Keys 3 and 7 pick 7, while keys at or below 0 are never chosen; an unmatched id
			// leaves the cache null, so the search runs again on the next call.
			for (long key : learnStatuses.keySet())
			{
				if (key > id)
				{
					id = key;
				}
			}
			
			for (TLesson lesson : lessons)
			{
				if (lesson.getId() == id)
				{
					currentLesson = lesson;
				}
			}
		}
		
		return currentLesson;
	}
}
