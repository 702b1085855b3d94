/*
 * Holds the runtime configuration of the board module in nested groups: network URLs, setting keys
 * and flags, web URLs, theme, game-data keys, locale, and an open extras map. Companion.load
 * obtains an instance from CommunityCore. overwrite merges another instance into this one. A group
 * missing here is adopted by reference. In a group present on both sides, only values that count
 * as set replace the current ones: non-empty strings, a positive configVersion, a
 * backgroundOpacity above -1 and a non-null alarmViewEnable. The primitive setting flags are
 * always copied, and extras are merged key by key.
 */
package com.sybenex.sdk.community.board;

import android.text.TextUtils;

import com.sybenex.sdk.community.CommunityCore;

import java.util.Iterator;
import java.util.Map;

/**
 * {@link BEnvironment} 타입은 런타임에 삽입되는 각 모듈 설정을 담는 환경 구조체입니다.<p>
 * {@link BEnvironment} 주요 타입은 {@link EnvNetwork}, {@link EnvSetting}, {@link EnvWeb} 등이며,
 * 접근자 함수 {@code getXXX()} 또는 {@code isXXX()}로 값을 읽습니다.<p>
 * {@link Companion#load()}로 {@link BEnvironment} 타입을 불러옵니다.<p>
 */
public class BEnvironment {
    /**
     * Null until loaded or filled by overwrite; callers of getNetwork must handle that.
     */
    public EnvNetwork network;
    public EnvSetting setting;
    public EnvWeb web;
    public EnvTheme theme;
    public EnvGameData gameData;
    public EnvLocale locale;
    /**
     * Free-form values; overwrite adds or replaces keys and never removes a key already present
     * here.
     */
    public Map<String, Object> extras;

    /**
     * Twelve endpoint URLs; overwrite replaces each one only when the incoming value is non-empty.
     */
    public class EnvNetwork {
        public String apiGateUrl;
        public String loginWebUrl;
        public String searchUrl;
        public String searchSuggestUrl;
        public String promotionUrl;
        public String profileImageUrl;
        public String bucketsUrl;
        public String configUrl;
        public String webContentsUrl;
        public String nemoUrl;
        public String limeUrl;
        public String emblemThumbnailUrl;

        public String getApiGateUrl() {
            return this.apiGateUrl;
        }

        public String getLoginWebUrl() {
            return this.loginWebUrl;
        }

        public String getProfileImageUrl() {
            return this.profileImageUrl;
        }

        public String getBucketsUrl() {
            return this.bucketsUrl;
        }

        public String getConfigUrl() {
            return this.configUrl;
        }

        public String getSearchUrl() {
            return this.searchUrl;
        }

        public String getWebContentsUrl() {
            return this.webContentsUrl;
        }

        public String getPromotionUrl() {
            return this.promotionUrl;
        }

        public String getNemoUrl() {
            return this.nemoUrl;
        }

        public String getLimeUrl() {
            return this.limeUrl;
        }

        public String getSearchSuggestUrl() {
            return this.searchSuggestUrl;
        }

        public String getEmblemThumbnailUrl() {
            return this.emblemThumbnailUrl;
        }

        @Override
        public String toString() {
            return "EnvNetwork{" +
                    "apiGateUrl='" + this.apiGateUrl + '\'' +
                    ", loginWebUrl='" + this.loginWebUrl + '\'' +
                    ", searchUrl='" + this.searchUrl + '\'' +
                    ", searchSuggestUrl='" + this.searchSuggestUrl + '\'' +
                    ", promotionUrl='" + this.promotionUrl + '\'' +
                    ", profileImageUrl='" + this.profileImageUrl + '\'' +
                    ", bucketsUrl='" + this.bucketsUrl + '\'' +
                    ", configUrl='" + this.configUrl + '\'' +
                    ", webContentsUrl='" + this.webContentsUrl + '\'' +
                    ", nemoUrl='" + this.nemoUrl + '\'' +
                    ", limeUrl='" + this.limeUrl + '\'' +
                    ", emblemThumbnailUrl='" + this.emblemThumbnailUrl + '\'' +
                    '}';
        }
    }

