/*
 * Defines one constant per API operation, each with a fixed integer ID, and maps an integer back
 * to its constant. Each constant passes its number to the constructor, which stores it in code.
 * Once every constant exists, the static initializer indexes all of them by code in the shared
 * static map. valueOf(int) reads that map, and getCode() returns the number, so the two convert in
 * opposite directions. Following the range comments, IDs are grouped by module in blocks of a
 * hundred, and the module name is the prefix of each constant.
 */
package com.sybenex.android.mop;

import java.util.HashMap;
import java.util.Map;

/**
 * 각 API 의 고유 ID 입니다.
 *
 */
public enum NcDomain {

    // 1101-1199 : NcAuth
    NcAuth_CreateSession(1101),
    NcAuth_CreateTransferCode(1102),
    NcAuth_GetAppleGameCenterAuthnToken(1103),
    NcAuth_GetAppleGameCenterLoginState(1104),
    NcAuth_GetAuthnToken(1105),
    NcAuth_GetGameAccountIdMovableState(1106),
    NcAuth_GetGameAccountInfoByTransferCode(1107),
    NcAuth_GetLastLoggedInAuthProviderCode(1108),
    NcAuth_Login(1109),
    NcAuth_LoginAppleGameCenter(1110),
    NcAuth_LoginForTransferAccount(1111),
    NcAuth_LoginPlaync(1112),
    NcAuth_LoginViaAppleGameCenter(1113),
    NcAuth_LoginViaAuthProviderCode(1114),
    NcAuth_LoginViaGuest(1115),
    NcAuth_LoginViaPlaync(1116),
    NcAuth_Logout(1117),
    NcAuth_LogoutAll(1118),
    NcAuth_MoveGameAccountId(1119),
    NcAuth_MoveGameAccountIdByTransferCode(1120),
    NcAuth_RemoveGuestToken(1121),
    NcAuth_ShowAccountPageInAppleGameCenterApp(1122),
    NcAuth_ShowLogin(1123),
    NcAuth_TransferAccount(1124),
    NcAuth_UpdateSession(1125),
    NcAuth_VerifySession(1126),
    NcAuth_TokenLogin(1127),
    NcAuth_RegisterWebLogoutCallback(1128),
    NcAuth_UnregisterWebLogoutCallback(1129),
    NcAuth_GetCurrentSession(1130),
    NcAuth_ShowAppleGameCenter(1131),
    NcAuth_LoginAuthProvider(1132),
    NcAuth_LogoutAuthProvider(1133),
    NcAuth_ShowSimpleLogin(1134),
    /**
     * RefreshSession and OauthToken take 1198 and 1199 at the top of the NcAuth block, apart from
     * the sequential run that ends at 1134 with ShowSimpleLogin. The next sequential ID is 1135,
     * and the run can grow only to 1197 before it reaches these two.
     */
    NcAuth_RefreshSession(1198),
    NcAuth_OauthToken(1199),

    // 1201-1299 : NcBackupAuth
    NcBackupAuth_FinishBackupAuthAuthentication(1201),
    NcBackupAuth_FinishBackupAuthRegistration(1202),
    NcBackupAuth_GetAuthTypeInfo(1203),
    NcBackupAuth_GetAuthTypes(1204),
    NcBackupAuth_StartBackupAuthAuthentication(1205),
    NcBackupAuth_StartBackupAuthRegistration(1206),
    /**
     * These two take 1298 and 1299 at the top of the block, apart from the run ending at 1206.
     * Their names start with a lowercase verb, unlike their siblings. valueOf(int) ignores names,
     * but the generated valueOf(String) is case sensitive, so
     * valueOf("NcBackupAuth_StartBackupAuthUnregistration") throws IllegalArgumentException.
     */
    NcBackupAuth_startBackupAuthUnregistration(1298),
    NcBackupAuth_finishBackupAuthUnregistration(1299),

    // 1301-1399 : NcBeanfunAuth
    NcBeanfunAuth_GetBeanfunAccessToken(1301),
    NcBeanfunAuth_GetBeanfunAuthnToken(1302),
    NcBeanfunAuth_LoginBeanfun(1303),
    NcBeanfunAuth_LoginViaBeanfun(1304),
    NcBeanfunAuth_LogoutBeanfun(1305),

