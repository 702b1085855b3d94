package com.sybenex.sdk.community.ui.iu;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.BSession;

/**
 * What the signed-in user may do in the UI.
 */
public class IUSpecification {
    /**
     * Invitations go to the members of the user's game group, so only a character in a group can
     * invite.
     */
    public static boolean canIInvite() {
        return BSession.hasGameData() && !TextUtils.isEmpty(BSession.get().getGameInfo().groupId);
    }
}
