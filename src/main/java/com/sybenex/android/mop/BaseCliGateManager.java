/*
 * Manages a single client gate connection for the app. initialize stores the server address;
 * connect builds a configured connection on a background thread, logs in with an auth token and
 * reports the outcome through an NcCallback; disconnect closes it. Connect results and server
 * notifications are both passed to the main looper through mCallbackHandler, so callbacks and
 * listeners run on the main thread. Notification packets are routed by type to the login listener,
 * or, for signaling packets, by their Command field to the signaling or app-config listeners.
 * checkConnected chains an auth-token request, a reconnect and a user registration when the
 * current connection is not both connected and authenticated.
 */
package com.sybenex.android.mop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.cligate.CliGateConfiguration;
import com.sybenex.android.mop.cligate.CliGateConnection;
import com.sybenex.android.mop.cligate.CliGateException;
import com.sybenex.android.mop.cligate.Connection;
import com.sybenex.android.mop.cligate.ConnectionCreationListener;
import com.sybenex.android.mop.cligate.ConnectionListener;
import com.sybenex.android.mop.cligate.api.listener.NotificationListener;
import com.sybenex.android.mop.cligate.api.packet.Notice;
import com.sybenex.android.mop.cligate.api.packet.UserInfo;
import com.sybenex.android.mop.cligate.api.packet.UserLogout;
import com.sybenex.android.mop.cligate.api.packet.signaling.NotifySignaling;
import com.sybenex.android.mop.cligate.common.Environment;
import com.sybenex.android.mop.cligate.model.ErrorData;
import com.sybenex.android.mop.cligate.packet.CliGateError;
import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.packet.PacketTypeFilter;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one connection reference that connect replaces, plus listener collections that are kept
 * across reconnects because only the connection is rebuilt.
 */
public class BaseCliGateManager {

    private static final String TAG = "BaseCliGateManager";

    /**
     * Fixed identification values placed into every CliGateConfiguration that connect builds, next
     * to the caller's service code.
     */
    private static final int GATE_BUILD_ID = 1001;
    private static final int GATE_PRODUCT_TYPE = 1000;
    private static final int GATE_APP_INDEX = 1;
    private static final int GATE_CONN_TYPE = 400;

    /**
     * Receives signaling notifications whose Command is one of the session commands listed in
     * registerListeners, and a system error when the connection closes on error.
     */
    public interface OnSignalingListener {
        void onNotifySignaling(JSONObject signal);

        void onSystemError(JSONObject error);
    }

    /**
     * Receives user info, logout and notice packets; it also gets the error for an unknown
     * signaling Command and for a connection closed on error.
     */
    public interface OnLoginListener {
        void onUserInfo(JSONObject userInfo);

        void onUserLogout(JSONObject logout);

        void onNoticeMessage(JSONObject notice);

        void onSystemError(JSONObject error);
    }

    /**
     * Receives signaling notifications whose Command is AppData.
     */
    public interface OnAppConfigListener {
        void onNotifyAppConfig(JSONObject config);

        void onSystemError(JSONObject error);
    }

    /**
     * Only one login listener is held; setOnLoginListener replaces it.
     */
    private OnLoginListener mOnLoginListener;
    /**
     * Holds at most one entry, because addOnSignalingListener adds only while the list is empty.
     */
    private ArrayList<OnSignalingListener> mOnSignalingListeners = new ArrayList<>();
    /**
     * Any number of listeners; each AppData notification goes to all of them in insertion order.
     */
    private ArrayList<OnAppConfigListener> mOnAppConfigListener = new ArrayList<>();

    /**
     * Package-private; replaced by each connect call and left in place after disconnect, so
     * isConnected relies on the connection's own state.
     */
    Connection mConnection;

    private String mServerIp;
    private int mPort;

