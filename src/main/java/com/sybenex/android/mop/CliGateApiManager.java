/*
 * Exposes signaling calls over a cligate connection as callback-based operations, through a
 * process-wide singleton. Creating the instance registers, on the shared ProviderManager, a parser
 * for each reply path and for each notification path. Every call first asks the inherited
 * checkConnected for a connection; on success it builds a packet, adds a listener matched to that
 * packet's transaction id, fills in the parameters and sends it. The listener turns the reply into
 * an NcResult, either success with the response data or an error tagged with a per-call code, logs
 * the round-trip delay and hands the result to processCallback. If the connection check fails, the
 * callback gets an error built from a per-call code, the sub-code 3001 and an empty message.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.cligate.api.listener.IQListener;
import com.sybenex.android.mop.cligate.api.packet.Notice;
import com.sybenex.android.mop.cligate.api.packet.UserInfo;
import com.sybenex.android.mop.cligate.api.packet.UserLogout;
import com.sybenex.android.mop.cligate.api.packet.push.GetPushsBadgeCountIQ;
import com.sybenex.android.mop.cligate.api.packet.push.ListPushsIQ;
import com.sybenex.android.mop.cligate.api.packet.push.RemovePushsIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.CreateRoomIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.GetAppDataIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.GetIceServersIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.JoinIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.LeaveRoomIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.ListGamesIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.NotifySignaling;
import com.sybenex.android.mop.cligate.api.packet.signaling.RegisterUserIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.SendMessageIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.SetAppDataIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.SignalingKeepAliveIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.UpdateRoomIQ;
import com.sybenex.android.mop.cligate.filter.IQTransactionIdFilter;
import com.sybenex.android.mop.cligate.model.ErrorData;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.provider.ProviderManager;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

/**
 * Only one instance is handed out, by get(); mConnection, sendPacket, buildError, processCallback
 * and checkConnected used below are inherited from BaseCliGateManager.
 */
public class CliGateApiManager extends BaseCliGateManager {
    private static final String TAG = CliGateApiManager.class.getSimpleName();

    /**
     * Separate tag for the round-trip timing lines, so delay logs can be filtered apart from the
     * TAG debug lines.
     */
    private static final String API_DELAY_TAG = "API_DELAY";

    /**
     * volatile so that a thread reading it outside the lock in get() sees a fully constructed
     * instance, which double-checked locking depends on.
     */
    private static volatile CliGateApiManager mInstance;

