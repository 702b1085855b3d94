package com.sybenex.sdk.community.board;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries a Domain, an Error and a reason string, and converts them to a JSON object with integer
 * domain and error codes.
 */
public class Nc2SdkError {

    //@formatter:off

    public enum Domain {
        UNKNOWN(0),
        COMMUNITY(0x384),   //900
        NOTIFICATION(0x385),    //901
        GAME_DATA(0x386),       //902
        /**
         * 0x387 (903) has no constant, so getDomain(903) returns UNKNOWN.
         */
        CONFIG(0x388),      // 904
        MENU(0x389),        // 905
        EVENT(0x38a),       // 906
        IMAGE_UPLOAD(0x38b), // 907

        GAME_GROUP(0x38c),   // 908

        PROFILE_IMAGE(0x38d), // 909

        SESSION(0x38e),       // 910

        UTIL(0x3e7), // 999
        // CHANNEL. IMPORTANT
        CH_CONNECT(0x7D1),  // Connect to Channel Server
        CH_DISCONNECT(
                0x0000007D2),  // DisConnect to Channel Server
        CH_WHISPER(0x0000007D3),  // Whisper
        CH_TALK(0x0000007D4),  // Talk
        CH_SET_PERMISSION(
                0x0000007D5),  // setChannelMeta
        CH_UNSET_PERMISSION(
                0x0000007D6),  // unsetChannelMeta
        CH_LEAVE_CHANNEL(
                0x0000007D7),  // Leave Channel
        CH_GET_CHANNEL_MEMBERS(
                0x0000007D8),  // get Member List
        CH_CREATE_CHANNEL(
                0x0000007D9),// create channel
        CH_SET_CHANNEL_INFO(
                0x0000007DA),// setChannelInfo
        CH_GET_CHANNEL_INFO(
                0x0000007DB),// getChannelInfo
        CH_JOIN_CHANNEL(
                0x0000007DC),// Join Channel
        CH_INVITE(
                0x0000007DD),// INVITE
        CH_JOIN_GROUP_CHANNEL(
                0x0000007DE),// JoinGroupChannel
        CH_SYSTEM_ERROR(
                0x0000007DF),// SystemError
        CH_GET_FILE_UPLOAD_URL(
                0x0000007E0),// getFileUploadURL
        CH_GET_CHANNEL_MESSAGES(
                0x0000007E1),// getChannelMessages
        CH_GENERAL_WHISPER(
                0x0000007E2),// GeneralWhisper
        CH_LOGOUT_CHANNEL(
                0x0000007E3),// LogoutChannel
        CH_ENABLE_PUSH(
                0x0000007E4),// enablePush
        CH_DISABLE_PUSH(
                0x0000007E5),// disablePush
        CH_PAGE_MEMBER_CHANNELS(
                0x0000007E6),// pageMemberChannels
        CH_ADD_PARTY_MEMBERS(
                0x0000007E7),// addPartyMembers

        BIZ_ONE_TO_ONE_TALK(0x1389), //5001 //1:1 대화 사용 불가 에러를 위한 도메인
        BIZ_CHANNEL_LIST(0x138A), //5002
        BIZ_CREATE_CHANNEL(0x138B), //5003
        BIZ_LEAVE_CHANNEL(0x138C), //5004

        CH_WS_CONNECT(0xF231), // 62001
        CH_ACTIVATE_VOICE(0xF24E), // 62030
        CH_DEACTIVATE_VOICE(0xF24F), // 62031
        CH_START_VOICE(0xF250), // 62032
        CH_END_VOICE(0xF251), // 62033
        CH_SET_USER_DATA(0xF252), // 62034
        CH_ADD_VOICE_TALK(0xF253), // 62035
        CH_DELETE_VOICE_TALK(0xF254), // 62036
        CH_JOIN_MEDIA_ROOM(0xF255), // 62037
        CH_SDP_EXCHANGE(0xF256), // 62038
        CH_ICE_CANDIDATE(0xF257), // 62039
        CH_DURING_VOICE_TALK(0xF258), // 62040
        CH_RECOVERY_VOICE_TALK(0xF259), // 62041

