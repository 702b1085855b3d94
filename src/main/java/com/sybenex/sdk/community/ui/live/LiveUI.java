/*
 * Static entry points for the live streaming UI. openLivePopup and openLiveWatch run guard checks
 * and close any open spectator screen. If the socket is already connected they call
 * checkUnClosedRoom; if not, ReconnectView connects first and then calls it. checkUnClosedRoom
 * asks the server for an unclosed room. When one exists, an alert offers to stop it or resume it.
 * Otherwise the broadcast setup screen or the spectator screen opens. loginAndConnection chains
 * the beta check, the auth token, the login request and the socket connect. The shared state is
 * the static screen instances and RuntimeEnvironment.LIVE_BETA_ENABLE.
 */
package com.sybenex.sdk.community.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Auth;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.http.LimeHttpClient;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseLoginWithNpToken;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponsePreConditionIdentify;
import com.sybenex.sdk.community.live.api.response.ResponseGetUnclosedRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.record.Nc2Record;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.live.broadcaster.BroadcasterView;
import com.sybenex.sdk.community.ui.live.broadcastersetup.BroadcasterSetupView;
import com.sybenex.sdk.community.ui.live.spectator.SpectatorView;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.DeviceUtils;
import com.sybenex.sdk.community.utils.IdentifierUtils;
import com.sybenex.sdk.community.utils.ToastUtils;

public class LiveUI {
    private static final String TAG = LiveUI.class.getSimpleName();

    /**
     * Any exception from running the uri is ignored.
     */
    public static void boardExecute(String uri) {
        try {
            IUri.execute(uri);
        }catch(Exception ex){
        }
    }

    public static void boardProfile(Activity activity, String uri) {
        try{
            // There are three cases. With no community view, the view is opened at the uri. With a
            // hidden view, the uri runs and the view is shown. With a visible view, only the uri
            // runs. Any exception shows a generic error toast.
            if(CommunityUI.communityView() == null) {
                CommunityUI.open(activity, uri);
            }else{
                if(BCommunityView.isHiding()) {
                    IUri.execute(uri);
                    CommunityUI.communityView().show();
                }else{
                    IUri.execute(uri);
                }
            }
        }catch(Exception ex){
            ToastUtils.showToast(activity, R.string.nc2_error_on_contents);
        }
    }

    public static void checkUnClosedRoom(final Context context, final String roomId) {
        // This if governs the whole request. While a broadcaster or spectator instance exists,
        // nothing is sent and nothing else happens.
        if(BroadcasterView.getInstance() == null && SpectatorView.getInstance() == null)
        LimeSocketClient.get().getUnclosedRoomInfo(new MediaApiManager.RequestCallback<ResponseGetUnclosedRoomInfo>() {
            @Override
            public void onResponse(ResponseGetUnclosedRoomInfo response, CommunityLiveError error) {
                // A null response shows an error toast and opens nothing.
                if (response == null) {
                    ToastUtils.showToast(context, R.string.nc2_error_on_contents);
                    return;
                }
                // An unclosed room takes priority even when a roomId was passed to watch, so the
                // reopen alert appears instead of the spectator screen.
                if (response.streamRoomInfo != null) {
                    reOpenAlert(context, response.streamRoomInfo);
                } else {
                    // A null roomId means the broadcast flow, so the setup screen opens. Otherwise
                    // the given room opens for watching.
                    if (roomId == null)
                        openPreparePopup(context);
                    else
                        SpectatorView.onOpen(context, roomId);
                }
            }
        });
    }

    public static void close() {
        // The socket is disconnected first, then each live screen is closed.
        LimeSocketClient.get().disconnect();
        BroadcasterSetupView.onClose();
        BroadcasterView.onClose();
        SpectatorView.onClose();
    }

    /**
     * On air means only that a broadcaster view instance exists.
     */
    public static boolean isOnAir() {
        return BroadcasterView.getInstance() != null;
    }

