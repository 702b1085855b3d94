package com.sybenex.sdk.community.ui.board.calendar;

/** Listener for the shown month */
public interface OnMonthChangedListener {

    /**
     * Called when another month is shown
     *
     * @param widget the calendar view
     * @param date the first day of the month now shown
     */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
