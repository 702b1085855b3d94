/*
 * Turns calendar entries from the board API into the objects the calendar view marks and lists.
 * convert maps an array one to one, and the constructor copies each entry's fields, converts start
 * and end through CalendarUtil, and matches the writer and the invitations against the signed-in
 * player's character id read from BSession.
 */
package com.sybenex.sdk.community.ui.board.calendar;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule as the calendar shows it: start and end in epoch milliseconds, whether the player
 * wrote it, and the player's own invitation when invited. The invitation counts start at -1 (not
 * fetched yet).
 */
public class CalendarSchedules {
    public String id;
    public String type;
    public String title;
    public String link;
    public long startDate;
    public long endDate;
    public boolean isMine;
    public boolean hasInvitation;
    public Nc2Calendar.Invitation myInvitation;
    public int acceptedCount = -1;
    public int declinedCount = -1;

    public CalendarSchedules(Nc2Calendar calendar) {
        id = calendar.id;
        type = calendar.type;
        title = calendar.title;
        link = calendar.link;
        // MaterialCalendarView.schedulesOn compares these values with a day's midnight bounds, so
        // a schedule shows on every day from its start day through its end day.
        startDate = CalendarUtil.getCalendarTime(calendar.start);
        endDate = CalendarUtil.getCalendarTime(calendar.end);
        hasInvitation = calendar.hasInvitation;

        // Without game data there is no character id, so isMine stays false and myInvitation stays
        // null.
        String characterId = BSession.hasGameData() ? BSession.get().getGameInfo().characterId : null;
        isMine = characterId != null && calendar.writer != null && TextUtils.equals(characterId, calendar.writer.characterId);
        if (characterId != null && calendar.invitations != null) {
            for (Nc2Calendar.Invitation invitation : calendar.invitations) {
                // The loop has no break, so when several invitations name the player, the last one
                // in the array is kept.
                if (invitation.targetKey != null && TextUtils.equals(characterId, invitation.targetKey.characterId)) {
                    myInvitation = invitation;
                }
            }
        }
    }

    public static List<CalendarSchedules> convert(Nc2Calendar[] calendars) {
        List<CalendarSchedules> list = new ArrayList<>();
        // A null array gives an empty list rather than null, so callers can iterate the result
        // directly.
        if (calendars != null) {
            for (Nc2Calendar calendar : calendars) {
                list.add(new CalendarSchedules(calendar));
            }
        }
        return list;
    }
}