    public static void loginAndConnection(final Context context, final boolean responseToast) {
        // When the socket is already connected, the whole chain is skipped, including the beta
        // check and any toast.
        if (LimeSocketClient.get().isConnected())return;

        // set live beta
        preConditionIdentify();

        Nc2Auth.authNToken("YOUR_AUTH_APP_ID", new Nc2ApiCallback<Nc2Auth>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Auth> response) {
                // A failed auth response ends the chain with no message.
                if (response.isSuccess()) {
                    try {
                        String authnToken = response.result.authnToken;
                        String characterId = null;
                        String serverId = null;
                        // Without game info, the character and server ids stay null. The numeric
                        // server id is sent as a string.
                        if (BSession.get().getGameInfo() != null) {
                            characterId = BSession.get().getGameInfo().getCharacterId();
                            serverId = String.valueOf(BSession.get().getGameInfo().getServerId());
                        }
                        // A random per-install id is generated on first use, saved in preferences,
                        // and reused on every later login.
                        String uuid = IUPreference.getString(context, "KEY_RANDOM_UUID");
                        if (uuid == null) {
                            uuid = IdentifierUtils.generateUUID();
                            IUPreference.setString(context, "KEY_RANDOM_UUID", uuid);
                        }
                        CLog.d(TAG, String.format("loginAndConnection locale: %s", CommunityCore.getLocale()));
                        LimeHttpClient.get().loginWithNpToken(authnToken, RuntimeEnvironment.GAMEDATA_GAME_KEY, uuid,
                                characterId, serverId, CommunityCore.getLocale(),
                                new MediaApiManager.RequestCallback<ResponseLoginWithNpToken>() {
                                    @Override
                                    public void onResponse(ResponseLoginWithNpToken response, CommunityLiveError error) {
                                        try {
                                            // A null login response is ignored.
                                            if (response == null) return;
                                            if (response.isSucceed()) {
                                                LimeSocketClient.get().connect(response);
                                            }if(responseToast && response.viewMessage != null && response.viewMessage.type.equalsIgnoreCase("TOAST")){
                                                ToastUtils.showToast(context, response.viewMessage.message);
                                            }
                                        } catch (Exception ex) {
                                            CLog.e(TAG, ex);
                                        }
                                    }
                                });
                    } catch (Exception ex) {
                        CLog.e(TAG, ex);
                    }
                }
            }
        });
    }

    private static void reOpenAlert(final Context context, final StreamRoomInfo streamRoomInfo) {
        // Emulators can't resume or stop a room here. They get a toast and no alert.
        if(DeviceUtils.isEmulator()) {
            ToastUtils.showToast(context, R.string.m2dia_onair_error_emulator);
            return;
        }
        // The cast requires an Activity context. Both buttons open the broadcaster view. The first
        // one closes the old room by its id, and the second one reconnects to it. Exceptions from
        // either are ignored.
        IUThemeDialog.m2diaAlert((Activity) context,
                context.getString(R.string.m2dia_unclose_message),
                R.string.m2dia_unclose_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            BroadcasterView.onOpen(context).onCloseRoom(streamRoomInfo.roomId);
                        } catch (Exception ex) {
                        }
                    }
                },
                R.string.m2dia_unclose_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            BroadcasterView.onOpen(context).onReConnect(streamRoomInfo.roomId);
                        } catch (Exception ex) {
                        }
                    }
                });
    }

    public static void openLivePopup(final Context context) {
        // The checks run in this order: screen recording, an existing broadcast, an OS older than
        // Lollipop, then an emulator. The first one that fails shows its message and ends the
        // call.
        if(Nc2Record.isRecording()){
            ToastUtils.showToast(context, R.string.nc2_screen_capture_duplicate_error);
            return;
        } else if(BroadcasterView.getInstance() != null) {
            ToastUtils.showToast(context, R.string.m2dia_is_broadcasting);
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            IUThemeDialog.alert((Activity) context, R.string.m2dia_alert_broadcaster_os_version);
            return;
        }
        if(DeviceUtils.isEmulator()) {
            ToastUtils.showToast(context, R.string.m2dia_onair_error_emulator);
            return;
        }
        // Any spectator screen is closed first, because checkUnClosedRoom does nothing while a
        // spectator instance exists.
        SpectatorView.onClose();
        // When the socket is connected, the room check runs now. Otherwise ReconnectView runs it
        // with a null roomId after the socket opens.
        if (LimeSocketClient.get().isConnected()) {
            checkUnClosedRoom(context, null);
        } else {
            ReconnectView.onOpen(context, null);
        }

    }

    public static void openLiveWatch(final Context context, String roomId) {
        // Watching is refused while this device is broadcasting.
        if(BroadcasterView.getInstance() != null) {
            ToastUtils.showToast(context, R.string.m2dia_can_watch_after_broadcast_end);
            return;
        }

        SpectatorView.onClose();
        if (LimeSocketClient.get().isConnected()) {
            checkUnClosedRoom(context, roomId);
        } else {
            // When the socket is not connected, ReconnectView carries the roomId and runs
            // checkUnClosedRoom once the socket is open.
            ReconnectView.onOpen(context, roomId);
        }
    }

    private static void openPreparePopup(final Context context) {
        // The setup screen does not open while a broadcast is running.
        if(BroadcasterView.getInstance() == null) {
            BroadcasterSetupView.open(context);
        }
    }

    public static void preConditionIdentify() {
        // The flag is reset synchronously and set back to true only by a successful response. It
        // stays false while the request is pending, on failure, or if an exception stops the
        // request from being sent.
        RuntimeEnvironment.LIVE_BETA_ENABLE = false;
        try{
            String characterId = null;
            String serverId = null;
            // Game info may be null before the game session is set, so the ids are then sent as
            // null.
            BSession.Nc2GameInfo mGameInfo = BSession.get().getGameInfo();
            if(mGameInfo != null) {
                characterId = BSession.get().getGameInfo().getCharacterId();
                serverId = String.valueOf(BSession.get().getGameInfo().getServerId());
            }
            LimeHttpClient.get().preConditionIdentify(RuntimeEnvironment.GAMEDATA_GAME_KEY, characterId, serverId, new MediaApiManager.RequestCallback<ResponsePreConditionIdentify>() {
                @Override
                public void onResponse(ResponsePreConditionIdentify response, CommunityLiveError error) {
                    if(response != null && response.isSucceed()) {
                        RuntimeEnvironment.LIVE_BETA_ENABLE = true;
                    }
                }
            });
        }catch (Exception ex){

        }
    }
}
