/*
 * Maps SDK failures to numeric codes and reports them as JSON. The Error enum pairs each
 * client-side failure with a six-digit code, buildErrorJsonObject turns one into an NcJSONObject
 * with "error" and "text" fields, and Error.getError maps a code back to its constant. The nested
 * NP interface holds server-side codes, which are all below 100100 and so never collide with Error
 * codes; isInvalidSession and shouldRefreshSession classify those server codes for session
 * handling. Nothing here keeps mutable state, so the helpers can be called in any order.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static helpers, constants and nested types, so callers use it without creating an
 * instance.
 */
public class NcError {

	/**
	 * Key under which buildErrorJsonObject stores the numeric code; the other three keys are
	 * public names for callers that read or build error objects elsewhere.
	 */
	public static final String KEY_ERROR = "error";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_DOMAIN = "domain";

	/**
	 * Builds a two-field result: the error's numeric code under "error" and a human-readable
	 * string under "text". A null error throws NullPointerException at getErrorCode, because it is
	 * dereferenced before anything else.
	 */
	public static NcJSONObject buildErrorJsonObject(Error error, String text) {
		NcJSONObject object = new NcJSONObject();
		object.put(KEY_ERROR, error.getErrorCode());
		// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to
		// error.toString(). Error does not override toString, so this yields the constant name,
		// e.g. NETWORK_TIMEOUT gives text "NETWORK_TIMEOUT" and error 100105.
		if (TextUtils.isEmpty(text)) {
			object.put("text", error.toString());
		} else {
			object.put("text", text);
		}
		return object;
	}

	/**
	 * Expects a server-side NP code, not an Error code: isInvalidSession(3101) is true, but
	 * isInvalidSession(Error.INVALID_SESSION.getErrorCode()), which passes 100201, is false.
	 * Exactly four values return true: 3101, 3102, 3018 and 3100.
	 */
	public static boolean isInvalidSession(int errorCode) {
		return errorCode == NP.SESSION_INVALID || errorCode == NP.SESSION_NOT_FOUND
				|| errorCode == NP.CLIENT_NOT_FOUND || errorCode == NP.SESSION_TIMEOUT;
	}

	/**
	 * True only for 3325. That value is not one of the four accepted by isInvalidSession, so no
	 * code makes both methods return true.
	 */
	public static boolean shouldRefreshSession(int errorCode) {
		return errorCode == NP.SESSION_PERSISTENT;
	}

	/**
	 * Client-side error catalogue; each constant carries its own code, so codes do not depend on
	 * declaration order and constants can be reordered without changing what callers receive.
	 */
	public enum Error {
		/**
		 * UNKNOWN doubles as the fallback that getError returns for any code with no matching
		 * constant.
		 */
		UNKNOWN(100100),
		NOT_INITIALIZED(100101),
		EMPTY_APP_ID_OR_APP_SIGNATURE(100102),
		UNAVAILABLE_SERVER(100103),
		NETWORK_NO_CONNECTION(100104),
		NETWORK_TIMEOUT(100105),
		INVALID_JSON_DATA(100106),
		INVALID_PARAMETER(100107),
		USER_CANCELED(100108),
		INVALID_RESPONSE_DATA(100109),
		NOT_FOUND_GOOGLE_ACCOUNT(100110),
		ABNORMAL_TERMINATED(100111),
		NETWORK_ERROR(100112),
		GOOGLE_PLAY_SERVICES_NOT_AVAILABLE(100113),
		NOT_LOGGED_IN(100114),
		INVALID_PERMISSION(100115),
		TOO_BUSY(100116),
		NO_DATA(100117),
		NOT_SET_SERVER_URL(100118),
		OS_VERSION_NOT_SUPPORTED(100119),
		APPLICATION_NOT_INSTALLED(100120),
		TRANSACTION_ID_NOT_FOUND(100121),
		DUPLICATED_KEY(100122),
		DISABLE_LOG(100123),
		GAME_ACCOUNT_ID_NOT_FOUND(100124),
		DECRYPTION_FAIL(100125),
		CRYPTO_KEY_NOT_FOUND(100126),
		SERVICE_UNAVAILABLE(100128),
		CIRCUIT_BREAKING(100129),
		GATEWAY_TIMEOUT(100130),

