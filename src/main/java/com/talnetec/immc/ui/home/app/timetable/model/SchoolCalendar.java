/*
 * Holds one school year and term with its date strings and week count, and derives the timestamp
 * the timetable treats as the start of week one. Only yearTerm has a setter here. Two instances
 * are equal when year and term match, whatever their id or dates.
 */
package com.talnetec.immc.ui.home.app.timetable.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SchoolCalendar implements Serializable {
	
    private static final long serialVersionUID = 1L;
    private String id;//学年学期的id
    private String year;//学年，如2012-2013
    private String term;//学期1，2，3...
    private String termStartDate;
    private String classStartDate;
    private String termEndDate;
    private int weeks;
    private String yearTerm;
    /**
     * Cached start-of-week timestamp in milliseconds; 0 means not computed yet.
     */
    private long classStartDataValue;

    public String getId() {
        return id;
    }

    public String getYear() {
        return year;
    }

    public String getTerm() {
        return term;
    }

    public String getTermStartDate() {
        return termStartDate;
    }

    public String getClassStartDate() {
        return classStartDate;
    }

    public String getTermEndDate() {
        return termEndDate;
    }

    public int getWeeks() {
        return weeks;
    }

    /*
     * 获取课程开始时间的long值，作为课程表开始的第一周
     */
    @SuppressLint("NewApi") public long getClassStartDateValue() {
    	// A parse failure leaves the value at 0, so the caller gets 0 and the next call tries
    	// again.
    	if(classStartDataValue == 0) {
    		try{
            	// Parsed in the default time zone, so the value is local midnight of
            	// classStartDate.
            	classStartDataValue = new SimpleDateFormat("yyyy-MM-dd").parse(classStartDate).getTime();
            	Calendar calendar = Calendar.getInstance() ;
        		calendar.setTimeInMillis(classStartDataValue) ;
        		int weekday = calendar.get(Calendar.DAY_OF_WEEK) ;
        		// Moves the date to Monday of its calendar week, whose bounds follow the default
        		// locale's first day of week; with weeks starting on Monday, a Wednesday start
        		// moves back two days.
        		if(weekday != Calendar.MONDAY) {
        			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) ;
        			classStartDataValue = calendar.getTimeInMillis() ;
        		}
        	}catch(ParseException e){}
    	}
    	return classStartDataValue;
    }

    public String getYearTerm() {
        return yearTerm;
    }

    public void setYearTerm(String yearTerm) {
        this.yearTerm = yearTerm;
    }

    @Override
                          public boolean equals(Object o) {
                              boolean flag = false;
                              if (o != null && o instanceof SchoolCalendar) {
                                  SchoolCalendar sc = (SchoolCalendar) o;
                                  if (this.year.equals(sc.year) && this.term.equals(sc.term)) {
                                      flag = true;
                                  }
                              }
                              return flag;
                          }
}
