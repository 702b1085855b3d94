/*
 * Defines the callback contract and the events passed between the community UI and its listeners.
 * Each Event has a numeric code and is written as a callback URI whose message parameter is the
 * constant's name. send publishes that URI as a UI callback event, and CommunityUI's subscriber
 * hands it to registered callbacks as a string. getCode, getMessage and parse read such a string
 * back into a code, a message or a constant, and the int constants mirror the enum codes for use
 * with the Code annotation.
 */
package com.sybenex.sdk.community.ui;

import android.net.Uri;

import androidx.annotation.IntDef;

import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.ui.board.ui.UIEvent;
import com.sybenex.sdk.community.ui.iu.ICallback;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.utils.CLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class CommunityUICallback implements ICallback {
    private static final String TAG = CommunityUICallback.class.getSimpleName();
    public static String URI = "nc2://callback?code=%s&message=%s";

    /**
     * Source-retention annotation that limits annotated int values, such as the Event constructor
     * argument, to the listed constants.
     */
    @IntDef({
        // widget 관련
        WIDGET_IDLE,
        WIDGET_OPENED_MENU,
        WIDGET_CLOSED_MENU,
        WIDGET_ON_GOING_RECORDING,
        WIDGET_SUCCESS_RECORDING,
        WIDGET_FAIL_RECORDING,
        WIDGET_REQUEST_IMAGE_CAPTURE,
        WIDGET_SHUTDOWN,
        NETWORK_ERROR,
        // board 관련
        COMMUNITY_OPENED,
        COMMUNITY_FAIL_TO_OPEN,
        COMMUNITY_HIDED,
        COMMUNITY_CLOSED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code{}

    // UI Callback을 통해서 전달되는 내부 이벤트 종류 (UI와 요 녀석을 이용하여 widget에서의 이벤트를 수신할 수 있다. )
    public enum Event {
        COMMON_CHANGED_SERVICE_ALIAS(10000),
        COMMON_CHANGED_LOCALE(10001),
        COMMUNITY_CLOSED(20001),
        COMMUNITY_HIDED(20002),
        COMMUNITY_OPENED(20000),
        COMMUNITY_FAIL_TO_OPEN(20003),
        WIDGET_IDLE(30000),
        WIDGET_OPENED_MENU(30001),
        WIDGET_CLOSED_MENU(30002),
        WIDGET_ON_GOING_RECORDING(30003),
        WIDGET_SUCCESS_RECORDING(30004),
        WIDGET_FAIL_RECORDING(30005),
        WIDGET_REQUEST_IMAGE_CAPTURE(30006),
        WIDGET_SHUTDOWN(30007),
        WIDGET_HAS_BADGE(30008),
        WIDGET_HAS_NO_BADGE(30009),
        NETWORK_ERROR(3000);

        public static String URI = "nc2://callback?code=%s&message=%s";
        /**
         * Written into the URI's code parameter; NETWORK_ERROR uses 3000, outside the 10000 to
         * 30000 ranges that the other groups use.
         */
        int code;
        Event(@Code int code) {
            this.code = code;
        }
        /**
         * callback uri 에서 code 값을 얻는다.
         * @param uri
         * @return code
         */
        public static int getCode(final String uri) {
            // Any URI whose host is not the callback host gives -1 instead of a code.
            Uri parseUri = Uri.parse(uri);
            if(IUri.getHost(parseUri) == IUri.Host.Callback) {
                return(IUri.getParamInteger(parseUri, IUri.Param.code));
            }
            return(-1);
        }

        /**
         *
         * @param uri
         * @return uri parsing, message return
         */
        public static String getMessage(final String uri) {
            Uri parseUri = Uri.parse(uri);
            if(IUri.getHost(parseUri) == IUri.Host.Callback) {
                // Returns the raw message parameter, which for URIs built by send is the
                // constant's name.
                return (IUri.getParam(parseUri, IUri.Param.message));
            }
            return(null);
        }
        /**
         * event callback 반환 (text)
         * @param uri
         * @return callback문자열 Uri to Event
         */
        public static Event parse(final String uri) {
            // Matching is exact and case-sensitive on the constant's name in the message
            // parameter, not on the code; the result is null for a non-callback host or an
            // unmatched name.
            Uri parseUri = Uri.parse(uri);
            if(IUri.getHost(parseUri) == IUri.Host.Callback) {
                String message = IUri.getParam(parseUri, IUri.Param.message);
                Event[] values = Event.values();
                for(Event event : values) {
                    if(event.name().equals(message)) {
                        return(event);
                    }
                }
            }
            return(null);
        }
        public void send() {
            Event e = this;
            // The full URI string from toString is the only parameter, which is what CommunityUI's
            // subscriber reads back as "uri".
            SimpleEvent.get().sendEvent(com.sybenex.sdk.community.board.event.Event.EventBuilder.with(UIEvent.Callback)
                .addParam("uri", e.toString()).build());
            CLog.d(TAG, "SEND_EVENT: " + this);
        }

        @Override
        public String toString() {
            // super.toString() here is the enum name, so the message that parse later matches is
            // the constant's name.
            return (String.format(URI, code, super.toString()));
        }
    }

    /**
     * Int mirrors of the Event codes; they must keep the same values as the enum so that results
     * from getCode compare correctly against them.
     */
    public static final int COMMON_CHANGED_SERVICE_ALIAS = 10000;
    public static final int COMMON_CHANGED_LOCALE = 10001;
    // board 관련
    /*
     * Board Event
     */
    public static final int COMMUNITY_OPENED = 20000;
    public static final int COMMUNITY_FAIL_TO_OPEN = 20003;
    public static final int COMMUNITY_HIDED = 20002;
    public static final int COMMUNITY_CLOSED = 20001;

    // widget 관련
    /*
     * Widget Event
     */
    public static final int WIDGET_IDLE = 30000;
    public static final int WIDGET_OPENED_MENU = 30001;
    public static final int WIDGET_CLOSED_MENU = 30002;
    public static final int WIDGET_ON_GOING_RECORDING = 30003;
    public static final int WIDGET_SUCCESS_RECORDING = 30004;
    public static final int WIDGET_FAIL_RECORDING = 30005;
    public static final int WIDGET_REQUEST_IMAGE_CAPTURE = 30006;
    public static final int WIDGET_SHUTDOWN = 30007;
    public static final int WIDGET_HAS_BADGE = 30008;
    public static final int WIDGET_HAS_NO_BADGE = 30009;
    //network
    public static final int NETWORK_ERROR = 3000;

}