    /**
     * Private so get() is the only way to obtain an instance; provider registration therefore runs
     * once, when the singleton is first built.
     */
    private CliGateApiManager() {
        registerProviders();
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the lock stops two threads that both saw null from creating two instances
     * and registering the providers twice.
     */
    public static CliGateApiManager get() {
        if (mInstance == null) {
            synchronized (CliGateApiManager.class) {
                if (mInstance == null) {
                    mInstance = new CliGateApiManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Binds each server path string to the parser for its message type. The strings must match the
     * paths exactly as they arrive on the connection.
     */
    private void registerProviders() {
        ProviderManager pm = ProviderManager.getInstance();

        // Reply paths; CreateRoom, ListGames, UpdateRoom, the three push paths, SetAppData and
        // GetAppData get providers here even though no method in this class sends those requests.
        pm.addIQProvider("/MplayerSignaling/KeepAlive", new SignalingKeepAliveIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/RegisterUser", new RegisterUserIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/CreateRoom", new CreateRoomIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/Join", new JoinIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/LeaveRoom", new LeaveRoomIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/SendMessage", new SendMessageIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/GetIceServers", new GetIceServersIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/ListGames", new ListGamesIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/UpdateRoom", new UpdateRoomIQ.Provider());
        pm.addIQProvider("/MplayerPush/GetPushsBadgeCount", new GetPushsBadgeCountIQ.Provider());
        pm.addIQProvider("/MplayerPush/ListPushs", new ListPushsIQ.Provider());
        pm.addIQProvider("/MplayerPush/RemovePushs", new RemovePushsIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/SetAppData", new SetAppDataIQ.Provider());
        pm.addIQProvider("/MplayerSignaling/GetAppData", new GetAppDataIQ.Provider());

        // Registered with addNotificationProvider rather than addIQProvider, so these four paths
        // are handled as notifications instead of as replies to a request.
        pm.addNotificationProvider("/Presence/Message", new Notice.Provider());
        pm.addNotificationProvider("/Presence/UserInfo", new UserInfo.Provider());
        pm.addNotificationProvider("/Presence/UserLogout", new UserLogout.Provider());
        pm.addNotificationProvider("/MplayerSignaling/NotifySignaling", new NotifySignaling.Provider());
    }

    /**
     * Reports code 812 both when the connection check fails and when the reply carries an error;
     * on success the reply's response data is the payload.
     */
    public void getIceServers(final NcCallback callback) {
        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onSuccess() {
                // Timing starts only after the connection check succeeds, so this logged delay
                // covers send and reply but not the check; join and registerUser start their
                // timers earlier.
                final long apiCallStartedTimeMs = System.currentTimeMillis();
                IQ packet = new GetIceServersIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(packet.getTransactionId());
                // The listener is added before sendPacket so a fast reply cannot arrive before
                // anyone is waiting for it; the filter lets through only packets carrying this
                // request's transaction id, so concurrent calls do not receive each other's
                // replies.
                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ packet) {
                        final long apiCallElapsedTimeMs = System.currentTimeMillis() - apiCallStartedTimeMs;
                        LogUtils.d(API_DELAY_TAG, "getIceServers delay=" + apiCallElapsedTimeMs + "ms");
                        NcResult ncResult;
                        if (packet.hasError()) {
                            ErrorData error = packet.getError();
                            // The fixed 812 marks the result as coming from this call; the
                            // server's ErrorData is passed to the inherited buildError alongside
                            // it.
                            ncResult = buildError(812, error);
                        } else {
                            // processCallback is reached in both branches, so the caller hears
                            // back for every reply that passes the filter, error or not.
                            ncResult = NcResultBuilder.buildSuccess(packet.getResponseData());
                        }
                        processCallback(callback, ncResult);
                    }
                }, filter);
                sendPacket(packet);
            }

            @Override
            public void onConnectFail(ErrorData error) {
                // 3001 with an empty message is the sub-code each method here uses when
                // checkConnected reports failure, whatever ErrorData it supplies.
                NcResult ncResult = NcResultBuilder.buildError(812, 3001, "");
                processCallback(callback, ncResult);
            }

        });
    }


    // for agent
    public void join(int userType, String playAppId, int vpWidth, int vpHeight, int createType, int errCode, String errMsg, final NcCallback callback) {
        LogUtils.d(TAG, "join call(for agent)");
        // Started before checkConnected, unlike getIceServers, so the logged join delay also
        // includes the time spent in the connection check.
        final long apiCallStartedTimeMs = System.currentTimeMillis();

        checkConnected(new CheckCligateConnectCallback() {

            @Override
            public void onSuccess() {
                IQ packet = new JoinIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(packet.getTransactionId());
                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ packet) {
                        final long apiCallElapsedTimeMs = System.currentTimeMillis() - apiCallStartedTimeMs;
                        LogUtils.d(API_DELAY_TAG, "join delay=" + apiCallElapsedTimeMs + "ms");

                        NcResult ncResult;
                        if (packet.hasError()) {
                            ErrorData error = packet.getError();
                            ncResult = buildError(802, error);
                        } else {
                            ncResult = NcResultBuilder.buildSuccess(packet.getResponseData());
                        }

                        processCallback(callback, ncResult);
                    }
                }, filter);
                // The cast is needed because packet is declared with the base type; all seven
                // arguments go to JoinIQ unchanged, after the listener is registered and before
                // sending.
                JoinIQ joipIQ = (JoinIQ) packet;
                joipIQ.setParams(userType, playAppId, vpWidth, vpHeight, createType, errCode, errMsg);
                sendPacket(packet);
            }

            @Override
            public void onConnectFail(ErrorData error) {
                // A failed connection check reports 801 here while an error reply reports 802, so
                // callers can tell the two failure kinds of join apart.
                NcResult ncResult = NcResultBuilder.buildError(801, 3001, "");
                processCallback(callback, ncResult);
            }
        });
    }

    /**
     * Uses 803 for both a failed connection check and an error reply; the numbered debug lines
     * trace progress, with 3 logged whenever a reply arrives and 4 only for an error reply.
     */
    public void leaveRoom(int userType, String roomId, final NcCallback callback) {
        LogUtils.d(TAG, "leaveRoom call.");
        checkConnected(new CheckCligateConnectCallback() {

            @Override
            public void onSuccess() {
                final long apiCallStartedTimeMs = System.currentTimeMillis();

                LogUtils.d(TAG, "leaveRoom call. 1");
                IQ packet = new LeaveRoomIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(packet.getTransactionId());
                LogUtils.d(TAG, "leaveRoom call. 2");
                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ packet) {
                        LogUtils.d(TAG, "leaveRoom call. 3");
                        final long apiCallElapsedTimeMs = System.currentTimeMillis() - apiCallStartedTimeMs;
                        LogUtils.d(API_DELAY_TAG, "leaveRoom delay=" + apiCallElapsedTimeMs + "ms");

                        NcResult ncResult;
                        if (packet.hasError()) {
                            LogUtils.d(TAG, "leaveRoom call. 4");
                            ErrorData error = packet.getError();
                            ncResult = buildError(803, error);
                        } else {
                            ncResult = NcResultBuilder.buildSuccess(packet.getResponseData());
                        }

                        processCallback(callback, ncResult);
                    }
                }, filter);
                // userType and roomId are written into the packet only after the listener is in
                // place, just before it is sent.
                LeaveRoomIQ leaveRoomIQ = (LeaveRoomIQ) packet;
                leaveRoomIQ.setParams(userType, roomId);
                LogUtils.d(TAG, "leaveRoom call. 5");
                sendPacket(packet);
            }

            @Override
            public void onConnectFail(ErrorData error) {
                NcResult ncResult = NcResultBuilder.buildError(803, 3001, "");
                processCallback(callback, ncResult);
            }
        });
    }


    /**
     * Package-private, so it can only be called from inside com.sybenex.android.mop.
     */
    void registerUser(final NcCallback callback) {
        LogUtils.d(TAG, "registerUser call");

        // Timed from before checkConnected, like join; error replies are tagged 820 while
        // connection failures are tagged 801.
        final long apiCallStartedTimeMs = System.currentTimeMillis();

        checkConnected(new CheckCligateConnectCallback() {

            @Override
            public void onSuccess() {
                IQ packet = new RegisterUserIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(packet.getTransactionId());
                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ packet) {
                        final long apiCallElapsedTimeMs = System.currentTimeMillis() - apiCallStartedTimeMs;
                        LogUtils.d(API_DELAY_TAG, "registerUser delay=" + apiCallElapsedTimeMs + "ms");

                        NcResult ncResult;
                        if (packet.hasError()) {
                            ErrorData error = packet.getError();
                            ncResult = buildError(820, error);
                        } else {
                            ncResult = NcResultBuilder.buildSuccess(packet.getResponseData());
                        }

                        processCallback(callback, ncResult);
                    }
                }, filter);
                RegisterUserIQ registerUserIQ = (RegisterUserIQ) packet;
                // Always sends the fixed argument 0; callers of registerUser have no way to choose
                // it.
                registerUserIQ.setParams(0);
                sendPacket(packet);
            }

            @Override
            public void onConnectFail(ErrorData error) {
                NcResult ncResult = NcResultBuilder.buildError(801, 3001, "");
                processCallback(callback, ncResult);
            }
        });
    }


    /**
     * command is declared final because the reply listener captures it, so each delay log line
     * names the command it belongs to; both failure kinds report 811.
     */
    public void sendMessage(final String command, String roomId, int userType, boolean isTxn, Map<String, Object> options, final NcCallback callback) {
        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onSuccess() {

                final long apiCallStartedTimeMs = System.currentTimeMillis();

                IQ packet = new SendMessageIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(packet.getTransactionId());
                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ packet) {

                        final long apiCallElapsedTimeMs = System.currentTimeMillis() - apiCallStartedTimeMs;
                        LogUtils.d(API_DELAY_TAG, "sendMessage " + command + " delay=" + apiCallElapsedTimeMs + "ms");

                        NcResult ncResult;
                        if (packet.hasError()) {
                            ErrorData error = packet.getError();
                            ncResult = buildError(811, error);
                        } else {
                            ncResult = NcResultBuilder.buildSuccess(packet.getResponseData());
                        }

                        processCallback(callback, ncResult);
                    }
                }, filter);
                SendMessageIQ sendMessageIQ = (SendMessageIQ) packet;
                // Option values are only logged here, one debug line per value; a null map is
                // logged as having no values and is still passed on unchanged to setParams.
                if (options != null) {
                    for (Object o : options.values()) {
                        LogUtils.d(TAG, "options val: " + o);
                    }
                } else {
                    LogUtils.d(TAG, "there is no val");
                }
                sendMessageIQ.setParams(command, roomId, userType, isTxn, options);
                sendPacket(packet);
            }

            @Override
            public void onConnectFail(ErrorData error) {
                NcResult ncResult = NcResultBuilder.buildError(811, 3001, "");
                processCallback(callback, ncResult);
            }
        });

    }

    /**
     * Sends userType in a keep-alive packet and reports 817 for both a failed connection check and
     * an error reply; when and how often to call it is up to the caller.
     */
    public void signalingKeepAliveIQ(int userType, final NcCallback callback) {
        LogUtils.d(TAG, "signalingKeepAliveIQ calls");

        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onSuccess() {
                // Timer starts inside onSuccess, so the logged keep-alive delay excludes the
                // connection check.
                final long apiCallStartedTimeMs = System.currentTimeMillis();

                IQ packet = new SignalingKeepAliveIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(packet.getTransactionId());
                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ packet) {
                        final long apiCallElapsedTimeMs = System.currentTimeMillis() - apiCallStartedTimeMs;
                        LogUtils.d(API_DELAY_TAG, "signalingKeepAliveIQ delay=" + apiCallElapsedTimeMs + "ms");

                        NcResult ncResult;
                        if (packet.hasError()) {
                            ErrorData error = packet.getError();
                            ncResult = buildError(817, error);
                        } else {
                            ncResult = NcResultBuilder.buildSuccess(packet.getResponseData());
                        }
                        processCallback(callback, ncResult);
                    }
                }, filter);
                SignalingKeepAliveIQ signalingKeepAliveIQ = (SignalingKeepAliveIQ) packet;
                signalingKeepAliveIQ.setParams(userType);
                sendPacket(packet);
            }

            @Override
            public void onConnectFail(ErrorData error) {
                NcResult ncResult = NcResultBuilder.buildError(817, 3001, "");
                processCallback(callback, ncResult);
            }
        });
    }

}
