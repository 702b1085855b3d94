/*
 * Models one notification alarm and offers static calls to delete alarms, list them, count them
 * and mark one as read. Each call builds a NeWork through Nc2Api.makeWork from an API id, the
 * optional callback and name/value request parameters, then hands it to Ne. Without a callback the
 * call blocks on postWork and returns the result wrapped by Nc2ApiResponse.createFrom. With a
 * callback it posts the work asynchronously and returns null. Nested classes hold the list, link,
 * count, user and configuration data.
 */
package com.sybenex.sdk.community.board.api;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.parser.AlarmParser;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeWork;
import com.sybenex.sdk.community.utils.LocaleUtils;

import java.util.Arrays;

/**
 * Public fields hold one alarm's data, and toString prints them all for logging.
 */
public class Nc2Alarm extends Nc2Api {
    public boolean isNew;
    public String createDatetime;
    public String createMillisec;
    public long id;
    public AlarmMessageLink msgLink;
    public int msgType;
    public String msg;
    public String filter;
    public boolean isNotiGroup;
    public AlarmUser subscriber;
    public String proposalId;
    public AlarmUser publisher;
    public String statisticParam;
    public String thumbnailUrl;
    public String onErrorUrl;
    public String readOrUnread;

    static {
        // Runs once at class initialization, which the first call to any static method here
        // triggers, so these parsers are registered before any request from this class is built.
        Nc2Parser.addParser(AlarmList.class, new AlarmParser());
        Nc2Parser.addParser(AlarmCount[].class, new AlarmParser());
        Nc2Parser.addParser(AlarmGetConfiguration.class, new AlarmParser());
    }

    /**
     * 지정한 알람을 삭제한다.
     *
     * @param noticeId 알람 ID
     * @return true, false
     */
    public static Nc2ApiResponse<Boolean> delete(long noticeId) {
        // A null callback selects the blocking path of the two-argument overload.
        return delete(noticeId, null);
    }

    /**
     * 지정한 알람을 삭제한다.
     *
     * @param noticeId 알람 ID
     * @param callback 비동기 콜백
     * @return true, false
     */
    public static Nc2ApiResponse<Boolean> delete(long noticeId, final Nc2ApiCallback<Boolean> callback) {
        // Parameters follow the callback as name/value pairs; the id is sent as its decimal
        // string, so 42 becomes "42".
        final NeWork work = Nc2Api.makeWork(Api.AlarmDelete, callback, "notice_id",String.valueOf(noticeId));
        Ne ne = Ne.Companion.get();

        // Without a callback, the calling thread waits on postWork and receives the wrapped result
        // directly.
        if (callback == null) {
            return Nc2ApiResponse.createFrom(ne.postWork(work));
        }
        // With a callback, the work is posted asynchronously and null is returned; the callback
        // was handed to makeWork along with the work.
        ne.postWorkAsync(work);
        return null;
    }

    /**
     * 자신에게 전달된 알람 목록을 가져온다.
     *
     * @param markAsRead 가져온 목록을 읽기 여부로 전환, [<b>true</b> : 읽기 상태로 변환, <b>false</b> : 읽기 상태를 변경하지 않음]
     *
     * @return 알람 목록
     */
    public static Nc2ApiResponse<Nc2Alarm[]> getAll(boolean markAsRead) {
        // Passes a null callback, so this call blocks.
        return getAll(markAsRead, null);
    }

