/*
 * Carries one ElectiveCourse as an event payload; the course is set at construction and can be
 * read or replaced later through the getter and setter.
 */
package com.talnetec.immc.ui.home.app.education.event;

import com.talnetec.immc.ui.home.app.education.model.ElectiveCourse;

public class UpdateCourseEvent {

	private ElectiveCourse ec;

	public UpdateCourseEvent(ElectiveCourse ec) {
	    super();
	    this.ec = ec;
    }

	public ElectiveCourse getElectiveCourse() {
    	return ec;
    }
	
	public void setElectiveCourse(ElectiveCourse ec) {
		this.ec = ec;
	}
}