    // 1401-1499 : NcBeanfunSdk
    NcBeanfunSdk_Initialize(1401),

    // 1501-1599 : NcCampaign
    NcCampaign_PrefetchCampaigns(1501),
    NcCampaign_ShowWebTypeCampaignOrGetNativeTypeCampaignData(1502),
    NcCampaign_SetOnWebViewEventListener(1503),
    NcCampaign_CloseCampaign(1504),

    // 1601-1699 : NcChannel
    NcChannel_Connect(1601),
    NcChannel_CreateChannel(1602),
    NcChannel_DisablePush(1603),
    NcChannel_Disconnect(1604),
    NcChannel_EnablePush(1605),
    NcChannel_GeneralWhisper(1606),
    NcChannel_GetChannelInfo(1607),
    NcChannel_GetChannelMembers(1608),
    NcChannel_GetChannelMessages(1609),
    NcChannel_GetFileUploadUrl(1610),
    NcChannel_Initialize(1611),
    NcChannel_Invite(1612),
    NcChannel_JoinChannel(1613),
    NcChannel_JoinGroupChannel(1614),
    NcChannel_LeaveChannel(1615),
    NcChannel_LogoutChannel(1616),
    NcChannel_SetChannelInfo(1617),
    NcChannel_SetPermission(1618),
    NcChannel_Talk(1619),
    NcChannel_UnsetPermission(1620),
    NcChannel_Whisper(1621),

    // 1701-1799 : NcConfiguration
    NcConfiguration_GetConfiguration(1701),
    NcConfiguration_GetConfigurationServerUrl(1702),
    NcConfiguration_GetMaintenanceInfo(1703),
    NcConfiguration_SetConfigurationServerUrl(1704),
    NcConfiguration_ShowMaintenanceInfo(1705),

    // 1801-1899 : NcCoupon
    NcCoupon_ConsumeCoupon(1801),
    NcCoupon_GetConsumedCoupons(1802),

    // 1901-1999 : NcExtra
    NcExtra_GetReportingState(1901),
    NcExtra_Report(1902),
    NcExtra_ShowGoodReviews(1903),
    NcExtra_GetGeoLocation(1904),
    NcExtra_SendDeviceFactor(1905),

    // 2001-2099 : NcFacebookAppEventLogger
    NcFacebookAppEventLogger_ActivateApp(2001),
    NcFacebookAppEventLogger_DeactivateApp(2002),
    NcFacebookAppEventLogger_LogEvent(2003),
    NcFacebookAppEventLogger_LogPurchase(2004),

    // 2101-2199 : NcFacebookAuth
    NcFacebookAuth_AddFacebookPublishPermissions(2101),
    NcFacebookAuth_GetFacebookAccessToken(2102),
    NcFacebookAuth_GetFacebookAuthnToken(2103),
    NcFacebookAuth_GetFacebookLoginState(2104),
    /**
     * No constant carries 2105, so valueOf(2105) returns null and the numbering resumes at 2106
     * here.
     */
    NcFacebookAuth_LoginFacebook(2106),
    NcFacebookAuth_LoginViaFacebook(2107),
    NcFacebookAuth_LogoutFacebook(2108),
    /**
     * After 2109 the next constant is 2301, so no code from 2110 to 2300 resolves through
     * valueOf(int).
     */
    NcFacebookAuth_RevokeFacebookAllPermissions(2109),

    // 2301-2399 : NcFacebookSdk
    NcFacebookSdk_Initialize(2301),

    // 2401-2499 : NcFacebookShare
    NcFacebookShare_ShowFacebookShareLink(2401),

    // 2501-2599 : NcFacebookUser
    NcFacebookUser_GetFacebookUserId(2501),

    // 2701-2799 : NcGoogleAchievement
    NcGoogleAchievement_IncreaseStep(2701),
    NcGoogleAchievement_ShowAchievements(2702),
    NcGoogleAchievement_UnlockAchievement(2703),

