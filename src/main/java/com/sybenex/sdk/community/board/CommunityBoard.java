package com.sybenex.sdk.community.board;

import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community._NcMobileSdkBridge;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiHandler;
import com.sybenex.sdk.community.board.api.Nc2Auth;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.session.OnRefreshedSession;
import com.sybenex.sdk.community.board.session.SessionProvider;
import com.sybenex.sdk.community.utils.CLog;

/**
 * The board and session layer. initialize takes the initialized core's local config into the
 * RuntimeEnvironment, starts the API handler and sets where the login session comes from: the
 * game's SessionProvider, or else the mobile SDK's session.
 */
public class CommunityBoard {
    private static final String TAG = CommunityBoard.class.getSimpleName();
    private static final String STRING_FORMAT_BOARD_VERSION = "Board Ver %s";

    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private static boolean isInitialized;

    /** The mobile SDK's login session; a refresh is the mobile SDK's session check. */
    private static final SessionProvider MOBILE_SDK_SESSION = new SessionProvider() {
        @Override
        public String getSession() {
            return _NcMobileSdkBridge.session();
        }

        @Override
        public void refreshSession(OnRefreshedSession onRefreshedSession) {
            _NcMobileSdkBridge.verifySession(onRefreshedSession);
        }
    };

    public static void initialize() {
        initialize(null);
    }

    /**
     * Needs CommunityCore initialized with a local config that RuntimeEnvironment accepts; else
     * the board stays uninitialized. A null provider means the mobile SDK's session.
     */
    public static void initialize(SessionProvider sessionProvider) {
        isInitialized = false;
        if (!CommunityCore.isInitialized() || RuntimeEnvironment.set(BEnvironment.Companion.load()) == null) {
            CLog.force(TAG, "CommunityBoard is not initialized: initialize CommunityCore with a valid local config first.");
            return;
        }
        if (Nc2ApiHandler.get() == null) {
            Nc2ApiHandler.init();
        }
        BSession.get().setSessionProvider(sessionProvider != null ? sessionProvider : MOBILE_SDK_SESSION);
        isInitialized = true;
        CLog.i(TAG, "CommunityBoard initialized. (%s)", getDisplayVersion());
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    /** The service the board's requests name: the app's own id. */
    public static String getAppIdOrServiceAlias() {
        return CommunityCore.getAppId();
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public static String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDisplayVersion() {
        return String.format(STRING_FORMAT_BOARD_VERSION, BuildConfig.SDK_VERSION_NAME);
    }

    /**
     * Before the board opens: the server checks the session and names its user
     * (BSession.setNc2Auth). The callback (main thread) gets the server's answer.
     */
    public static void prepare(final Nc2ApiCallback<Nc2Auth> callback) {
        Nc2Auth.verifySession(BSession.get().getSessionProvider().getSession(), new Nc2ApiCallback<Nc2Auth>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Auth> response) {
                if (response.isSuccess()) {
                    BSession.get().setNc2Auth(response.result);
                }
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
    }
}