        /**
         * 0x3E9 = 1001 through 0x3ED = 1005, one per recording action.
         */
        START_RECORDING(0x000003E9),
        STOP_RECORDING(0x000003EA),
        DURING_RECORDING(0x000003EB),
        PAUSE_RECORDING(0x000003EC),
        RESUME_RECORDING(0x000003ED);

        //@formatter:on

        final int nativeInt;


        Domain(int anInt) {
            nativeInt = anInt;
        }

        /**
         * Linear scan in declaration order, and the first matching code wins. Codes must stay
         * unique, or a later constant can never be returned. UNKNOWN is declared with 0, so
         * getDomain(0) and any code not listed both return UNKNOWN. The result is never null.
         */
        public static Domain getDomain(int errorCode) {
            for (Domain domain : Domain.values()) {
                if (errorCode == domain.getDomainCode()) {
                    return domain;
                }
            }

            return UNKNOWN;
        }

        public int getDomainCode() {
            return nativeInt;
        }
    }


    /**
     * Codes fall into bands: 90000s for SDK-side failures, 102000s for channel connection, 600000s
     * for voice, 101000s for recording. New codes must not collide with any existing value, or
     * getError returns the earlier constant.
     */
    public enum Error {
        //@formatter:off
        UNKNOWN(90000),
        NOT_INITIALIZED(90001),
        MISSING_PARAMETER(90002),
        FAIL_PARSE_RESPONSE(90003),
        KEY_NOT_FOUNDED(90004),
        FAIL_UPLOAD_IMAGE(90005),
        IMAGE_UPLOAD_TOKEN_CREATE_FAIL(90006),
        NOT_SUPPORTED_SELECTOR(90007),
        MISMACHED_METHOD_SIGNATURE(90008),
        FAIL_TO_RESTORE_COMMUNITY_UI(90009),
        MISSING_CONFIG(90010),
        IO_EXCEPTION(90011),
        JSON_SYNTAX_EXCEPTION(90012),
        INVALID_PARAMETER(90013),
        INVALID_RESPONSE_DATA(90014),
        FAIL_TO_BUILD_CACHE_BOARD(90015),
        COMMUNITY_MAINTENANCE(90020),
        DECRYPT_FAILED(90021),
        ACTION_ALREADY_DONE(90100),
        NOT_EXIST_ACTION_DATA(90101),

        PERMISSION_DENIED(90200),

        NOT_EXIST_GAME_DATA(99000),

        //@formatter:on
        CHANNEL_NOT_CONNECTED(102001),
        CHANNEL_CONNECTION_FAILED(102002),
        CHANNEL_NOT_LOGGED_IN(102003),
        CHANNEL_ALREADY_CONNECTED(102004),
        CHANNEL_CONNECT_IN_PROGRESS(102005),

        // media
        VOICE_UNKNOWN(600000),
        MEDIA_SDK_NOT_INITIALIZED(600001),
        VOICE_INVALID_PARAMETER(600002),
        // websocket
        VOICE_WS_CONNECTION_FAILED(602010),
        VOICE_WS_NOT_CONNECTED(602011),
        VOICE_WS_INVALID_DATA(602012),
        VOICE_WS_DISCONNECTED(602013),
        // p2p connection
        VOICE_PC_CREATE_FAILED(602014),
        VOICE_PC_DISCONNECTED(602015),
        VOICE_PC_CREATE_SDP_FAILED(602016),
        VOICE_PC_SET_SDP_FAILED(602017),
        VOICE_PC_CONNECTION_FAILED(602018),
        /**
         * 재접속 실패 timer callback
         */
        VOICE_PC_RECOVERY_TIMEOUT(602019),

        NOT_SUPPORTED_RECORDING(101001),
        ALREADY_STARTED_RECORDING(101002),
        NOT_STARTED_RECORDING(101003),
        ILLEGAL_STATE_RECORDING(101004),
        NOT_ENOUGH_STORAGE(101011),
        NOT_FOUND_CODEC(101012),
        VIDEO_MUXING_FAIL(101013),
        AUDIO_MUXING_FAIL(101014),
        UNKNOWN_MUXING_FAIL(101015),
        ENCODING_FAIL(101016),
        MAX_DURATION(101017),
        MAX_FILE_SIZE(101018),
        GET_META_DATA_FAIL(101019);

        //@formatter:on
        final int nativeInt;

        Error(int anInt) {
            nativeInt = anInt;
        }