    // 2801-2899 : NcGoogleAuth
    NcGoogleAuth_GetGoogleAuthnToken(2801),
    NcGoogleAuth_GetGoogleLoginState(2802),
    NcGoogleAuth_GetGooglePlayGameAuthnToken(2803),
    NcGoogleAuth_GetGooglePlayGameLoginState(2804),
    NcGoogleAuth_LoginGoogle(2805),
    NcGoogleAuth_LoginGooglePlayGame(2806),
    NcGoogleAuth_LoginViaGoogle(2807),
    NcGoogleAuth_LoginViaGooglePlayGame(2808),
    NcGoogleAuth_LogoutGoogle(2809),
    NcGoogleAuth_LogoutGooglePlayGame(2810),

    // 2901-2999 : NcGoogleLeaderboard
    NcGoogleLeaderboard_ShowLeaderboard(2901),
    NcGoogleLeaderboard_ShowLeaderboards(2902),
    NcGoogleLeaderboard_SubmitScore(2903),

    // 3001-3099 : NcGoogleSdk
    NcGoogleSdk_Initialize(3001),

    // 3101-3199 : NcLogger
    NcLogger_SendAbLog(3101),
    NcLogger_SendCampaignClickLog(3102),
    NcLogger_SendCampaignViewLog(3103),
    NcLogger_SendCustomLog(3104),
    NcLogger_SendEndLog(3105),
    NcLogger_SendInstallLog(3106),
    NcLogger_SendPurchaseLog(3107),
    NcLogger_SendStartLog(3108),
    NcLogger_SetAbInfo(3109),
    NcLogger_SetConfiguration(3110),
    NcLogger_SetReferrer(3111),
    NcLogger_SetStore(3112),
    NcLogger_SetUserGroup(3113),
    NcLogger_SetUserId(3114),
    NcLogger_SetUserLevel(3115),
    NcLogger_SendPushLog(3116),
    NcLogger_SendLatencyLog(3117),

    // 3201-3299 : NcPlatformSdk
    NcPlatformSdk_CheckRuntimePermissions(3201),
    NcPlatformSdk_GetAppId(3202),
    NcPlatformSdk_GetAppSignature(3203),
    NcPlatformSdk_GetAppVersion(3204),
    /**
     * Operation names repeat across modules, for example GetConfiguration here (3205) and under
     * NcConfiguration (1701). Each constant has its own number, so the code and the module prefix
     * tell them apart, not the suffix.
     */
    NcPlatformSdk_GetConfiguration(3205),
    NcPlatformSdk_GetConfigurationServerUrl(3206),
    NcPlatformSdk_GetCountryCode(3207),
    NcPlatformSdk_GetDeviceId(3208),
    NcPlatformSdk_GetDeviceLanguageCode(3209),
    NcPlatformSdk_GetEnvironment(3210),
    NcPlatformSdk_GetLanguageCode(3211),
    NcPlatformSdk_GetMaintenanceInfo(3212),
    NcPlatformSdk_GetMobileCountryCode(3213),
    NcPlatformSdk_GetPluginVersion(3214),
    NcPlatformSdk_GetSdkVersion(3215),
    NcPlatformSdk_GetSimCountryCode(3216),
    NcPlatformSdk_GetTimeZoneOffset(3217),
    NcPlatformSdk_Initialize(3218),
    NcPlatformSdk_IsSmsAvailable(3219),
    NcPlatformSdk_OpenWebView(3220),
    NcPlatformSdk_RefreshCountryCode(3221),
    NcPlatformSdk_SetAddress(3222),
    NcPlatformSdk_SetConfigurationServerUrl(3223),
    NcPlatformSdk_SetEnableLog(3224),
    NcPlatformSdk_SetEnableMapLog(3225),
    NcPlatformSdk_SetEnvironment(3226),
    NcPlatformSdk_SetLanguageCode(3227),
    NcPlatformSdk_SetRegion(3228),
    NcPlatformSdk_SetSmsReceptionEnabled(3229),
    NcPlatformSdk_ShowAgreement(3230),
    NcPlatformSdk_ShowMaintenanceInfo(3231),
    NcPlatformSdk_UpdateAppVersion(3232),
    NcPlatformSdk_SetApplicationContext(3233),
    /**
     * This name differs from NcPlatformSdk_CheckRuntimePermissions only by the final letter. Each
     * resolves from its own code: 3234 here, 3201 for the other.
     */
    NcPlatformSdk_CheckRuntimePermission(3234),
    NcPlatformSdk_SetOnWebViewEventListener(3235),
    NcPlatformSdk_CallApi(3236),
    NcPlatformSdk_SaveData(3237),
    NcPlatformSdk_LoadData(3238),
    NcPlatformSdk_GetTheme(3239),
    NcPlatformSdk_SetTheme(3240),

