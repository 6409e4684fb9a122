/*
 * Pairs a week number with an int grid of the same int[][] form that
 * WeekCellUtil.getSyllabusBitmap draws, where an entry of 1 marks a lit dot.
 */
package com.talnetec.immc.ui.home.app.timetable.model;

public class WeekCell {
    private int weekNumber;
    private int[][] weekdatas;


    public WeekCell(int weekNumber, int[][] weekdatas) {
        this.weekNumber = weekNumber;
        this.weekdatas = weekdatas;
    }

    public int getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(int weekNumber) {
        this.weekNumber = weekNumber;
    }

    public int[][] getWeekdatas() {
        return weekdatas;
    }

    public void setWeekdatas(int[][] weekdatas) {
        this.weekdatas = weekdatas;
    }
}
