package com.sybenex.sdk.community.ui.board.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * One day of the calendar: year, 0-based month (as Calendar.MONTH) and day of month. The day the
 * user selected last is kept for the schedule editor, which starts a new schedule on it.
 */
public final class CalendarDay {
    private static CalendarDay selectedDay;

    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay from(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return from(calendar);
    }

    public static CalendarDay today() {
        return from(Calendar.getInstance());
    }

    /** Today until a day is selected. */
    public static synchronized CalendarDay getSelectedDay() {
        return selectedDay != null ? selectedDay : today();
    }

    public static synchronized void setSelectedDay(CalendarDay day) {
        selectedDay = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Midnight of this day, local time. */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        copyTo(calendar);
        return calendar;
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    /** Sets the calendar to midnight of this day. */
    public void copyTo(Calendar calendar) {
        calendar.clear();
        calendar.set(year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }
}