    // 3301-3399 : NcMobileStock
    NcMobileStock_CheckSaleLimit(3301),
    NcMobileStock_GetMyPurchasedItems(3302),
    NcMobileStock_GetMySellingItems(3303),
    NcMobileStock_GetMyUndeliveredItems(3304),
    NcMobileStock_GetPolicyInfo(3305),
    NcMobileStock_GetSalesData(3306),

    // 3401-3499 : NcMobileTrade
    NcMobileTrade_CheckSaleLimit(3401),
    NcMobileTrade_GetAverageSalePriceInfo(3402),
    NcMobileTrade_GetDeliveredEarnings(3403),
    NcMobileTrade_GetMySellingItems(3404),
    NcMobileTrade_GetPolicyInfo(3405),
    NcMobileTrade_GetSellingItems(3406),
    NcMobileTrade_GetSellingItemStates(3407),
    NcMobileTrade_GetUndeliveredEarnings(3408),

    // 3501-3599 : NcOneStorePayment
    NcOneStorePayment_CreateOrder(3501),
    NcOneStorePayment_GetItemQuotas(3502),
    NcOneStorePayment_GetItems(3503),
    NcOneStorePayment_GetUnfinishedOrders(3504),
    NcOneStorePayment_Purchase(3505),

    // 3601-3699 : NcOneStorePaymentV2
    NcOneStorePaymentV2_GetItemQuotas(3601),
    NcOneStorePaymentV2_GetItems(3602),
    NcOneStorePaymentV2_GetMyWarehouseItems(3603),
    NcOneStorePaymentV2_Purchase(3604),
    NcOneStorePaymentV2_Restore(3605),
    /**
     * The last three V2 entries sit at 3696, 3698 and 3699, apart from the run ending at 3605, and
     * 3697 has no constant.
     */
    NcOneStorePaymentV2_CreateOrder(3696),
    NcOneStorePaymentV2_GetUnfinishedOrders(3698),
    NcOneStorePaymentV2_FinishOrder(3699),

    // 3701-3799 : NcPayment
    NcPayment_CreateOrder(3701),
    NcPayment_FinishOrder(3702),
    NcPayment_GetAbnormalRefundPolicyInfo(3703),
    NcPayment_GetItemQuotas(3704),
    NcPayment_GetItems(3705),
    NcPayment_GetMyWarehouseItems(3706),
    NcPayment_GetUnfinishedOrders(3707),
    NcPayment_Purchase(3708),
    NcPayment_PurchaseLostOrder(3709),
    NcPayment_ShowAbnormalRefund(3710),
    NcPayment_ShowAbnormalRefundAlert(3711),
    NcPayment_ShowAbnormalRefundRestriction(3712),
    NcPayment_GetItem(3713),
    /**
     * NcPayment also keeps its last two entries at 3798 and 3799, while its sequential run ends at
     * 3713 with GetItem.
     */
    NcPayment_GetAbnormalRefunds(3798),
    NcPayment_CreateAbnormalRefundOrder(3799),

    // 3801-3899 : NcPaymentV2
    NcPaymentV2_GetAbnormalRefundPolicyInfo(3801),
    NcPaymentV2_GetItemQuotas(3802),
    NcPaymentV2_GetItems(3803),
    NcPaymentV2_GetMyWarehouseItems(3804),
    NcPaymentV2_Purchase(3805),
    NcPaymentV2_Restore(3806),
    NcPaymentV2_ShowAbnormalRefund(3807),
    NcPaymentV2_ShowAbnormalRefundAlert(3808),
    NcPaymentV2_ShowAbnormalRefundRestriction(3809),
    NcPaymentV2_GetMyLimit(3810),
    NcPaymentV2_RegisterMyLimit(3811),
    NcPaymentV2_GetLimits(3812),
    NcPaymentV2_RestoreForApple(3813),

