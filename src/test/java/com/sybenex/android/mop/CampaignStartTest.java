package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Campaigns from the start: the engine stand-in calls NcCampaignUnreal, and the campaigns come
 * from the stand-in platform API server. Web pages don't load here: the campaign web view's
 * navigation is driven through its WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
        NcPreference.putSession("session-7");
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void webCampaignsShowOneAfterAnotherAndPassCustomValuesToTheGame() throws Exception {
        // With the listener set, custom values reach the game as nativeWebViewEvent messages.
        engine.call("NcCampaignUnreal", "setOnWebViewEventListener", "");
        JSONArray placements = prefetch("[\"lobby\",\"shop\"]");
        assertEquals(2, placements.length());
        // Request count after the prefetch, so later /campaigns/ requests can be checked for.
        int requests = engine.servers.api.requests.size();

        Engine.Call call = engine.call("NcCampaignUnreal", "showWebTypeCampaignOrGetNativeTypeCampaignData", "{\"placement\":\"lobby\"}");
        // A web campaign gives no immediate answer. The answer comes through received() once the
        // dialog closes.
        assertNull(call.answer());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // wv_close=yes closes only the top campaign (lobby-event), so the dialog stays open with
        // lobby-sale on top.
        assertEquals(engine.setting("api_url") + "/campaigns/pages/lobby-event", navigate(dialog, "ncmop://custom_value?values=gift&wv_close=yes"));
        assertTrue(dialog.isShowing());
        // campaign_close_all closes every remaining campaign. After the idle the dialog is gone
        // and the call is answered.
        assertEquals(engine.setting("api_url") + "/campaigns/pages/lobby-sale", navigate(dialog, "ncmop://campaign_action?campaign_close_all=yes"));
        engine.idle(200);

        assertFalse(dialog.isShowing());
        boolean event = false;
        JSONObject answer = null;
        for (Engine.Received received : engine.received()) {
            event |= received.method.equals("nativeWebViewEvent") && received.payload.contains("gift");
            answer = call.callbackId.equals(received.callbackId) ? new JSONObject(received.payload) : answer;
        }
        assertTrue(event);
        assertTrue(answer.getBoolean("result"));
        // Showing used the prefetched campaigns, so no /campaigns/ request follows the prefetch.
        for (StandInHttpServer.Request request : engine.servers.api.requests.subList(requests, engine.servers.api.requests.size())) {
            assertFalse(request.path.startsWith("/campaigns/"));
        }
    }

    @Test
    public void aNativeCampaignIsHandedToTheGameAsData() throws Exception {
        prefetch("[\"shop\"]");
        JSONObject data = engine.call("NcCampaignUnreal", "showWebTypeCampaignOrGetNativeTypeCampaignData",
                "{\"placement\":\"shop\"}").answerJson().getJSONObject("data");
        // A native placement is answered at once with display "client" and its campaign list.
        assertEquals("client", data.getString("display"));
        assertEquals("shop-bundle", data.getJSONArray("campaigns").getJSONObject(0).getString("id"));
    }

    @Test
    public void anEmptyPrefetchClearsTheCampaignsWithoutAskingTheServer() throws Exception {
        prefetch("[\"lobby\"]");
        int requests = engine.servers.api.requests.size();
        // An empty placement list answers no placements and clears what was cached without asking
        // the server. The lobby is then shown with empty data and no new request.
        assertEquals(0, prefetch("[]").length());

        JSONObject answer = engine.call("NcCampaignUnreal", "showWebTypeCampaignOrGetNativeTypeCampaignData", "{\"placement\":\"lobby\"}").answerJson();
        assertEquals(0, answer.getJSONObject("data").length());
        assertEquals(requests, engine.servers.api.requests.size());
    }

    @Test
    public void aCampaignClosedForDaysIsExceptedFromLaterRequests() throws Exception {
        prefetch("[\"lobby\"]");
        engine.call("NcCampaignUnreal", "showWebTypeCampaignOrGetNativeTypeCampaignData", "{\"placement\":\"lobby\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks the campaign's close-for-days control, looked up by resource name, before closing
        // all.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier("ncmop_campaign_layout_n_date", "id", dialog.getContext().getPackageName()))
                .performClick();
        navigate(dialog, "ncmop://campaign_action?campaign_close_all=yes");

        // The closed campaign's id is sent as the except query on the next campaigns request, so
        // only lobby-sale comes back.
        JSONArray campaigns = prefetch("[\"lobby\"]").getJSONObject(0).getJSONArray("campaigns");
        assertEquals(1, campaigns.length());
        assertEquals("lobby-sale", campaigns.getJSONObject(0).getString("id"));
        String except = null;
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            // Keeps the except value of the last /campaigns/ request, which is the second
            // prefetch.
            except = request.path.startsWith("/campaigns/") ? request.query.get("except") : except;
        }
        assertEquals("lobby-event", except);
    }

    private JSONArray prefetch(String placements) throws Exception {
        return engine.call("NcCampaignUnreal", "prefetchCampaigns", "{\"placements\":" + placements + "}")
                .answerJson().getJSONObject("data").getJSONArray("placement_infos");
    }

    /** Follows a link in the campaign on top, whose page URL it returns. */
    private String navigate(Dialog dialog, String url) {
        // The content view's first child holds the campaigns, and its last child is the one on
        // top.
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup campaigns = (ViewGroup) layout.getChildAt(0);
        ViewGroup top = (ViewGroup) campaigns.getChildAt(campaigns.getChildCount() - 1);
        WebView webView = top.findViewById(dialog.getContext().getResources().getIdentifier("ncmop_campaign_webview", "id", dialog.getContext().getPackageName()));
        // Read before the link is followed, so this is the page that was showing when the link was
        // tapped.
        String page = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Lets the link's handling finish on the main looper before the caller checks the dialog.
        engine.idle(100);
        return page;
    }
}