		INVALID_SESSION(100201),
		ACCOUNT_NOT_ASSOCIATED(100202),
		ACCOUNT_MISMATCHED(100203),
		FACEBOOK_LOGIN_FAIL(100204),
		GOOGLE_LOGIN_FAIL(100205),
		PLAYNC_LOGIN_FAIL(100206),
		NOT_AVAILABLE_APPLE_GAME_CENTER(100207),
		GOOGLE_SIGN_IN_FAIL(100208),
		SESSION_NOT_CREATED(100209),
		MOVE_ACCOUNT_INVALID_SESSION(100210),
		TWITTER_FAIL(100212),
		BEANFUN_LOGIN_FAIL(100213),
		BEANFUN_SDK_FAIL(100214),
		GAME_ACCOUNT_ID_ARE_THE_SAME(100215),
		FACEBOOK_GRAPH_REQUEST_FAIL(100216),
		FAILED_GUARDIAN_POLICY(100217),
		NOT_IMPLEMENTATION_POLICY(100218),
		LINE_FAIL(100219),
		NOT_SUPPORTED_LOGIN_TYPE(100222),

		INVALID_ITEM_TYPE(100301),
		INVALID_ITEM_INFO(100302),
		NOT_EXIST_INCOMPLETED_PAYMENTS(100306),
		IAB_SETUP(100307),
		IAB_QUERY_INVENTORY_FAIL(100308),
		IAB_PURCHASE_FAIL(100309),
		IAB_ITEM_ALREADY_OWNED(100310),
		IAB_INVALID_GOODS_KEY(100311),
		IAB_INVALID_PURCHASE_STATE(100312),
		IAB_CONSUMING_ITEM(100313),
		NOT_SUPPORTED_BILLING_API_VERSION(100319),
		NOT_SUPPORTED_STORE(100320),
		INVALID_PAYMENT_ID(100323),
		ITEM_ALREADY_OWNED(100325),
		REFUND_INIT_ERROR(100326),
		EXIST_UNFINISHED_ORDER_DATA(100327),
		INVALID_PG_ID(100328),
		IAB_DEVELOPER_ERROR(100329),
		NOT_SUPPORTED_FEATURE(100330),
		IAB_ITEM_NOT_OWNED(100331),
		IAB_ITEM_UNAVAILABLE(100332),
		ITEM_TYPE_NOT_SUPPORTED(100333),
		SUBS_EXTRA_ERROR(100334),
		SUBS_PURCHASE_AT_DIFF_STORE(100335),
		SUBS_PURCHASE_SAME_SUBS(100336),
		SUBS_DIFF_GAME_ACCOUNT_PURCHASED_SAME_SUBS(100337),
		SUBS_DIFF_GAME_ACCOUNT_PURCHASED_GROUP_SUBS(100338),
		SUBS_INVALID_PURCHASE_TOKEN(100339),
		SUBS_PG_NOT_OWN_PURCHASE_TOKEN(100340),
		SUBS_GROUP_CONTAINS_ACCOUNT_HOLD(100341),
		SUBS_PROMOTION_REFUND_ABUSED(100342),


		FACEBOOK_GAME_REQUESTS_FAIL(100401),

		EMPTY_SENDER_ID(100501),
		EMPTY_DEVICE_TOKEN(100502),
		EMPTY_OPTIONS(100503),
		ALREADY_REGISTERED_DEVICE_TOKEN(100504),

		DUPLICATED_EXECUTION(100701),
		NOT_SET_LATENCY_SERVER_URL(100702),
		NOT_FOUND_LOCATION(100703),

		INQUIRY_UNKNOWN(100901),
		INQUIRY_FILESERVER_ERROR(100902),
		INQUIRY_INVALID_TOKEN(100903),
		INQUIRY_EXPIRED_TOKEN(100904),
		INQUIRY_EXCEED_MAX_UPLOAD(100905),
		INQUIRY_EXCEED_FILE_SIZE(100906),
		INQUIRY_INVALID_FILE_TYPE(100907),
		INQUIRY_INVALID_REQUEST(100908),
		INQUIRY_INVALID_CHANNEL(100909),
		INQUIRY_CANNOT_FIND_FILE(100910),

