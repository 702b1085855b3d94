package com.sybenex.sdk.community;

import com.sybenex.host.Engine;
import com.sybenex.sdk.community.board.BGameIdentity;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.session.OnRefreshedSession;
import com.sybenex.sdk.community.board.session.SessionProvider;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.plugin.IUPlugIn;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Starts the community SDK as a game does, through the engine stand-in: the mobile SDK, then the
 * community core through its Unity bridge with a config that points at the stand-in community
 * server, then the board with the game's session provider.
 */
public class CommunityStart {

    /** The game's login session; a refresh hands out the next one, or fails without one. */
    public static class GameSession implements SessionProvider {
        public String session;
        public String next;
        public int refreshes;

        public GameSession(String session) {
            this.session = session;
        }

        @Override
        public String getSession() {
            return session;
        }

        @Override
        public void refreshSession(OnRefreshedSession onRefreshedSession) {
            refreshes++;
            if (next == null) {
                onRefreshedSession.onFail();
            } else {
                session = next;
                onRefreshedSession.onSuccess();
            }
        }
    }

    /** A game's config with every server at the stand-in community server, and the live servers' stand-ins. */
    public static String config(Engine engine) throws Exception {
        String url = engine.setting("community_url");
        JSONObject network = new JSONObject();
        for (String key : new String[]{"apiGateUrl", "configUrl", "searchUrl", "searchSuggestUrl", "promotionUrl", "profileImageUrl", "bucketsUrl", "webContentsUrl"}) {
            network.put(key, url);
        }
        network.put("limeUrl", engine.setting("lime_url")).put("nemoUrl", engine.setting("nemo_url"));
        return new JSONObject()
                .put("network", network)
                .put("setting", new JSONObject().put("gameName", "Example").put("notificationKey", "community").put("searchKey", "example")
                        .put("promotionKey", "example").put("gameDataKey", "example").put("bucketKey", "example"))
                .put("web", new JSONObject())
                .put("locale", new JSONObject().put("bucketsLocale", "en_US").put("webRegionKey", "us"))
                .toString();
    }

    /** The core keeps its first initialization for the process: each test starts it anew. */
    public static void resetCore() throws Exception {
        Field initialized = CommunityCore.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        BGameIdentity.clear();
    }

    public static void core(Engine engine) throws Exception {
        resetCore();
        engine.initializeSdk("app-42");
        engine.call("CommunityCoreSupport", "initialize", "[\"app-42\",\"secret\",\"1.0.0\"," + config(engine) + "]");
    }

    public static GameSession board(Engine engine, String session) throws Exception {
        core(engine);
        GameSession gameSession = new GameSession(session);
        CommunityBoard.initialize(gameSession);
        return gameSession;
    }

    /** Shuts the community window down; it and the plugin are the process's, and the next test's game starts without them. */
    public static void closeUi() throws Exception {
        CommunityUI.shutDownUi();
        if (IUWindowPanel.get() != null) {
            IUWindowPanel.get().dismiss();
        }
        Field plugin = IUPlugIn.class.getDeclaredField("plugin");
        plugin.setAccessible(true);
        plugin.set(null, null);
    }
}