    /**
     * Keys and flags for the board; the boxed alarmViewEnable and the primitive booleans merge
     * differently in overwrite.
     */
    public class EnvSetting {
        /**
         * Defaults to 1; overwrite only takes an incoming value above 0, so an incoming 0 or
         * negative keeps the current one.
         */
        public int configVersion = 1;
        public String gameName;
        public String notificationKey;
        public String searchKey;
        public String promotionKey;
        public String clanNameResourceKey;
        public String gameDataKey;
        public String bucketKey;
        public String appGroupCode;
        public String serverBoardAlias;
        public String playncAppId;
        /**
         * Boxed so that null can mean not set; overwrite skips null, and isAlarmViewEnable reads
         * null as enabled.
         */
        public Boolean alarmViewEnable;
        /**
         * Primitive flags default to false and have no unset state, so an incoming false always
         * replaces a current true in overwrite.
         */
        public boolean publicClanNameEnable;
        public boolean characterIdentityEnable;
        public boolean androidAchievementEnable;
        public boolean changeProfileImageEnable;
        public boolean liveEnable;
        public boolean calendarEnable;
        public String widgetItem;

        public String getGameName() {
            return this.gameName;
        }

        public int getConfigVersion() {
            return this.configVersion;
        }

        public String getNotificationKey() {
            return this.notificationKey;
        }

        public String getSearchKey() {
            return this.searchKey;
        }

        public String getPromotionKey() {
            return this.promotionKey;
        }

        public String getClanNameResourceKey() {
            return this.clanNameResourceKey;
        }

        public String getGameDataKey() {
            return this.gameDataKey;
        }

        public String getBucketKey() {
            return this.bucketKey;
        }

        public String getAppGroupCode() {
            return this.appGroupCode;
        }

        public String getServerBoardAlias() {
            return this.serverBoardAlias;
        }

        public String getPlayncAppId() {
            return this.playncAppId;
        }

        public boolean isAlarmViewEnable() {
            // null gives true, Boolean.TRUE gives true, and only an explicit Boolean.FALSE gives
            // false.
            return (null == this.alarmViewEnable) || this.alarmViewEnable;
        }

        public boolean isPublicClanNameEnable() {
            return this.publicClanNameEnable;
        }

        public boolean isCharacterIdentityEnable() {
            return this.characterIdentityEnable;
        }

        public boolean isAndroidAchievementEnable() {
            return this.androidAchievementEnable;
        }

        public boolean isChangeProfileImageEnable() {
            return this.changeProfileImageEnable;
        }

        public boolean getLiveEnable() {
            return this.liveEnable;
        }

        public boolean getCalendarEnable() {
            return this.calendarEnable;
        }

        public String getWidgetItem() {
            return widgetItem;
        }

        @Override
        public String toString() {
            return "EnvSetting{" +
                    "gameName='" + this.gameName + '\'' +
                    ", configVersion=" + this.configVersion +
                    ", notificationKey='" + this.notificationKey + '\'' +
                    ", searchKey='" + this.searchKey + '\'' +
                    ", promotionKey='" + this.promotionKey + '\'' +
                    ", clanNameResourceKey='" + this.clanNameResourceKey + '\'' +
                    ", gameDataKey='" + this.gameDataKey + '\'' +
                    ", bucketKey='" + this.bucketKey + '\'' +
                    ", appGroupCode='" + this.appGroupCode + '\'' +
                    ", serverBoardAlias='" + this.serverBoardAlias + '\'' +
                    ", playncAppId='" + this.playncAppId + '\'' +
                    ", publicClanNameEnable=" + this.publicClanNameEnable +
                    '\'' +
                    ", characterIdentityEnable=" + this.characterIdentityEnable +
                    '\'' +
                    ", androidAchievementEnable=" + this.androidAchievementEnable +
                    '\'' +
                    ", changeProfileImageEnable=" + this.changeProfileImageEnable +
                    '\'' +
                    ", liveEnable=" + this.liveEnable +
                    '\'' +
                    ", calendarEnable=" + this.calendarEnable +
                    '\'' +
                    ", widgetItem=" + this.widgetItem +
                    '\'' +
                    ", alarmViewEnable=" + this.alarmViewEnable +
                    '}';
        }
    }

    /**
     * Help and report page URLs; merged like the network group, replacing only with non-empty
     * values.
     */
    public class EnvWeb {
        public String accountReportingWebUrl;
        public String inquiryWebUrl;
        public String guideBookWebUrl;