		DEVICE_ID_NOT_FOUND(101701),
		DEVICE_SIGNATURE_EXTRACTION_FAILED(101702),

		ONE_STORE_FAIL(101901),
		ONE_STORE_EMPTY_AID(101902),
		ONE_STORE_NEED_UPDATE(101903),
		ONE_STORE_SECURITY_ERROR(101904),
		ONE_STORE_CANNOT_CONNECT(101905),
		ONE_STORE_PURCHASE_FAIL(101906),
		ONE_STORE_ITEM_NOT_FOUND(101907),
		ONE_STORE_NOT_EXIST_PURCHASE(101908),
		ONE_STORE_NEED_LOGIN(101909),
		ONE_STORE_ITEM_NOT_OWNED(101910),
		ONE_STORE_ITEM_ALREADY_OWNED(101911),
		ONE_STORE_DEVELOPER_ERROR(101912),
		ONE_STORE_ITEM_UNAVAILABLE(101913),
		ONE_STORE_BILLING_UNAVAILABLE(101914),
		ONE_STORE_SERVICE_UNAVAILABLE(101915),
		ONE_STORE_UNDEFINED(101916),
		ONE_STORE_UNKNOWN(101917),

		FACEBOOK_SHARE_LINK_FAIL(102201),

		RESOURCE_DENY(102303),

		SIMPLE_AUTH_ACCOUNT_NOT_STORED(102401),

		SAMSUNG_IAP_ITEM_NOT_FOUND(102501),
		SAMSUNG_IAP_NOT_EXIST_PURCHASE(102502),
		SAMSUNG_IAP_FAIL(102503),

		PROFILE_IMAGE_FILESERVER_ERROR(102601),
		PROFILE_IMAGE_CREATE_IMAGE_ERROR(102602),
		PROFILE_IMAGE_NOT_FOUND_UPLOAD_URL_ERROR(102603),
		PROFILE_IMAGE_CHECK_IMAGE_ERROR(102604),

		YETI_STREAMING_NOT_REGISTERED(102701),
		YETI_STREAMING_CLIURL_IS_NULL(102702),
		YETI_STREAMING_REGISTER_USER_ERROR(102703),
		YETI_STREAMING_MEDIA_PROJECTION_INVALID(102704),
		YETI_STREAMING_HELP_ACTIVITY_INVALID(102705),
		YETI_STREAMING_CONTEXT_IS_NULL(102706),
		YETI_STREAMING_REQUEST_CODE_INVALID(102707),
		YETI_STREAMING_SERVICE_ALREADY_BOUND(102708),
		YETI_STREAMING_PERMISSIONS_NOT_GRANTED(102709),
		YETI_STREAMING_NOTI_MANAGER_IS_NULL(102710),
		YETI_STREAMING_AGENT_JOIN_FAIL(102711),
		YETI_STREAMING_AGENT_GAME_STARTED_FAIL(102712),
		YETI_STREAMING_SERVICE_ALREADY_STOPPED(102713),

		ITEM_TRADE_INVALID_API_PATH(102801),

		CALL_API_INVALID_PATH(102901);

		/**
		 * Package-private and final; read from outside through getErrorCode.
		 */
		final int nativeInt;

		Error(int nativeInt) {
			this.nativeInt = nativeInt;
		}

		/**
		 * Linear search that returns the first constant whose code equals errorCode. For example,
		 * getError(100105) returns NETWORK_TIMEOUT, while getError(42), an NP value, returns
		 * UNKNOWN because no Error code is that small.
		 */
		public static Error getError(int errorCode) {
			// values() returns a fresh copy of the constant array on every call, so each lookup
			// allocates and scans the whole array in the worst case.
			Error[] values = values();
			for (Error value : values) {
				if (value.getErrorCode() == errorCode) {
					return value;
				}
			}
			// Unmatched codes are never reported as null, so callers need no null check but cannot
			// tell a real UNKNOWN (100100) from a missing mapping.
			return UNKNOWN;
		}

		/**
		 * This is the value buildErrorJsonObject writes under "error" and the value getError
		 * matches against.
		 */
		public int getErrorCode() {
			return nativeInt;
		}
	}