        /**
         * Same lookup as Domain.getDomain. UNKNOWN holds 90000, so an unmatched code and 90000
         * both give UNKNOWN, and callers cannot tell them apart. The result is never null.
         * Constants are not sorted by code, which is fine because only equality is checked.
         */
        public static Error getError(int errorCode) {
            for (Error error : Error.values()) {
                if (error.getErrorCode() == errorCode) {
                    return error;
                }
            }

            return UNKNOWN;
        }

        public int getErrorCode() {
            return nativeInt;
        }
    }

    public static class MESSAGE {
        public static final String MISSING_CONFIG = "MISSING_CONFIG";
    }

    /**
     * Plain int copies of some Error codes, usable in switch or constant expressions. 90000 to
     * 90005 and 90100 to 90101 match the Error values. Error.getError(NOT_ENABLE_API), which is
     * 90006, resolves to IMAGE_UPLOAD_TOKEN_CREATE_FAIL.
     */
    public static class Code {
        public static final int UNKNOWN = 90000;
        public static final int NOT_INITIALIZED = 90001;
        public final static int MISSING_PARAMETER = 90002;
        public final static int FAIL_PARSING_RESPONSE = 90003;
        public static final int KEY_NOT_FOUND = 90004;
        public static final int FAIL_UPLOAD_IMAGE = 90005;
        public static final int NOT_ENABLE_API = 90006;
        public static final int ACTION_ALREADY_DONE = 90100;
        public static final int NOT_EXIST_ACTION_DATA = 90101;
    }

    /**
     * Both take exactly one %s argument through String.format. A missing argument throws
     * MissingFormatArgumentException.
     */
    public static final String NE_MISSING_PARAMS = "Missing Parameter. [%s] is required.";
    public static final String NE_UNKNOWN_ACTION = "Unknown ApiSpec. [%s] is not supported.";
    public static final String MISSING_LOCAL_CONFIG = "Check the Config File in Assets Folder.";
    public static final String MALFORM_LOCAL_CONFIG = "Check the Config File is Right Format.";
    public static final String ILLEGAL_CONFIG_PATH = "Illegal Config Path. Check the Config Path is right.";
    public static final String MISSING_SESSION_PROVIDER = "Missing Session Provider. Call BSession.setSessionProvider()";
    public static final String MISSING_INITIALIZATION = "Missing CommunityBoard Initialization";

    /**
     * Meant for String.format with one of the library names below. For example,
     * String.format(REQUIRED_LIBRARY, UI_LIBRARY) gives "required nc2sdk ui library".
     */
    public static final String REQUIRED_LIBRARY = "required %s";
    public static final String EDITOR_LIBRARY = "editor library";
    public static final String UI_LIBRARY = "nc2sdk ui library";
    public static final String RECORD_LIBRARY = "nc2sdk record library";
    public static final String NCMOBILE_SDK_LIBRARY = "NcMobileSdk";
    public static final String VOICE_LIBRARY = "nc2sdk voice library";
    public static final String UNITY_LIBRARY = "unity.jar";

    public static final String REQUIRED_WIDGET_START = "Call Nc2WidgetView.start() first";

    //////////////////////////////////////////////////////////////////////////
    // error for open feed or board
    //////////////////////////////////////////////////////////////////////////
    /**
     * UI를 표시하기 위한 요청 조건이 맞지 않습니다.
     */
    public static final String MISSING_CONFIG = "MISSING_CONFIG";
    /**
     * 이미 UI를 표시한 상태에서 다시 UI표시를 요청하였습니다.
     */
    public static final String ALREADY_OPENED = "ALREADY_OPENED";
    /**
     * UI 표시를 실패하였습니다.
     */
    public static final String FAIL_TO_OPEN = "FAIL_TO_OPEN";

    /**
     * 커뮤니티 기능 중 관련 에러
     */
    public interface CommunityError {
        /**
         * Interface fields are implicitly public static final. Two of these are four-digit codes,
         * while REPEAT_WRITE_ERROR sits in the 101000 range next to the recording Error codes.
         */
        int BANNED_ACCOUNT = 1013;
        int DENIED_COMPOSITION = 1014;
        int REPEAT_WRITE_ERROR = 101020;
    }

