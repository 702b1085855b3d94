/*
 * Drives the game-service bridges end to end through Engine.call and reads the JSON answer each
 * call sends back to the engine. Each call names a bridge class, a method and a JSON argument
 * string. Every test starts a fresh engine, initializes the SDK and stores a session and game
 * account id in NcPreference before its calls, then stops the engine afterwards. Answers share one
 * shape: a boolean "result", then either "data" on success or an "error" object whose "error"
 * field holds the numeric code; the helpers data and error unpack these two forms. Several tests
 * rely on state the server keeps between calls within the test, such as reports, consumed coupons,
 * favorites, bucket objects and taken stamps.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybenex.host.Engine;
import com.sybenex.host.GameServiceRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game services from the start: the engine stand-in calls the extras, coupon, shop, trade,
 * storage and daily stamp bridges, which reach the stand-in platform API server and back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesStartTest {
    /**
     * The one error code behind the many empty-value and out-of-range checks below, read once from
     * the NcError enum.
     */
    private static final int INVALID_PARAMETER = NcError.Error.INVALID_PARAMETER.getErrorCode();

    /**
     * Set anew by start before every test and stopped by stop after it, so no test runs on another
     * test's engine.
     */
    private Engine engine;

    @Before
    public void start() throws Exception {
        // The SDK is initialized with its app id before the session and account id are stored; the
        // account id later shows up in the trade v1 path and the session in the item-trade echo.
        engine = Engine.start();
        engine.initializeSdk("app-7");
        NcPreference.putSession("session-7");
        NcPreference.putGameAccountId("account-7");
    }

    @After
    public void stop() {
        engine.stop();
    }

    /**
     * Used for calls that answer as they return; the refund dialog calls answer only after a
     * button click and are looked up with answerOf instead.
     */
    private JSONObject call(String bridge, String method, String args) throws Exception {
        return engine.call(bridge, method, args).answerJson();
    }

    private static JSONObject data(JSONObject answer) throws Exception {
        // The whole answer is the failure message, so a refused call shows its error code in the
        // test report.
        assertTrue(answer.toString(), answer.getBoolean("result"));
        return answer.getJSONObject("data");
    }

    private static int error(JSONObject answer) throws Exception {
        // Reads the code nested as error.error; on a successful answer there is no error object
        // and getJSONObject throws JSONException.
        return answer.getJSONObject("error").getInt("error");
    }

    @Test
    public void extrasLocateReportAndSendTheDeviceFactors() throws Exception {
        // The test expects the country KR once the language code ko_KR is set.
        engine.call("NcPlatformSdkUnreal", "setLanguageCode", "{\"languageCode\":\"ko_KR\"}");
        assertEquals("KR", data(call("NcExtraUnreal", "getGeoLocation", "{}")).getString("country"));

        // The same body is used three times: the state is 0 before reporting, the first report
        // gets report_id 1, and the same state query answers 1 afterwards.
        String report = "{\"categoryType\":2,\"actorType\":1,\"channelId\":5,\"reporterInfo\":{\"reporter\":\"a\"},"
                + "\"abuserInfo\":{\"abuser\":\"b\"},\"extraData\":{\"reason\":\"spam\"}}";
        assertEquals(0, data(call("NcExtraUnreal", "getReportingState", report)).getInt("result"));
        assertEquals(1, data(call("NcExtraUnreal", "report", report)).getInt("report_id"));
        assertEquals(1, data(call("NcExtraUnreal", "getReportingState", report)).getInt("result"));

        // The factor count is only bounded from below, so adding factors keeps the test green.
        assertTrue(data(call("NcExtraUnreal", "sendDeviceFactor", "{}")).getInt("factor_count") > 30);
    }

    @Test
    public void extrasRefuseAnOutOfRangeTypeAndADuplicatedKey() throws Exception {
        // categoryType 0 is refused as out of range; the same body with categoryType 2 is accepted
        // in the test above.
        assertEquals(INVALID_PARAMETER, error(call("NcExtraUnreal", "report", "{\"categoryType\":0,\"actorType\":1,\"channelId\":5,"
                + "\"reporterInfo\":{\"reporter\":\"a\"},\"abuserInfo\":{\"abuser\":\"b\"},\"extraData\":{\"reason\":\"spam\"}}")));
        // Only the inner key names differ from a valid report: reporterInfo and abuserInfo both
        // use "name", and the test expects DUPLICATED_KEY. With "reporter" and "abuser" the report
        // passes.
        assertEquals(NcError.Error.DUPLICATED_KEY.getErrorCode(), error(call("NcExtraUnreal", "report", "{\"categoryType\":2,\"actorType\":1,"
                + "\"channelId\":5,\"reporterInfo\":{\"name\":\"a\"},\"abuserInfo\":{\"name\":\"b\"},\"extraData\":{\"reason\":\"spam\"}}")));
    }

    @Test
    public void couponIsConsumedOnceAndListed() throws Exception {
        // gameServerId goes out as the string "3" and comes back as the int game_server_id 3.
        String coupon = "{\"couponKey\":\"SPRING 24\",\"gameServerId\":\"3\",\"characterKey\":\"c-1\",\"characterName\":\"Hero\"}";
        assertEquals(3, data(call("NcCouponUnreal", "consumeCoupon", coupon)).getInt("game_server_id"));
        // A second consume of the same key is refused with ALREADY_EXISTS, so the coupon counts
        // once.
        assertEquals(GameServiceRoutes.ALREADY_EXISTS, error(call("NcCouponUnreal", "consumeCoupon", coupon)));

        // Pages start at 1: pageIndex 1 lists the one consumed coupon, while pageIndex 0 is
        // refused below.
        JSONObject consumed = data(call("NcCouponUnreal", "getConsumedCoupons", "{\"pageIndex\":1,\"pageSize\":10}"));
        assertEquals(1, consumed.getInt("total_count"));
        assertEquals("SPRING 24", consumed.getJSONArray("coupons").getJSONObject(0).getString("coupon_key"));
        assertEquals(INVALID_PARAMETER, error(call("NcCouponUnreal", "getConsumedCoupons", "{\"pageIndex\":0,\"pageSize\":10}")));
        // An empty couponKey is refused with INVALID_PARAMETER.
        assertEquals(INVALID_PARAMETER, error(call("NcCouponUnreal", "consumeCoupon", "{\"couponKey\":\"\"}")));
    }

    @Test
    public void shopReadsGoodsQuotasSubscriptionsAndKeepsMyLimit() throws Exception {
        // The pg_id 1 set here is what getSubscriptions echoes below.
        engine.call("NcPlatformSdkUnreal", "setEnvironment", "{\"environment\":{\"pg_id\":\"1\"}}");
        assertEquals(3, data(call("NcShopUnreal", "getLimits", "{}")).getJSONArray("limits").length());
        // Registering limit_100000 makes getMyLimit answer amount 100000.
        assertEquals("limit_100000", data(call("NcShopUnreal", "registerMyLimit", "{\"limitId\":\"limit_100000\"}")).getString("limit_id"));
        assertEquals(100000, data(call("NcShopUnreal", "getMyLimit", "{}")).getInt("amount"));
        // An id that names no limit is NOT_FOUND, while an empty id is INVALID_PARAMETER; the two
        // cases keep distinct codes.
        assertEquals(GameServiceRoutes.NOT_FOUND, error(call("NcShopUnreal", "registerMyLimit", "{\"limitId\":\"limit_7\"}")));
        assertEquals(INVALID_PARAMETER, error(call("NcShopUnreal", "registerMyLimit", "{\"limitId\":\"\"}")));

        // Quotas come back in the order of goodsIds, so index 1 is g-2.
        assertEquals("g-2", data(call("NcShopUnreal", "getGameGoodsQuotas", "{\"currencyGroupId\":\"KRW\",\"goodsIds\":[\"g-1\",\"g-2\"],"
                + "\"extraData\":{\"game_server_id\":\"3\"}}")).getJSONArray("quotas").getJSONObject(1).getString("goods_id"));
        // Payment quotas report the store goods key under goods_id.
        assertEquals("store-1", data(call("NcShopUnreal", "getPaymentGoodsQuotas", "{\"goodsKeys\":[\"store-1\"]}"))
                .getJSONArray("quotas").getJSONObject(0).getString("goods_id"));
        assertEquals("main", data(call("NcShopUnreal", "getGameGoodsListForDisplay", "{\"displayKey\":\"main\",\"currencyGroupId\":\"KRW\"}"))
                .getString("display_key"));
        assertEquals("1", data(call("NcShopUnreal", "getSubscriptions", "{}")).getString("pg_id"));
        assertEquals(0, data(call("NcShopUnreal", "getMySubscriptions", "{}")).getJSONArray("subscriptions").length());
        // page_index echoes the requested pageIndex 2; pageIndex 0 is refused on the next line.
        assertEquals(2, data(call("NcShopUnreal", "getMyWarehouseItems", "{\"params\":{},\"pageIndex\":2,\"pageSize\":5}")).getInt("page_index"));
        assertEquals(INVALID_PARAMETER, error(call("NcShopUnreal", "getMyWarehouseItems", "{\"params\":{},\"pageIndex\":0,\"pageSize\":5}")));
        // count 0: no abnormal refund is on record for this account.
        assertEquals(0, data(call("NcShopUnreal", "getAbnormalRefundPolicyInfo", "{}")).getInt("count"));
    }

    @Test
    public void refundDialogsAnswerTheUsersChoiceWhenClosed() throws Exception {
        engine.call("NcPlatformSdkUnreal", "setEnvironment", "{\"environment\":{\"pg_id\":\"1\"}}");
        // The call is held and its answer looked up only after the yes button is clicked, since
        // the dialog answers when it closes.
        Engine.Call alert = engine.call("NcShopUnreal", "showAbnormalRefundAlert", "{\"displayType\":1}");
        engine.click("btn_refund_alert_yes");
        // The same yes button answers status 0 for displayType 1 and status 1 for displayType 2;
        // the test pins both values.
        assertEquals(0, new JSONObject(answerOf(alert)).getJSONObject("data").getInt("status"));

        Engine.Call warning = engine.call("NcShopUnreal", "showAbnormalRefundAlert", "{\"displayType\":2}");
        engine.click("btn_refund_alert_yes");
        assertEquals(1, new JSONObject(answerOf(warning)).getJSONObject("data").getInt("status"));

        Engine.Call restriction = engine.call("NcShopUnreal", "showAbnormalRefundRestriction", "{}");
        engine.click("btn_refund_restriction");
        // The restriction dialog, closed by its own button, answers only result true.
        assertTrue(new JSONObject(answerOf(restriction)).getBoolean("result"));
    }

    /** The answer that came for a call after it returned. */
    private String answerOf(Engine.Call call) {
        // Scans every payload the engine received and returns the first whose callbackId matches
        // the call's.
        for (Engine.Received received : engine.received()) {
            if (call.callbackId.equals(received.callbackId)) {
                return received.payload;
            }
        }
        // Null when no payload carries this callbackId, leaving the caller to fail on it.
        return null;
    }

    @Test
    public void tradeKeepsFavoritesAndPagesTheSales() throws Exception {
        // The same body registers and removes the favorite, so after removal the list is empty.
        String favorite = "{\"parameters\":{\"item_id\":\"sword-1\",\"world\":3}}";
        data(call("NcMobileTradeV2Unreal", "registerMyFavorites", favorite));
        JSONArray favorites = data(call("NcMobileTradeV2Unreal", "getMyFavorites", "{\"parameters\":{}}")).getJSONArray("favorites");
        assertEquals("sword-1", favorites.getJSONObject(0).getString("item_id"));
        // removeMyFavorites answers with the favorites that remain.
        assertEquals(0, data(call("NcMobileTradeV2Unreal", "removeMyFavorites", favorite)).getJSONArray("favorites").length());

        // The server echoes the request: the v2 sales path, and a query where page_no 2 becomes
        // page_index "2" as a string and the parameters' item_id is copied in.
        JSONObject sales = data(call("NcMobileTradeV2Unreal", "getSellingItems", "{\"parameters\":{\"item_id\":\"sword-1\"},\"page_no\":2,\"page_size\":20}"));
        assertEquals("/mobile_trade/v2.0/sales/valid", sales.getString("path"));
        assertEquals("2", sales.getJSONObject("query").getString("page_index"));
        assertEquals("sword-1", sales.getJSONObject("query").getString("item_id"));
        // page_no 0 and list_size 0 are both refused with INVALID_PARAMETER.
        assertEquals(INVALID_PARAMETER, error(call("NcMobileTradeV2Unreal", "getSellingItems", "{\"parameters\":{},\"page_no\":0,\"page_size\":20}")));
        assertEquals(INVALID_PARAMETER, error(call("NcMobileTradeV2Unreal", "getDeliveredEarnings", "{\"parameters\":{},\"list_size\":0}")));
    }

    @Test
    public void tradeV1NamesTheGameAccountInItsPaths() throws Exception {
        // A one-element array lets the anonymous callback store the result, since the inner class
        // can only capture effectively final locals.
        final NcResult[] result = new NcResult[1];
        // Calls the Java API directly, without a bridge, to see the v1 path it builds.
        NcMobileTrade.getUndeliveredEarnings(new JSONObject().put("world", 3), 10, new NcCallback() {
            @Override
            public void onCompleted(NcResult ncResult) {
                result[0] = ncResult;
            }
        });
        // Polls up to 200 rounds of idle(20) until the callback fires; if it never does, result[0]
        // stays null and the getData call below throws a NullPointerException.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            engine.idle(20);
        }
        JSONObject echoed = result[0].getData();
        // The v1 path carries the account id stored in start, account-7, and list size 10 appears
        // as the string "10".
        assertEquals("/mobile_trade/v1.0/account-7/deliveries/earnings", echoed.getString("path"));
        assertEquals("10", echoed.getJSONObject("query").getString("list_size"));
    }

    @Test
    public void itemTradeCallApiSendsOnlyTradePaths() throws Exception {
        // The echo shows the method, the body and the stored session-7 as the server received
        // them.
        JSONObject echoed = data(call("NcItemTradeUnreal", "callApi", "{\"http_method\":\"POST\",\"path\":\"/mobile_trade/v2.0/items\",\"body\":{\"item\":\"bow\"}}"));
        assertEquals("POST", echoed.getString("method"));
        assertEquals("bow", echoed.getJSONObject("body").getString("item"));
        assertEquals("session-7", echoed.getString("session"));
        // A path outside /mobile_trade is refused with ITEM_TRADE_INVALID_API_PATH. PATCH and an
        // empty method are refused as INVALID_PARAMETER even with a trade path.
        assertEquals(NcError.Error.ITEM_TRADE_INVALID_API_PATH.getErrorCode(),
                error(call("NcItemTradeUnreal", "callApi", "{\"http_method\":\"GET\",\"path\":\"/users/v1.0/me\",\"body\":null}")));
        assertEquals(INVALID_PARAMETER, error(call("NcItemTradeUnreal", "callApi", "{\"http_method\":\"PATCH\",\"path\":\"/mobile_trade/v2.0/items\",\"body\":null}")));
        assertEquals(INVALID_PARAMETER, error(call("NcItemTradeUnreal", "callApi", "{\"http_method\":\"\",\"path\":\"/mobile_trade/v2.0/items\",\"body\":null}")));
    }

    @Test
    public void storageKeepsBucketsAndObjects() throws Exception {
        // Each storage step goes through data, so any refused step fails the test at once.
        data(call("NcStorageUnreal", "addBucket", "{\"bucketName\":\"saves\",\"metadata\":{\"slot\":1}}"));
        data(call("NcStorageUnreal", "addBucketObject", "{\"bucketObject\":{\"bucket_name\":\"saves\",\"name\":\"hero/1\",\"value\":\"level 3\"},\"metadata\":{}}"));
        data(call("NcStorageUnreal", "addBucketObject", "{\"bucketObject\":{\"bucket_name\":\"saves\",\"name\":\"hero/2\",\"value\":\"level 5\"},\"metadata\":{}}"));
        assertEquals(2, data(call("NcStorageUnreal", "getBucket", "{\"bucketName\":\"saves\"}")).getInt("object_count"));
        assertEquals("saves", data(call("NcStorageUnreal", "getBuckets", "{\"offset\":0,\"count\":10}")).getJSONArray("buckets").getJSONObject(0).getString("bucket_name"));

        // expirationSeconds 0 is accepted; -1 is refused in the next test.
        data(call("NcStorageUnreal", "updateBucketObject", "{\"bucketObject\":{\"bucket_name\":\"saves\",\"name\":\"hero/1\",\"value\":\"level 4\"},\"expirationSeconds\":0}"));
        assertEquals("level 4", data(call("NcStorageUnreal", "getBucketObject", "{\"bucketName\":\"saves\",\"objectName\":\"hero/1\"}")).getString("value"));
        // Offset 1 skips one object, so the page starts at hero/2.
        JSONObject page = data(call("NcStorageUnreal", "getBucketObjects", "{\"bucketName\":\"saves\",\"offset\":1,\"count\":5}"));
        assertEquals("hero/2", page.getJSONArray("bucket_objects").getJSONObject(0).getString("name"));
        // hero/9 was never added and is left out, not reported as an error: one of the two names
        // comes back.
        JSONObject several = data(call("NcStorageUnreal", "getMultipleBucketObjects", "{\"bucketObjectNames\":["
                + "{\"bucket_name\":\"saves\",\"name\":\"hero/2\"},{\"bucket_name\":\"saves\",\"name\":\"hero/9\"}]}"));
        assertEquals(1, several.getJSONArray("bucket_objects").length());

        data(call("NcStorageUnreal", "removeBucketObject", "{\"bucketObject\":{\"bucket_name\":\"saves\",\"name\":\"hero/2\"}}"));
        // Removing hero/2 brings the count from 2 to 1; removing the bucket then makes getBucket
        // answer NOT_FOUND.
        assertEquals(1, data(call("NcStorageUnreal", "getBucket", "{\"bucketName\":\"saves\"}")).getInt("object_count"));
        data(call("NcStorageUnreal", "removeBucket", "{\"bucketName\":\"saves\"}"));
        assertEquals(GameServiceRoutes.NOT_FOUND, error(call("NcStorageUnreal", "getBucket", "{\"bucketName\":\"saves\"}")));
    }

    @Test
    public void storageRefusesEmptyNamesAndOutOfRangePagesAndNeedsASession() throws Exception {
        // An empty name, count 0 and expirationSeconds -1 are each refused with INVALID_PARAMETER.
        assertEquals(INVALID_PARAMETER, error(call("NcStorageUnreal", "addBucket", "{\"bucketName\":\"\",\"metadata\":{}}")));
        assertEquals(INVALID_PARAMETER, error(call("NcStorageUnreal", "getBuckets", "{\"offset\":0,\"count\":0}")));
        assertEquals(INVALID_PARAMETER, error(call("NcStorageUnreal", "updateBucketObject",
                "{\"bucketObject\":{\"bucket_name\":\"saves\",\"name\":\"hero\",\"value\":\"v\"},\"expirationSeconds\":-1}")));

        // The next call has valid arguments, so the refusal it gets can only come from the removed
        // session.
        NcPreference.removeSession();
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(), error(call("NcStorageUnreal", "getBuckets", "{\"offset\":0,\"count\":10}")));
    }

    @Test
    public void dailyStampTakesEachRewardOnce() throws Exception {
        // Asks for dash 4 alone and reads its single policy, which holds one reward per stamp day.
        JSONObject policy = data(call("NcDailyStampUnreal", "getPolicyInfo", "{\"isCompact\":false,\"dailyDashIds\":[4]}"))
                .getJSONArray("policies").getJSONObject(0);
        assertEquals(GameServiceRoutes.STAMP_DAYS, policy.getJSONArray("rewards").length());

        String firstDay = "{\"targetRewards\":[{\"daily_dash_id\":4,\"day\":1}],\"extraData\":{\"char_key\":\"c-1\"}}";
        // The test expects reward_id 401 for dash 4, day 1.
        assertEquals(401, data(call("NcDailyStampUnreal", "takeRewards", firstDay)).getJSONArray("rewards").getJSONObject(0).getInt("reward_id"));
        // Taking the same day again is refused with ALREADY_EXISTS.
        assertEquals(GameServiceRoutes.ALREADY_EXISTS, error(call("NcDailyStampUnreal", "takeRewards", firstDay)));
        JSONObject board = data(call("NcDailyStampUnreal", "getMyDashboards", "{\"dailyDashIds\":[4],\"extraData\":null}"))
                .getJSONArray("boards").getJSONObject(0);
        // One taken reward shows as one stamped day on the dashboard.
        assertEquals(1, board.getInt("stamped_days"));
        // An empty dailyDashIds list is refused with INVALID_PARAMETER.
        assertEquals(INVALID_PARAMETER, error(call("NcDailyStampUnreal", "getMyDashboards", "{\"dailyDashIds\":[],\"extraData\":null}")));
    }
}
