/*
 * Wraps one entry of the department directory tree as either an employee or a department. Each
 * constructor fills only one of the two objects and leaves the other null, and the flag says which
 * one to read.
 */
package com.talnetec.immc.model;

/**
 * 部门通讯录结构树节点
 * 
 * 
 */
public class OrgStructNode extends BaseModel {

	private Employee mEmployee;
	private Department mDepartment;
	private boolean mIsDepartment;

	public OrgStructNode(boolean isDepartment, Employee employee) {
		this.mIsDepartment = isDepartment;
		this.mEmployee = employee;
	}

	public OrgStructNode(boolean isDepartment, Department department) {
		this.mIsDepartment = isDepartment;
		this.mDepartment = department;
	}

	public Employee getEmployee() {
		return mEmployee;
	}

	public void setEmployee(Employee employee) {
		this.mEmployee = employee;
	}

	public Department getDepartment() {
		return mDepartment;
	}

	public boolean isDepartment() {
		return mIsDepartment;
	}

	/**
	 * This overload changes only the flag, and the Department overload below changes only the
	 * object, so changing a node's kind needs both calls.
	 */
	public void setDepartment(boolean isDepartment) {
		this.mIsDepartment = isDepartment;
	}

	public void setDepartment(Department department) {
		this.mDepartment = department;
	}

	
	
}