    /**
     * Plain int server-side codes, kept apart from the Error enum. Error.getError on any of them
     * returns UNKNOWN because none of these values are Error codes.
     */
    public interface NP {
        /**
         * [7604] credential duplicated <br/>
         * [7604] 중복가입 <br/>
         */
        int CREDENTIAL_DUPLICATED = 7604;

        /**
         * [7605] application duplicated <br/>
         * [7605] 앱 중복 가입 <br/>
         */
        int APP_DUPLICATED = 7605;

        /**
         * [3002] Account not found <br/>
         * [3002] 계정 없음 <br/>
         */
        int ACCOUNT_NOT_FOUND = 3002;

        int INVALID_PASSWORD = 11;

        /**
         * [3018] Client app not found <br/>
         * [3018] 클라이언트 앱 정보가 존재하지 않음 <br/>
         */
        int CLIENT_NOT_FOUND = 3018;

        /**
         * [3019] Game group not found <br/>
         * [3019] 게임 그룹이 존재하지 않음 <br/>
         */
        int GROUP_NOT_FOUND = 3019;

        /**
         * [3010] The key does not exist <br/>
         * [3010] 키 값이 존재하지 않음
         */
        int KEY_NOT_FOUND = 3010;

        ////////////////////////////////////////////////////////////////////////////
        // Channel Error
        ////////////////////////////////////////////////////////////////////////////

        /**
         * [3008]	Channel not found <br/>
         * [3008]	채널이 존재하지 않음 <br/>
         */
        int CHANNEL_NOT_FOUND = 3008;

        /**
         * [3005]	Channel member exists <br/>
         * [3005]	존재하는 채널 멤버 <br/>
         */
        int CHANNEL_MEMBER_EXISTS = 3005;

        /**
         * [9201]	Channel already exists <br/>
         * [9201]	이미 생성된 채널 id <br/>
         */
        int CHANNEL_ALREADY_EXISTS = 9201;

        /**
         * [9302]	Invalid group channel parameter <br/>
         * [9302]	그룹 채널 설정 파라미터 오류 <br/>
         */
        int GROUP_INVALID_PARAMETER = 9302;

        /**
         * [9303]	Invalid group channel token <br/>
         * [9303]	그룹 채널 토큰 에러 <br/>
         */
        int CHANNEL_INVALID_GROUP_TOKEN = 9303;


        /**
         * [9301]	Invalid group channel token <br/>
         * [9301]	그룹 채널 토큰 오류<br/>
         */
        int GROUP_INVALID_TOKEN = 9301;

        /**
         * [9304]   Invalid appid in anotherlogin channel createChannel API is called with without appid parameter<br/>
         * [9304]   다른기기 접속 설정 채널을 appid 없이 생성 <br/>
         */
        int CHANNEL_INVALID_APPID = 9304;
        /**
         * [9202]   Invalid channel request <br/>
         * [9202]   잘못된 채널 요청 <br/>
         */
        int CHANNEL_INVALID_REQUEST = 9202;

        /**
         * [9203]   Invalid channel parameter <br/>
         * [9203]   채널 설정 파라미터 오류 <br/>
         */
        int CHANNEL_INVALID_PARAMETER = 9203;

        /**
         * [9204]   Channel member not found <br/>
         * [9204]   채널을 찾을 수 없음 <br/>
         */
        int CHANNEL_MEMBER_NOT_FOUND = 9204;

        /**
         * [9205]   Channel ban chk <br/>
         * [9205]   계정이 채널에서 블럭되었음 <br/>
         */
        int CHANNEL_MEMBER_BANNED = 9205;

        /**
         * [9206]   Too many members <br/>
         * [9206]   채널 최대 멤버수 초과 <br/>
         */
        int CHANNEL_TOO_MANY_MEMBER = 9206;
        /**
         * [9207]   scope check <br/>
         * [9207]   채널스코프에 대한 접근 권한이 없음 <br/>
         */
        int CHANNEL_INVALID_SCOPE = 9207;
        /**
         * [9208]   not exist or dose not match <br/>
         * [9208]   잘못 된 패스워드 <br/>
         */
        int CHANNEL_INVALID_PASSWORD = 9208;

        /**
         * [9209]    expired token <br/>
         * [9209]    초대 토큰 유효기간이 만료 또는 사용한 토큰, 본인이 보낸 초대장 <br/>
         */
        int CHANNEL_INVALID_INVITE_TOKEN = 9209;

