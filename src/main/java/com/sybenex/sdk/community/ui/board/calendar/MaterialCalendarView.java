package com.sybenex.sdk.community.ui.board.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The month grid of the calendar screen: a ViewPager of months (MonthPagerAdapter) that marks the
 * days of the schedules it is given and keeps one selected day. Swiping to another month calls the
 * OnMonthChangedListener; tapping a day selects it and calls the OnDateSelectedListener.
 * setCurrentDate moves without calling the month listener: its caller loads the month itself.
 */
public class MaterialCalendarView extends FrameLayout {
    private final ViewPager pager;
    private final MonthPagerAdapter adapter;
    private List<CalendarSchedules> schedulesList = new ArrayList<>();
    private CalendarDay currentMonth = MonthPagerAdapter.monthAt(MonthPagerAdapter.positionOf(CalendarDay.today()));
    private CalendarDay selectedDate;
    private OnMonthChangedListener onMonthChangedListener;
    private OnDateSelectedListener onDateSelectedListener;
    private boolean moving;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        adapter = new MonthPagerAdapter(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(MonthPagerAdapter.positionOf(currentMonth), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentMonth = MonthPagerAdapter.monthAt(position);
                if (!moving && onMonthChangedListener != null) {
                    onMonthChangedListener.onMonthChanged(MaterialCalendarView.this, currentMonth);
                }
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setSchedulesList(List<CalendarSchedules> schedulesList) {
        this.schedulesList = schedulesList;
    }

    public List<CalendarSchedules> getSchedulesList() {
        return schedulesList;
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return currentMonth;
    }

    public void setCurrentDate(Calendar date) {
        moving = true;
        pager.setCurrentItem(MonthPagerAdapter.positionOf(CalendarDay.from(date)), false);
        moving = false;
    }

    /** The selected day, or the first day of the month shown when none is selected. */
    public CalendarDay getSelectedDate() {
        return selectedDate != null ? selectedDate : currentMonth;
    }

    public void clearSelection() {
        selectedDate = null;
        adapter.loadSchedules();
    }

    public void setDateSelected(Date date, boolean selected) {
        CalendarDay day = CalendarDay.from(date);
        if (selected) {
            selectedDate = day;
        } else if (day.equals(selectedDate)) {
            selectedDate = null;
        }
        adapter.loadSchedules();
    }

    boolean isSelected(CalendarDay day) {
        return day.equals(selectedDate);
    }

    /** The schedules that touch the day, ends included. */
    List<CalendarSchedules> schedulesOn(CalendarDay day) {
        Calendar calendar = day.getCalendar();
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long end = calendar.getTimeInMillis() - 1;
        List<CalendarSchedules> list = new ArrayList<>();
        for (CalendarSchedules schedules : schedulesList) {
            if (schedules.startDate <= end && schedules.endDate >= start) {
                list.add(schedules);
            }
        }
        return list;
    }

    void onDayClicked(CalendarDay day) {
        setDateSelected(day.getDate(), true);
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(this, day, true);
        }
    }
}