    /**
     * Bound to the main looper, so posted Runnables and CallbackWrapper messages run on the UI
     * thread in the order they were queued.
     */
    private Handler mCallbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // Only processCallback sends messages here; Runnables from processNotification are run
            // directly by the Looper and never reach handleMessage.
            CallbackWrapper wrapper = (CallbackWrapper) msg.obj;
            wrapper.onCompleted();
        }
    };

    /**
     * Prefers the error's message text and falls back to toString when that message is null or
     * empty; the code is passed through unchanged.
     */
    protected NcResult buildError(int app, ErrorData cliGateError) {
        String error = "";
        if (!TextUtils.isEmpty(cliGateError.getMessage())) {
            error = cliGateError.getMessage();
        } else {
            error = cliGateError.toString();
        }
        return NcResultBuilder.buildError(app, cliGateError.getCode(), error);
    }

    /**
     * CliGate 접속 정보를 초기화 합니다.
     *
     * @param serverIp    접속할 CliGate Ip
     * @param serverPort  접속할 CliGate Port
     */
    public void initialize(String serverIp, int serverPort) {
        // Only stores the address; nothing connects until connect reads these fields.
        mServerIp = serverIp;
        mPort = serverPort;
    }

    /**
     * CliGate 에 접속합니다.
     *
     * @param appId       App Id
     * @param serviceCode 서비스 구분 코드
     * @param authToken   인증 토큰
     * @param callback    접속 결과 콜백
     */
    public void connect(String appId, int serviceCode, String authToken, final NcCallback callback) {
        LogUtils.d(TAG, "connect call.");
        // Built from the stored address, this process id and the device's local IP, then given
        // ping interval and timeouts from the shared Environment.
        final CliGateConfiguration config = new CliGateConfiguration(appId, mServerIp, mPort, android.os.Process.myPid(), Utils.getLocalIpAddress(),
                GATE_CONN_TYPE, GATE_BUILD_ID, serviceCode, GATE_PRODUCT_TYPE, GATE_APP_INDEX);
        config.setKeepAliveInterval(Environment.get().getTimeIntervalCliGatePing());
        config.setConnectionTimeout(Environment.get().getCliGateTimeout());
        config.setReadTimeout(Environment.get().getCliGateReadTimeout());

        // Each connect() call disconnects any previous mConnection and replaces it with a new
        // instance built from the current address and Environment timeouts.
        disconnect();
        mConnection = new CliGateConnection(config);

        // Connecting, registering listeners and logging in happen on a new thread so the caller is
        // not blocked; every result comes back through processCallback on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    mConnection.connect();

                    // Notification listeners are attached right after the socket connects and
                    // before login, so packets arriving after login are already routed.
                    registerListeners();

                    // The creation listener reports the login outcome; the close listener is
                    // installed inside connectionCreated, only after success.
                    mConnection.setConnectionCreationListener(new ConnectionCreationListener() {
                        @Override
                        public void connectionCreated(final String info) {

                            // The success result carries the info string supplied by the
                            // connection.
                            processCallback(callback, NcResultBuilder.buildSuccess(info));

                            mConnection.setConnectionListener(new ConnectionListener() {
                                @Override
                                public void connectionClosed() {

                                }

                                @Override
                                public void connectionClosedOnError(final Exception e) {
                                    if( mOnSignalingListeners == null && mOnLoginListener == null && mOnAppConfigListener == null )
                                        return;

                                    // On an error close, every signaling listener and the login
                                    // listener receive the same system error on the main thread;
                                    // app-config listeners are not told.
                                    processNotification(new Runnable() {
                                        @Override
                                        public void run() {

                                            for (OnSignalingListener listener : mOnSignalingListeners) {
                                                listener.onSystemError(NcJSONObject.buildError(819, 3002, "error"));
                                            }

                                            if (mOnLoginListener != null) {
                                                mOnLoginListener.onSystemError(NcJSONObject.buildError(819, 3002, "error"));
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void connectionFailed(CliGateError error) {
                            // The failure payload holds the gate error code under "error" and its
                            // text under "text"; the connection is disconnected before the
                            // callback is queued.
                            NcJSONObject jo = new NcJSONObject();
                            jo.put("error", error.getCode());
                            jo.put("text", error.getText());
                            disconnect();
                            processCallback(callback, new NcResult(null, jo));
                        }
                    });

                    // Login is issued only after the creation listener is installed, so that
                    // listener is already in place for whatever result login produces.
                    mConnection.login(authToken);

                } catch (CliGateException e) {

                    // Any CliGateException from connect, listener setup or login lands here; the
                    // connection is closed, and the finally block gives the caller an error result
                    // even if that close also throws.
                    LogUtils.e(TAG, "connect CliGateException ", e.toString());

                    try {

                        if (mConnection != null) {
                            mConnection.disconnect();
                        }
                    } catch (CliGateException error) {
                        LogUtils.e(TAG, "CliGateException error : %s", error.toString());
                    } finally {
                        LogUtils.d(TAG, "connect CliGateException finally ");
                        processCallback(callback, NcResultBuilder.buildError(801, 3002, "error"));
                    }
                }
            }
        }).start();
    }

    /**
     * CliGate 에 접속 되어 있는지 체크 합니다.
     *
     * @return 접속 여부. true : 접속, false : 접속중 아님.
     */
    public boolean isConnected() {
        // A connection counts only when it is both connected and authenticated; one that is open
        // but not logged in gives false.
        if (mConnection != null) {
            return mConnection.isConnected() && mConnection.isAuthenticated();
        }
        return false;
    }

    public interface CheckCligateConnectCallback {
        void onSuccess();

        void onConnectFail(ErrorData error);
    }

    /**
     * Reuses the current connection when it is connected and authenticated. Otherwise it fetches
     * an auth token, connects through CliGateApiManager with service code 2201, then registers the
     * user, calling onConnectFail at the first step that errors.
     */
    public void checkConnected(final CheckCligateConnectCallback callback) {

        LogUtils.d(TAG, "checkConnected call");

        if (mConnection == null || !mConnection.isConnected() || !mConnection.isAuthenticated()) {

            NcCallback authCallback = new NcCallback() {
                @Override
                public void onCompleted(NcResult ncResult) {
                    LogUtils.d(TAG, "getAuthnToken onCompleted call. ncResult : %b", ncResult.isSucceed());
                    if (ncResult.hasError()) {
                        LogUtils.e(TAG, "##checkConnected onCompleted error : %s", ncResult.getError().toString());
                        callback.onConnectFail(ErrorData.get(ncResult.getError()));
                        return;
                    }

                    JSONObject resJson = ncResult.getData();
                    // The token from the auth response becomes the login token for the new
                    // connection.
                    String authToken = resJson.optString("authn_token");

                    CliGateApiManager.get().connect(NcPlatformSdk.getAppIdInternal(), 2201, authToken, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult cligateConnResult) {
                            if (cligateConnResult.hasError()) {

                                LogUtils.e(TAG, "cligate connect Fail : %s", cligateConnResult.getError().toString());

                                callback.onConnectFail(ErrorData.get(cligateConnResult.getError()));

                            } else {
                                JSONObject resJson = cligateConnResult.getData();

                                LogUtils.d(TAG, "connect success result : %s", resJson.toString());

                                // Registration runs only after a successful connect, and onSuccess
                                // is reported only when registration also succeeds.
                                CliGateApiManager.get().registerUser(new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult ncResult) {
                                        if (ncResult.hasError()) {
                                            LogUtils.e(TAG, "cligate registerUser Fail : %s", ncResult.getError().toString());
                                            callback.onConnectFail(ErrorData.get(ncResult.getError()));
                                            return;
                                        }
                                        callback.onSuccess();
                                    }
                                });
                            }
                        }
                    });
                }
            };

            // AuthToken 발급
            NcAuth.getAuthnToken("<AUTHN_APP_GUID>", authCallback);
        } else {
            // Already connected and authenticated, so no network calls are made.
            callback.onSuccess();
        }
    }

    /**
     * CliGate 에 접속을 종료 합니다.
     */
    public void disconnect() {
        LogUtils.d(TAG, "disconnect call.");

        // Errors from closing are logged and swallowed, so disconnect does not throw; mConnection
        // keeps its reference afterwards.
        try {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        } catch (CliGateException e) {
            LogUtils.e(TAG, "disconnect CliGateException : %s", e.toString());
        }
    }

    /**
     * Queues work on the main looper, so listener callbacks run on the main thread and not on the
     * connection's thread.
     */
    private void processNotification(Runnable runnable) {
        mCallbackHandler.post(runnable);
    }

    /**
     * Builds one notification listener and attaches it to the current mConnection; connect calls
     * this for each new connection.
     */
    private void registerListeners() {

        NotificationListener listener = new NotificationListener() {

            @Override
            public void onNotice(Notice notice) throws JSONException {

                // Each handler checks its listener first, parses the response data on the calling
                // thread, and posts only the delivery.
                if( mOnLoginListener == null )
                    return;

                final NcJSONObject data = new NcJSONObject(notice.getResponseData());
                processNotification(new Runnable() {
                    @Override
                    public void run() {
                        mOnLoginListener.onNoticeMessage(data);
                    }
                });
            }

            @Override
            public void onNotifySignaling(NotifySignaling notifySignaling) throws JSONException {

                if( mOnSignalingListeners == null || mOnAppConfigListener == null )
                    return;

                final NcJSONObject data = new NcJSONObject(notifySignaling.getResponseData());
                // A missing Command gives an empty string from optString, which matches no case
                // and goes to the default branch.
                final String command = data.optString("Command");

                LogUtils.d(TAG, "onNotifySignaling() Command: " + command);

                processNotification(new Runnable() {
                    @Override
                    public void run() {
                        // Session commands go to signaling listeners and AppData goes to
                        // app-config listeners. Any other command is reported to the login
                        // listener as an undefined-command system error, or only logged when no
                        // login listener is set.
                        switch (command) {

                            case "AgentStatus":
                            case "GameStarted":
                            case "GameStartResult":
                            case "UserJoin":
                            case "LeaveRoom":
                            case "StartGame":
                            case "Offer":
                            case "Answer":
                            case "Candidate":

                                for (OnSignalingListener listener : mOnSignalingListeners) {
                                    listener.onNotifySignaling(data);
                                }
                                break;

                            case "AppData":

                                for (OnAppConfigListener listener : mOnAppConfigListener) {
                                    listener.onNotifyAppConfig(data);
                                }
                                break;
                            default:
                                if (mOnLoginListener != null) {
                                    mOnLoginListener.onSystemError(NcJSONObject.buildError(819, 3003, "Undefined signaling command."));
                                } else {
                                    LogUtils.e(TAG, "mOnLoginListener is null");
                                }
                        }
                    }
                });
            }

            @Override
            public void onUserInfo(UserInfo userInfo) throws JSONException {

                if( mOnLoginListener == null )
                    return;

                final NcJSONObject data = new NcJSONObject(userInfo.getResponseData());
                processNotification(new Runnable() {
                    @Override
                    public void run() {
                        mOnLoginListener.onUserInfo(data);
                    }
                });
            }

            @Override
            public void onUserLogout(UserLogout userLogout) throws JSONException {

                if( mOnLoginListener == null )
                    return;

                final NcJSONObject data = new NcJSONObject(userLogout.getResponseData());
                processNotification(new Runnable() {
                    @Override
                    public void run() {
                        mOnLoginListener.onUserLogout(data);
                    }
                });
            }
        };

        // The filter limits this listener to Notification packets.
        mConnection.addPacketListener(listener, new PacketTypeFilter(Notification.class));
    }

    /**
     * Only the first listener is stored; later calls are ignored while one is registered, and
     * nothing in this class removes it.
     */
    public void addOnSignalingListener(OnSignalingListener listener) {
        if( mOnSignalingListeners.size() == 0 ) {
            mOnSignalingListeners.add(listener);
        }
    }

    public void addOnAppListener(OnAppConfigListener listener) {
        // There is no duplicate check, so adding the same listener twice makes it receive each
        // AppData notification twice.
        mOnAppConfigListener.add(listener);
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    /**
     * A null callback drops the result silently; otherwise callback and result are wrapped into
     * one message, so handleMessage invokes the callback on the main thread.
     */
    void processCallback(NcCallback callback, NcResult ncResult) {
        if (callback == null) {
            return;
        }

        Message msg = mCallbackHandler.obtainMessage();
        msg.obj = new CallbackWrapper(callback, ncResult);
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * Without a connection the packet is dropped; send failures are logged, not rethrown, so
     * callers are not told the send failed.
     */
    void sendPacket(Packet packet) {
        if (mConnection == null) {
            return;
        }

        try {
            mConnection.sendPacket(packet);
        } catch (CliGateException e) {
            LogUtils.e(TAG, "sendPacket CliGateException : %s", e.toString());
        }
    }

    /**
     * Pairs a callback with its result, so both travel in one Message.obj to the main-thread
     * handler.
     */
    class CallbackWrapper {

        private NcCallback callback;
        private NcResult result;

        CallbackWrapper(NcCallback callback, NcResult result) {
            this.callback = callback;
            this.result = result;
        }

        public void onCompleted() {
            callback.onCompleted(result);
        }
    }
}
