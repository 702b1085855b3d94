package com.sybenex.sdk.community.board.utils;

import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the calendar and event (promotion) servers. The calendar server writes times as
 * "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" (ISO 8601 with the zone offset), the event server as
 * "yyyy-MM-dd HH:mm:ss" in the device's zone.
 */
public class CalendarUtil {
    private static final String CALENDAR_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String EVENT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getCalendarDisplayedTime(Date date) {
        return new SimpleDateFormat(CALENDAR_FORMAT, Locale.US).format(date);
    }

    /** The calendar server's time in milliseconds, 0 when it cannot be read. */
    public static long getCalendarTime(String calendarTimestamp) {
        try {
            return new SimpleDateFormat(CALENDAR_FORMAT, Locale.US).parse(calendarTimestamp).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String getCalendarEventInputDisplayedTime(Date date) {
        return new SimpleDateFormat(EVENT_FORMAT, Locale.US).format(date);
    }

    /** An event server time as a calendar server time; null when it cannot be read. */
    public static String nc2EventTimestampToCalendarTimestamp(String eventTimestamp) {
        try {
            return getCalendarDisplayedTime(new SimpleDateFormat(EVENT_FORMAT, Locale.US).parse(eventTimestamp));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** An event's registration time (milliseconds) as a calendar server time. */
    public static String nc2EventRegisterDateToCalendarTimestamp(long registerDate) {
        return getCalendarDisplayedTime(new Date(registerDate));
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String getCalendarSchedulesDetailTime(Calendar calendar, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
    }

    public static String getCalendarSchedulesDetailTime(String calendarTimestamp, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(getCalendarTime(calendarTimestamp)));
    }

    public static String getYearMonthDayFromTimeStamp(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(millis));
    }

    public static String getTimeFromTimeStamp(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** From 00:00:00.000 to 23:59:59.999 of today. */
    public static Pair<Date, Date> getTodayRange() {
        Calendar calendar = Calendar.getInstance();
        return new Pair<>(dayStart(calendar), dayEnd(calendar));
    }

    /** The month's first and last moments, and its number of days (month is 1 to 12). */
    public static Pair<Date[], Integer> getMonthRange(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        Date start = dayStart(calendar);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DATE, lastDay);
        return new Pair<>(new Date[]{start, dayEnd(calendar)}, lastDay);
    }

    private static Date dayStart(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    private static Date dayEnd(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        day.set(Calendar.MILLISECOND, 999);
        return day.getTime();
    }
}
