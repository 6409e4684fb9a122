/*
 * Describes one timetable course parsed from server JSON: its weekday as a string, its lesson
 * range, its week range and its weekly frequency, plus local fields for the lesson number, a
 * description line and a type flag. getCompareVal turns the weekday into a rank, with today's
 * weekday highest and the other days from Monday down to Sunday, and breaks ties by lesson. The
 * description methods join the weekday and courseDesc, one as plain text and one as HTML with the
 * weekday in green.
 */
package com.talnetec.immc.model;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * 表示课程
 */
public class Course extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final int FREQ_WEEKLY = 0;// 每周
    public static final int ODD_WEEK = 1;// 单周
    public static final int EVEN_WEEK = 2;// 双周

    @SerializedName("course_id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * Must be non-null and match the strings that getDayOfWeek produces, such as 星期1 or 星期日,
     * because getDayOfWeekValue calls equals on it to rank the course.
     */
    @SerializedName("course_week")
    private String dayOfWeek;
    @SerializedName("start_lesson")
    private int startLesson;
    @SerializedName("end_lesson")
    private int endLesson;
    @SerializedName("start_week")
    private int startWeek;
    @SerializedName("end_week")
    private int endWeek;

    // 上课的频率，上文的Course.FREQ_*
    @SerializedName("is_weekly")
    private int courseFreqType;

    private int lesson;// 第几节课

    private String courseDesc;

    /**
     * In getCompareVal, type 1 outranks type 0; other values fall through to the weekday
     * comparison.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getStartLesson() {
        return startLesson;
    }

    public void setStartLesson(int startLesson) {
        this.startLesson = startLesson;
    }

    public int getEedLesson() {
        return endLesson;
    }

    public void setEndLesson(int ednLesson) {
        this.endLesson = ednLesson;
    }

    public int getStartWeek() {
        return startWeek;
    }

    public void setStartWeek(int startWeek) {
        this.startWeek = startWeek;
    }

    public int getEndWeek() {
        return endWeek;
    }

    public void setEndWeek(int endWeek) {
        this.endWeek = endWeek;
    }

    public int getCourseFreqType() {
        return courseFreqType;
    }

    public void setCourseFreqType(int courseFreqType) {
        this.courseFreqType = courseFreqType;
    }

    public String getCourseFreqTypeString() {
        String s = "";
        // An unknown frequency value yields an empty string.
        switch (courseFreqType) {
            case FREQ_WEEKLY:
                s = "每周";
                break;
            case ODD_WEEK:
                s = "单周";
                break;
            case EVEN_WEEK:
                s = "双周";
                break;
        }
        return s;
    }

    public String getDescription() {
        return dayOfWeek + "  " + courseDesc;
    }

    public Spanned getDescriptionWithHeightLightStyle() {
        // Only the weekday is wrapped in the green font tag; courseDesc follows after two spaces.
        return Html.fromHtml("<font color=\"#00ff00\">" + dayOfWeek + "</font>  "
                + courseDesc);
    }

    public int getLesson() {
        return lesson;
    }

    public void setLesson(int lesson) {
        this.lesson = lesson;
    }

    /**
     * 与getDescription()配合使用的课程描述
     */
    public void setCourseDesc(String courseDesc) {
        this.courseDesc = courseDesc;
    }

    public String getCourseDesc() {
        return this.courseDesc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Ordering: type 1 courses rank above type 0, with ties between two type 1 courses; otherwise
     * by weekday rank, then by lesson. The weekday difference is taken other-minus-this and the
     * lesson difference this-minus-other, so higher ranks and earlier lessons come first,
     * assuming BaseModel sorts ascending.
     */
    @Override
    protected int getCompareVal(BaseModel bm) {
        if (!(bm instanceof Course)) {
            return 0;
        }

        Course another = (Course) bm;

        if (this.type == 1 && another.type == 1) {
            return 0;
        }

        if (this.type == 1 && another.type == 0) {
            return 1;
        }

        if (this.type == 0 && another.type == 1) {
            return -1;
        }

        int thisDayValue = getDayOfWeekValue();
        int anotherDayValue = another.getDayOfWeekValue();

        if (thisDayValue == anotherDayValue) {
            return this.lesson - another.lesson;
        }

        return anotherDayValue - thisDayValue;
    }

    private int getDayOfWeekValue() {
        int dayOfWeekValue = 1;
        // Today's weekday scores 100, above every fixed rank; Monday scores 7, falling to 2 for
        // Saturday; Sunday under either spelling keeps 1; any unrecognized string gets 0. For
        // example, on a Wednesday a Monday course scores 7 and a Wednesday course scores 100, so
        // comparing the Wednesday course with the Monday one returns 7 - 100 = -93.
        if (this.dayOfWeek.equals(getDayOfWeek(System.currentTimeMillis()))) dayOfWeekValue = 100;
        else if (this.dayOfWeek.equals("星期1")) dayOfWeekValue = 7;
        else if (this.dayOfWeek.equals("星期2")) dayOfWeekValue = 6;
        else if (this.dayOfWeek.equals("星期3")) dayOfWeekValue = 5;
        else if (this.dayOfWeek.equals("星期4")) dayOfWeekValue = 4;
        else if (this.dayOfWeek.equals("星期5")) dayOfWeekValue = 3;
        else if (this.dayOfWeek.equals("星期6")) dayOfWeekValue = 2;
        else if (!this.dayOfWeek.equals("星期天") && !this.dayOfWeek.equals("星期日"))
            dayOfWeekValue = 0;
        return dayOfWeekValue;
    }


    /**
     * Takes epoch milliseconds, the unit System.currentTimeMillis returns.
     */
    public static String getDayOfWeek(long day) {
        return getDayOfWeek(new Date(day));

    }

    public static String getDayOfWeek(Date dt) {
        String[] weekDays = {"星期日", "星期1", "星期2", "星期3", "星期4", "星期5", "星期6"};

        // Calendar.getInstance uses the device's default time zone, which decides the weekday.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // weekDays directly; a Tuesday gives 3 - 1 = 2 and returns 星期2.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];

    }

}
