/*
 * Wraps game-account and character data as a subclass of BSession.Nc2GameInfo and gives static
 * helpers that store it in the session through BSession.get().updateGameInfo. Both set overloads
 * build a new instance through with before storing it. clear first calls BSession.clear and then
 * stores null as the game info, and hasGameData delegates to BSession. The constructor is private,
 * so instances come only from the with factories.
 */
package com.sybenex.sdk.community.board;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.utils.CLog;

public class BGameIdentity extends BSession.Nc2GameInfo {

    private static final String TAG = BGameIdentity.class.getSimpleName();

    /**
     * Private, so outside code obtains instances only through the with factories.
     */
    private BGameIdentity(String gameAccountId, int serverId,
                            String characterId, String characterName, String groupId,
                            String groupName, int level) {
        super(gameAccountId, serverId, characterId, characterName, groupId, groupName, level);
    }

    /**
     * Calls BSession.clear before storing null game info, so the null goes to whatever instance
     * BSession.get returns after that clear.
     */
    public static void clear() {
        CLog.d(TAG, "Cleared " + BGameIdentity.class.getSimpleName());
        BSession.clear();
        BSession.get().updateGameInfo(null);
    }

    public static boolean hasGameData() {
        return BSession.hasGameData();
    }

    /**
     * A null argument is ignored and leaves the stored game info unchanged, unlike clear;
     * otherwise the fields are copied into a new object before storing.
     */
    public static void set(BSession.Nc2GameInfo nc2GameInfo) {
        if (null != nc2GameInfo) {
            BSession.get().updateGameInfo(with(nc2GameInfo));
        }
    }

    /**
     * No null check: every value is passed through as given, and the new identity is stored even
     * if its strings are null.
     */
    public static void set(String gameAccountId, int serverId,
                           String characterId, String characterName, String groupId,
                           String groupName, int level) {
        BSession.get().updateGameInfo(with(gameAccountId, serverId, characterId, characterName, groupId, groupName, level));
    }

    /**
     * Returns null for null input; otherwise copies the seven fields into a new instance, so the
     * stored object is not the one passed in.
     */
    public static BGameIdentity with(BSession.Nc2GameInfo tempGameInfo) {
        if (null == tempGameInfo) return null;
        return new BGameIdentity(tempGameInfo.gameAccountId, tempGameInfo.serverId, tempGameInfo.characterId,
                tempGameInfo.characterName, tempGameInfo.groupId, tempGameInfo.groupName, tempGameInfo.level);
    }

    public static BGameIdentity with(String gameAccountId, int serverId,
                                     String characterId, String characterName, String groupId,
                                     String groupName, int level) {
        return new BGameIdentity(gameAccountId, serverId, characterId, characterName, groupId, groupName, level);
    }
}
