/*
 * Holds one promotion event as public fields and offers static calls that fetch lists of events.
 * Each fetch passes an Api constant, the callback and alternating parameter names and values to
 * makeWork. It then hands the work to execute, with true as the second argument only when a
 * callback was given. The paged query always asks for 20 events per page with a status filter,
 * while the range query sends formatted start and end dates instead of page and status.
 */
package com.sybenex.sdk.community.board.api;

import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.utils.CalendarUtil;

import java.net.URLEncoder;
import java.util.Date;

public class Nc2Event extends Nc2Api {

    public int promotionId;
    public String game;
    public String title;
    public String description;
    public String detail;
    public String eventListImgUrl;      //event list image
    public String eventListImgTokenId;
    public String eventListSmallImgUrl; //event list small image
    public String eventListSmallImgTokenId;
    public String startDate;
    public String endDate;
    public String displayStartDate;
    public String displayEndDate;
    public String type;
    public String alias;
    public String url;
    public String appUrl;
    public String mobileUrl;
    public String snsImgUrl;            //sns url 주소용도
    public boolean pcDevice;
    public boolean mobileDevice;
    public String admin;
    public String registerDate;
    public boolean publish;
    public String status;

    /**
     * Pairs an array of events with the paging counters that describe where it sits in the full
     * list.
     */
    public static class EventList {
        public Nc2Event[] data;
        public PromotionPager pager;
    }

    public static class PromotionPager {
        public int totalCount;
        public int end; // list set end page param
        public int start; // list set start page param
        public int current;
        public int last;
    }

    /**
     * Same paged query with no callback, so execute is told false.
     */
    public static Nc2ApiResponse<Nc2Event[]> getAll(final String status, int page) {
        return getAll(status, page, null);
    }

    public static Nc2ApiResponse<Nc2Event[]> getAll(final String status, int page, Nc2ApiCallback<Nc2Event[]> callback) {
        // The game parameter comes from RuntimeEnvironment.PROMOTION_KEY, not from any field here,
        // and pageSize is fixed at 20, so each page asks for at most 20 events.
        return execute(makeWork(Api.PromotionAll, callback,
                "url", RuntimeEnvironment.PROMOTION_URL,
                "page", page,
                "game", RuntimeEnvironment.PROMOTION_KEY,
                "status", status,
                "pageSize", 20), callback != null);
    }

    /**
     * 기간 내 이벤트
     */
    public static Nc2ApiResponse<Nc2Event[]> getAll(Date startDate, Date endDate, Nc2ApiCallback<Nc2Event[]> callback) {
        // Each Date is turned into text by CalendarUtil.getCalendarEventInputDisplayedTime and
        // then URL-encoded with the one-argument URLEncoder.encode, which uses the platform
        // default charset; no page, pageSize or status is sent.
        return execute(makeWork(Api.PromotionAllByRange, callback,
                "url", RuntimeEnvironment.PROMOTION_URL,
                "game", RuntimeEnvironment.PROMOTION_KEY,
                "startDate", URLEncoder.encode(CalendarUtil.getCalendarEventInputDisplayedTime(startDate)),
                "endDate", URLEncoder.encode(CalendarUtil.getCalendarEventInputDisplayedTime(endDate))), callback != null);
    }

    /**
     * Builds a one-line debug text of the fields in declaration order; registerDate is left out.
     */
    @Override
    public String toString() {
        return "Nc2Event{" +
                "promotionId=" + promotionId +
                ", game='" + game + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", detail='" + detail + '\'' +
                ", eventListImgUrl='" + eventListImgUrl + '\'' +
                ", eventListImgTokenId='" + eventListImgTokenId + '\'' +
                ", eventListSmallImgUrl='" + eventListSmallImgUrl + '\'' +
                ", eventListSmallImgTokenId='" + eventListSmallImgTokenId + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", displayStartDate='" + displayStartDate + '\'' +
                ", displayEndDate='" + displayEndDate + '\'' +
                ", type='" + type + '\'' +
                ", alias='" + alias + '\'' +
                ", url='" + url + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", mobileUrl='" + mobileUrl + '\'' +
                ", snsImgUrl='" + snsImgUrl + '\'' +
                ", pcDevice=" + pcDevice +
                ", mobileDevice=" + mobileDevice +
                ", admin='" + admin + '\'' +
                ", publish=" + publish +
                ", status='" + status + '\'' +
                '}';
    }
}