    /**
     * 자신에게 전달된 알람 목록을 가져온다.
     *
     * @param markAsRead 가져온 목록을 읽기 여부로 전환, [<b>true</b> : 읽기 상태로 변환, <b>false</b> : 읽기 상태를 변경하지 않음]
     * @param callback 비동기 콜백
     *
     * @return 알람 목록
     */
    public static Nc2ApiResponse<Nc2Alarm[]> getAll(boolean markAsRead, Nc2ApiCallback<Nc2Alarm[]> callback) {
        // Converts the SDK's current locale to an IETF language tag for the language parameter.
        String language = LocaleUtils.getIETFLanguageTag(CommunityCore.getLocale());

        // markAsRead is sent as "true" or "false", along with the notification filter name from
        // RuntimeEnvironment.
        final NeWork work = Nc2Api.makeWork(Api.AlarmAll, callback,
                "mark_as_read", String.valueOf(markAsRead),
                "filter", RuntimeEnvironment.NOTIFICATION_FILTER_NAME,
                "language", language);
        if (callback == null) {
            return Nc2ApiResponse.createFrom(Ne.Companion.get().postWork(work));
        }
        Ne.Companion.get().postWorkAsync(work);
        return null;
    }

    /**
     * 알람 개수를 가져온다.
     *
     * @return 알람 개수
     */
    public static Nc2ApiResponse<Integer> getCount() {
        // Passes a null callback, so this call blocks until the count arrives.
        return getCount(null);
    }

    /**
     * 알람 개수를 가져온다.
     *
     * @param callback 비동기 콜백
     * @return 알람 개수
     */
    public static Nc2ApiResponse<Integer> getCount(Nc2ApiCallback<Integer> callback) {
        // Sends only the filter, using the same filter name that getAll uses.
        final NeWork work = Nc2Api.makeWork(Api.AlarmCount, callback, "filter", RuntimeEnvironment.NOTIFICATION_FILTER_NAME);
        if (callback == null) {
            return Nc2ApiResponse.createFrom(Ne.Companion.get().postWork(work));
        }
        Ne.Companion.get().postWorkAsync(work);
        return null;
    }

    /**
     * 지정한 알람을 읽기 상태로 전환한다.
     *
     * @param noticeId 알람 ID
     * @return true, false
     */
    public static Nc2ApiResponse<Boolean> markAsRead(long noticeId) {
        // Passes a null callback, so this call blocks.
        return markAsRead(noticeId, null);
    }

    /**
     * 지정한 알람을 읽기 상태로 전환한다.
     *
     * @param noticeId 알람 ID
     * @param callback 비동기 콜백
     * @return true, false
     */
    public static Nc2ApiResponse<Boolean> markAsRead(long noticeId, final Nc2ApiCallback<Boolean> callback) {
        // Sends notice_id in the same form as delete; only the API id differs.
        final NeWork work = Nc2Api.makeWork(Api.AlarmMarkAsRead, callback,"notice_id", String.valueOf(noticeId));
        Ne ne = Ne.Companion.get();

        if (callback == null) {
            return Nc2ApiResponse.createFrom(ne.postWork(work));
        }
        ne.postWorkAsync(work);
        return null;
    }

    @Override
    public String toString() {
        return "Nc2Alarm{" +
                "isNotiGroup=" + isNotiGroup +
                ", id=" + id +
                ", publisher=" + publisher +
                ", subscriber=" + subscriber +
                ", isNew=" + isNew +
                ", proposalId='" + proposalId + '\'' +
                ", msg='" + msg + '\'' +
                ", msgLink=" + msgLink +
                ", statisticParam='" + statisticParam + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", onErrorUrl='" + onErrorUrl + '\'' +
                ", createDatetime='" + createDatetime + '\'' +
                ", createMillisec='" + createMillisec + '\'' +
                ", msgType=" + msgType +
                ", readOrUnread='" + readOrUnread + '\'' +
                '}';
    }

    /**
     * Holds the owner, total count, server time and alarm array; it is one of the types
     * AlarmParser is registered for. toString prints a missing notiList as null through
     * Arrays.toString.
     */
    public static class AlarmList {
        public String ownerId;
        public int totalCount;
        public long serverDatetime;
        public long serverMillisec;
        public Nc2Alarm[] notiList;

