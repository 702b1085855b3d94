package com.sybenex.sdk.community.ui.board.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One cell of the month grid: the day number and, under it, a dot for each schedule of the day
 * (three at most) in the schedule's colour. A selected day has a filled background.
 */
@SuppressLint("ViewConstructor")
public class DayView extends TextView {
    private static final int MAX_DOTS = 3;
    private static final int COLOR_SELECTED = 0xFF1565C0;
    private static final int COLOR_TEXT = 0xFF212121;
    private static final int COLOR_OTHER_MONTH = 0xFFBDBDBD;

    private final CalendarDay day;
    private final boolean inMonth;

    public DayView(Context context, CalendarDay day, boolean inMonth) {
        super(context);
        this.day = day;
        this.inMonth = inMonth;
        setGravity(Gravity.CENTER);
        setMinLines(2);
    }

    public CalendarDay getDay() {
        return day;
    }

    /** Colour of a schedule: admin notices red, own schedules blue, invitations green, game logs orange, events purple. */
    public static int colorOf(CalendarSchedules schedules) {
        if (schedules.type == null) {
            return Color.GRAY;
        }
        switch (schedules.type) {
            case "ADMIN":
                return 0xFFD32F2F;
            case "PERSONAL":
                return schedules.isMine ? 0xFF1976D2 : 0xFF388E3C;
            case "GAMELOG":
                return 0xFFF57C00;
            case "EVENT":
                return 0xFF7B1FA2;
            default:
                return Color.GRAY;
        }
    }

    public static void setColorIconColor(ImageView icon, CalendarSchedules schedules) {
        icon.setColorFilter(colorOf(schedules));
    }

    void bind(List<CalendarSchedules> daySchedules, boolean selected) {
        SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(day.getDay()));
        text.append('\n');
        for (int i = 0; i < daySchedules.size() && i < MAX_DOTS; i++) {
            int start = text.length();
            text.append('\u25CF');
            text.setSpan(new ForegroundColorSpan(colorOf(daySchedules.get(i))), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setSelected(selected);
        setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
        setTextColor(selected ? Color.WHITE : inMonth ? COLOR_TEXT : COLOR_OTHER_MONTH);
    }
}
