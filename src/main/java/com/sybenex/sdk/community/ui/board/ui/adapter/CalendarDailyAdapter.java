/*
 * Lists the schedules of one selected day in a RecyclerView. setTodaySchedules copies the given
 * list and stores the day, and each holder then formats a time range relative to that day, chooses
 * an icon or a dot by schedule type, and opens a link or a schedule URI on tap. For the user's own
 * personal schedules that have invitations, the accepted and declined counts come from the
 * schedule object. When those counts are not yet known, an asynchronous request fetches them and
 * stores the result back on the schedule.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.utils.CalendarUtil;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.CalendarSchedules;
import com.sybenex.sdk.community.ui.board.calendar.DayView;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class CalendarDailyAdapter extends RecyclerView.Adapter<CalendarDailyAdapter.CalendarDailyHolder> {
  /**
   * The adapter's own list; setTodaySchedules refills it in place, so the adapter never holds the
   * caller's list object.
   */
  private List<CalendarSchedules> todaySchedules = new LinkedList<>();
  /**
   * Reference day used to format each row; it is null until setTodaySchedules runs, but with an
   * empty list no row is bound.
   */
  private Calendar calendar;

  @Override
  public int getItemCount() {
    return todaySchedules.size();
  }

  @Override
  public void onBindViewHolder(CalendarDailyHolder holder, int position) {
    holder.bind(todaySchedules.get(position), calendar);
  }

  @Override
  public CalendarDailyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new CalendarDailyHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.board_calendar_daily_list_item, parent, false)
    );
  }


  /**
   * Replaces all rows and the reference day together, then redraws the whole list.
   */
  public void setTodaySchedules(List<CalendarSchedules> data, Calendar inputCal) {
    this.todaySchedules.clear();
    this.todaySchedules.addAll(data);
    this.calendar = inputCal;

    notifyDataSetChanged();
  }

  static class CalendarDailyHolder extends BViewHolder {
    TextView boardCalendarDailyListItemTime;

    TextView boardCalendarDailyListItemTitle;
    ImageView boardCalendarDailyListItemIcon;
    View boardCalendarDailyListItemDot;
    View boardCalendarDailyListItemInviteesCount;
    TextView boardCalendarDailyListItemAcceptedCount;
    TextView boardCalendarDailyListItemDeclinedCount;
    /**
     * Schedule last bound to this holder; the asynchronous invitation callback compares against it
     * so it does not write counts into a holder recycled for another schedule.
     */
    private CalendarSchedules boundSchedule;

    private CalendarDailyHolder(View itemView) {
      super(itemView);
      boardCalendarDailyListItemTime = itemView.findViewById(R.id.boardCalendarDailyListItemTime);
      boardCalendarDailyListItemTitle = itemView.findViewById(R.id.boardCalendarDailyListItemTitle);
      boardCalendarDailyListItemIcon = itemView.findViewById(R.id.boardCalendarDailyListItemIcon);
      boardCalendarDailyListItemDot = itemView.findViewById(R.id.boardCalendarDailyListItemDot);
      boardCalendarDailyListItemInviteesCount = itemView.findViewById(R.id.boardCalendarDailyListItemInviteesCount);
      boardCalendarDailyListItemAcceptedCount = itemView.findViewById(R.id.boardCalendarDailyListItemAcceptedCount);
      boardCalendarDailyListItemDeclinedCount = itemView.findViewById(R.id.boardCalendarDailyListItemDeclinedCount);
    }

    /**
     * The schedule's timestamps are turned into Calendars so they can be compared day by day
     * against inputCal.
     */
    void bind(final CalendarSchedules calendarSchedule, Calendar inputCal) {
      boundSchedule = calendarSchedule;

      Calendar scheduleStartDate = Calendar.getInstance();
      scheduleStartDate.setTimeInMillis(calendarSchedule.startDate);

      Calendar scheduleEndDate = Calendar.getInstance();
      scheduleEndDate.setTimeInMillis(calendarSchedule.endDate);

      String duration;
      // For day D: an EVENT shows start date ~ end date whatever D is; a schedule starting and
      // ending on D shows start time ~ end time, or the all-time text if it covers the whole day;
      // one starting on D shows "start ~"; one ending on D shows "~ end"; one running through D
      // shows the all-time text. E.g. a schedule from the day before D to 18:00 on D reaches the
      // fourth case and shows "~" and its end time.
      if (calendarSchedule.type.equals("EVENT")) {
        duration = String.format("%s ~ %s", CalendarUtil.getYearMonthDayFromTimeStamp(calendarSchedule.startDate), CalendarUtil.getYearMonthDayFromTimeStamp(calendarSchedule.endDate));
      } else if (CalendarUtil.isSameDay(inputCal.getTime(), scheduleStartDate.getTime()) && CalendarUtil.isSameDay(inputCal.getTime(), scheduleEndDate.getTime())) {
        if (CalendarSchedulesDetailAdapter.CalendarSchedulesDetailContentViewHolder.isAllTimeSchedules(scheduleStartDate.getTime(), scheduleEndDate.getTime())) {
          duration = boardCalendarDailyListItemTime.getContext().getString(R.string.nc2_calendar_all_time);
        } else {
          duration = String.format("%s ~ %s", CalendarUtil.getTimeFromTimeStamp(calendarSchedule.startDate), CalendarUtil.getTimeFromTimeStamp(calendarSchedule.endDate));
        }
      } else if (CalendarUtil.isSameDay(inputCal.getTime(), scheduleStartDate.getTime())) {
        duration = String.format("%s ~", CalendarUtil.getTimeFromTimeStamp(calendarSchedule.startDate));
      } else if (CalendarUtil.isSameDay(inputCal.getTime(), scheduleEndDate.getTime())) {
        duration = String.format("~ %s", CalendarUtil.getTimeFromTimeStamp(calendarSchedule.endDate));
      } else {
        duration = boardCalendarDailyListItemTime.getContext().getString(R.string.nc2_calendar_all_time);
      }

      boardCalendarDailyListItemTitle.setText(calendarSchedule.title);
      boardCalendarDailyListItemTime.setText(duration);

      // Types other than these four leave the icon, dot and invitee views as an earlier bind set
      // them.
      switch (calendarSchedule.type) {
        case "PERSONAL":
          boardCalendarDailyListItemDot.setVisibility(View.GONE);
          boardCalendarDailyListItemIcon.setVisibility(View.VISIBLE);

          if (calendarSchedule.isMine) {
            boardCalendarDailyListItemIcon.setImageResource(R.drawable.ic_ncc_calender_write);

            // Invitation counts are shown only for the user's own schedules that have invitations.
            if (calendarSchedule.hasInvitation) {
              boardCalendarDailyListItemInviteesCount.setVisibility(View.VISIBLE);
              // A value of -1 in either count means the counts are not loaded; otherwise the
              // stored values are shown with no request.
              if (calendarSchedule.acceptedCount != -1 && calendarSchedule.declinedCount != -1) {
                boardCalendarDailyListItemAcceptedCount.setText(String.valueOf(calendarSchedule.acceptedCount));
                boardCalendarDailyListItemDeclinedCount.setText(String.valueOf(calendarSchedule.declinedCount));
              } else {
                Nc2Calendar.getInvitationSummary(calendarSchedule.id, new NeNetworkCallBack<Nc2Calendar.InvitationSummary>() {
                  @Override
                  public void onResult(NeNetworkResponse<Nc2Calendar.InvitationSummary> response) {
                    if (response.isSuccess()) {
                      // Counts are stored on the schedule even if this holder has moved on, so a
                      // later bind of the same schedule skips the request.
                      calendarSchedule.acceptedCount = response.getResult().accepted;
                      calendarSchedule.declinedCount = response.getResult().rejected;
                      // Stop here if the holder now shows a different schedule.
                      if (boundSchedule != calendarSchedule) {
                        return;
                      }

                      boardCalendarDailyListItemAcceptedCount.setText(String.valueOf(response.getResult().accepted));
                      boardCalendarDailyListItemDeclinedCount.setText(String.valueOf(response.getResult().rejected));
                    } else {
                      // On failure, zeros are shown but the stored counts keep their unloaded
                      // value, so the next bind sends the request again.
                      if (boundSchedule != calendarSchedule) {
                        return;
                      }
                      boardCalendarDailyListItemAcceptedCount.setText(String.valueOf(0));
                      boardCalendarDailyListItemDeclinedCount.setText(String.valueOf(0));
                    }
                  }
                });
              }
            } else {
              boardCalendarDailyListItemInviteesCount.setVisibility(View.GONE);
            }
          } else {
            boardCalendarDailyListItemIcon.setImageResource(R.drawable.ic_ncc_calender_letter);
            boardCalendarDailyListItemInviteesCount.setVisibility(View.GONE);
          }

          // Tints the icon from the schedule, for both own and received personal schedules.
          DayView.setColorIconColor(boardCalendarDailyListItemIcon, calendarSchedule);
          break;
        case "EVENT":
          boardCalendarDailyListItemInviteesCount.setVisibility(View.GONE);
          boardCalendarDailyListItemDot.setVisibility(View.VISIBLE);
          boardCalendarDailyListItemIcon.setVisibility(View.GONE);
          break;
        case "GAMELOG":
          boardCalendarDailyListItemInviteesCount.setVisibility(View.GONE);
          boardCalendarDailyListItemDot.setVisibility(View.GONE);
          boardCalendarDailyListItemIcon.setVisibility(View.VISIBLE);
          boardCalendarDailyListItemIcon.setImageResource(R.drawable.ic_ncc_calender_date);

          DayView.setColorIconColor(boardCalendarDailyListItemIcon, calendarSchedule);
          break;
        case "ADMIN":
          boardCalendarDailyListItemInviteesCount.setVisibility(View.GONE);
          boardCalendarDailyListItemDot.setVisibility(View.GONE);
          boardCalendarDailyListItemIcon.setVisibility(View.VISIBLE);
          boardCalendarDailyListItemIcon.setImageResource(R.drawable.ic_ncc_calender_notice);

          DayView.setColorIconColor(boardCalendarDailyListItemIcon, calendarSchedule);
          break;
      }

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String url;
          if ("EVENT".equalsIgnoreCase(calendarSchedule.type)) {
            url = calendarSchedule.link;
          } else {
            url = String.format("nc2://schedules/%s", calendarSchedule.id);
          }
          IUri.execute(url);
        }
      });
    }
  }
}