        public String getAccountReportingWebUrl() {
            return this.accountReportingWebUrl;
        }

        public String getInquiryWebUrl() {
            return this.inquiryWebUrl;
        }

        public String getGuideBookWebUrl() {
            return this.guideBookWebUrl;
        }
    }

    /**
     * Branding and styling values; the string fields merge when non-empty and backgroundOpacity
     * merges only when above -1.
     */
    public class EnvTheme {
        /**
         * bi is the shared image value, and biAndroid overrides it on this platform when
         * non-empty.
         */
        public String bi = null;
        public String biAndroid = null;
        /**
         * The default "0" is non-empty, so an incoming theme that was built with this initializer
         * and never set iconStyle still replaces the current value in overwrite.
         */
        public String iconStyle = "0";
        /**
         * -1 marks not set; overwrite copies any incoming value of 0 or more, so 0 replaces the
         * current value but -1 does not.
         */
        public int backgroundOpacity = -1;

        public String getBi() {
            // Example: biAndroid "" and bi "x" give "x"; biAndroid "y" gives "y" whatever bi
            // holds.
            return TextUtils.isEmpty(this.biAndroid) ? this.bi : this.biAndroid;
        }

        public String getIconStyle() {
            return this.iconStyle;
        }

        @Override
        public String toString() {
            return "EnvTheme{" +
                    "bi='" + this.bi + '\'' +
                    ", biAndroid='" + this.biAndroid + '\'' +
                    ", iconStyle='" + this.iconStyle + '\'' +
                    ", backgroundOpacity=" + this.backgroundOpacity +
                    '}';
        }
    }

    /**
     * Both fields default to non-empty values, so an incoming locale built with these initializers
     * and left unchanged replaces the current values in overwrite.
     */
    public class EnvLocale {
        public String bucketsLocale = "ko_KR";
        public String webRegionKey = "kr";

        public String getBucketsLocale() {
            return this.bucketsLocale;
        }

        public String getWebRegionKey() {
            return this.webRegionKey;
        }

        @Override
        public String toString() {
            return "EnvLocale{" +
                    "bucketsLocale='" + this.bucketsLocale + '\'' +
                    ", webRegionKey='" + this.webRegionKey + '\'' +
                    '}';
        }
    }

    public static class Companion {
        /**
         * Delegates to CommunityCore with the class token; this class neither caches nor merges
         * the result.
         */
        public static BEnvironment load() {
            return CommunityCore.getEnvironment(BEnvironment.class);
        }
    }

    /**
     * Every group and extras start as null; they are filled by whoever loads the instance or by
     * overwrite.
     */
    public BEnvironment() {
    }

