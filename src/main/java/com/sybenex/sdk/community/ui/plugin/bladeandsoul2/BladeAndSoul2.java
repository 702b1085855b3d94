/*
 * Routes community URIs for one game to screens and adds the chosen screen to the current
 * community view. A board URI with alias server gets a server article list. A group URI gets a
 * BNS2GroupView, but only when game data and a group id exist. Otherwise it redirects to the home
 * URI and may alert that no group is joined. init sets the game code and defaultTheme names the
 * theme file to use.
 */
package com.sybenex.sdk.community.ui.plugin.bladeandsoul2;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.board.ui.BCommonServerArticleListView;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.BContentsView;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.plugin.IUPluginExtension;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.utils.RFinder;

public class BladeAndSoul2 extends IUPluginExtension {

    public BladeAndSoul2() {
        super();
    }

    public BladeAndSoul2(String env) {
        super(env);
    }

    public BladeAndSoul2(String env, String scopeName) {
        super(env, scopeName);
    }

    public BladeAndSoul2(String env, String scopeName, String userCommand) {
        super(env, scopeName, userCommand);
    }

    @Override
    public String defaultTheme() {
        return "common_white.json";
    }

    @Override
    public void init() {
        // init only sets gameCode; the constructors pass everything else straight to
        // IUPluginExtension.
        gameCode = "bns2";
    }

    @Override
    public void process(Uri uri) {
        BCommunityView communityView = CommunityUI.communityView();
        // Without a live community view there is nowhere to add contents, so the URI is dropped.
        if (communityView == null) {
            return;
        }
        BContentsView contentsView = null;
        switch (IUri.getHost(uri)) {
            case Board:
                // Only the server alias is handled. Other aliases and other hosts leave
                // contentsView null, so nothing is added.
                if ("server".equals(IUri.getBoardAlias(uri))) {
                    contentsView = new BCommonServerArticleListView(communityView, uri);
                }
                break;
            case Group:
                // The group screen needs both stored game data and a non-empty group id; either
                // one missing sends the user home.
                if (!BSession.hasGameData() || TextUtils.isEmpty(BSession.get().getGameInfo().groupId)) {
                    IUri.execute("nc2://home");
                    // With no GROUP_NAME key the redirect is silent. Otherwise the key is resolved
                    // through RFinder and the same text fills both placeholders of the message.
                    if (TextUtils.isEmpty(RuntimeEnvironment.GROUP_NAME)) {
                        break;
                    }
                    IUThemeDialog.alert((Activity) communityView.getContext(), String.format(communityView.getContext().getString(R.string.nc2_no_group_1),
                            communityView.getContext().getString(RFinder.string(communityView.getContext(), RuntimeEnvironment.GROUP_NAME)),
                            communityView.getContext().getString(RFinder.string(communityView.getContext(), RuntimeEnvironment.GROUP_NAME))), R.string.nc2_confirm, null);
                } else {
                    contentsView = new BNS2GroupView(communityView, uri);
                }
                break;
        }
        // A null contentsView means the URI was handled by redirect or ignored.
        if (contentsView != null) {
            communityView.addContents(contentsView);
        }
    }
}
