/*
 * Loads the header of a group screen (emblem, group name, leader, server and member counts) from a
 * game-data API and shows it in the inherited header views. loadGroupInfo builds a request path,
 * either by hand or from a configured template, and sends a GET through the shared Ne instance.
 * The callback later fills boardGroupImage, boardGroupName and boardGroupServer. If the request
 * fails, the parent's own loadGroupInfo runs instead.
 */
package com.sybenex.sdk.community.ui.plugin.bladeandsoul2;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApiWork;
import com.sybenex.sdk.community.board.api.ne.Nc2NeRequest;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.BGroupView;
import com.sybenex.sdk.community.utils.CLog;

import java.util.Map;

/**
 * Group screen that differs from BGroupView only in where the header data comes from.
 */
public class BNS2GroupView extends BGroupView {

    private final static String TAG = BNS2GroupView.class.getSimpleName();

    public BNS2GroupView(BCommunityView communityView, Uri uri) {
        super(communityView, uri);
    }

    @Override
    protected void loadGroupInfo() {
        String requestUrl = "";
        // With no configured template the path is built by hand. For example, game key g, an empty
        // REGION, serverId 7 and groupId c1 give gamedata.g.kr/v2.0/me/servers/7/companys/c1.
        if (TextUtils.isEmpty(RuntimeEnvironment.GAMEDATA_GROUPINFO)) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("gamedata.").append(RuntimeEnvironment.GAMEDATA_GAME_KEY)
                    .append(".").append(TextUtils.isEmpty(RuntimeEnvironment.REGION) ? "kr" : RuntimeEnvironment.REGION)
                    .append("/").append("v2.0")
                    .append("/").append("me")
                    .append("/").append("servers")
                    .append("/").append(String.valueOf(BSession.get().getGameInfo().serverId))
                    .append("/").append("companys")
                    .append("/").append(BSession.get().getGameInfo().groupId);
            requestUrl = stringBuffer.toString();
            CLog.d(TAG, "addPath is empty :" + requestUrl);
        } else {
            // The template holds :server_id and :clan_id placeholders and replace swaps every
            // occurrence. For example, servers/:server_id/clans/:clan_id with serverId 7 and
            // groupId c1 becomes servers/7/clans/c1.
            requestUrl = RuntimeEnvironment.GAMEDATA_GROUPINFO
                    .replace(":server_id", String.valueOf(BSession.get().getGameInfo().serverId))
                    .replace(":clan_id", BSession.get().getGameInfo().groupId);
            CLog.d(TAG, "addPath is not empty :" + requestUrl);
        }
        // The path is resolved against APIGATE_URL and the response body is parsed into a Map, so
        // each field below is read by key.
        Nc2NeRequest request = new Nc2NeRequest.JBuilder<Map<String, Object>>(Map.class)
                .baseUrl(RuntimeEnvironment.APIGATE_URL)
                .paths(requestUrl)
                .httpMethod("GET")
                .callBack(new NeNetworkCallBack<Map<String, Object>>() {
                    @Override
                    public void onResult(NeNetworkResponse<Map<String, Object>> response) {
                        if (response.isSuccess()) {
                            // The image view is made visible before it is known whether an emblem
                            // URL exists. With no emblem_image it keeps whatever drawable it
                            // already had.
                            BNS2GroupView.this.boardGroupImage.setVisibility(View.VISIBLE);

                            String image_url = (String) getResponseValue(response.getResult(), "emblem_image", null);
                            if (!TextUtils.isEmpty(image_url)) {
                                BNS2GroupView.this.loadImageCircle(image_url, true, R.drawable.img_clan_aos, R.drawable.img_clan_aos, BNS2GroupView.this.boardGroupImage);
                            }
                            BNS2GroupView.this.boardGroupName.setText((String) getResponseValue(response.getResult(), "guild_name", null));

                            String master_character_name = (String) getResponseValue(response.getResult(), "master_character_name", null);
                            String server_name = (String) getResponseValue(response.getResult(), "server_name", null);
                            // When the response lacks the counts, the defaults "50" and "1" fill
                            // in.
                            String max_member_count = (String) getResponseValue(response.getResult(), "max_member_count", "50");
                            String member_count = (String) getResponseValue(response.getResult(), "member_count", "1");
                            // The resource pattern receives member_count first, then
                            // max_member_count. For example, 12 and 50 with a pattern of %s/%s
                            // give 12/50.
                            String memberCount = String.format(getActivity().getString(R.string.nc2_member_count), String.valueOf(member_count), String.valueOf(max_member_count));
                            // The text is built as markup and rendered by Html.fromHtml, so the
                            // leader name shows bold and is joined to the server name and member
                            // text by middle dots.
                            BNS2GroupView.this.boardGroupServer.setText(Html.fromHtml(new StringBuffer().append("<b>").append(master_character_name).append("</b>").append(" · ").append(server_name)
                                    .append(" · ").append(memberCount).toString()));
                        } else {
                            // fall back to the default group info
                            BNS2GroupView.super.loadGroupInfo();
                        }
                    }
                }).build();
        // Hands the request to the shared Ne instance; results reach this view only through the
        // callback above.
        Ne.Companion.get().postWorkAsync(new Nc2NeApiWork<>(request));
    }

}
