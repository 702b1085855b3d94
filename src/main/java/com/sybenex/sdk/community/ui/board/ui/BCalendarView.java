/*
 * Shows a monthly calendar beside a daily schedule list and loads each month's schedules from two
 * sources into one merged list. onStart wires the views and listeners, splits the width between
 * the two panes and calls goToday. Both moveTo and month swipes lead to loadSchedules, which
 * chains Nc2Event.getAll and then Nc2Calendar.getMonthlySchedules and hands the merged list to the
 * monthly widget. The shared year/month fields let a late response for a month the user has left
 * be dropped, and updateDailyView decides whether the daily pane is also refreshed. The view
 * subscribes to SimpleEvent in onStart and unsubscribes in onStopped.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.Nc2Event;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.utils.CalendarUtil;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.CalendarDay;
import com.sybenex.sdk.community.ui.board.calendar.CalendarSchedules;
import com.sybenex.sdk.community.ui.board.calendar.MaterialCalendarView;
import com.sybenex.sdk.community.ui.board.calendar.MonthPagerAdapter;
import com.sybenex.sdk.community.ui.board.calendar.OnDateSelectedListener;
import com.sybenex.sdk.community.ui.board.calendar.OnMonthChangedListener;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class BCalendarView extends BContentsView implements SimpleEventSubscriber {

    /**
     * The day shown in the daily pane; moveTo and a tapped date set it, and loadSchedules passes
     * it to the daily view once data arrives.
     */
    private Calendar selectedDay = null;
    /**
     * The month most recently requested by loadSchedules, with a 1-based month; the inner callback
     * compares against it to discard stale responses.
     */
    private int year = 0, month = 0;

    /**
     * True when the load came from an explicit day (moveTo or a tap) and false after a plain month
     * swipe, so swiping does not replace the daily list.
     */
    private boolean updateDailyView = false;
    /**
     * Makes only the first load open the overlay progress; every non-stale completion still calls
     * closeOverlayProgress.
     */
    private boolean firstLoadChecksum = false;

    public BCalendarView(BCommunityView v) {
        super(v);
    }

    /**
     * Records year/month before either request starts. Example: swipe to March and then quickly to
     * April; when March's second response arrives it sees month 4 instead of 3 and returns, so
     * April's list is kept.
     */
    private synchronized void loadSchedules(final int year, final int month) {
        this.year = year;
        this.month = month;

        if (!firstLoadChecksum) {
            firstLoadChecksum = true;
            openOverlayProgress();
        }

        // The pair gives the start and end dates for the event query and the lastDay value passed
        // on to getMonthlySchedules.
        Pair<Date[], Integer> pair = CalendarUtil.getMonthRange(year, month);
        Date startDate = pair.first[0];
        Date endDate = pair.first[1];
        final int lastDay = pair.second;

        // A fresh list for each call, so overlapping loads never add to each other's results.
        final List<CalendarSchedules> schedulesList = new LinkedList<>();

        Nc2Event.getAll(startDate, endDate, new Nc2ApiCallback<Nc2Event[]>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Event[]> response) {
                // A failed or empty event response adds nothing, but the calendar request below
                // still runs.
                if (response.isSuccess() && response.result.length > 0) {
                    Nc2Calendar[] calendars = new Nc2Calendar[response.result.length];
                    for (int i = 0; i < response.result.length; ++i) {
                        calendars[i] = Nc2Calendar.convert(response.result[i]);
                    }
                    schedulesList.addAll(CalendarSchedules.convert(calendars));
                }

                // Nested inside the first callback, so event schedules always come before calendar
                // schedules in the merged list.
                Nc2Calendar.getMonthlySchedules(year, month, lastDay, new NeNetworkCallBack<Nc2Calendar[]>() {
                    @Override
                    public void onResult(NeNetworkResponse<Nc2Calendar[]> response) {
                        // A response for a month other than the latest request returns without
                        // touching any view.
                        if (year != BCalendarView.this.year || month != BCalendarView.this.month) {
                            return;
                        }
                        if (response.isSuccess()) {
                            schedulesList.addAll(CalendarSchedules.convert(response.result));
                        }

                        // The widget gets the merged list first, then its adapter reloads its
                        // pages from it.
                        boardCalendarMonthly.setSchedulesList(schedulesList);
                        ((MonthPagerAdapter) boardCalendarMonthly.getAdapter()).loadSchedules();
                        // The daily pane is refreshed only after an explicit day choice;
                        // onForeground then updates the title and reports the scroll position.
                        if (selectedDay != null && updateDailyView) {
                            boardCalendarDaily.setDay(schedulesList, selectedDay);
                            onForeground();
                        }

                        closeOverlayProgress();
                    }
                });
            }
        });
    }

    /**
     * Sets only the width and forces the height to match the parent; the view must already have
     * layout params.
     */
    private void setWidthView(int width, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        updateTitle();
        // Reports the first visible daily item with a direction of 0, since no scroll happened.
        int start = ((LinearLayoutManager) boardCalendarDaily.getBoardCalendarDailyRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
        parents().onScrollContents(start, 0);
    }

    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        // Same as the base set except that Today replaces Search.
        return new HashSet<>(Arrays.asList(
                NavigationAttribute.NavigationMenu,
                NavigationAttribute.ToHome,
                NavigationAttribute.Title,
                NavigationAttribute.Today
        ));
    }

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        // Adds CreateSchedule and leaves out the base class's WriteArticle button.
        return new HashSet<>(Arrays.asList
                (BCommunityView.FloatingButton.Back, BCommunityView.FloatingButton.ToTheTop, BCommunityView.FloatingButton.CreateSchedule)
        );
    }

    @Override
    public int layout() {
        return R.layout.board_calendar;
    }

    private SwipeRefreshLayout boardCalendarMonthlyRefresh;
    private BCalendarDailyView boardCalendarDaily;
    private MaterialCalendarView boardCalendarMonthly;

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);
        SimpleEvent.get().add(this);

        boardCalendarMonthlyRefresh = findViewById(R.id.boardCalendarMonthlyRefresh);
        IUTheme.setThemedSwipeRefreshLayout(boardCalendarMonthlyRefresh);
        boardCalendarMonthlyRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once; the reload itself runs through moveTo on the
                // currently selected date.
                boardCalendarMonthlyRefresh.setRefreshing(false);
                moveTo(boardCalendarMonthly.getSelectedDate().getCalendar());
            }
        });

        boardCalendarDaily = findViewById(R.id.boardCalendarDaily);
        boardCalendarDaily.getBoardCalendarDailyRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any dy that is not positive, including 0, is reported as -1.
                int start = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                parents().onScrollContents(start, dy > 0 ? 1 : -1);
            }
        });

        boardCalendarMonthly = findViewById(R.id.boardCalendarMonthly);
        boardCalendarMonthly.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(date.getDate());
                updateTitle();

                // Turns the widget's month into the 1-based month loadSchedules expects, as moveTo
                // does with Calendar.MONTH + 1.
                int year = date.getYear();
                int month = date.getMonth() + 1;
                // A swipe keeps the daily pane on its current day, so it is not updated when the
                // new month loads.
                updateDailyView = false;
                loadSchedules(year, month);
            }
        });
        boardCalendarMonthly.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                Calendar day = Calendar.getInstance();
                date.copyTo(day);

                selectedDay = day;
                updateDailyView = true;
                CalendarDay.setSelectedDay(date);
                // Uses the schedules already held by the widget, so a tap makes no network
                // request.
                boardCalendarDaily.setDay(widget.getSchedulesList(), day);
                onForeground();
            }
        });
        boardCalendarMonthly.setPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Turns off pull-to-refresh while the pager is being dragged so a horizontal swipe
                // is not taken as a refresh.
                boardCalendarMonthlyRefresh.setEnabled(i != ViewPager.SCROLL_STATE_DRAGGING);
            }
        });

        int monthlyCalendarWidth = 0;
        int mainWidth = BCommunityView.get().contentsLayout().getWidth();
        // The daily pane gets 165/480 of the content width and the monthly calendar gets the rest.
        // For example, 960 px gives 330 and 630. The multiply runs before the divide so integer
        // truncation happens only once.
        monthlyCalendarWidth = mainWidth * 165 / 480;
        setWidthView(monthlyCalendarWidth, boardCalendarDaily);
        setWidthView(mainWidth - monthlyCalendarWidth, boardCalendarMonthly);
        // Triggers the first load, selecting today and opening the overlay progress.
        goToday();
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        SimpleEvent.get().remove(this);
    }

    @Override
    protected void toTheTop() {
        super.toTheTop();
        boardCalendarDaily.getBoardCalendarDailyRecyclerView().scrollToPosition(0);
    }

    @Override
    public void onSubscribed(Event event) {
        // Either event reloads the month of the currently selected date and refreshes the daily
        // pane.
        if (event.is(UIEvent.RefreshSchedules) ||
                event.is(UIEvent.DeletedSchedules)) {
            moveTo(boardCalendarMonthly.getSelectedDate().getCalendar());
        }
    }

    public void goToday() {
        moveTo(Calendar.getInstance());
    }

    /**
     * Moves the widget to the date's page, makes that date the only selected one and loads its
     * month with updateDailyView set, so the daily pane shows this day once data arrives.
     */
    public void moveTo(Calendar date) {
        selectedDay = date;
        CalendarDay.setSelectedDay(CalendarDay.from(date));
        boardCalendarMonthly.setCurrentDate(date);
        boardCalendarMonthly.clearSelection();
        boardCalendarMonthly.setDateSelected(date.getTime(), true);
        updateDailyView = true;
        loadSchedules(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1);
    }

    @Override
    public void onClickDone() {
        super.onClickDone();
        goToday();
    }

    /**
     * The title uses the month the widget currently displays, not the selected day, with the month
     * name in the default locale. Tapping the title opens a date picker seeded with the selected
     * date.
     */
    private void updateTitle() {
        Calendar calendar = boardCalendarMonthly.getCurrentDate().getCalendar();
        String title = String.format(getActivity().getString(R.string.nc2_calendar_title_format),
                String.valueOf(calendar.get(Calendar.YEAR)),
                calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
        );

        parents().getNavigationView().setTitle(title);
        parents().getNavigationView().boardNavigationBarTitleSelectable.setVisibility(VISIBLE);
        parents().getNavigationView().setOnClickTitle(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = boardCalendarMonthly.getSelectedDate().getCalendar();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                Calendar date = Calendar.getInstance();
                                // The picker's month is 0-based like Calendar.MONTH, so it is
                                // passed through unchanged.
                                date.set(year, month, dayOfMonth);
                                moveTo(date);
                                updateTitle();
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();
            }
        });
    }
}
