/*
 * Removes or skips users whose code is exactly "administrator". The first two methods delete
 * matches from the given list in place through its iterator and return that same list. The third
 * leaves the list unchanged and builds a comma-joined string of the names that remain.
 */
package com.talnetec.immc.util;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.teaching.model.TUser;

import java.util.Iterator;
import java.util.List;

public class AdminFilter {

	/**
	 * Changes the caller's list, so the list must support Iterator.remove; a null code is kept,
	 * because equals is called on the literal.
	 */
	public static List<TUser> getFilteredAdminTUsers(List<TUser> tUsers) {
		Iterator<TUser> iterator = tUsers.iterator();
		while (iterator.hasNext()) {
			TUser tUser = iterator.next();
			String code = tUser.getCode();
			
			if ("administrator".equals(code))
				iterator.remove();
		}
		
		return tUsers;
	}

	/**
	 * Each element is cast to TUser, so every element must be a TUser.
	 */
	public static List<? extends BaseModel> getFilterAdminBaseModels(List<BaseModel> tUsers) {
		
		
		Iterator<BaseModel> iterator = tUsers.iterator();
		while (iterator.hasNext()) {
			TUser tUser = (TUser) iterator.next();
			String code = tUser.getCode();
			
			if ("administrator".equals(code))
				iterator.remove();
		}
		
		return tUsers;
	
	}

	public static StringBuffer getFilteredAdminTUserName(List<TUser> tUsers) {
		StringBuffer teacherNames = new StringBuffer();
		for (int i = 0; i < tUsers.size(); i++) {
			TUser teacher = tUsers.get(i);
			String code = teacher.getCode();
			if (!"administrator".equals(code)) {
				// Commas go only between names; for example, users A, administrator and B give
				// "A,B".
				if (teacherNames.length() > 0)
					teacherNames.append(",");
				teacherNames.append(teacher.getName());
			}
		}
		return teacherNames;
	}
}
