/*
 * Event carrying a Meeting, its messages, a params-changed flag and an optional ExtraAction. It
 * has the same shape as the classroom event: the flag defaults to false and the action to null.
 * Both of their setters return this, so they can be chained onto the two-argument constructor. The
 * no-argument constructor leaves every field unset.
 */
package com.talnetec.immc.ui.message.event;

import com.talnetec.immc.model.Meeting;
import com.talnetec.immc.model.MeetingMessage;

import java.util.List;

public class InsertOrUpdateMeetingAndMeetingMessageEvent {

    private Meeting meeting;
    private List<MeetingMessage> meetingMessageList;
    private boolean isMeetingParamsHasChanged;
    private ExtraAction extraAction;

    public InsertOrUpdateMeetingAndMeetingMessageEvent() {

    }

    public InsertOrUpdateMeetingAndMeetingMessageEvent(Meeting meeting,
                                                       List<MeetingMessage> meetingMessageList) {
        this.meeting = meeting;
        this.meetingMessageList = meetingMessageList;
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }

    public List<MeetingMessage> getMeetingMessageList() {
        return meetingMessageList;
    }

    public void setMeetingMessageList(List<MeetingMessage> meetingMessageList) {
        this.meetingMessageList = meetingMessageList;
    }

    public boolean isMeetingParamsHasChanged() {
        return isMeetingParamsHasChanged;
    }

    /**
     * Returns this, so new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting,
     * msgs).setMeetingParamsHasChanged(true) builds and flags the event in one expression.
     */
    public InsertOrUpdateMeetingAndMeetingMessageEvent setMeetingParamsHasChanged(boolean isMeetingParamsHasChanged) {
        this.isMeetingParamsHasChanged = isMeetingParamsHasChanged;
        return this;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }

    public InsertOrUpdateMeetingAndMeetingMessageEvent setExtraAction(ExtraAction extraAction) {
        this.extraAction = extraAction;
        return this;
    }
}
