/*
 * Holds one history entry for a course, parsed from JSON as a course id, a call type and a call
 * time, plus a course type that is set locally.
 */
package com.talnetec.immc.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.annotations.SerializedName;

public class CtrHistory extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("course_id")
    private String courseId;
    @SerializedName("call_type")
    private int ctrType;
    @SerializedName("call_time")
    private long ctrTime;

    private int courseType;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getCtrTime() {
        return ctrTime;
    }

    public void setCtrTime(long ctrTime) {
        // Normalized through DatetimeUtil.processTimeToPhpTime; Gson parsing writes the field
        // without it.
        this.ctrTime = DatetimeUtil.processTimeToPhpTime(ctrTime);
    }

    public int getCtrType() {
        return ctrType;
    }

    public void setCtrType(int ctrType) {
        this.ctrType = ctrType;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CtrHistory) {
            CtrHistory ch = (CtrHistory) o;
            // Only the time is compared, so two entries with the same ctrTime are equal even for
            // different courses or types.
            return ch.ctrTime == ctrTime;
        }
        return false;
    }
}
