/*
 * Edits a schedule through a title field, start and end times, an all-day switch and an invitee
 * box. startDate and endDate are the shared state. setDate, the date picker callback and the
 * all-day switch all change them, and each of those paths ends in onUpdateDate, which works out
 * the switch state from the dates and redraws both time labels. The switch can be flipped by
 * clicking its track or by tapping or swiping its thumb; swipeButtonUpdateDate then resets the
 * times on the start's day to either all-day or 09:00 to 10:00. The invitee methods pass straight
 * through to CalendarInvitationFlexBoxView.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.utils.CalendarUtil;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.CalendarDay;
import com.sybenex.sdk.community.ui.board.calendar.CalendarInvitationFlexBoxView;
import com.sybenex.sdk.community.ui.board.calendar.Invitees;
import com.sybenex.sdk.community.ui.iu.IUSpecification;
import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.utils.DateTimePicker;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 캘린더 :: 일정관리 폼
 */
public class BCalendarSchedulesFormView extends BView implements View.OnClickListener {
  /**
   * This is the distance in pixels a finger must travel on the thumb to count as a swipe. It is
   * also the tolerance within which a press and release count as a tap.
   */
  static final int SWIPE_MOVE_DISTANCE = Util.dpToPx(5.0F);
  /**
   * This is the horizontal translation in pixels applied to the thumb while all-day is on.
   */
  static final int SWITCH_BUTTON_MOVE = Util.dpToPx(14.0F);

  View boardSchedulesFormTitleIcon;
  EditText boardSchedulesFormTitle;
  View boardSchedulesFormStartTimeTouch;
  View boardSchedulesFormEndTimeTouch;
  TextView boardSchedulesFormStartTime;
  TextView boardSchedulesFormEndTime;
  ImageView boardSchedulesFormAllTimeSwitchTrack;
  ImageView boardSchedulesFormAllTimeSwitchThumb;
  CalendarInvitationFlexBoxView boardCalendarInvitationFlexBox;
  View boardCalendarInvitationFlexBoxBorder;
  View boardSchedulesFormAllTimeText;

  /**
   * Both dates start as the selected day's date in init, and setDate, the picker or the switch
   * replace them later.
   */
  Date startDate;
  Date endDate;
  boolean isEditMode;

  public BCalendarSchedulesFormView(Context context, boolean isEditMode) {
    super(context);

    this.init();
    // isEditMode is assigned after init runs, so init always sees it as false.
    this.isEditMode = isEditMode;
  }

  @Override
  public int layout() {
    return R.layout.board_calendar_schedules_form;
  }

