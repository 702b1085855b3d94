/*
 * Static facade over the community board view, the live spectator UI and the floating widget: it
 * opens and closes them, holds the service alias and the board alpha-button flag, and pushes build
 * age, store platform and locale into shared runtime state. Most setters call shutDownUi first, so
 * any open board, live view or widget is torn down before the value changes. When the class loads,
 * it installs a static subscriber that hands each UI callback URI to every registered
 * CommunityUICallback, and it hooks core locale changes so they also shut the UI down and
 * broadcast a locale-changed event. Opening the board or starting the widget reapplies the core
 * locale to the Android resource configuration only when it differs from the locale last applied.
 */
package com.sybenex.sdk.community.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community._CommunitySdkLocaleObservable;
import com.sybenex.sdk.community.board.BGameIdentity;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.ServiceAlias;
import com.sybenex.sdk.community.board.api.BCallback;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.session.SessionProvider;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.UIEvent;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.SdkBridge;
import com.sybenex.sdk.community.ui.iu.plugin.IUPlugIn;
import com.sybenex.sdk.community.ui.iu.plugin.IUPluginExtension;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.live.LiveUI;
import com.sybenex.sdk.community.ui.live.utils.Utils;
import com.sybenex.sdk.community.ui.widget.BWidget;
import com.sybenex.sdk.community.ui.widget.WidgetConfig;
import com.sybenex.sdk.community.ui.widget.WidgetItem;
import com.sybenex.sdk.community.utils.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class CommunityUI {
    private static final String TAG = CommunityUI.class.getSimpleName();
    public static final String UI_VERSION = "UI Ver %s";
    /**
     * Alias stored by setServiceAlias; when it is null or empty, serviceAlias() may fall back to
     * the board SDK's app id or alias.
     */
    private static String serviceAlias;
    /**
     * Locale last written into the resource configuration by updateConfigurationWithCoreLocale; it
     * stays null until then, so the first open or widget start always applies the core locale.
     */
    private static Locale configurationLocale;

    private static boolean isBoardAlphaButton = true;

    /**
     * Registered result listeners; the static initializer wraps this set as a synchronized set, so
     * add, remove and clear lock on the set itself.
     */
    private static Set<CommunityUICallback> callbacks = new HashSet<>();

    private static SimpleEventSubscriber eventSubscriber = new SimpleEventSubscriber() {
        @Override
        public void onSubscribed(Event e) {
            if (e.is(UIEvent.Callback)) {
                String uriString = (String) e.getParam("uri");
                CLog.d(TAG,  String.format("UI Callback: %s", uriString));
                // Events with a missing or empty uri parameter are dropped and reach no listener.
                if(!TextUtils.isEmpty(uriString)) {
                    Iterator<CommunityUICallback> iterator;
                    // The copy is taken under the set's own lock, then iterated without it, so a
                    // listener may add or remove callbacks inside onResult without a
                    // ConcurrentModificationException and without blocking other threads.
                    synchronized (callbacks) {
                        iterator = new HashSet<>(callbacks).iterator();
                    }
                    while(iterator.hasNext()) {
                        CommunityUICallback callback = iterator.next();
                        callback.onResult(uriString);
                    }
                }
            }
        }
    };
    static {

        // The plain HashSet is replaced before anything else can use it; the subscriber's
        // synchronized block depends on this wrapper, which uses itself as the lock.
        callbacks = Collections.synchronizedSet(callbacks);
        SimpleEvent.get().add(eventSubscriber);

        // A core locale change closes all UI and broadcasts COMMON_CHANGED_LOCALE, but it leaves
        // configurationLocale unchanged, so a later open or widget start compares it against the
        // new core locale and reapplies the resources.
        _CommunitySdkLocaleObservable.get().setLocaleChangedListener((newLocale) -> {
            CLog.i(TAG, "Changed CommunityCore Locale(newLocale=" + newLocale + ")");
            shutDownUi();
            CommunityUICallback.Event.COMMON_CHANGED_LOCALE.send();
        });
    }


    public static void addCallback(CommunityUICallback cb) {
        callbacks.add(cb);
    }

    //게임 아이디 초기화
    public static void clearGameIdentity() {
        BGameIdentity.clear();
    }

    /**
     * {@link BCommunityView}, {@link LiveUI} 를 닫는다
     */
    public static void close() {
        // Unlike closeCommunity and shutDownUi, close also drops the game identity stored by
        // setGameIdentity.
        BGameIdentity.clear();
        closeInternal();
    }

    /** BoardView만 닫고싶을 때 사용할 것. */
    public static void closeCommunity() {
        if (BCommunityView.isRunning()) {
            BCommunityView.get().close();
        }
    }

    /**
     * Shared close path: the board view closes only if it is running, and the live UI closes only
     * when spectator support is enabled; the widget is left running.
     */
    private static void closeInternal() {
        closeCommunity();
        if(Utils.enableSpecatator()) {
            LiveUI.close();
        }
    }

    public static BCommunityView communityView() {
        return (BCommunityView.get());
    }

    /**
     * 표기용 UI 버전 정보를 확인한다.
     * @return UI 버전 정보
     */
    public static String getDisplayVersion() {
        return (String.format(UI_VERSION, BuildConfig.SDK_VERSION_NAME));
    }

    public static Resources getLocalResources(final Context context) {
        Context targetContext = context;
        Resources res = context.getApplicationContext().getResources();
        res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // From API 17 on, a configuration context is built from the application's current
        // configuration and its resources are returned; on older versions the passed context's own
        // resources are returned unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            targetContext = context.createConfigurationContext(conf);
        return targetContext.getResources();
    }

    /**
     * CommunitySDK UI 버전을 체크 한다.
     * @return UI 버전 정보
     */
    public static String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * serviceAlias 가 설정되어 있는지 확인한다.
     * @return serviceAlias 설정 유무
     */
    public static boolean hasServiceAlias() {
        // A null alias and an empty alias both count as unset.
        return (!TextUtils.isEmpty(serviceAlias));
    }

    /**
     * {@link CommunityBoard} 를 초기화한다.
     */
    public static void initialize() {
        initialize(null);
    }

    public static void initialize(SessionProvider sessionProvider) {
        CommunityBoard.initialize(sessionProvider);
    }

    /**
     * {@link CommunityBoard} 초기화 여부
     * @return 초기화 완료 시 true
     */
    public static Boolean isInitialized() {
        return (CommunityBoard.isInitialized());
    }

    /**
     * Return BoardView alpha button display status.
     * <p>{@link CommunityUI#open(Activity, String)}</p>
     * @return boolean
     * @see CommunityUI#setIsBoardAlphaButton(boolean)
     */
    public static boolean isIsBoardAlphaButton() {
        return isBoardAlphaButton;
    }

    /**
     * {@link BCommunityView}를 시작한다.
     * @param activity Activity 의 Context
     */
    public static void open(Activity activity) {
        open(activity, null, null);
    }

    public static void open(Activity activity, BCallback<Integer> listener) {
        open(activity, null, listener);
    }

    public static void open(Activity activity, String serviceAlias) {
        open(activity, serviceAlias, null);
    }

    /**
     * {@link BCommunityView} 를 시작한다.
     * @param activity Activity 의 Context
     * @param serviceAlias 서비스 얼라이어스 문자열
     */
    public static void open(Activity activity, String serviceAlias, BCallback<Integer> listener) {
        // A second open while the window panel is visible only logs a warning; the listener is
        // never called in that case.
        if(IUWindowPanel.isVisibility()) {
            CLog.w(TAG, "CommunityUI already opened.");
            return ;
        }
        // The locale is synced before the view is created, so the board loads its resources in the
        // current core locale.
        setLocaleIfNeeded(activity);
        BCommunityView.open(activity, serviceAlias, listener);
    }


    public static void removeCallback(CommunityUICallback cb) {
        callbacks.remove(cb);
    }

    public static void removeCallbacks() {
        callbacks.clear();
    }

    /**
     * 현재 설정된 serviceAlias 또는 SDK 세팅되어 있는 appId 값을 얻는다.
     * @return 서비스 얼라이어스
     */
    public static String serviceAlias() {
        // setServiceAlias 로 설정된 serviceAlias 가 없고,
        // board SDK가 연동되어 있다면 그 값을 사용하도록...
        if(!hasServiceAlias() && SdkBridge.hasSdk("board")) {
            // This fallback applies only when no alias is set and the board SDK is present;
            // otherwise the stored alias is returned, even when it is null or empty.
            return(CommunityBoard.getAppIdOrServiceAlias());
        }
        return (serviceAlias);
    }

    /**
     * 빌드 에이지를 설정한다.
     *
     * @param buildAge 빌드에이지
     */
    public static void setBuildAge(String buildAge) {
        // Open UI is shut down before the build age changes, so nothing keeps running under the
        // old value.
        shutDownUi();
        RuntimeEnvironment.BUILD_AGE = buildAge;
    }

    /**
     * 게임 정보를 설정한다. 라이브가 사용 중이면 먼저 닫는다.
     *
     * @param publicGameId       publicGameId
     * @param gameServerId       gameServerId
     * @param gameName           게임 이름
     * @param gameKey            gameKey
     * @param gameSecret         gameSecret
     * @param moc                moc
     * @param openMyGameCategory 게시판 MY GAME 카테고리 사용여부
     */
    public static void setGameIdentity(final String publicGameId, final int gameServerId, final String gameName, final String gameKey, final String gameSecret, final String moc, final int openMyGameCategory) {
        if (Utils.enableSpecatator()) {
            LiveUI.close();
        }
        BGameIdentity.set(publicGameId, gameServerId, gameName, gameKey, gameSecret, moc, openMyGameCategory);
    }

    /**
     * Set BoardView alpha button display status.
     * <p>{@link CommunityUI#open(Activity, String)}</p>
     * @param isBoardAlphaButton the b board alpha button
     */
    public static void setIsBoardAlphaButton(boolean isBoardAlphaButton) {
        CommunityUI.isBoardAlphaButton = isBoardAlphaButton;
    }

    /**
     * 선택언어를 강제로 java.util.Locale#toString() 값을 기준으로 지정한다.
     *
     * @param context the context
     * @param localeString 변경 Locale
     */
    @Deprecated
    public static void setLocale(Context context, String localeString) {
        CLog.d(TAG, "UI setLocale : "+localeString);
        setLocaleInternal(context, localeString);
    }

    private static void setLocaleIfNeeded(Context context) {
        // For example, if configurationLocale is ko_KR and the core still reports ko_KR, nothing
        // happens; if the core reports en_US, the full setLocaleInternal path runs and closes any
        // open UI.
        if(configurationLocale == null || !TextUtils.equals(configurationLocale.toString(), CommunityCore.getLocale())) {
            setLocaleInternal(context, CommunityCore.getLocale());
        }
    }

    public static void setLocaleInternal(Context context, String localeString) {
        // Order matters here: the UI closes, the core stores the locale, the resources are
        // updated, and then listeners are told through the callback event that eventSubscriber
        // relays.
        shutDownUi();
        CommunityCore.setLocale(localeString);
        updateConfigurationWithCoreLocale(context);
        CommunityUICallback.Event.COMMON_CHANGED_LOCALE.send();
    }

    public static void setServiceAlias(ServiceAlias alias) {
        setServiceAlias(alias.toString());
    }

    /**
     * 이 앱에서 사용되어야 하는 serviceAlias 값을 설정한다.
     * @param serviceAlias 서비스 얼라이어스 문자열
     */
    public static void setServiceAlias(String serviceAlias) {
        shutDownUi();
        CommunityUI.serviceAlias = serviceAlias;
        CommunityUICallback.Event.COMMON_CHANGED_SERVICE_ALIAS.send();
    }

    /**
     *  코드레벨로 스토어 타입을 변경해준다.
     * @param platform 스토어 플랫폼 타입 ( android onestore samsung )
     */
    public static void setStoreType(String platform) {
        shutDownUi();
        // A null or empty platform becomes "Android". The switch lowercases the name, so
        // "OneStore" maps to APP_CONFIG_TYPE "3", while an unknown name such as "amazon" is kept
        // as PLATFORM but falls back to "2".
        RuntimeEnvironment.PLATFORM = TextUtils.isEmpty(platform) ? "Android" : platform;

        switch(RuntimeEnvironment.PLATFORM.toLowerCase()) {
            case "android":
                RuntimeEnvironment.APP_CONFIG_TYPE = "2";
                break;
            case "onestore":
                RuntimeEnvironment.APP_CONFIG_TYPE = "3";
                break;
            case "samsung":
                RuntimeEnvironment.APP_CONFIG_TYPE = "5";
                break;
            default:
                RuntimeEnvironment.APP_CONFIG_TYPE = "2";
                break;
        }
    }

    /**
     *  열려 있는 UI 인스턴스들을 정리한다.
     */
    public static void shutDownUi() {
        // Unlike close, this keeps the game identity; any open widget menu is closed before the
        // widget shuts down.
        closeInternal();
        if(BWidget.get() != null) {
            if(BWidget.get().isOpenedMenu()) {
                BWidget.get().closeMenu();
            }
            BWidget.get().shutdown();
        }
    }

    /**
     * Synchronized on the class so concurrent callers write configurationLocale and the resources
     * one at a time. Both the given context's resources and the application's resources get the
     * same locale, using the application's display metrics, and the recorded locale lets
     * setLocaleIfNeeded skip repeat work.
     */
    public static synchronized void updateConfigurationWithCoreLocale(final Context context) {
        Locale locale = CommunityCore.getLocaleObject();
        Configuration conf = new Configuration();
        conf.locale = locale;
        configurationLocale = locale;
        context.getResources().updateConfiguration(conf, context.getApplicationContext().getResources().getDisplayMetrics());
        context.getApplicationContext().getResources().updateConfiguration(conf, context.getApplicationContext().getResources().getDisplayMetrics());
    }

    /**
     * Pass-through to IUPlugIn with the caller's context and extension.
     */
    public static class Plugin {
        public static void apply(final Context fromContext, final IUPluginExtension pluginExtension) {
            IUPlugIn.apply(fromContext, pluginExtension);
        }
    }

    /**
     * The one-argument initialize passes a null folder name to IUTheme.
     */
    public static class Theme {
        /**
         * 코드 레벨로 테마 설정을 변경한다.
         */
        public static void initialize(final Context fromContext) {
            IUTheme.initialize(fromContext, null);
        }

        /**
         * 코드 레벨로 테마 설정을 변경한다.
         */

        public static void initialize(final Context fromContext, String folderName) {
            IUTheme.initialize(fromContext, folderName);
        }
    }

    /**
     * The one-argument execute passes a null activity to IUri.
     */
    public static class Uri {
        public static void execute(final String uriString) {
            execute(null, uriString);
        }

        public static void execute(final Activity activity, final String uriString) {
            IUri.execute(activity, uriString);
        }
    }

    public static class Live {
        public static void connection(Context context) {
            // Does nothing when spectator support is off; otherwise it passes false as
            // LiveUI.loginAndConnection's flag.
            if (Utils.enableSpecatator()) {
                LiveUI.loginAndConnection(context, false);
            }
        }

    }

    /**
     * The instance controls below do nothing when no widget exists, while hasNew and
     * postScreenShot call BWidget's static methods either way.
     */
    public static class Widget {
        /**
         * Start is refused when a widget already exists or the board window panel exists, so the
         * widget must start before CommunityUI.open; both refusals only log.
         */
        private static boolean availableStartWidget() {
            if(BWidget.get() != null) {
                CLog.force(TAG, "Widget already started.");
                return (false);
            } else if(IUWindowPanel.get() != null) {
                CLog.force(TAG, "CommunityUI.Widget.start() must be called before CommunityUI.open().");
                return (false);
            }
            return (true);
        }

        /**
         * Check news.
         */
        public static void checkNewBadge() {
            if(BWidget.get() != null) {
                BWidget.get().checkNewBadge();
            }
        }

        /**
         * Close menu.
         */
        public static void closeMenu() {
            if(BWidget.get() != null) {
                BWidget.get().closeMenu();
            }
        }

        /**
         * Gets widget.
         *
         * @return the widget
         */
        public static BWidget getWidget() {
            return BWidget.get();
        }

        /**
         * check news.
         *
         * @param cb 신규소식 체크 후 반환되는 결과값
         */
        public static void hasNew(BCallback<Boolean> cb) {
            BWidget.hasNews(cb);
        }

        /**
         * hide badge .
         */
        public static void hideBadge() {
            if(BWidget.get() != null) {
                BWidget.get().hideBadge();
            }
        }

        /**
         * Is consumed touch event boolean.
         *
         * @param x the x
         * @param y the y
         * @return the boolean
         */
        public static boolean isConsumedTouchEvent(float x, float y) {
            // With no widget, touches are reported as not consumed, so the caller handles them.
            if(BWidget.get() != null)
                return(BWidget.get().isConsumedTouchEvent(x, y));
            return (false);
        }

        /**
         * Open menu.
         */
        public static void openMenu() {
            if(BWidget.get() != null) {
                BWidget.get().openMenu();
            }
        }

        /**
         * Post screen shot.
         *
         * @param filePath the file path
         */
        public static void postScreenShot(final String filePath) {
            BWidget.postScreenShot(filePath);
        }

        /**
         * show badge.
         */
        public static void showBadge() {
            if(BWidget.get() != null) {
                BWidget.get().showBadge();
            }
        }

        /**
         * Shutdown.
         */
        public static void shutdown() {
            // Unlike shutDownUi, this does not close the widget menu before shutting the widget
            // down.
            closeInternal();
            if(BWidget.get() != null) {
                BWidget.get().shutdown();
            }
        }

        /**
         * Start.
         *
         * @param activity the activity
         */
        public static void start(Activity activity) {
            // Uses false for useWidgetService.
            start(activity, false);
        }

        public static void start(Activity activity, WidgetConfig widgetConfig, WidgetItem... widgetItems) {
            if(availableStartWidget()) {
                // The locale is synced before the widget is built so its resources match the core
                // locale.
                setLocaleIfNeeded(activity);
                BWidget.start(activity, widgetConfig, widgetItems);
            }
        }

        /**
         * Start.
         *
         * @param activity        the activity
         * @param useWidgetService the use widget service
         */
        public static void start(Activity activity, boolean useWidgetService) {
            if(availableStartWidget()) {
                setLocaleIfNeeded(activity);
                BWidget.start(activity, useWidgetService);
            }
        }
    }
}