        /**
         * [9210]    permission denied because of channel member roll
         * [9210]    채널 설정을 위한 권한 없음<br/>
         */
        int CHANNEL_PERMISSION_DENIED = 9210;

        /**
         * [9211]    block role change <br/>
         * [9211]    block role change <br/>
         */
        int CHANNEL_ROLE_CHANGE_BLOCKED = 9211;

        /**
         * [9212]    Listener not exists <br/>
         * [9212]    Listener not exists <br/>
         */
        int CHANNEL_LISTENER_NOT_EXISTS = 9212;

        /**
         * [9213]    Message flooding, please control message speed   <br/>
         * [9213]    메시지 플러딩, 메시지 전송속도를 조절하여 주십시요.  <br/>
         */
        int CHANNEL_MSG_FLOODING = 9213;

        /**
         * [9214]   “Chat flooding. Please regulate the message transmission rate”   <br/>
         * [9214]    일반채널도 해당 코드 “Chat flooding. Please regulate the message transmission rate” <br/>
         */
        int CHANNEL_USER_MSG_FLOODING = 9214;

        /**
         * [3329]   External connection id exists <br/>
         * [3329]   external connection id already exists <br/>
         */
        int EXTERNAL_ASSOCIATION_EXISTS = 3329;

        /**
         * [3330]   External connection id not found <br/>
         * [3330]   external connection id not found <br/>
         */
        int EXTERNAL_ASSOCIATION_NOT_FOUND = 3330;

        ////////////////////////////////////////////////////////////////////////////
        // User Error
        ////////////////////////////////////////////////////////////////////////////
        /**
         * [3100]   Session timeout <br/>
         */
        int SESSION_TIMEOUT = 3100;
        /**
         * [3101]   Session invalid <br/>
         */
        int SESSION_INVALID = 3101;
        /**
         * [3102]   Session not found <br/>
         */
        int SESSION_NOT_FOUND = 3102;
        /**
         * [3325]   Session persistent <br/>
         */
        int SESSION_PERSISTENT = 3325;

        /**
         * [3303]   Token invalid <br/>
         */
        int TOKEN_INVALID = 3303;

        /**
         * [3349] homedc login required <br/>
         */
        int HOME_DC_LOGIN_REQUIRED = 3349;

        /**
         * [3713]   account permission denied because of account state <br/>
         */
        int ACCS_PERMISSION_DENIED = 3713;
        /**
         * [3716]   double login error <br/>
         */
        int DOUBLE_LOGIN = 3716;
        /**
         * [3718]   need accept game agreement err <br/>
         */
        int NEED_GAME_AGREEMENT = 3718;
        /**
         * [3320]   need email validated error <br/>
         */
        int NEED_EMAIL_VALIDATED = 3320;
        int EXFRIEND_ACCESS_TOKEN_EXPIRE = 4070;
        int EXFRIEND_MALFORED_ACCESS_TOKEN = 4071;
        /**
         * [3719]   Account banned <br/>
         * [3719]   접속 제한 <br/>
         */
        int BANNED = 3719;
        /**
         * [3720]   Game banned <br/>
         */
        int GAME_BANNED = 3720;
        /**
         * [3721]	Connected with unauthorized IP <br/>
         * [3721]	접속하신 단말은 사용이 제한되어 있습니다.<br/>
         */
        int NOT_ALLOWED_IP = 3721;

        /**
         * [3780] Identical user <br/>
         * [3780] 동일한 유저가 선택된 상태 <br/>
         */
        int IDENTICAL_USER = 3780;

        /**
         * [3766] Dormant user <br/>
         * [3766] 휴면 계정<br/>
         */
        int DORMANT_USER = 3766;

        /**
         * [3764] User of withdrawal <br/>
         * [3764] 탈퇴 계정<br/>
         */
        int USER_OF_WITHDRAWAL = 3764;

        /**
         * [3765] Tentative user <br/>
         * [3765] 잠정 계정<br/>
         */
        int TENTATIVE_USER = 3765;
        /**
         * [3717] Limited age <br/>
         * [3717] 미성년자 계정 제한 <br/>
         */
        int LIMITED_AGE = 3717;


        int GAME_ACCOUNT_NOT_CHANGEABLE = 3802;