  @Override
  public void init() {
    boardSchedulesFormAllTimeText = findViewById(R.id.boardSchedulesFormAllTimeText);
    boardSchedulesFormTitleIcon = findViewById(R.id.boardSchedulesFormTitleIcon);
    boardSchedulesFormTitle = findViewById(R.id.boardSchedulesFormTitle);
    boardSchedulesFormTitle.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkTitleIconColors();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    boardSchedulesFormTitle.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        EditText focusView = boardSchedulesFormTitle;
        if (hasFocus) {
          focusView.setSelection(focusView.getText().length());
          IUDeviceUtil.showSoftKeyboard(boardSchedulesFormTitle);
        } else {
          IUDeviceUtil.hideSoftKeyboard(focusView);
        }
      }
    });
    boardSchedulesFormStartTimeTouch = findViewById(R.id.boardSchedulesFormStartTimeTouch);
    boardSchedulesFormEndTimeTouch = findViewById(R.id.boardSchedulesFormEndTimeTouch);
    boardSchedulesFormStartTime = findViewById(R.id.boardSchedulesFormStartTime);
    boardSchedulesFormEndTime = findViewById(R.id.boardSchedulesFormEndTime);
    boardSchedulesFormAllTimeSwitchTrack = findViewById(R.id.boardSchedulesFormAllTimeSwitchTrack);
    boardSchedulesFormAllTimeSwitchThumb = findViewById(R.id.boardSchedulesFormAllTimeSwitchThumb);
    // The thumb's selected state is the all-day flag. Starting it as false means "not all-day",
    // and updateAllTimeSwitchButton compares against this state.
    boardSchedulesFormAllTimeSwitchThumb.setSelected(false);
    boardCalendarInvitationFlexBox = findViewById(R.id.boardCalendarInvitationFlexBox);
    boardCalendarInvitationFlexBoxBorder = findViewById(R.id.boardCalendarInvitationFlexBoxBorder);

    // The invitee box and its border are both shown or both hidden, depending on
    // IUSpecification.canIInvite().
    int visibility = IUSpecification.canIInvite() ? VISIBLE : GONE;
    boardCalendarInvitationFlexBox.setVisibility(visibility);
    boardCalendarInvitationFlexBoxBorder.setVisibility(visibility);

    boardSchedulesFormEndTimeTouch.setOnClickListener(this);
    boardSchedulesFormStartTimeTouch.setOnClickListener(this);
    boardSchedulesFormAllTimeSwitchTrack.setOnClickListener(this);
    boardSchedulesFormAllTimeSwitchThumb.setOnTouchListener(new OnTouchListener() {
      private float initialTouchX, initialTouchY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used so the reference point does not shift while the thumb's
        // own translation changes during the gesture.
        switch (event.getAction()) {
          // 손가락 터치하면 터치된 X, Y축 좌표를 변수에 저장
          case MotionEvent.ACTION_DOWN: {
            initialTouchX = event.getRawX();
            initialTouchY = event.getRawY();
          }
          return true;

          // 손가락을 움직이면 이동 방향에 따라 종일 상태를 변경한다
          case MotionEvent.ACTION_MOVE: {
            // 왼쪽으로 이동 : 일정
            if (initialTouchX - event.getRawX() > SWIPE_MOVE_DISTANCE) {
              // A swipe left past the threshold turns all-day off. For example, with a threshold
              // of 10px, moving from x=100 to x=89 qualifies.
              updateAllTimeSwitchButton(false);
            }

            // 오른쪽으로 이동 : 종일
            else if (event.getRawX() - initialTouchX > SWIPE_MOVE_DISTANCE) {
              updateAllTimeSwitchButton(true);
            }

            // 움직이지 않은 상태
            else {
              // Movement still inside the threshold changes nothing, so that a later ACTION_UP can
              // still treat the gesture as a tap.
              return true;
            }

            // 날짜 업데이트
            swipeButtonUpdateDate();
            // Later move events past the threshold repeat this call. That is harmless, because the
            // switch state is unchanged and the same times are computed again.
            return true;
          }

          // 손가락을 떼었을 때
          case MotionEvent.ACTION_UP: {
            // 거의 움직이지 않았다면 탭으로 보고 종일 상태를 전환
            if (Math.abs(initialTouchX - event.getRawX()) < SWIPE_MOVE_DISTANCE && Math.abs(initialTouchY - event.getRawY()) < SWIPE_MOVE_DISTANCE) {
              // 종일 업데이트
              updateAllTimeSwitchButton(!boardSchedulesFormAllTimeSwitchThumb.isSelected());

              // 날짜 업데이트
              swipeButtonUpdateDate();
            }
          }
          // The handled actions return true so the thumb keeps receiving the rest of the gesture
          // after ACTION_DOWN. Any other action, such as a cancel, returns false. A release within
          // the threshold on both axes toggles the switch as a tap.
          return true;

          default:
            return false;
        }
      }
    });

    // 기본 일시
    CalendarDay today = CalendarDay.getSelectedDay();
    // Both dates default to the selected day's date until setDate, the picker or the switch
    // changes them.
    startDate = today.getDate();
    endDate = today.getDate();

    // 타이틀 아이콘 색상
    checkTitleIconColors();
  }

  /**
   * 타이틀 UI
   */
  private void checkTitleIconColors() {
    // 아이콘 색상 변경
    if (TextUtils.isEmpty(boardSchedulesFormTitle.getText().toString())) {
      // The tag carries the style descriptor that IUTheme.apply reads. An empty title gets the
      // textDimed style and any text gets textContents.
      boardSchedulesFormTitleIcon.setTag("[{\"BTIcon\":\"textDimed\"}]");
    } else {
      boardSchedulesFormTitleIcon.setTag("[{\"BTIcon\":\"textContents\"}]");
    }
    IUTheme.apply(boardSchedulesFormTitleIcon);
  }

  /**
   * 날짜 업데이트
   */
  private void onUpdateDate() {
    // All-day is decided only from the dates. It holds when start is exactly 00:00:00.000 and end
    // is exactly 23:59:00.000 of the start's day; an end on another day or with nonzero seconds
    // turns the switch off.
    Calendar calendar = Calendar.getInstance();
    // 종일 여부 확인
    calendar.setTime(startDate);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    // startOfDayBegin is 00:00:00.000 of the start's day.
    Date startOfDayBegin = calendar.getTime();
    // Seconds and milliseconds are still zero here, so startOfDayEnd is 23:59:00.000. That matches
    // the all-day end written by swipeButtonUpdateDate.
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    Date startOfDayEnd = calendar.getTime();
    updateAllTimeSwitchButton(startDate.equals(startOfDayBegin) && endDate.equals(startOfDayEnd));

    // 시작 시간
    calendar.setTime(startDate);
    // Both labels are formatted with CalendarUtil using the same string-resource format.
    boardSchedulesFormStartTime.setText(CalendarUtil.getCalendarSchedulesDetailTime(calendar, getContext().getString(R.string.nc2_calendar_schedules_detail_time_format)));

    // 종료 시간
    calendar.setTime(endDate);
    boardSchedulesFormEndTime.setText(CalendarUtil.getCalendarSchedulesDetailTime(calendar, getContext().getString(R.string.nc2_calendar_schedules_detail_time_format)));
  }

  /**
   * 종일 버튼 변경으로 인한 날짜 업데이트
   */
  private void swipeButtonUpdateDate() {
    // Only the start's date survives, since minutes and smaller fields are cleared. For example, a
    // start at 14:30 becomes 00:00 to 23:59 when all-day is on, or 09:00 to 10:00 on the same day
    // when it is off; the previous end's day is discarded either way.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(startDate);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MINUTE, 0);

    // 종일일 경우
    if (boardSchedulesFormAllTimeSwitchThumb.isSelected()) {
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      startDate = calendar.getTime();
      calendar.set(Calendar.MINUTE, 59);
      calendar.set(Calendar.HOUR_OF_DAY, 23);
      endDate = calendar.getTime();
    }

    // 일정일 경우
    else {
      calendar.set(Calendar.HOUR_OF_DAY, 9);
      startDate = calendar.getTime();
      calendar.set(Calendar.HOUR_OF_DAY, 10);
      endDate = calendar.getTime();
    }
    // onUpdateDate works the switch state out again from these dates. It agrees with the thumb,
    // because the all-day branch produces exactly the pattern onUpdateDate tests for.
    onUpdateDate();
  }

  /**
   * 종일 버튼 업데이트
   */
  private void updateAllTimeSwitchButton(boolean selected) {
    // Returning early when the state is unchanged stops repeated move events from restyling and
    // moving the thumb again.
    if (selected == boardSchedulesFormAllTimeSwitchThumb.isSelected()) {
      return;
    }

    // 상태 variant 변경
    boardSchedulesFormAllTimeSwitchThumb.setTag(selected ? "[{\"BTIcon\":\"textKey\"}]" : "[{\"BTIcon\":\"iconSelectedBtn\"}]");
    IUTheme.apply(boardSchedulesFormAllTimeSwitchThumb);
    boardSchedulesFormAllTimeSwitchThumb.setSelected(selected);
    boardSchedulesFormAllTimeText.setSelected(selected);

    // 좌우로 버튼 이동
    boardSchedulesFormAllTimeSwitchThumb.setTranslationX(selected ? SWITCH_BUTTON_MOVE : 0);
  }

  @Override
  public void onClick(final View v) {
    // Both touch areas open the same picker. The captured v tells the callback which date to
    // replace.
    if (v == boardSchedulesFormStartTimeTouch || v == boardSchedulesFormEndTimeTouch) {
      DateTimePicker picker = new DateTimePicker();
      picker.setDateResultCallback(new DateTimePicker.ResultCallback<Date>() {
        @Override
        public void onResult(Date result) {
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(result);
          // Clearing seconds and milliseconds lets picked times of 00:00 and 23:59 match the
          // all-day check in onUpdateDate.
          calendar.set(Calendar.MILLISECOND, 0);
          calendar.set(Calendar.SECOND, 0);
          Date resultTime = calendar.getTime();

          if (v == boardSchedulesFormStartTimeTouch) {
            startDate = resultTime;
          } else {
            endDate = resultTime;
          }

          // 종료시간이 시작시간보다 과거일 경우, 종료시간을 시작시간으로부터 1시간 후로 수정
          if (endDate.before(startDate)) {
            // An end before the start is moved to one hour after the start. For example, start
            // 15:00 with end 14:00 gives end 16:00. This changes the endDate object in place.
            endDate.setTime(startDate.getTime() + DateUtils.HOUR_IN_MILLIS);
          }

          // date ui 업데이트
          onUpdateDate();
        }
      });
      // The picker always opens at the current time, not at the date being edited.
      picker.showDialog(getActivity(), Calendar.getInstance().getTimeInMillis());
    } else if (v == boardSchedulesFormAllTimeSwitchTrack) {
      // 종일 업데이트
      updateAllTimeSwitchButton(!boardSchedulesFormAllTimeSwitchThumb.isSelected());

      // 날짜 업데이트
      swipeButtonUpdateDate();
    }
  }

  public void setTitle(String title) {
    boardSchedulesFormTitle.setText(title);
    // Requesting focus fires the focus listener from init, which puts the cursor at the end of the
    // text and shows the soft keyboard.
    boardSchedulesFormTitle.requestFocus();
  }

  public void setDate(Date startDate, Date endDate) {
    this.startDate = startDate;
    this.endDate = endDate;
    // The switch state and labels are worked out from the new dates rather than set directly.
    onUpdateDate();
  }

  public void setUpInvitees(Nc2Calendar nc2Calendar) {
    // All invitee handling is done by the flex box view; this method and the ones below only
    // forward to it.
    boardCalendarInvitationFlexBox.setUp(nc2Calendar);
  }

  public List<? extends Invitees> getInvitees() {
    return boardCalendarInvitationFlexBox.getInviteesList();
  }

  public void refreshInvitees() {
    boardCalendarInvitationFlexBox.refreshInvitees();
  }

  public void addInvitees(Invitees[] invitees) {
    boardCalendarInvitationFlexBox.addInvitees(invitees);
  }

  public void clearInvitees() {
    boardCalendarInvitationFlexBox.clearInvitees();
  }
}
