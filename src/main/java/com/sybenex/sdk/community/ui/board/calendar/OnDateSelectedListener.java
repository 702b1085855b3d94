package com.sybenex.sdk.community.ui.board.calendar;

/** Listener for day selection */
public interface OnDateSelectedListener {

    /**
     * Called when a day is selected
     *
     * @param widget the calendar view
     * @param date the day that was selected
     * @param selected whether the day is selected
     */
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