        ////////////////////////////////////////////////////////////////////////////
        // 상품 조회, 결제 에러
        ////////////////////////////////////////////////////////////////////////////
        /**
         * [6800][Nc2Payment]결제 요청 파라미터 정보가 없음
         */
        int NCPAYMENT_INVALID_PARAM = 6800;

        /**
         * [6801][Nc2Payment]서명 정보가 틀림
         */
        int NCPAYMENT_DATA_MISMATCH = 6801;

        /**
         * [6805][Nc2Payment] paymentId를 확인할 수 없음
         */
        int NCPAYMENT_PAYMENT_ID_NOT_EXIST = 6805;

        /**
         * [8802][Nc2EULA] 만14세 미만
         */
        int MEMBER_UNDER_AGE_14 = 8802;

        /**
         * Arrays.asList gives a fixed-size list: add or remove throws
         * UnsupportedOperationException, but set() still changes it for every reader. Contents:
         * 6800 to 6807, 6809, and 6880 to 6889; 6808 is not in it. contains(int) autoboxes, so
         * plain int codes can be checked directly.
         */
        List<Integer> NCPAYMENT_PURCHASE_ERROR_LIST = Arrays.asList(
                NCPAYMENT_INVALID_PARAM,
                NCPAYMENT_DATA_MISMATCH,
                6802,
                6803,
                6804,
                NCPAYMENT_PAYMENT_ID_NOT_EXIST,
                6806,
                6807,
                6809,
                6880,
                6881,
                6882,
                6883,
                6884,
                6885,
                6886,
                6887,
                6888,
                6889);
    }

    /**
     * Public and mutable. Any holder can reassign them after construction, so hasError() and
     * getErrorJson() reflect the current values, not the constructor arguments.
     */
    public Domain domain;
    public Error error;
    public String reason;

    public Nc2SdkError(Domain domain, Error error) {
        this.domain = domain;
        this.error = error;

        // A null error is allowed here and leaves reason as an empty string. hasError() then
        // reports false.
        this.reason = error != null ? error.name() : "";
    }

    public Nc2SdkError(Domain domain, Error error, String reason) {
        this.domain = domain;
        this.error = error;

        // The reason is stored exactly as given, including null. getErrorJson() then omits
        // "message".
        this.reason = reason;
    }

    public static Nc2SdkError build(Domain domain, Error error) {
        return new Nc2SdkError(domain, error);
    }

    public static Nc2SdkError build(Domain domain, Error error, String reason) {
        return new Nc2SdkError(domain, error, reason);
    }


    /**
     * Only JSONException is caught, and it turns into a null return, so callers must handle null.
     * A null domain throws NullPointerException from getDomainCode() instead. The keys "domain",
     * "error" and "message" form the JSON shape this class emits.
     */
    public static JSONObject makeErrorJsonObject(Domain domain, int error, String reason) {
        try {
            JSONObject errorObject = new JSONObject();
            errorObject.put("domain", domain.getDomainCode());
            errorObject.put("error", error);
            // With the org.json put contract, a null reason removes the key rather than storing
            // it, so the object then has no "message" entry.
            errorObject.put("message", reason);
            return errorObject;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Enum toString() is not overridden, so the message equals the constant name, e.g.
     * "MISSING_PARAMETER". A null error throws NullPointerException here.
     */
    public static JSONObject makeErrorJsonObject(Domain domain, Error error) {
        return makeErrorJsonObject(domain, error, error.toString());
    }

    public static JSONObject makeErrorJsonObject(Domain domain, Error error, String reason) {
        return makeErrorJsonObject(domain, error.getErrorCode(), reason);
    }


    /**
     * Call this only when hasError() is true. A null error reaches error.getErrorCode() in the
     * overload it delegates to and throws NullPointerException. That exception is not caught,
     * unlike JSONException.
     */
    public JSONObject getErrorJson() {
        return makeErrorJsonObject(domain, error, reason);
    }

    /**
     * True only for a non-null error. The domain and reason are not looked at.
     */
    public boolean hasError() {
        return (error != null);
    }


    @Override
    public String toString() {
        // Enum fields print their constant names, and null fields print as "null".
        return "Nc2SdkError{" +
                "domain=" + domain +
                ", error=" + error +
                ", reason='" + reason + '\'' +
                '}';
    }
}