    /**
     * environment must not be null, because its fields are read without a check. Groups and the
     * extras map adopted while this instance had none are shared objects, not copies, so a later
     * overwrite into this instance also changes the source's group.
     */
    public void overwrite(BEnvironment environment) {
        if (null != environment.network) {
            if (null == this.network) {
                this.network = environment.network;
            } else {
                // An empty or null incoming URL never clears a current one, so overwrite cannot
                // reset a string back to empty.
                if (!TextUtils.isEmpty(environment.network.apiGateUrl)) {
                    this.network.apiGateUrl = environment.network.apiGateUrl;
                }
                if (!TextUtils.isEmpty(environment.network.loginWebUrl)) {
                    this.network.loginWebUrl = environment.network.loginWebUrl;
                }
                if (!TextUtils.isEmpty(environment.network.searchUrl)) {
                    this.network.searchUrl = environment.network.searchUrl;
                }
                if (!TextUtils.isEmpty(environment.network.searchSuggestUrl)) {
                    this.network.searchSuggestUrl = environment.network.searchSuggestUrl;
                }
                if (!TextUtils.isEmpty(environment.network.promotionUrl)) {
                    this.network.promotionUrl = environment.network.promotionUrl;
                }
                if (!TextUtils.isEmpty(environment.network.profileImageUrl)) {
                    this.network.profileImageUrl = environment.network.profileImageUrl;
                }
                if (!TextUtils.isEmpty(environment.network.bucketsUrl)) {
                    this.network.bucketsUrl = environment.network.bucketsUrl;
                }
                if (!TextUtils.isEmpty(environment.network.configUrl)) {
                    this.network.configUrl = environment.network.configUrl;
                }
                if (!TextUtils.isEmpty(environment.network.webContentsUrl)) {
                    this.network.webContentsUrl = environment.network.webContentsUrl;
                }
                if (!TextUtils.isEmpty(environment.network.limeUrl)) {
                    this.network.limeUrl = environment.network.limeUrl;
                }
                if (!TextUtils.isEmpty(environment.network.nemoUrl)) {
                    this.network.nemoUrl = environment.network.nemoUrl;
                }
                if (!TextUtils.isEmpty(environment.network.emblemThumbnailUrl)) {
                    this.network.emblemThumbnailUrl = environment.network.emblemThumbnailUrl;
                }
            }
        }
        if (null != environment.web) {
            if (null == this.web) {
                this.web = environment.web;
            } else {
                if (!TextUtils.isEmpty(environment.web.accountReportingWebUrl)) {
                    this.web.accountReportingWebUrl = environment.web.accountReportingWebUrl;
                }
                if (!TextUtils.isEmpty(environment.web.inquiryWebUrl)) {
                    this.web.inquiryWebUrl = environment.web.inquiryWebUrl;
                }
                if (!TextUtils.isEmpty(environment.web.guideBookWebUrl)) {
                    this.web.guideBookWebUrl = environment.web.guideBookWebUrl;
                }
            }
        }
        if (null != environment.theme) {
            if (null == this.theme) {
                this.theme = environment.theme;
            } else {
                // The theme fields are checked one by one, so an incoming theme that sets only bi
                // leaves iconStyle and biAndroid as they were.
                if (!TextUtils.isEmpty(environment.theme.iconStyle)) {
                    this.theme.iconStyle = environment.theme.iconStyle;
                }
                if (!TextUtils.isEmpty(environment.theme.bi)) {
                    this.theme.bi = environment.theme.bi;
                }
                if (!TextUtils.isEmpty(environment.theme.biAndroid)) {
                    this.theme.biAndroid = environment.theme.biAndroid;
                }
                // The -1 default is the unset marker; a strict comparison with it lets 0 through.
                if(environment.theme.backgroundOpacity > -1){
                    this.theme.backgroundOpacity = environment.theme.backgroundOpacity;
                }
            }
        }
        // liveEnable, calendarEnable and the other boolean flags are primitives with no unset
        // state, so they are copied after the branch even when false. this.setting cannot be null
        // at that point, because it was either already present or was just taken over. When it
        // was just taken over, the copy assigns the object's values to itself.
        if (null != environment.setting) {
            // Adopting the incoming group means the flag copies below assign its values to the
            // same object.
            if (null == this.setting) {
                this.setting = environment.setting;
            } else {
                if (!TextUtils.isEmpty(environment.setting.gameName)) {
                    this.setting.gameName = environment.setting.gameName;
                }
                // Zero or negative is treated as not set, unlike the string fields, which use
                // emptiness.
                if (environment.setting.configVersion > 0) {
                    this.setting.configVersion = environment.setting.configVersion;
                }
                if (!TextUtils.isEmpty(environment.setting.notificationKey)) {
                    this.setting.notificationKey = environment.setting.notificationKey;
                }
                if (!TextUtils.isEmpty(environment.setting.searchKey)) {
                    this.setting.searchKey = environment.setting.searchKey;
                }
                if (!TextUtils.isEmpty(environment.setting.promotionKey)) {
                    this.setting.promotionKey = environment.setting.promotionKey;
                }
                if (!TextUtils.isEmpty(environment.setting.clanNameResourceKey)) {
                    this.setting.clanNameResourceKey = environment.setting.clanNameResourceKey;
                }
                if (!TextUtils.isEmpty(environment.setting.gameDataKey)) {
                    this.setting.gameDataKey = environment.setting.gameDataKey;
                }
                if (!TextUtils.isEmpty(environment.setting.bucketKey)) {
                    this.setting.bucketKey = environment.setting.bucketKey;
                }
                if (!TextUtils.isEmpty(environment.setting.serverBoardAlias)) {
                    this.setting.serverBoardAlias = environment.setting.serverBoardAlias;
                }
                if (!TextUtils.isEmpty(environment.setting.appGroupCode)) {
                    this.setting.appGroupCode = environment.setting.appGroupCode;
                }
                // widgetItem follows the same non-empty rule as the other keys, even though it is
                // printed without quotes in toString.
                if (!TextUtils.isEmpty(environment.setting.widgetItem)) {
                    this.setting.widgetItem = environment.setting.widgetItem;
                }
                if (!TextUtils.isEmpty(environment.setting.playncAppId)) {
                    this.setting.playncAppId = environment.setting.playncAppId;
                }
                // Boxed, so only null counts as not set; an explicit false is still copied.
                if (null != environment.setting.alarmViewEnable) {
                    this.setting.alarmViewEnable = environment.setting.alarmViewEnable;
                }
            }
            // 위 조건과 상관없이 항상 덮어쓴다.
            this.setting.liveEnable = environment.setting.liveEnable;
            this.setting.calendarEnable = environment.setting.calendarEnable;
            this.setting.publicClanNameEnable = environment.setting.publicClanNameEnable;
            this.setting.characterIdentityEnable = environment.setting.characterIdentityEnable;
            this.setting.androidAchievementEnable = environment.setting.androidAchievementEnable;
            this.setting.changeProfileImageEnable = environment.setting.changeProfileImageEnable;
        }
        // The three game-data keys merge one by one, so a partial incoming group keeps the other
        // two current values.
        if (null != environment.gameData) {
            if (null == this.gameData) {
                this.gameData = environment.gameData;
            } else {
                if (!TextUtils.isEmpty(environment.gameData.server)) {
                    this.gameData.server = environment.gameData.server;
                }
                if (!TextUtils.isEmpty(environment.gameData.groupInfo)) {
                    this.gameData.groupInfo = environment.gameData.groupInfo;
                }
                if (!TextUtils.isEmpty(environment.gameData.groupMember)) {
                    this.gameData.groupMember = environment.gameData.groupMember;
                }
            }
        }
        // Locale fields are replaced only by non-empty values, but the non-empty defaults of a new
        // EnvLocale already count as set.
        if (null != environment.locale) {
            if (null == this.locale) {
                this.locale = environment.locale;
            } else {
                if (!TextUtils.isEmpty(environment.locale.bucketsLocale)) {
                    this.locale.bucketsLocale = environment.locale.bucketsLocale;
                }
                if (!TextUtils.isEmpty(environment.locale.webRegionKey)) {
                    this.locale.webRegionKey = environment.locale.webRegionKey;
                }
            }
        }
        // If this instance has no extras map, the incoming map object is taken over and later puts
        // into it are shared with the source.
        if (null != environment.extras) {
            if (null == this.extras) {
                this.extras = environment.extras;
            } else {
                // Each incoming key replaces the entry with the same key here, including when its
                // value is null, if the map accepts null; keys found only here stay.
                Iterator<String> iterator = environment.extras.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    this.extras.put(key, environment.extras.get(key));
                }
            }
        }
    }

    /**
     * Returns the live group object, so changes made through it change this environment.
     */
    public EnvNetwork getNetwork() {
        return this.network;
    }

    public EnvSetting getSetting() {
        return this.setting;
    }

    public EnvLocale getLocale() {
        return this.locale;
    }

    /**
     * Returns the live map, which may be shared with another environment after overwrite.
     */
    public Map<String, Object> getExtras() {
        return this.extras;
    }

    @Override
    public String toString() {
        return "SDKEnvironment{" +
                "network=" + this.network +
                ", setting=" + this.setting +
                ", locale=" + this.locale +
                ", theme=" + this.theme +
                ", web=" + this.web +
                ", extras=" + this.extras +
                '}';
    }

    /**
     * Three string keys for game-server and group data, merged like the other string groups.
     */
    public class EnvGameData {
        public String server;
        public String groupInfo;
        public String groupMember;

        public String getGroupInfo() {
            return this.groupInfo;
        }

        public String getGroupMember() {
            return this.groupMember;
        }

        public String getServer() {
            return this.server;
        }

        @Override
        public String toString() {
            return "EnvGameData{" +
                    "server='" + this.server + '\'' +
                    "groupInfo='" + this.groupInfo + '\'' +
                    "groupMember='" + this.groupMember +
                    '}';
        }
    }
}
