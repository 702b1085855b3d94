package com.sybenex.sdk.community.ui.board.calendar;

import java.util.List;

/** Listener for changes to the date range selection */
public interface OnRangeSelectedListener {

    /**
     * Called when the current date range selection changes
     *
     * @param widget the calendar view
     * @param dates the currently selected date range
     */
    void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates);
}
