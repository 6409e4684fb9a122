/*
 * Immutable value posted on EventBus by the profile choosers. All fields are fixed in the
 * constructor and read through getters. Instructor and head teacher each travel as a code and name
 * pair.
 */
package com.talnetec.immc.ui.event;

/**
 * 个人资料设置事件：选择籍贯、辅导员、班主任或绑定手机号后发出，为空的字段表示没有修改
 */
public class PersonalProfileSettingEvent {
    private String province;
    private String city;
    private String instructorCode;
    private String instructorName;
    private String headTeacherCode;
    private String headTeacherName;
    private String phoneNumber;

    /**
     * All seven parameters are Strings, so a swapped argument still compiles. For example,
     * ProvinceChooserActivity passes its area first and six nulls.
     */
    public PersonalProfileSettingEvent(String province, String city, String instructorCode, String instructorName,
                                       String headTeacherCode, String headTeacherName, String phoneNumber) {
        this.province = province;
        this.city = city;
        this.instructorCode = instructorCode;
        this.instructorName = instructorName;
        this.headTeacherCode = headTeacherCode;
        this.headTeacherName = headTeacherName;
        this.phoneNumber = phoneNumber;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getInstructorCode() {
        return instructorCode;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public String getHeadTeacherCode() {
        return headTeacherCode;
    }

    public String getHeadTeacherName() {
        return headTeacherName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
