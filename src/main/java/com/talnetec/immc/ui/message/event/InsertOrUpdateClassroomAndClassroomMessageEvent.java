/*
 * Event carrying a Classroom, its messages, a params-changed flag and an optional ExtraAction. The
 * flag defaults to false and the action to null, and both setters return this.
 * ClassroomMessageGroupActivity reads the classroom, the action and the flag. DELETE_CLASSROOM
 * removes the classroom there, and a set flag on a classroom not yet listed makes it skip the
 * insert. The no-argument constructor leaves every field unset.
 */
package com.talnetec.immc.ui.message.event;

import com.talnetec.immc.model.Classroom;
import com.talnetec.immc.model.ClassroomMessage;

import java.util.List;

public class InsertOrUpdateClassroomAndClassroomMessageEvent {

    private Classroom classroom;
    private List<ClassroomMessage> classroomMessageList;
    /**
     * When true and the classroom is not already listed, ClassroomMessageGroupActivity ignores the
     * event instead of inserting it.
     */
    private boolean classroomParamsHasChanged;
    private ExtraAction extraAction;

    public InsertOrUpdateClassroomAndClassroomMessageEvent() {

    }

    public InsertOrUpdateClassroomAndClassroomMessageEvent(Classroom classroom,
                                                           List<ClassroomMessage> classroomMessageList) {
        this.classroom = classroom;
        this.classroomMessageList = classroomMessageList;
    }

    public Classroom getClassroom() {
        return classroom;
    }

    public void setClassroom(Classroom classroom) {
        this.classroom = classroom;
    }

    public List<ClassroomMessage> getClassroomMessageList() {
        return classroomMessageList;
    }

    public void setClassroomMessageList(List<ClassroomMessage> classroomMessageList) {
        this.classroomMessageList = classroomMessageList;
    }

    public boolean isClassroomParamsHasChanged() {
        return classroomParamsHasChanged;
    }

    /**
     * Returns this so it can be chained after the constructor, as in new
     * InsertOrUpdateClassroomAndClassroomMessageEvent(room,
     * msgs).setClassroomParamsHasChanged(true).
     */
    public InsertOrUpdateClassroomAndClassroomMessageEvent setClassroomParamsHasChanged(boolean classroomParamsHasChanged) {
        this.classroomParamsHasChanged = classroomParamsHasChanged;
        return this;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }

    public InsertOrUpdateClassroomAndClassroomMessageEvent setExtraAction(ExtraAction extraAction) {
        this.extraAction = extraAction;
        return this;
    }
}
