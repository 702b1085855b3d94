package com.sybenex.sdk.community.ui.board.calendar;

import java.util.Comparator;

/** Earlier start first; at the same start, the earlier end first. */
public class CalendarSchedulesComparator implements Comparator<CalendarSchedules> {
    @Override
    public int compare(CalendarSchedules a, CalendarSchedules b) {
        int byStart = Long.compare(a.startDate, b.startDate);
        return byStart != 0 ? byStart : Long.compare(a.endDate, b.endDate);
    }
}
