/*
 * Builds one ViewPager page per month for MaterialCalendarView and refreshes the pages it holds.
 * positionOf and monthAt map between a month and a page index. instantiateItem lays out 42
 * DayViews and binds them through the calendar view's schedulesOn and isSelected. The pages list
 * holds each page from instantiateItem until destroyItem, so loadSchedules can rebind them after
 * the schedules or the selection change.
 */
package com.sybenex.sdk.community.ui.board.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The months of the calendar, one page each, from January of FIRST_YEAR on. A page is a grid of
 * six weeks of DayViews, Sunday first; the days of the next and previous months fill it up.
 */
public class MonthPagerAdapter extends PagerAdapter {
    static final int FIRST_YEAR = 1970;
    /**
     * Two hundred years of months, so the last position, 2399, is December of FIRST_YEAR + 199.
     */
    private static final int MONTHS = 200 * 12;

    private final MaterialCalendarView calendarView;
    private final List<LinearLayout> pages = new ArrayList<>();

    MonthPagerAdapter(MaterialCalendarView calendarView) {
        this.calendarView = calendarView;
    }

    /**
     * Example: March 2024 (month 2) is (2024 - 1970) * 12 + 2 = 650.
     */
    static int positionOf(CalendarDay day) {
        return (day.getYear() - FIRST_YEAR) * 12 + day.getMonth();
    }

    /** The first day of the month shown at the position. */
    static CalendarDay monthAt(int position) {
        // Inverse of positionOf: 650 gives year 1970 + 650 / 12 = 2024 and month 650 % 12 = 2, day
        // 1.
        return new CalendarDay(FIRST_YEAR + position / 12, position % 12, 1);
    }

    @Override
    public int getCount() {
        return MONTHS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setTag(position);
        CalendarDay first = monthAt(position);
        Calendar cell = first.getCalendar();
        // Steps back to the Sunday on or before the first: if the first is a Wednesday
        // (DAY_OF_WEEK 4), it moves SUNDAY (1) - 4 = -3 days.
        cell.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cell.get(Calendar.DAY_OF_WEEK));
        // Six rows always suffice: at most six leading days plus 31 days is 37 cells, under 42.
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(container.getContext());
            for (int weekday = 0; weekday < 7; weekday++) {
                // Only the month is compared, which is enough because the grid never reaches a
                // cell twelve months away; leading and trailing cells get the other-month colour.
                final DayView dayView = new DayView(container.getContext(), CalendarDay.from(cell), cell.get(Calendar.MONTH) == first.getMonth());
                dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The calendar view selects the day and then rebinds every live page, so
                        // the old highlight clears.
                        calendarView.onDayClicked(dayView.getDay());
                    }
                });
                // Zero width with weight 1 gives the seven cells equal shares of the row.
                row.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                cell.add(Calendar.DAY_OF_MONTH, 1);
            }
            page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Binding before the page is shown makes a newly created month show the current schedules
        // and selection.
        bind(page);
        pages.add(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the page here keeps loadSchedules from rebinding views the pager has removed.
        pages.remove(object);
        container.removeView((View) object);
    }

    /** Shows the calendar view's schedules and selection on every page that exists. */
    public void loadSchedules() {
        for (LinearLayout page : pages) {
            bind(page);
        }
    }

    private void bind(LinearLayout page) {
        for (int week = 0; week < page.getChildCount(); week++) {
            ViewGroup row = (ViewGroup) page.getChildAt(week);
            for (int weekday = 0; weekday < row.getChildCount(); weekday++) {
                DayView dayView = (DayView) row.getChildAt(weekday);
                CalendarDay day = dayView.getDay();
                // schedulesOn scans the whole schedule list for each cell, 42 scans per page.
                dayView.bind(calendarView.schedulesOn(day), calendarView.isSelected(day));
            }
        }
    }
}
