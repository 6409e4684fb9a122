/*
 * Describes one entry of the contacts search menu (icon, label, row view id, search key and row
 * background) and builds that menu as a single group of entries. getCategoryListGroup always adds
 * the class, department and college entries plus a follow-and-group entry with a null key. When
 * not used for mass sending, it then appends entries chosen by the current user's type from App.
 * Finally it gives the last entry a background without the bottom line, and returns a list that
 * holds exactly one inner list.
 */
package com.talnetec.immc.ui.contacts.model;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于通讯录搜索-> 面向新person
 * 
 */
public class ContactsSearchCategory {

	/**
	 * 根据班级查找学生
	 */
	public static final String FIND_STU_BY_CLASS = "student_class";

	/**
	 * 根据课程查找学生
	 */
	public static final String FIND_STU_BY_COURSE = "student_course";

	/**
	 * 按职能部门分类
	 */
	public static final String FIND_TEA_BY_DEPT = "G0100000";

	/**
	 * 按教学系分类
	 */
	public static final String FIND_TEA_BY_COLLEGE = "G0200000";

	/** 我的老师 */
	public static final String MY_TEACHERS = "my_teachers";

	/** 同班同学 */
	public static final String MY_CLASSMATES = "my_classmates";
	/** 我的同事 */
	public static final String My_COLLEAGUE = "my_partners";

	/** 我的同乡 */
	public static final String MY_FELLOWS = "my_fellows";

	/** 我的室友 */
	public static final String MY_ROOMMATES = "my_roommates";

	/**
	 * Text label, set only by the String constructor; the icon constructor leaves it null and sets
	 * nameId instead.
	 */
	private String name;

	/**
	 * String resource id for the label; stays 0 when the entry is built from a plain name.
	 */
	private int nameId;

	private int iconId;

	/**
	 * View id of the row, used to tell which entry was tapped.
	 */
	private int itemViewId;
	/**
	 * Search key, one of the constants above, or null for the follow-and-group entry.
	 */
	private String key;
	/**
	 * Defaults to the selector with a bottom line; getCategoryListGroup swaps it on the last entry
	 * only.
	 */
	private int itemBgId = R.drawable.user_item_bg_with_bottom_line_130_selector;

	public ContactsSearchCategory() {
	}

	public ContactsSearchCategory(int iconId, int nameId, int itemViewId,
			String key) {
		this.iconId = iconId;
		this.nameId = nameId;
		this.itemViewId = itemViewId;
		this.key = key;
	}

	public ContactsSearchCategory(String name, int itemViewId, String key) {
		this.name = name;
		this.itemViewId = itemViewId;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNameId() {
		return nameId;
	}

	public void setNameId(int nameId) {
		this.nameId = nameId;
	}

	public int getItemViewId() {
		return itemViewId;
	}

	public void setItemViewId(int itemViewId) {
		this.itemViewId = itemViewId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getItemBgId() {
		return itemBgId;
	}

	public void setItemBgId(int itemBgId) {
		this.itemBgId = itemBgId;
	}

	/**
	 * Passes forMasssend as false, so the entries that depend on the user's role are included.
	 */
	public static List<List<ContactsSearchCategory>> getCategoryListGroup() {
		return getCategoryListGroup(false);
	}

	/**
	 * With forMasssend true the list stops at the four fixed entries. With false, user type 2 or 7
	 * adds classmates, fellows and roommates (seven entries in all), type 1 adds colleagues
	 * (five), and any other type stays at four.
	 */
	public static List<List<ContactsSearchCategory>> getCategoryListGroup(
			boolean forMasssend) {
		List<List<ContactsSearchCategory>> listGroup = new ArrayList<List<ContactsSearchCategory>>();

		List<ContactsSearchCategory> list = new ArrayList<ContactsSearchCategory>();
		list.clear();

		list.add(new ContactsSearchCategory(R.drawable.icon_search_category_class,
				R.string.find_stu_by_class, R.id.item_find_stu_by_class,
				ContactsSearchCategory.FIND_STU_BY_CLASS));
		list.add(new ContactsSearchCategory(R.drawable.icon_search_category_dept,
				R.string.find_tec_by_dept, R.id.item_find_tec_by_dept,
				ContactsSearchCategory.FIND_TEA_BY_DEPT));

		list
				.add(new ContactsSearchCategory(R.drawable.icon_search_category_colleague,
						R.string.find_tec_by_college,
						R.id.item_find_tec_by_college,
						ContactsSearchCategory.FIND_TEA_BY_COLLEGE));

		if (App.getCurrentUser().hasMoreSearchCategory() && !forMasssend) {
			list
					.add(new ContactsSearchCategory(R.drawable.icon_search_category_follow,
							R.string.find_from_follow_and_group,
							R.id.item_find_from_follow_and_group, null));
		} else {
			list
					.add(new ContactsSearchCategory(R.drawable.icon_search_category_follow,
							R.string.find_from_follow_and_group,
							R.id.item_find_from_follow_and_group,
							null));
		}

		// By this point the list already holds four entries, so the later swap of the last entry's
		// background always finds an item.
		if (!forMasssend) {
			// getCurrentUser is dereferenced here as it is above, so a current user must be set
			// before this method is called.
			int userType = App.getCurrentUser().getUserType();
			switch (userType) {
			case 2:
			case 7: {
				list
						.add(new ContactsSearchCategory(R.drawable.icon_search_category_classmate,
								R.string.find_from_same_class,
								R.id.item_find_from_same_class,
								ContactsSearchCategory.MY_CLASSMATES));
				list.add(new ContactsSearchCategory(R.drawable.icon_search_category_my_fellows,
						R.string.find_from_my_fellows,
						R.id.item_find_from_my_fellows,
						ContactsSearchCategory.MY_FELLOWS));
				list.add(new ContactsSearchCategory(R.drawable.icon_search_category_my_roommates,
						R.string.find_from_my_roommates,
						R.id.item_find_from_my_roommates,
						ContactsSearchCategory.MY_ROOMMATES));
			}
				break;
			case 1: {
				// The colleague entry reuses the classmate icon but keeps its own label, row id
				// and key.
				list
						.add(new ContactsSearchCategory(R.drawable.icon_search_category_classmate,
								R.string.find_from_my_colleague,
								R.id.item_find_from_my_colleague,
								ContactsSearchCategory.My_COLLEAGUE));
			}
				break;
			}
		}
		// 去除最后一个item的bottom line
		list.get(list.size() - 1).setItemBgId(R.drawable.common_item_selector);

		// The menu is wrapped as one group, so callers that iterate groups see exactly one.
		listGroup.add(list);

		return listGroup;
	}
}