    // 3901-3999 : NcPush
    NcPush_GetDeviceToken(3901),
    NcPush_GetDeviceTokenInfo(3902),
    NcPush_PopNotifications(3903),
    NcPush_RegisterDeviceToken(3904),
    NcPush_RegisterLocalNotificationWithCalendar(3905),
    NcPush_RegisterLocalNotificationWithInterval(3906),
    NcPush_UnregisterDeviceToken(3907),
    NcPush_UnregisterLocalNotification(3908),
    NcPush_UpdateDeviceTokenOptions(3909),
    NcPush_ShowNotification(3910),
    NcPush_MediaAttachement(3911),
    /**
     * SendPushMessage takes the top code of the NcPush block, 3999, apart from the run that ends
     * at 3911.
     */
    NcPush_SendPushMessage(3999),

    // 4001-4099 : NcSecondaryAuth
    NcSecondaryAuth_AuthenticateDevice(4001),
    NcSecondaryAuth_FinishSecondaryAuthAuthentication(4002),
    NcSecondaryAuth_GetDeviceId(4003),
    NcSecondaryAuth_GetDevices(4004),
    NcSecondaryAuth_RegisterDevice(4005),
    NcSecondaryAuth_StartSecondaryAuthAuthentication(4006),
    NcSecondaryAuth_UnregisterDevice(4007),
    NcSecondaryAuth_UpdateDeviceAlias(4008),

    // 4101-4199 : NcSimpleAuth
    NcSimpleAuth_ShowLogin(4101),
    /**
     * The last two NcSimpleAuth entries use 4198 and 4199, so the sequential run that starts at
     * 4101 can grow only to 4197.
     */
    NcSimpleAuth_ShowLoginWebView(4198),
    NcSimpleAuth_ShowLoginView(4199),

    // 4201-4299 : NcStorage
    NcStorage_GetBucket(4201),
    NcStorage_GetBucketObject(4202),
    NcStorage_GetBucketObjects(4203),
    NcStorage_GetBuckets(4204),
    NcStorage_GetMultipleBucketObjects(4205),
    NcStorage_AddBucketObject(4206),
    NcStorage_UpdateBucketObject(4207),
    NcStorage_RemoveBucketObject(4208),
    NcStorage_AddBucket(4209),
    /**
     * NcStorage ends at 4210 and the next constant is 4601, so every code from 4211 to 4600 maps
     * to no constant.
     */
    NcStorage_RemoveBucket(4210),

    // 4601-4699 : NcUser
    NcUser_GetAssociatedAccountInfo(4601),
    NcUser_GetAssociatedAuthProviders(4602),
    NcUser_GetGameAccountId(4603),
    NcUser_GetProfileImage(4604),
    NcUser_GetUserId(4605),
    NcUser_SetMyProfileImage(4606),
    NcUser_GetAccountsByGameCode(4607),
    NcUser_UploadMyProfileImage(4608),
    NcUser_RemoveMyProfileImage(4609),
    NcUser_GetMyProfile(4610),
    NcUser_GetAccountInfo(4611),

    // 4701-4799 : NcUtil
    NcUtil_GetAdvertisingId(4701),
    NcUtil_GetDeviceModelName(4702),
    NcUtil_GetTimeZoneOffset(4703),
    NcUtil_CheckAndroidEmulator(4704),
    NcUtil_GetDevicelResource(4705),
    NcUtil_OpenAppSettings(4706),
    NcUtil_GetUniqueId(4707),

    // 4801-4899 : NcConsole
    NcConsole_Initialize(4801),
    NcConsole_Activate(4802),
    NcConsole_Deactivate(4803),

    // 4901-5000 : NcSamsungPayment
    NcSamsungPayment_GetItemQuotas(4901),
    NcSamsungPayment_GetItems(4902),
    NcSamsungPayment_GetMyWarehouseItems(4903),
    NcSamsungPayment_Purchase(4904),
    /**
     * The range comment for this block reaches 5000, but its highest code is 4905. No constant
     * uses 5000, so valueOf(5000) returns null.
     */
    NcSamsungPayment_Restore(4905),

    // 5001-5099 : NcDailyStamp
    NcDailyStamp_GetPolicyInfo(5001),
    NcDailyStamp_GetMyDashboards(5002),
    NcDailyStamp_TakeRewards(5003),

