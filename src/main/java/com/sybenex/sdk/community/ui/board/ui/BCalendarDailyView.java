/*
 * Shows the schedules that fall on one day. setDay sorts the given list with
 * CalendarSchedulesComparator, writes a localized title from the passed Calendar, keeps only the
 * schedules whose start-to-end span touches that day, and hands them to CalendarDailyAdapter. All
 * three constructors run init, which builds the layout and connects the RecyclerView to the
 * adapter that setDay later fills. When no schedule matches, the list is hidden and the empty view
 * is shown instead.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.CalendarSchedules;
import com.sybenex.sdk.community.ui.board.calendar.CalendarSchedulesComparator;
import com.sybenex.sdk.community.ui.board.ui.adapter.CalendarDailyAdapter;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class BCalendarDailyView extends FrameLayout {
  private RecyclerView boardCalendarDailyRecyclerView;
  private TextView boardCalendarDailyTitle;
  private View boardCalendarDailyEmpty;

  private CalendarDailyAdapter adapter;

  public BCalendarDailyView(Context context) {
    super(context);

    init();
  }

  public BCalendarDailyView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  public BCalendarDailyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init();
  }

  private void init() {
    // The layout is inflated without attaching and then added with addView, which makes it a child
    // of this FrameLayout; the findViewById calls below search inside it.
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.board_calendar_daily, this, false);
    addView(rootView);

    boardCalendarDailyEmpty = findViewById(R.id.boardCalendarDailyEmpty);
    boardCalendarDailyTitle = findViewById(R.id.boardCalendarDailyTitle);

    boardCalendarDailyRecyclerView = findViewById(R.id.boardCalendarDailyRecyclerView);
    // The adapter is kept in a field so that setDay can pass it the filtered schedules.
    boardCalendarDailyRecyclerView.setAdapter(adapter = new CalendarDailyAdapter());
    boardCalendarDailyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  /**
   * RecyclerView
   */
  public RecyclerView getBoardCalendarDailyRecyclerView() {
    return boardCalendarDailyRecyclerView;
  }

  /**
   * 일간 일정 표시
   */
  public void setDay(List<CalendarSchedules> schedulesList, Calendar today) {
    // 일정 정렬
    Collections.sort(schedulesList, new CalendarSchedulesComparator());

    // 타이틀
    String format = getContext().getString(R.string.nc2_calendar_daily_title_format);
    // The sort above reorders the caller's list in place. The steps below overwrite the time
    // fields of the passed Calendar, so the caller sees both changes.
    String monthName = today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    int day = today.get(Calendar.DAY_OF_MONTH);
    String dayName = today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    boardCalendarDailyTitle.setText(String.format(format, monthName, day, dayName));

    // 오늘 일정 필터링
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    // start is 00:00:00.000 of the Calendar's day, in the Calendar's own time zone.
    long start = today.getTimeInMillis();
    today.set(Calendar.HOUR_OF_DAY, today.getActualMaximum(Calendar.HOUR_OF_DAY));
    today.set(Calendar.MINUTE, today.getActualMaximum(Calendar.MINUTE));
    today.set(Calendar.SECOND, today.getActualMaximum(Calendar.SECOND));
    today.set(Calendar.MILLISECOND, today.getActualMaximum(Calendar.MILLISECOND));
    // end is the last millisecond of the same day, which is 23:59:59.999 with a Gregorian
    // calendar. After this line today holds that moment, and it is what the adapter receives.
    long end = today.getTimeInMillis();

    List<CalendarSchedules> todaySchedules = new LinkedList<>();
    for (CalendarSchedules schedules : schedulesList) {
      long scheduleStart = schedules.startDate;
      long scheduleEnd = schedules.endDate;
      // The four tests together form an inclusive overlap check. For example, a schedule from
      // 22:00 the previous day to 01:00 this day matches through the third test, and a multi-day
      // schedule that covers the whole day matches through the third and fourth.
      boolean included =
              (scheduleStart >= start && scheduleStart <= end) || // 일정 시작시간이 해당 날짜 안에 포함
              (scheduleEnd >= start && scheduleEnd <= end) || // 일정 종료시간이 해당 날짜 안에 포함
              (scheduleStart <= start && scheduleEnd >= start) || // 일정이 해당 날짜의 시작 시점을 포함
              (scheduleStart <= end && scheduleEnd >= end); // 일정이 해당 날짜의 끝 시점을 포함

      if (included) {
        todaySchedules.add(schedules);
      }
    }

    // 어댑터 적용
    adapter.setTodaySchedules(todaySchedules, today);

    // 일정이 없는 경우
    if (todaySchedules.size() == 0) {
      // If no schedules match, the list is hidden and the empty-state view is shown.
      boardCalendarDailyRecyclerView.setVisibility(GONE);
      boardCalendarDailyEmpty.setVisibility(VISIBLE);
    }

    // 일정이 있는 경우
    else {
      boardCalendarDailyRecyclerView.setVisibility(VISIBLE);
      boardCalendarDailyEmpty.setVisibility(GONE);
    }

    // Scrolling back to the first item makes each newly set day start at the top rather than keep
    // the old scroll position.
    boardCalendarDailyRecyclerView.scrollToPosition(0);
  }
}
