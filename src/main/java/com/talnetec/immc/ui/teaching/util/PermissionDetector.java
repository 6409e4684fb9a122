/*
 * Lets the current user delete an item only if they created it, are an admin, or are the given
 * teacher.
 */
package com.talnetec.immc.ui.teaching.util;

import com.talnetec.immc.App;
import com.talnetec.immc.model.User;

public class PermissionDetector {

	public static boolean detectDeletePermission(int itemCreatorId, int teacherId) {
		User curUser = App.getCurrentUser();
		return  itemCreatorId == curUser.getId() || curUser.isAdmin() || curUser.getId() == teacherId;
	}
}