	/**
	 * Fields in an interface are implicitly public, static and final, so these are compile-time
	 * constants for codes that come back from the server; they share no numbering with Error.
	 */
	public interface NP {
		public static final int APP_DUPLICATED = 7605;
		public static final int CREDENTIAL_DUPLICATED = 7604;
		public static final int DISCONNECTED = 7;
		public static final int FAILED_TO_CONNECTION_TIMED_OUT = 42; // NC Reconnect timed out.
		public static final int FAILED_TO_CONNECT_TO_THE_SERVER = 26; // NC Could not connect to the server.
		public static final int USER_CANCELED = 1;

		public static final int TOKEN_NOT_FOUND = 3301; // 인증 토큰을 찾을 수 없습니다.
		public static final int TOKEN_INVALID = 3303; // 인증 토큰이 만료되었거나 유효하지 않습니다.
		public static final int CHANNEL_ALREADY_EXISTS = 9201; // 같은 이름의 채널이 존재합니다.
		public static final int CHANNEL_INVALID_REQUEST = 9202; // 채널의 상태가 요청한 조작을 수행하기에 적합하지 않습니다.
		public static final int CHANNEL_INVALID_PARAMETER = 9203; // 채널 매개변수가 올바르지 않습니다.
		public static final int CHANNEL_MEMBER_NOT_FOUND = 9204; // 채널에서는 찾을 수 없는 참여자입니다.
		public static final int CHANNEL_MEMBER_BANNED = 9205; // 채널에서 추방당했기 때문에 해당 채널에는 접속할 수 없습니다.
		public static final int CHANNEL_TOO_MANY_MEMBER = 9206;
		public static final int CHANNEL_INVALID_SCOPE = 9207; // 채널 범위 조작을 사용할 수 없는 권한입니다.
		public static final int CHANNEL_INVALID_PASSWORD = 9208; // 채널 패스워드가 일치하지 않습니다.
		public static final int CHANNEL_INVALID_INVITE_TOKEN = 9209; // 유효하지 않은 채널 초대 토큰입니다.
		public static final int CHANNEL_PERMISSION_DENIED = 9210; // 채널 조작 권한이 없습니다.
		public static final int CHANNEL_ROLE_CHANGE_BLOCKED = 9211; // 해당 채널에서 권한 변경이 잠겼습니다.
		public static final int CHANNEL_LISTENER_NOT_EXISTS = 9212; // 채널의 리스너를 찾을 수 없습니다.
		public static final int CHANNEL_MSG_FLOODING = 9213; // 채널 메시지 차단 상태입니다.
		public static final int CHANNEL_USER_MSG_FLOODING = 9214; // 채널에서 대상 참여자의 메시지가 차단 상태입니다.
		public static final int CHANNEL_INVALID_GROUP_TOKEN = 9303;
		public static final int CHANNEL_INVALID_APPID = 9304;
		public static final int CHANNEL_MEMBER_EXISTS = 3005; // 채널에 참여하고 있는 참여자와 아이디가 겹칩니다.
		public static final int CHANNEL_NOT_FOUND = 3008;
		public static final int ACCS_PERMISSION_BANNED = 3746; // 접근 금지 계정입니다.
		public static final int ACCOUNT_NOT_FOUND = 3002; // 계정을 찾을 수 없습니다.
		public static final int KEY_NOT_FOUND = 3010;
		public static final int CLIENT_NOT_FOUND = 3018;
		public static final int NCPAYMENT_PAYMENT_ID_NOT_EXIST = 6805; // 결제 ID가 존재하지 않음.
		public static final int NCPAYMENT_INVALID_PARAM = 6800; // 결제 매개변수 객체가 잘못되었습니다.
		public static final int NCPAYMENT_DATA_MISMATCH = 6801; // 결제와 제출된 매개변수 정보가 일치하지 않습니다.
		/**
		 * 6820 is not in NCPAYMENT_PURCHASE_ERROR_LIST, so a membership test on that list returns
		 * false for a pending purchase.
		 */
		public static final int NCPAYMENT_GOOGLE_PURCHASE_STATUS_PENDING = 6820; // 펜딩 상태의 구글 결제가 발생하였습니다.
		public static final int IDENTICAL_USER = 3780;
		public static final int SESSION_INVALID = 3101; // 현재 세션이 유효하지 않습니다.
		public static final int SESSION_NOT_FOUND = 3102; // 해당 세션을 찾을 수 없습니다.
		public static final int SESSION_TIMEOUT = 3100; // 세션이 만료되었습니다.
		public static final int SESSION_PERSISTENT = 3325; // 장기 세션입니다.
		public static final int NO_AUTHORIZATION = 49;
		public static final int SYSTEM_IS_UNDER_MAINTENANCE = 167;