        @Override
        public String toString() {
            return "AlarmList{" +
                    "ownerId='" + ownerId + '\'' +
                    ", totalCount=" + totalCount +
                    ", serverDatetime=" + serverDatetime +
                    ", serverMillisec=" + serverMillisec +
                    ", notiList=" + Arrays.toString(notiList) +
                    '}';
        }
    }

    public static class AlarmMessageLink {
        public String web;
        public String ingame;
        public String mobile;
        public String mobileApp;

        @Override
        public String toString() {
            return "AlarmMessageLink{" +
                    "web='" + web + '\'' +
                    ", ingame='" + ingame + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", mobileApp='" + mobileApp + '\'' +
                    '}';
        }
    }

    /**
     * Count for one target category; AlarmParser is registered for an array of these rather than
     * for a single one.
     */
    public static class AlarmCount {
        public String targetCategory;
        public int notiCount;

        @Override
        public String toString() {
            return "AlarmCount{" +
                    "targetCategory='" + targetCategory + '\'' +
                    ", notiCount=" + notiCount +
                    '}';
        }
    }

    /**
     * Used for both the publisher and the subscriber of an alarm; serverId is a String here,
     * unlike the int serverId in BSession.Nc2GameInfo.
     */
    public static class AlarmUser {
        public String id;
        public String nickname;
        public String characterId;
        public String characterName;
        public String gameId;
        public String gameName;
        public String serverId;
        public String serverName;
        public String note;

        @Override
        public String toString() {
            return "AlarmUser{" +
                    "id='" + id + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", characterId='" + characterId + '\'' +
                    ", characterName='" + characterName + '\'' +
                    ", gameId='" + gameId + '\'' +
                    ", gameName='" + gameName + '\'' +
                    ", serverId='" + serverId + '\'' +
                    ", serverName='" + serverName + '\'' +
                    ", note='" + note + '\'' +
                    '}';
        }
    }

    /**
     * Its category classes are non-static inner classes, so each instance of them is tied to an
     * enclosing AlarmGetConfiguration.
     */
    public static class AlarmGetConfiguration {
        public boolean receive;
        public long allCategoryNo;
        public MainAlarmCategory[] mainCategoryList;
        public SubAlarmCategory[] subCategoryList;

        public class MainAlarmCategory {
            public long mainCategoryNo;
            public String title;
            public boolean receive;
            public String tooltip;

            @Override
            public String toString() {
                return "MainAlarmCategory{" +
                        "mainCategoryNo=" + mainCategoryNo +
                        ", title='" + title + '\'' +
                        ", receive=" + receive +
                        ", tooltip='" + tooltip + '\'' +
                        '}';
            }
        }

        public class SubAlarmCategory {
            public long subCategoryNo;
            public String title;
            public boolean receive;
            public String tooltip;

            @Override
            public String toString() {
                return "SubAlarmCategory{" +
                        "subCategoryNo=" + subCategoryNo +
                        ", title='" + title + '\'' +
                        ", receive=" + receive +
                        ", tooltip='" + tooltip + '\'' +
                        '}';
            }
        }
    }

    /**
     * AlarmCategory is also a non-static inner class; toString prints both lists with
     * Arrays.toString, which shows null for a missing list.
     */
    public static class AlarmPutConfiguration {
        public String serverDateTime;
        public String serverMillisec;
        public AlarmCategory[] adReceiveList;
        public AlarmCategory[] adRejectList;

        public class AlarmCategory {
            public long categoryNo;
            public String mainCategory;
            public String subCategory;

            @Override
            public String toString() {
                return "AlarmCategory{" +
                        "categoryNo=" + categoryNo +
                        ", mainCategory='" + mainCategory + '\'' +
                        ", subCategory='" + subCategory + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "AlarmPutConfiguration{" +
                    "serverDateTime='" + serverDateTime + '\'' +
                    ", serverMillisec='" + serverMillisec + '\'' +
                    ", adReceiveList=" + Arrays.toString(adReceiveList) +
                    ", adRejectList=" + Arrays.toString(adRejectList) +
                    '}';
        }
    }
}
