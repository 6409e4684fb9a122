/*
 * Holds one row of a member list: either a group heading with a name, or an employee, plus a
 * selected flag used when picking members. equals compares headings by name and employee rows
 * through Employee.equals. It also matches a User whose id is the employee's id, so lists of items
 * can be searched with User objects.
 */
package com.talnetec.immc.ui.model;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.model.Employee;
import com.talnetec.immc.model.User;

/**
 * 功能：成员列表的子项（包含组名、员工信息）的实体类
 * 
 */
public class MemberItem extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	
	private String categoryName;//组名
	
	private Employee employee;  //员工类
	
	public MemberItem() {}
	
	private boolean isSelected = false;
	private boolean isCategory;//是否为组名

	public MemberItem(Employee employee) {
		this.employee = employee;
	}

	/**
	 * Only this constructor marks the item as a heading; the others leave isCategory false.
	 */
	public MemberItem(String categoryName) {
		this.categoryName = categoryName;
		this.isCategory = true;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public void setCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public Employee getEmployee() {
		return employee;
	}
	public void setEmployee(Employee employee) {
		this.employee = employee;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * 功能：设置此员工为选中
	 * @param isSelected
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;

	}
	/**
	 * 在判断不是同一个组分组同名的时候有点问题。
	 */
	@Override
	public boolean equals(Object o) {
		// A heading never equals an employee row, and a heading compared with a User gives false;
		// any other type also gives false.
		if (o instanceof MemberItem) {
			MemberItem m = (MemberItem) o;
			if (this.isCategory && m.isCategory) {
				return this.getCategoryName().equals(m.getCategoryName());
			} else if (!this.isCategory && !m.isCategory) {
				return this.getEmployee().equals(m.getEmployee());
			}
		} else if (o instanceof User) {
			User u = (User) o;
			if (!isCategory) {
				return u.getId() == this.getEmployee().getId();
			}
		}
		
		return false;
	}
	

}
