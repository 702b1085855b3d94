/*
 * Models one calendar schedule and wraps the schedule, invitation and upload-token endpoints as
 * static calls. Every request starts from builder(), which adds a JSON content type and a
 * Base64-encoded AuthData header, and then each method adds its own parameters. Each call runs
 * asynchronously through Ne and returns null when a callback is given; otherwise it blocks on
 * postWork and returns that response. The instance fields hold one schedule's data, convert()
 * fills them from an Nc2Event, and getInvitedMembers() turns the invitations array into a
 * characterId-to-status map.
 */
package com.sybenex.sdk.community.board.api;

import android.util.Base64;

import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.utils.CalendarUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Nc2Calendar {
    private static final String TAG = Nc2Calendar.class.getSimpleName();

    public String id;
    public String app;
    public String type;

    public String start;
    public String end;
    public String registeredDate;

    public String title;
    public String content;
    public String link;

    public String writerName;
    public CalendarUser writer;
    public Invitation[] invitations;
    public InvitationSummary invitationSummary;
    public AttachmentFile attachementFile;

    public boolean hasInvitation;

    /**
     * Cache filled by getInvitedMembers(). It stays null until that method is first called, and
     * toString() shows whatever it held at that point.
     */
    private Map<String, Integer> invitedMembers;

    /**
     * Creates the shared request builder for any calendar Api. The app key is always sent.
     * Account, server, character, clan and store keys are added only when the session has game
     * data, and age only when BUILD_AGE is non-null.
     */
    public static Nc2NeApi.Builder builder(Api api) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(api);
        JSONObject authData = new JSONObject();
        try {
            authData.put("app", RuntimeEnvironment.GAMEDATA_GAME_KEY);
            if (BSession.hasGameData()) {
                authData.put("account_id", BSession.get().getGameAccountId());
                authData.put("server_id", String.valueOf(BSession.get().getGameInfo().serverId));
                authData.put("character_id", BSession.get().getGameInfo().characterId);
                authData.put("clan_id", BSession.get().getGameInfo().groupId);
                authData.put("store", RuntimeEnvironment.PLATFORM);
                if (null != RuntimeEnvironment.BUILD_AGE) {
                    authData.put("age", RuntimeEnvironment.BUILD_AGE);
                }
            }
        } catch (JSONException e) {
        }
        // A JSONException above is swallowed, so the header is still sent with whatever keys were
        // put before it.
        builder.addHeader("Content-Type", "application/json");
        // The JSON text is turned into bytes with the platform default charset and Base64-encoded
        // with NO_WRAP, so the header value contains no line breaks.
        builder.addHeader("AuthData", new String(Base64.encode(authData.toString().getBytes(), Base64.NO_WRAP)));
        return builder;
    }

    /**
     * Sends the schedule fields as given. With a callback the work is queued through postWorkAsync
     * and null is returned; without one the call blocks on postWork and returns its response.
     * Every request method below uses the same split.
     */
    public static NeNetworkResponse<Nc2Calendar> create(String start, String end, String type, String title, String content, NeNetworkCallBack<Void> callback) {
        Nc2NeApi.Builder builder = builder(Api.CalendarSchedulesCreate);
        builder.addParams("start", start);
        builder.addParams("end", end);
        builder.addParams("type", type);
        builder.addParams("title", title);
        builder.addParams("content", content);

        if (null != callback) {
            builder.setCallBack(callback);
            Ne.Companion.get().postWorkAsync(builder.toWork());

            return null;
        } else {
            return Ne.Companion.get().postWork(builder.toWork());
        }
    }

    /**
     * Formats both Dates with CalendarUtil.getCalendarDisplayedTime and delegates, so the String
     * overload builds the request.
     */
    public static NeNetworkResponse<Nc2Calendar> create(Date start, Date end, String type, String title, String content, NeNetworkCallBack<Void> callback) {
        return create(CalendarUtil.getCalendarDisplayedTime(start), CalendarUtil.getCalendarDisplayedTime(end), type, title, content, callback);
    }

    /**
     * Fetches one schedule by id. The parsed Nc2Calendar goes to the callback, or comes back
     * inside the returned response.
     */
    public static NeNetworkResponse<Nc2Calendar> get(String id, NeNetworkCallBack<Nc2Calendar> callback) {
        Nc2NeApi.Builder builder = builder(Api.CalendarSchedulesDetail);
        builder.addParams("id", id);

        if (null != callback) {
            builder.setCallBack(callback);
            Ne.Companion.get().postWorkAsync(builder.toWork());

            return null;
        } else {
            return Ne.Companion.get().postWork(builder.toWork());
        }
    }

    public static NeNetworkResponse<Void> delete(String id, NeNetworkCallBack<Void> callback) {
        Nc2NeApi.Builder builder = builder(Api.CalendarSchedulesDelete);
        builder.addParams("id", id);

        if (null != callback) {
            builder.setCallBack(callback);
            Ne.Companion.get().postWorkAsync(builder.toWork());

            return null;
        } else {
            return Ne.Companion.get().postWork(builder.toWork());
        }
    }

    /**
     * Takes the same parameters as create plus the id of the schedule to change. Every field is
     * added to the request whether or not it changed.
     */
    public static NeNetworkResponse<Nc2Calendar> modify(String id, String start, String end, String type, String title, String content, NeNetworkCallBack<Void> callback) {
        Nc2NeApi.Builder builder = builder(Api.CalendarSchedulesModify);
        builder.addParams("id", id);
        builder.addParams("start", start);
        builder.addParams("end", end);
        builder.addParams("type", type);
        builder.addParams("title", title);
        builder.addParams("content", content);

        if (null != callback) {
            builder.setCallBack(callback);
            Ne.Companion.get().postWorkAsync(builder.toWork());

            return null;
        } else {
            return Ne.Companion.get().postWork(builder.toWork());
        }
    }

    public static NeNetworkResponse<Nc2Calendar> modify(String id, Date start, Date end, String type, String title, String content, NeNetworkCallBack<Void> callback) {
        return modify(id, CalendarUtil.getCalendarDisplayedTime(start), CalendarUtil.getCalendarDisplayedTime(end), type, title, content, callback);
    }

    public static NeNetworkResponse<InvitationSummary> getInvitationSummary(String id, NeNetworkCallBack<InvitationSummary> callback) {
        Nc2NeApi.Builder builder = builder(Api.CalendarInvitationSummary);
        builder.addParams("id", id);

        if (null != callback) {
            builder.setCallBack(callback);
            Ne.Companion.get().postWorkAsync(builder.toWork());

            return null;
        } else {
            return Ne.Companion.get().postWork(builder.toWork());
        }
    }

    /**
     * Sends the caller's status string for the invitation with this id, passed through without any
     * check.
     */
    public static NeNetworkResponse<Void> invitation(String id, String status, NeNetworkCallBack<Void> callback) {
        Nc2NeApi.Builder builder = builder(Api.CalendarInvitation);
        builder.addParams("id", id);
        builder.addParams("status", status);

        if (null != callback) {
            builder.setCallBack(callback);
            Ne.Companion.get().postWorkAsync(builder.toWork());

            return null;
        } else {
            return Ne.Companion.get().postWork(builder.toWork());
        }
    }

    /**
     * Same request with includeAll fixed to false.
     */
    public static NeNetworkResponse<Nc2Calendar[]> getMonthlySchedules(int year, int month, int lastDay, NeNetworkCallBack<Nc2Calendar[]> callback) {
        return getMonthlySchedules(year, month, lastDay, false, callback);
    }

    /**
     * Requests schedules for one whole month. month is 1-based, and lastDay must be supplied
     * because the method does not compute it. For month 3 and lastDay 31, Calendar.MONTH becomes 2
     * and the range runs from day 1 at 00:00:00.000 to day 31 at 23:59:59.999 in the default time
     * zone.
     */
    public static NeNetworkResponse<Nc2Calendar[]> getMonthlySchedules(int year, int month, int lastDay, boolean includeAll, NeNetworkCallBack<Nc2Calendar[]> callback) {
        Nc2NeApi.Builder builder = builder(Api.CalendarSchedules);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // Fields that are not set keep the current time, so hour through millisecond are zeroed to
        // get the very start of day 1.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The formatted start is URL-encoded with the single-argument URLEncoder.encode, which
        // uses the platform default charset.
        builder.addParams("start", URLEncoder.encode(CalendarUtil.getCalendarDisplayedTime(calendar.getTime())));

        // The day moves to lastDay within the same month. The default Calendar is lenient, so a
        // lastDay beyond the month's length rolls into the next month.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, lastDay);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        builder.addParams("end", URLEncoder.encode(CalendarUtil.getCalendarDisplayedTime(calendar.getTime())));
        builder.addParams("includeAll", includeAll);

        if (null != callback) {
            builder.setCallBack(callback);
            Ne.Companion.get().postWorkAsync(builder.toWork());

            return null;
        } else {
            return Ne.Companion.get().postWork(builder.toWork());
        }
    }

    /**
     * Requests an upload Token. No parameters are added beyond the headers set by builder().
     */
    public static NeNetworkResponse<Token> token(NeNetworkCallBack<Token> callback) {
        Nc2NeApi.Builder builder = builder(Api.CalendarCreateToken);
        if (null != callback) {
            builder.setCallBack(callback);
            Ne.Companion.get().postWorkAsync(builder.toWork());

            return null;
        } else {
            return Ne.Companion.get().postWork(builder.toWork());
        }
    }

    /**
     * Identifies a participant by target, server and character ids. getInvitedMembers keys its map
     * by characterId.
     */
    public static class CalendarUser {
        public String target;
        public String serverId;
        public String characterId;

        @Override
        public String toString() {
            return "CalendarUser{" +
                    "target='" + target + '\'' +
                    ", serverId='" + serverId + '\'' +
                    ", characterId='" + characterId + '\'' +
                    '}';
        }
    }

    /**
     * One invitation of a schedule. getInvitedMembers reads both targetKey and invitationInfo, so
     * both must be non-null there.
     */
    public static class Invitation {
        public String id;
        public CalendarUser targetKey;
        public InvitationInfo invitationInfo;
        public String normalScheduleId;

        @Override
        public String toString() {
            return "Invitation{" +
                    "id='" + id + '\'' +
                    ", targetKey=" + targetKey +
                    ", invitationInfo=" + invitationInfo +
                    ", normalScheduleId='" + normalScheduleId + '\'' +
                    '}';
        }
    }

    public static class InvitationInfo {
        public String level;
        public String characterName;
        /**
         * The value getInvitedMembers stores for the invited character.
         */
        public int status;

        @Override
        public String toString() {
            return "InvitationInfo{" +
                    "level='" + level + '\'' +
                    ", characterName='" + characterName + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * Counts returned by getInvitationSummary.
     */
    public static class InvitationSummary {
        public int total;
        public int accepted;
        public int rejected;

        @Override
        public String toString() {
            return "InvitationSummary{" +
                    "total=" + total +
                    ", accepted=" + accepted +
                    ", rejected=" + rejected +
                    '}';
        }
    }

    public static class AttachmentFile {
        public Set<String> fileIds;
        public Set<String> deletedFileIds;
    }

    /**
     * Result of token(): an id plus the upload and file-info URLs.
     */
    public static class Token {
        public String tokenId;
        public String uploadUrl;
        public String fileInfoUrl;
    }

    /**
     * Maps an Nc2Event onto a calendar entry of type EVENT, using promotionId as the id and appUrl
     * as the link. app, writer and the invitation fields stay unset.
     */
    public static Nc2Calendar convert(Nc2Event event) {
        Nc2Calendar calendar = new Nc2Calendar();
        calendar.id = String.valueOf(event.promotionId);
        calendar.type = "EVENT";
        calendar.start = CalendarUtil.nc2EventTimestampToCalendarTimestamp(event.startDate);
        calendar.end = CalendarUtil.nc2EventTimestampToCalendarTimestamp(event.endDate);
        // registerDate is a string. If Long.parseLong rejects it, the error is logged,
        // registeredDate stays null and the rest of the entry is still returned.
        try {
            calendar.registeredDate = CalendarUtil.nc2EventRegisterDateToCalendarTimestamp(Long.parseLong(event.registerDate));
        } catch (NumberFormatException e) {
            CLog.e(TAG, "NumberFormatException : nc2Event.registerDate = %s", event.registerDate);
        }
        calendar.link = event.appUrl;
        calendar.title = event.title;
        calendar.content = event.description;

        return calendar;
    }

    /**
     * Fills the cached map from invitations, keyed by characterId with the invitation status as
     * the value. Entries are only added or overwritten, never removed, so characters from earlier
     * calls stay in the map. When two invitations share a characterId, the later one wins.
     */
    public Map<String, Integer> getInvitedMembers() {
        if (null == invitedMembers) {
            invitedMembers = new Hashtable<>();
        }
        // With no invitations, the existing map is returned unchanged, and it may be empty.
        if (null == invitations) {
            return invitedMembers;
        }

        for (Invitation invitation : this.invitations) {
            // Hashtable rejects null keys, so a null characterId throws NullPointerException here.
            invitedMembers.put(invitation.targetKey.characterId, invitation.invitationInfo.status);
        }
        return invitedMembers;
    }

    @Override
    public String toString() {
        return "Nc2Calendar{" +
                "id='" + id + '\'' +
                ", app='" + app + '\'' +
                ", type='" + type + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", registeredDate='" + registeredDate + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", link='" + link + '\'' +
                ", writerName='" + writerName + '\'' +
                ", writer=" + writer +
                ", invitations=" + Arrays.toString(invitations) +
                ", invitationSummary=" + invitationSummary +
                ", attachementFile=" + attachementFile +
                ", hasInvitation=" + hasInvitation +
                ", invitedMembers=" + invitedMembers +
                '}';
    }
}
