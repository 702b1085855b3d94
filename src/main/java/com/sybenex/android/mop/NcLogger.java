/*
 * Exposes analytics logging and user-context setters as static calls that end in the MapManager
 * singleton obtained through MapManager.get(). Short overloads mostly supply null for a missing
 * callback or MetaData, or a fixed default, and forward to one full overload per operation. Send
 * operations stamp the MetaData with TAG, the method name and an NcDomain constant, wrap the
 * callback with ApiLogHelper, build a Validate over both, record a log line, and stop if
 * validation fails. Setters follow the same steps without a callback, then close the API log
 * through ApiLogManager after MapManager applies the value. The class holds no mutable state; only
 * the TAG constant is shared.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

public class NcLogger {
	/**
	 * Passed to setApiInfo as the class part of each API record, next to the literal method name
	 * and the NcDomain constant.
	 */
	private static final String TAG = "NcLogger";

	/**
	 * The private constructor blocks instantiation, so the class is used only through its static
	 * methods.
	 */
	private NcLogger() {
	}

	public static void sendAbLog(final String name, final Double label, final Double id) {
		// The cast is required because two four-argument sendAbLog overloads end in MetaData and
		// in NcCallback; a bare null would be an ambiguous call and would not compile.
		NcLogger.sendAbLog(name, label, id, (MetaData)null);
	}

	public static void sendAbLog(final String name, final Double label,
			final Double id, final MetaData metaData) {
		NcLogger.sendAbLog(name, label, id, (NcCallback) null, metaData);
	}

	public static void sendAbLog(final String name, final Double label,
			final Double id, final NcCallback callback) {
		NcLogger.sendAbLog(name, label, id, callback, (MetaData)null);
	}

	public static void sendAbLog(final String name, final Double label,
			final Double id, NcCallback callback, final MetaData metaData) {
		// The shorter overloads reach here with metaData null. The result of MetaData.get, stamped
		// with this API's name and domain, is held in metaDatum, and that object is what the rest
		// of the method passes on.
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendAbLog", NcDomain.NcLogger_SendAbLog);

		// The callback is wrapped after the API info is set because wrap receives metaDatum.
		// Reassigning the parameter means Validate and MapManager both get the wrapped callback; a
		// null callback from a short overload is also handed to wrap.
		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		// The log labels do not follow the parameter names: label is printed as value1 and id as
		// value2.
		validate.setLog("name=%s, value1=%s, value2=%s", name, label, id);

		// No validators are added here, so whether this returns depends only on the checks
		// Validate makes by itself; on failure MapManager is not called.
		if (!validate.isValid()) return;

		MapManager.get().sendAbLog(name, label, id, callback, metaDatum);
	}

	public static void sendCampaignClickLog(String campaignId) {
		// The cast selects the two-argument MetaData overload, since a two-argument NcCallback
		// overload also exists and a bare null would be ambiguous.
		NcLogger.sendCampaignClickLog(campaignId, (MetaData)null);
	}

	public static void sendCampaignClickLog(String campaignId, MetaData metaData) {
		NcLogger.sendCampaignClickLog(campaignId, (NcCallback) null, metaData);
	}

	/**
	 * 광고 클릭 로그 전송 API.
	 *
	 * @param campaignId 광고 캠페인 ID
	 */
	public static void sendCampaignClickLog(String campaignId, NcCallback callback) {
		NcLogger.sendCampaignClickLog(campaignId, callback, (MetaData)null);
	}

	/**
	 * 광고 클릭 로그 전송 API.
	 *
	 * @param campaignId 광고 캠페인 ID
	 */
	public static void sendCampaignClickLog(String campaignId, NcCallback callback, MetaData metaData) {
		// Same sequence as the other sends: stamp API info, wrap the callback, validate, then
		// delegate; the domain constant is what distinguishes this API in the record.
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendCampaignClickLog", NcDomain.NcLogger_SendCampaignClickLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		// campaignId is only logged; no validator is added for it, so a null or empty id is not
		// rejected by this method itself.
		validate.setLog("campaignId=%s", campaignId);

		if (!validate.isValid()) return;

		MapManager.get().sendCampaignClickLog(campaignId, callback, metaDatum);
	}

	public static void sendCampaignViewLog(String campaignId, long showTime) {
		// The cast picks the three-argument MetaData overload over the NcCallback one with the
		// same leading parameters.
		NcLogger.sendCampaignViewLog(campaignId, showTime, (MetaData)null);
	}

	public static void sendCampaignViewLog(String campaignId, long showTime, MetaData metaData) {
		NcLogger.sendCampaignViewLog(campaignId, showTime, (NcCallback)null, metaData);
	}

	/**
	 * 광고 시청 로그 전송 API.
	 *
	 * @param campaignId 광고 캠페인 ID
	 * @param showTime   광고 시청 시간
	 */
	public static void sendCampaignViewLog(String campaignId, long showTime, NcCallback callback) {
		NcLogger.sendCampaignViewLog(campaignId, showTime, callback, (MetaData)null);
	}

	/**
	 * 광고 시청 로그 전송 API.
	 *
	 * @param campaignId 광고 캠페인 ID
	 * @param showTime   광고 시청 시간
	 */
	public static void sendCampaignViewLog(String campaignId, long showTime, NcCallback callback, MetaData metaData) {
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendCampaignViewLog", NcDomain.NcLogger_SendCampaignViewLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		// %d fits showTime because it is a long; the value is labelled duration in the log.
		validate.setLog("campaignId=%s, duration=%d", campaignId, showTime);

		if (!validate.isValid()) return;

		MapManager.get().sendCampaignViewLog(campaignId, showTime, callback, metaDatum);
	}

	@Deprecated
	public static void sendCustomLog(String eventId, String viewId, MetaData metaData) {
		// Passes null for objectId, userId and all three maps and lands in the deprecated form
		// with three maps, which then sets completed to true.
		NcLogger.sendCustomLog(eventId, viewId, null, null, null, null, null, metaData);
	}

	/**
	 * 사용자정의 로그 전송 API.
	 */
	@Deprecated
	public static void sendCustomLog(String eventId, String viewId, String objectId, String userId, MetaData metaData) {
		NcLogger.sendCustomLog(eventId, viewId, objectId, userId, null, null, null, metaData);
	}

	@Deprecated
	public static void sendCustomLog(String eventId, String viewId, String objectId, String userId, Map<String, Long> properties, MetaData metaData) {
		NcLogger.sendCustomLog(eventId, viewId, objectId, userId, properties, null, null, metaData);
	}

	@Deprecated
	public static void sendCustomLog(String eventId, String viewId, String objectId, String userId, Map<String, Long> properties, Map<String, String> userProperties, Map<String, Long> userMetrics, MetaData metaData) {
		// The deprecated forms have no completed flag, so this fixes it to true; in the log it
		// appears as forceSend.
		sendCustomLog(eventId, viewId, objectId, userId, properties, userProperties, userMetrics, true, metaData);
	}

	/**
	 * 사용자정의 로그 전송 API.
	 */
	public static void sendCustomLog(String eventId, String viewId, String objectId, String userId, Map<String, Long> properties, Map<String, String> userProperties, Map<String, Long> userMetrics, boolean completed) {
		// The cast chooses the MetaData overload over the NcCallback one that takes the same nine
		// leading arguments.
		sendCustomLog(eventId, viewId, objectId, userId, properties, userProperties, userMetrics, completed, (MetaData)null);
	}

	/**
	 * 사용자정의 로그 전송 API.
	 */
	public static void sendCustomLog(String eventId, String viewId, String objectId, String userId, Map<String, Long> properties, Map<String, String> userProperties, Map<String, Long> userMetrics, boolean completed, MetaData metaData) {
		sendCustomLog(eventId, viewId, objectId, userId, properties, userProperties, userMetrics, completed, null, metaData);
	}

	/**
	 * 사용자정의 로그 전송 API.
	 */
	public static void sendCustomLog(String eventId, String viewId, String objectId, String userId, Map<String, Long> properties, Map<String, String> userProperties, Map<String, Long> userMetrics, boolean completed, NcCallback callback) {
		sendCustomLog(eventId, viewId, objectId, userId, properties, userProperties, userMetrics, completed, callback, null);
	}

	/**
	 * 사용자정의 로그 전송 API.
	 */
	public static void sendCustomLog(String eventId, String viewId, String objectId, String userId, Map<String, Long> properties, Map<String, String> userProperties, Map<String, Long> userMetrics, boolean completed, NcCallback callback, MetaData metaData) {
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendCustomLog", NcDomain.NcLogger_SendCustomLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		// Labels differ from the parameter names: eventId is name, viewId is category, objectId
		// and userId are param1 and param2, properties is values, the user maps are userData1 and
		// userData2, completed is forceSend. Maps are formatted with %s, so their toString text is
		// what appears.
		validate.setLog("name=%s, category=%s, param1=%s, param2=%s, values=%s, userData1=%s, userData2=%s, forceSend=%s", eventId, viewId, objectId, userId, properties, userProperties, userMetrics, completed);

		if (!validate.isValid()) return;

		MapManager.get().sendCustomLog(eventId, viewId, objectId, userId, properties, userProperties, userMetrics, completed, callback, metaDatum);
	}

	/**
	 * 앱 종료 로그 전송.
	 */
	@Deprecated
	public static void sendEndLog() {
		// Maps, callback and metaData are all null; only one four-argument sendEndLog exists, so
		// no cast is needed.
		NcLogger.sendEndLog(null, null, null, null);
	}

	/**
	 * 앱 종료 로그 전송.
	 */
	@Deprecated
	public static void sendEndLog(MetaData metaData) {
		NcLogger.sendEndLog(null, null, null, metaData);
	}

	/**
	 * 앱 종료 로그 전송.
	 */
	public static void sendEndLog(Map<String, String> userProperties, Map<String, Long> userMetrics) {
		// The cast is needed because three-argument sendEndLog overloads end in MetaData and in
		// NcCallback.
		NcLogger.sendEndLog(userProperties, userMetrics, (MetaData)null);
	}

	/**
	 * 앱 종료 로그 전송.
	 */
	public static void sendEndLog(Map<String, String> userProperties, Map<String, Long> userMetrics, MetaData metaData) {
		NcLogger.sendEndLog(userProperties, userMetrics, null, metaData);
	}

	/**
	 * 앱 종료 로그 전송.
	 */
	public static void sendEndLog(Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback) {
		NcLogger.sendEndLog(userProperties, userMetrics, callback, null);
	}

	/**
	 * 앱 종료 로그 전송.
	 */
	public static void sendEndLog(Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback, MetaData metaData) {
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendEndLog", NcDomain.NcLogger_SendEndLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		validate.setLog("userData1=%s, userData2=%s", userProperties, userMetrics);

		if (!validate.isValid()) return;

		MapManager.get().sendEndLog(userProperties, userMetrics, callback, metaDatum);
	}

	/**
	 * 설치 로그 전송 API.
	 */
	@Deprecated
	public static void sendInstallLog() {
		// Each null is cast because three-argument sendInstallLog overloads end in MetaData and in
		// NcCallback; the casts pick the MetaData one.
		sendInstallLog((Map<String, String>) null, (Map<String, Long>) null, (MetaData) null);
	}

	/**
	 * 설치 로그 전송 API.
	 */
	@Deprecated
	public static void sendInstallLog(MetaData metaData) {
		NcLogger.sendInstallLog(null, null, metaData);
	}

	/**
	 * 설치 로그 전송 API.
	 */
	public static void sendInstallLog(Map<String, String> userProperties, Map<String, Long> userMetrics) {
		NcLogger.sendInstallLog(userProperties, userMetrics, (MetaData)null);
	}

	/**
	 * 설치 로그 전송 API.
	 */
	public static void sendInstallLog(Map<String, String> userProperties, Map<String, Long> userMetrics, MetaData metaData) {
		NcLogger.sendInstallLog(userProperties, userMetrics, null, metaData);
	}

	/**
	 * 설치 로그 전송 API.
	 */
	public static void sendInstallLog(Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback) {
		NcLogger.sendInstallLog(userProperties, userMetrics, callback, null);
	}

	/**
	 * 설치 로그 전송 API.
	 */
	public static void sendInstallLog(Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback, MetaData metaData) {
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendInstallLog", NcDomain.NcLogger_SendInstallLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		validate.setLog("userData1=%s, userData2=%s", userProperties, userMetrics);

		if (!validate.isValid()) return;

		MapManager.get().sendInstallLog(userProperties, userMetrics, callback, metaDatum);
	}

	/**
	 * 퍼포먼스 로그 전송 API.
	 */
	public static void sendLatencyLog() {
		// The cast separates the one-argument MetaData and NcCallback overloads.
		NcLogger.sendLatencyLog((MetaData) null);
	}

	/**
	 * 퍼포먼스 로그 전송 API.
	 */
	public static void sendLatencyLog(MetaData metaData) {
		NcLogger.sendLatencyLog(null, metaData);
	}

	/**
	 * 퍼포먼스 로그 전송 API.
	 */
	public static void sendLatencyLog(NcCallback callback) {
		NcLogger.sendLatencyLog(callback, null);
	}

	/**
	 * 퍼포먼스 로그 전송 API.
	 */
	public static void sendLatencyLog(NcCallback callback, MetaData metaData) {
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendLatencyLog", NcDomain.NcLogger_SendLatencyLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		// Nothing is logged since the operation has no arguments, but Validate is still built and
		// checked, so a failed check stops the send here as in the other methods.
		Validate validate = new Validate(callback, metaDatum);

		if (!validate.isValid()) return;

		MapManager.get().sendLatencyLog(callback, metaDatum);
	}

	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, int count, String originTransactionId, Map<String, String> userProperties, Map<String, Long> userMetrics) {
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, count, originTransactionId, userProperties, userMetrics, (MetaData)null);
	}

	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, int count, String originTransactionId, Map<String, String> userProperties, Map<String, Long> userMetrics, MetaData metaData) {
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, count, originTransactionId, userProperties, userMetrics, null, metaData);
	}

	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, int count, String originTransactionId, Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback) {
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, count, originTransactionId, userProperties, userMetrics, callback, null);
	}

	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, int count, String originTransactionId, Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback, MetaData metaData) {
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendPurchaseLog", NcDomain.NcLogger_SendPurchaseLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		// Sets 1 as the minimum for count, reported under the name goodscnt. The deprecated
		// overloads supply a count of 1, so they meet this minimum.
		validate.addValidator(new RangeValidator("goodscnt", count).setMin(1));

		// Arguments are listed in the order the format needs, not the signature order:
		// originTransactionId comes before count and is labelled campaignId. %.0f prints the price
		// without decimals, so a grossRevenue of 4.99 is logged as 5; only the log text is
		// rounded, MapManager gets the full double.
		validate.setLog("goodsName=%s, goodsId=%s, price=%.0f, currencyCode=%s, campaignId=%s, goodscnt=%d, userData1=%s, userData2=%s",
				goodsName,					// goodsName
				iap,						// iap
				grossRevenue,				// grossRevenue
				saleCurrency,				// saleCurrency
				originTransactionId,		// originTransactionId
				count,						// count
				userProperties,				// userProperties
				userMetrics					// userMetrics
		);

		if (!validate.isValid()) return;

		// MapManager takes originTransactionId before count, unlike this method's own parameter
		// order; swapping them would not compile, as one is a String and the other an int.
		MapManager.get().sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, originTransactionId, count, userProperties, userMetrics, callback, metaDatum);
	}

	@Deprecated
	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, MetaData metaData) {
		// A null fifth argument cannot fill the int count, so this resolves to the deprecated
		// overload taking originTransactionId, callback and MetaData, with all of those but
		// metaData null.
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, null, null, null, null, metaData);
	}

	/**
	 * 인앱 결제 로그 전송 API.
	 */
	@Deprecated
	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, String originTransactionId, MetaData metaData) {
		// Resolves to the same deprecated nine-argument overload as the form above, keeping
		// originTransactionId and leaving the maps and callback null.
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, originTransactionId, null, null, null, metaData);
	}

	/**
	 * 인앱 결제 로그 전송 API.
	 */
	@Deprecated
	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, String originTransactionId, Map<String, String> userProperties, Map<String, Long> userMetrics) {
		// originTransactionId, a String, cannot fill the int count of the newer eight-argument
		// overload; the cast then picks the deprecated MetaData form over the NcCallback one.
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, originTransactionId, userProperties, userMetrics, (MetaData)null);
	}

	/**
	 * 인앱 결제 로그 전송 API.
	 */
	@Deprecated
	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, String originTransactionId, Map<String, String> userProperties, Map<String, Long> userMetrics, MetaData metaData) {
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, originTransactionId, userProperties, userMetrics, null, metaData);
	}

	/**
	 * 인앱 결제 로그 전송 API.
	 */
	@Deprecated
	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, String originTransactionId, Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback) {
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, originTransactionId, userProperties, userMetrics, callback, null);
	}

	/**
	 * 인앱 결제 로그 전송 API.
	 */
	@Deprecated
	public static void sendPurchaseLog(String goodsName, String iap, double grossRevenue, String saleCurrency, String originTransactionId, Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback, MetaData metaData) {
		// Supplies a count of 1 so the deprecated forms, which have no count, reach the full
		// overload and satisfy its minimum check.
		NcLogger.sendPurchaseLog(goodsName, iap, grossRevenue, saleCurrency, 1, originTransactionId, userProperties, userMetrics, callback, metaData);
	}

	public static void sendPushLog(String pushId) {
		NcLogger.sendPushLog(pushId, (NcCallback)null);
	}

	public static void sendPushLog(String pushId, NcCallback callback) {
		NcLogger.sendPushLog(pushId, callback, null);
	}

	public static void sendPushLog(String pushId, NcCallback callback, MetaData metaData) {
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendPushLog", NcDomain.NcLogger_SendPushLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		validate.setLog("pushId=%s", pushId);

		if (!validate.isValid()) return;

		MapManager.get().sendPushLog(pushId, callback, metaDatum);
	}

	/**
	 * Package-private; unlike the public sends it sets no API info, wraps no callback and runs no
	 * validation.
	 */
	static void sendSdkCustomPaymentLog(String purchaseId, String parentId, String itemId, boolean completed, String itemName, String campaignId) {
		sendSdkCustomPaymentLog(purchaseId, parentId, itemId, completed, itemName, campaignId, null);
	}
	static void sendSdkCustomPaymentLog(String purchaseId, String parentId, String itemId, boolean completed, String itemName, String campaignId, MetaData metaData) {
		// metaData goes to MapManager as received, which is null when reached through the
		// six-argument form.
		MapManager.get().sendSdkCustomPaymentLog(purchaseId, parentId, itemId, completed, itemName, campaignId, metaData);
	}

	/**
	 * 앱 실행 로그 전송 API.
	 */
	@Deprecated
	public static void sendStartLog() {
		// Forwards with null maps, callback and metaData to the only four-argument sendStartLog.
		NcLogger.sendStartLog(null, null, null, null);
	}

	/**
	 * 앱 실행 로그 전송 API.
	 */
	@Deprecated
	public static void sendStartLog(MetaData metaData) {
		NcLogger.sendStartLog(null, null, null, metaData);
	}

	/**
	 * 앱 실행 로그 전송 API.
	 */
	public static void sendStartLog(Map<String, String> userProperties, Map<String, Long> userMetrics) {
		// The cast picks the three-argument MetaData overload over the NcCallback one.
		NcLogger.sendStartLog(userProperties, userMetrics, (MetaData)null);
	}

	/**
	 * 앱 실행 로그 전송 API.
	 */
	public static void sendStartLog(Map<String, String> userProperties, Map<String, Long> userMetrics, MetaData metaData) {
		NcLogger.sendStartLog(userProperties, userMetrics, null, metaData);
	}

	/**
	 * 앱 실행 로그 전송 API.
	 */
	public static void sendStartLog(Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback) {
		NcLogger.sendStartLog(userProperties, userMetrics, callback, null);
	}

	/**
	 * 앱 실행 로그 전송 API.
	 */
	public static void sendStartLog(Map<String, String> userProperties, Map<String, Long> userMetrics, NcCallback callback, MetaData metaData) {
		MetaData metaDatum = MetaData.get(metaData).setApiInfo(TAG, "sendStartLog", NcDomain.NcLogger_SendStartLog);

		callback = ApiLogHelper.wrap(callback, metaDatum);

		Validate validate = new Validate(callback, metaDatum);
		validate.setLog("userData1=%s, userData2=%s", userProperties, userMetrics);

		if (!validate.isValid()) return;

		MapManager.get().sendStartLog(userProperties, userMetrics, callback, metaDatum);
	}

	/**
	 * AB Test 진행중인 정보를 입력
	 *
	 * @param abInfo key = AB Info Name, Value = AB Info Value
	 */
	public static void setAbInfo(Map<String, String> abInfo) {
		NcLogger.setAbInfo(abInfo, (MetaData)null);
	}

	/**
	 * AB Test 진행중인 정보를 입력
	 *
	 * @param abInfo key = AB Info Name, Value = AB Info Value
	 */
	public static void setAbInfo(Map<String, String> abInfo, MetaData metaData) {
		// The parameter itself is replaced with the stamped MetaData. Validate is built without a
		// callback, since setters take none.
		metaData = MetaData.get(metaData).setApiInfo(TAG, "setAbInfo", NcDomain.NcLogger_SetAbInfo);

		Validate validate = new Validate(metaData);
		validate.setLog("abInfo=%s", abInfo);

		// On failure this returns before MapManager and before ApiLogManager.end, so this method
		// does not end the API log on that path.
		if (!validate.isValid()) return;

		MapManager.get().setAbInfo(abInfo);
		// The API log is ended only after MapManager has applied abInfo; moving this above the
		// MapManager call would close the log before the value is set.
		ApiLogManager.get().end(metaData);
	}

	/**
	 * 분석 설정 정보를 MAP 포맷으로 전달.
	 */
	public static boolean setConfiguration(Map<String, Object> configuration) {
		return NcLogger.setConfiguration(configuration, (MetaData)null);
	}

	/**
	 * 분석 설정 정보를 MAP 포맷으로 전달.
	 */
	public static boolean setConfiguration(Map<String, Object> configuration, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "setConfiguration", NcDomain.NcLogger_SetConfiguration);

		Validate validate = new Validate(metaData);
		// A null configuration is checked under the name params; among the setters, only this one
		// adds a validator.
		validate.addValidator(new NotNullValidator("params", configuration));

		// A failed check returns false without calling MapManager or ending the API log, so
		// callers see false both for rejected input and for a false from MapManager.
		if (!validate.isValid()) return false;

		// The API log is ended after the configuration is applied, with the result MapManager
		// returns. The caller receives that same value.
		boolean result = MapManager.get().setConfiguration(configuration);
		ApiLogManager.get().end(Boolean.valueOf(result), metaData);
		return result;
	}

	/**
	 * 앱 다운로드 유입 정보 전달 API
	 */
	public static void setReferrer(String referrer) {
		NcLogger.setReferrer(referrer, null);
	}

	/**
	 * 앱 다운로드 유입 정보 전달 API
	 */
	public static void setReferrer(String referrer, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "setReferrer", NcDomain.NcLogger_SetReferrer);

		Validate validate = new Validate(metaData);
		// referrer is logged but has no validator of its own; once validation passes it goes to
		// MapManager as given.
		validate.setLog("referrer=%s", referrer);

		if (!validate.isValid()) return;

		MapManager.get().setReferrer(referrer);
		ApiLogManager.get().end(metaData);
	}

	/**
	 * 스토어 정보 입력
	 * (OneStore, Google, Apple App, ...)
	 *
	 * @param store 스토어 정보
	 */
	public static void setStore(String store) {
		NcLogger.setStore(store, null);
	}

	/**
	 * 스토어 정보 입력
	 * (OneStore, Google, Apple App, ...)
	 *
	 * @param store 스토어 정보
	 */
	public static void setStore(String store, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "setStore", NcDomain.NcLogger_SetStore);

		Validate validate = new Validate(metaData);
		// store is free text; it is logged and passed on without a format or null check in this
		// method.
		validate.setLog("store=%s", store);

		if (!validate.isValid()) return;

		MapManager.get().setStore(store);
		ApiLogManager.get().end(metaData);
	}

	/**
	 * 사용자 그룹 정보를 입력
	 *
	 * @param info1 사용자 정보 1
	 * @param info2 사용자 정보 2
	 */
	public static void setUserGroup(String info1, String info2) {
		NcLogger.setUserGroup(info1, info2, null);
	}

	/**
	 * 사용자 그룹 정보를 입력
	 *
	 * @param info1 사용자 정보 1
	 * @param info2 사용자 정보 2
	 */
	public static void setUserGroup(String info1, String info2, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "setUserGroup", NcDomain.NcLogger_SetUserGroup);

		Validate validate = new Validate(metaData);
		// Both group values are logged, as userGroup1 and userGroup2, and neither has a validator
		// of its own.
		validate.setLog("userGroup1=%s, userGroup2=%s", info1, info2);

		if (!validate.isValid()) return;

		MapManager.get().setUserGroup(info1, info2);
		ApiLogManager.get().end(metaData);
	}

	/**
	 * 로그인한 사용자의 ID 입력
	 *
	 * @param playerId 사용자 ID
	 */
	public static void setUserId(String playerId) {
		NcLogger.setUserId(playerId, null);
	}

	/**
	 * 로그인한 사용자의 ID 입력
	 *
	 * @param playerId 사용자 ID
	 */
	public static void setUserId(String playerId, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "setUserId", NcDomain.NcLogger_SetUserId);

		Validate validate = new Validate(metaData);
		// playerId is logged under the label userId.
		validate.setLog("userId=%s", playerId);

		if (!validate.isValid()) return;

		MapManager.get().setUserId(playerId);
		ApiLogManager.get().end(metaData);
	}

	/**
	 * 로그인한 사용자의 레벨 정보 입력
	 *
	 * @param level 사용자 레벨
	 */
	public static void setUserLevel(int level) {
		NcLogger.setUserLevel(level, null);
	}

	/**
	 * 로그인한 사용자의 레벨 정보 입력
	 *
	 * @param level 사용자 레벨
	 */
	public static void setUserLevel(int level, MetaData metaData) {
		metaData = MetaData.get(metaData).setApiInfo(TAG, "setUserLevel", NcDomain.NcLogger_SetUserLevel);

		Validate validate = new Validate(metaData);
		// No range validator is set, so a level of 0 or a negative level is not rejected here; %d
		// formats the int as given.
		validate.setLog("userLevel=%d", level);

		if (!validate.isValid()) return;

		MapManager.get().setUserLevel(level);
		ApiLogManager.get().end(metaData);
	}
}
