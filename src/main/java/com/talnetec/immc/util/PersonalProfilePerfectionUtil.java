/*
 * Builds the rows of a "complete your profile" list from a user's record and checks whether any
 * row is still unfilled. initList picks a role-specific set of titles, then fills each row's value
 * and hint. HasEmptyProfileItem reuses that list to test for blanks.
 */
package com.talnetec.immc.util;

import android.content.Context;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;
import com.talnetec.immc.model.User;
import com.talnetec.immc.ui.mdoel.PersonalProfilePerfectionItem;

import java.util.ArrayList;
import java.util.List;

public class PersonalProfilePerfectionUtil {

	/**
	 * 构造完善个人信息列表
	 */
	public static List<PersonalProfilePerfectionItem> initList(Context context, 
			User user) {
		List<PersonalProfilePerfectionItem> itemList = 
				new ArrayList<PersonalProfilePerfectionItem>();
		String[] actionArray;
		// The role comes from the app's current user, while row values are read from the user
		// argument.
		int userType = App.getCurrentUser().getUserType();
		// 学生类用户
		if (userType == 2 
				||	userType == 3 
				|| userType == 4
				|| userType == 7) {
			// Types 2, 3, 4 and 7 get the student titles, types 1 and 8 get the teacher titles,
			// and every other type gets the fallback set.
			actionArray = context.getResources().getStringArray(
					R.array.personal_profile_perfection_student_array);
		// 教师类用户
		} else if (userType == 1
				|| userType == 8) {
			actionArray = context.getResources().getStringArray(
					R.array.personal_profile_perfection_teacher_array);
		} else {
			actionArray = context.getResources().getStringArray(
					R.array.personal_profile_perfection_other_array);
		}
		
		
		String title;
		String value;
		String desc;
		for (int i = 0, length = actionArray.length; i < length; i++) {
			title = actionArray[i];
			
			// Reset on each pass, so a title that matches none of the checks below gets an empty
			// value and hint.
			value = "";
			desc = "";
			if (title.equals(context.getString(R.string.personal_profile_perfection_hometown))) {
				// An empty province gives an empty value; otherwise province "A" and city "B" give
				// "A B".
				value = StringUtil.isEmpty(user.getProvince()) ? "" : user.getProvince() + " " + user.getCity();
				desc = context.getString(R.string.personal_profile_perfection_hometown_desc);
			}
			if (title.equals(context.getString(R.string.personal_profile_perfection_instructor))) {
				value = user.getInstructorName();
				desc = context.getString(R.string.personal_profile_perfection_instructor_desc);
			}
			if (title.equals(context.getString(R.string.personal_profile_perfection_head_teacher))) {
				value = user.getHeadTeacherName();
				desc = context.getString(R.string.personal_profile_perfection_instructor_desc);
			}
			// Phone rows get a value but keep the empty hint.
			if (title.equals(context.getString(R.string.personal_profile_perfection_phone))) {
				value = user.getPhoneNumber();
			}
			
			PersonalProfilePerfectionItem item = 
					new PersonalProfilePerfectionItem(
							title, value, desc);
			
			itemList.add(item);
		}
		return itemList;
	}
	
	/**
	 * Rebuilds the full list on each call and returns true at the first row whose value is empty.
	 */
	public static boolean HasEmptyProfileItem(Context context, User user) {
		List<PersonalProfilePerfectionItem> itemList = initList(context, user);
		for (PersonalProfilePerfectionItem item : itemList) {
			if (StringUtil.isEmpty(item.getValue())) {
				return true;
			}
		}
		return false;
	}
}