    // 5101-5199 : NcMobileTradeV2
    NcMobileTradeV2_CheckSaleLimit(5101),
    NcMobileTradeV2_GetAverageSalePriceInfo(5102),
    NcMobileTradeV2_GetDeliveredEarnings(5103),
    NcMobileTradeV2_GetMySellingItems(5104),
    NcMobileTradeV2_GetPolicyInfo(5105),
    NcMobileTradeV2_GetSellingItems(5106),
    NcMobileTradeV2_GetSellingItemStates(5107),
    NcMobileTradeV2_GetUndeliveredEarnings(5108),
    NcMobileTradeV2_GetSalesChart(5109),
    NcMobileTradeV2_GetMyFavorites(5110),
    NcMobileTradeV2_RegisterMyFavorites(5111),
    NcMobileTradeV2_RemoveMyFavorites(5112),

    // 5301-5399 : NcShop
    NcShop_GetAbnormalRefundPolicyInfo(5301),
    NcShop_ShowAbnormalRefundAlert(5302),
    NcShop_ShowAbnormalRefundRestriction(5303),
    NcShop_GetMyWarehouseItems(5304),
    NcShop_GetMyLimit(5305),
    NcShop_RegisterMyLimit(5306),
    NcShop_GetLimits(5307),
    NcShop_GetPaymentGoodsQuotas(5308),
    NcShop_GetGameGoodsQuotas(5309),
    NcShop_GetGameGoodsListForDisplay(5310),
    NcShop_GetMySubscriptions(5311),
    NcShop_GetSubscriptions(5312),

    //5501-5509 : NcYetiStreaming
    NcYetiStreaming_StartStreaming(5501),
    NcYetiStreaming_StopStreaming(5502),
    NcYetiStreaming_SetOnTouchEventListener(5503),
    NcYetiStreaming_SetOnTextEventListener(5504),
    NcYetiStreaming_SetOnStateEventListener(5505),
    /**
     * The block uses 5501 to 5506, inside the 5501-5509 range its comment gives, so only 5507 to
     * 5509 remain there.
     */
    NcYetiStreaming_GetConnectionState(5506),

    //5601
    NcItemTrade_CallApi(5601),

    //5801
    NcQrcode_ShowQrcodeAuthenticator(5801),

    // 9901-9999 : NcAndroid
    Android_BuildResult(9901),
    /**
     * The lone semicolon ends the constant list, which Java requires before the fields and methods
     * that follow. The comma after the last constant is allowed.
     */
    ;

    /**
     * This raw HashMap maps each constant's code, boxed to Integer, to its constant. The static
     * block fills it once, and the shown code only reads it afterwards. Because the map is raw,
     * valueOf(int) has to cast the result. The map is declared after the constants, so it is
     * initialized only after all of them are constructed.
     */
    private static Map map = new HashMap();
    /**
     * Each constant's constructor sets this field once. Only the static block and getCode read it.
     */
    private int code;

    static {
        // Registration happens here rather than in the constructor because Java forbids an enum
        // constructor from reading a non-constant static field such as map. The map is also still
        // unset while the constants are built. values() returns a new array of all constants in
        // declaration order.
        for (NcDomain domain : NcDomain.values()) {
            // HashMap.put replaces an existing key. If two constants shared a code, the later one
            // in declaration order would win, and valueOf(int) could never return the earlier one,
            // though its getCode() would still give the shared number. For lookups to work, every
            // code must stay unique.
            map.put(domain.code, domain);
        }
    }

    /**
     * This constructor runs once per constant during class initialization. For example,
     * NcAuth_Login(1109) stores 1109 in code. Enum constructors are implicitly private, so no
     * other code can create a constant.
     */
    NcDomain(int code) {
        this.code = code;
    }

    /**
     * This overloads the generated valueOf(String). Unlike that method, it returns null instead of
     * throwing when nothing matches, so callers must check for null. valueOf(1109) boxes 1109 to
     * an Integer, the map finds NcAuth_Login by value equality, and the cast returns it.
     * valueOf(1135) finds no entry, and casting that null to NcDomain still yields null.
     */
    public static NcDomain valueOf(int code) {
        return (NcDomain) map.get(code);
    }

    /**
     * getCode reverses valueOf(int). For any constant x, valueOf(x.getCode()) returns x only while
     * no other constant shares x's code. For example, NcPush_SendPushMessage gives 3999, and 3999
     * leads back to it.
     */
    public int getCode() {
        return this.code;
    }
}
