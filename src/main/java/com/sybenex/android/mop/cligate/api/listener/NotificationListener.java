/*
 * Routes each pushed notification packet by its runtime class to one of four abstract handlers
 * that a subclass supplies. Packets of any other class match no branch and are ignored, and so is
 * null, since instanceof is false for it.
 */
package com.sybenex.android.mop.cligate.api.listener;

import com.sybenex.android.mop.cligate.PacketListener;
import com.sybenex.android.mop.cligate.api.packet.Notice;
import com.sybenex.android.mop.cligate.api.packet.UserInfo;
import com.sybenex.android.mop.cligate.api.packet.UserLogout;
import com.sybenex.android.mop.cligate.api.packet.signaling.NotifySignaling;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

/**
 * Hands each notification the gate pushes to the method of its kind. A payload that is not JSON
 * is logged and dropped.
 */
public abstract class NotificationListener implements PacketListener {

    private static final String TAG = NotificationListener.class.getSimpleName();

    @Override
    public void processPacket(Packet packet) {
        // Only JSONException is caught: it is logged with its stack trace and processPacket
        // returns normally. Any other exception from a handler still reaches the caller.
        try {
            if (packet instanceof Notice) {
                onNotice((Notice) packet);
            } else if (packet instanceof NotifySignaling) {
                onNotifySignaling((NotifySignaling) packet);
            } else if (packet instanceof UserInfo) {
                onUserInfo((UserInfo) packet);
            } else if (packet instanceof UserLogout) {
                onUserLogout((UserLogout) packet);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
        }
    }

    /**
     * The Notice's response data is the JSON text that its Provider stored; the same holds for the
     * packets given to the three handlers below.
     */
    public abstract void onNotice(Notice notice) throws JSONException;

    public abstract void onNotifySignaling(NotifySignaling notifySignaling) throws JSONException;

    public abstract void onUserInfo(UserInfo userInfo) throws JSONException;

    public abstract void onUserLogout(UserLogout userLogout) throws JSONException;
}