		public static final int NEED_EMAIL_VALIDATED = 3320;

		public static final int BANNED = 3719;
		public static final int GAME_BANNED = 3720;
		public static final int LIMITED_AGE = 3717;
		public static final int NEED_GAME_AGREEMENT = 3718;

		public static final int EXTERNAL_ASSOCIATION_EXISTS = 3329;
		public static final int EXTERNAL_ASSOCIATION_NOT_FOUND = 3330;
		public static final int INVALID_PASSWORD = 11;

		public static final int PROFILE_CONTACT_NOT_FOUND = 6413; // 계정 프로필의 보조 연락처를 찾지 못했습니다.
		public static final int USER_EMAIL_NOT_FOUND = 6416;

		/**
		 * Arrays.asList gives a fixed-size list: set() works but add() and remove() throw
		 * UnsupportedOperationException. contains(int) autoboxes, so contains(6805) is true and
		 * contains(6808) is false, since 6808 is skipped between 6807 and 6809.
		 */
		public static final List<Integer> NCPAYMENT_PURCHASE_ERROR_LIST = Arrays.asList(
				6800, // NCPAYMENT_INVALID_PARAM
				6801, // NCPAYMENT_DATA_MISMATCH
				6802,
				6803,
				6804,
				6805, // NCPAYMENT_PAYMENT_ID_NOT_EXIST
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
				6889
		);

		/**
		 * Same fixed-size Arrays.asList behaviour as the payment list. It holds 80001 through
		 * 80012 and then jumps to 80033, so for example contains(80020) returns false.
		 */
		public static final List<Integer> NCLOGGER_MAP_LOG_ERROR_LIST = Arrays.asList(
				80001,
				80002,
				80003,
				80004,
				80005,
				80006,
				80007,
				80008,
				80009,
				80010,
				80011,
				80012,
				80033
		);

		public static final int ACCS_PERMISSION_DENIED = 3713; // 권한이 없습니다.
		public static final int APP_NOT_ALLOWED_IP = 3790; // 애플리케이션의 허용되지 않은 IP입니다.
		public static final int HOME_DC_LOGIN_REQUIRED = 3349;
		public static final int GAME_ACCOUNT_NOT_CHANGEABLE = 3802;	// unit game account id have not changeable value.
		public static final int DOUBLE_LOGIN = 3716;
		public static final int NOT_ALLOWED_IP = 3721;

		public static final int DORMANT_USER = 3766;                        // Is a dormant user.
		public static final int USER_OF_WITHDRAWAL = 3764;                 // In the withdrawal process user.
		public static final int TENTATIVE_USER = 3765;                      // The user has taken the membership ID is being tentatively.
		public static final int MEMBER_UNDER_AGE_14 = 8802;

		public static final int DEVICEAUTH_INVALID_DEVICE = 9004;
		public static final int DEVICEAUTH_NEED_FACTOR_UPDATE = 9005;

		public static final int GROUP_INVALID_TOKEN = 9301; // 그룹 초대 토큰 권한이 없습니다.
		public static final int GROUP_INVALID_PARAMETER = 9302;
		public static final int GROUP_NOT_FOUND = 3019;

		public static final int NEED_SIGNUP = 24900; // 회원가입이 필요 합니다.
		public static final int NEED_GUARDIAN_AGREEMENT = 24902; // 서비스 이용동의가 필요합니다.
		public static final int GUARDIAN_EXCEED_SEND_EMAIL_LIMIT = 25908; // 하루 이메일 전송 제한 횟수를 초과하였습니다.
		public static final int GUARDIAN_EXCEED_VERIFY_EMAIL_LIMIT = 25909; // 하루 본인확인 시도 제한 횟수를 초과하였습니다.
	}
}
