/*
 * Pairs a teacher id with a BaseTeacherTabFragment subclass.
 */
package com.talnetec.immc.ui.teaching.model;

import com.talnetec.immc.ui.teaching.teacher.BaseTeacherTabFragment;

public class TeacherTab
{
	private long teacherId;
	private Class<? extends BaseTeacherTabFragment> fragmentClass;
	
	public TeacherTab()
	{
		
	}

   
	public TeacherTab(long teacherId,
			Class<? extends BaseTeacherTabFragment> fragmentClass)
	{
	
		this.teacherId = teacherId;
		
		this.fragmentClass = fragmentClass;
	}


	public long getTeacherId()
	{

		return teacherId;
	}

   
	public void setTeacherId(long teacherId)
	{

		this.teacherId = teacherId;
		
	}

   
	public Class<? extends BaseTeacherTabFragment> getFragmentClass()
	{

		return fragmentClass;
	}

 
	/**
	 * This setter takes exactly Class<BaseTeacherTabFragment>, so a subclass's Class object can be
	 * set only through the constructor, whose parameter accepts any subtype.
	 */
	public void setFragmentClass(
			Class<BaseTeacherTabFragment> fragmentClass)
	{

		this.fragmentClass = fragmentClass;
		
	}
	
	


}
