/*
 * Robolectric tests that drive the community window's live screen through its real views. The
 * page, broadcaster and spectator views are driven through the helpers, and the results are
 * checked against servers the engine runs. start() gives each test a fresh engine with live
 * enabled and a board session, and stop() tears it down. The helpers find views by resource id
 * name across shown dialogs and the top activity, press or fill them, then idle the engine so
 * posted work and server replies run. Each test opens the live screen before anything reads
 * LimeSocketClient.get(), because that is where the UI's socket connects. Server-side effects are
 * then checked by polling the UI's socket client, the other side's recorded events, or the
 * engine's server state.
 */
package com.sybenex.sdk.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.host.Engine;
import com.sybenex.sdk.community.CommunityStart;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Auth;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseLoginWithNpToken;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.live.api.response.ResponseCreateRoom;
import com.sybenex.sdk.community.live.api.response.ResponseGetUnclosedRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.LiveClients;
import com.sybenex.sdk.community.live.LiveClients.Heard;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventBanChat;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventDeportRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserEnter;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserLeave;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.NotificationSendMessage;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.live.LiveUI;
import com.sybenex.sdk.community.ui.live.broadcaster.BroadcasterView;
import com.sybenex.sdk.community.ui.live.broadcastersetup.BroadcasterSetupView;
import com.sybenex.sdk.community.ui.live.spectator.SpectatorView;
import com.sybenex.sdk.community.utils.gson.GsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The live UI from the start: the community window's live screen logs in to live, its OnAir
 * button opens the broadcast setup, and the broadcaster, spectator and chat views run against the
 * stand-in live, sticker and media servers. The other side of a room is the same account's
 * character "42" on a socket client of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveUiTest {
    /**
     * Started fresh for each test; its servers field also exposes the community config and the
     * lime server's received reports.
     */
    private Engine engine;
    /**
     * Wraps logins, socket connects and the polling and blocking waits the helpers below delegate
     * to.
     */
    private LiveClients live;
    /** The other side's live login. */
    private ResponseLoginWithNpToken otherLogin;

    /**
     * The live_enable flag goes into the community server's config before CommunityStart.board
     * runs, so the board's start already finds it there.
     */
    @Before
    public void start() throws Exception {
        engine = Engine.start();
        live = new LiveClients(engine);
        engine.servers.community.config.put("live_enable", "true");
        CommunityStart.board(engine, "session-1");
    }

    /**
     * Closes the live UI before the community UI, then idles 200 ms so queued work runs before the
     * engine stops.
     */
    @After
    public void stop() throws Exception {
        LiveUI.close();
        CommunityStart.closeUi();
        engine.idle(200);
        engine.stop();
    }

    private void waitFor(BooleanSupplier condition) {
        live.waitFor(condition);
    }

    /**
     * Turns a callback-style socket request into a blocking call that returns only the response
     * part of what LiveClients.await gives back, e.g. this.<ResponseCreateRoom>await(cb ->
     * other.createRoom(..., cb)) returns the ResponseCreateRoom.
     */
    private <T> T await(Consumer<MediaApiManager.RequestCallback<T>> call) {
        return live.<T>await(call).response;
    }

    /** Opens the community window's live screen as the game does: it logs the UI in to live. */
    private void openLiveScreen() throws Exception {
        engine.call("CommunityUISupport", "execute", "[\"nc2://open/c?uri=" + java.net.URLEncoder.encode("nc2://live", "UTF-8") + "\"]");
        engine.idle(1000);
        // Returns only once the UI's shared socket client is connected, which unclosedRoom and the
        // spectator and broadcaster steps depend on.
        waitFor(() -> LimeSocketClient.get().isConnected());
    }

    /** The other side: character "42" of the same account, logged in on a socket client of its own. */
    private Heard otherSide(LimeSocketClient client) {
        // A one-element array lets the lambda hand the callback's response out; waitFor then polls
        // until it is set.
        final Nc2ApiResponse<?>[] token = new Nc2ApiResponse<?>[1];
        Nc2Auth.authNToken("app-42", response -> token[0] = response);
        waitFor(() -> token[0] != null);
        // Kept in otherLogin so a test can read this side's gameUserId later.
        otherLogin = live.login(((Nc2Auth) token[0].result).authnToken, "42");
        // The returned Heard records what this second client receives, which the tests poll for
        // events and messages.
        return live.connect(client, otherLogin);
    }

    /** The view of that id name on the dialogs shown or the top screen. */
    private View view(String name) {
        // Each showing dialog is inserted at the front and the top activity goes last, so a view
        // in a dialog wins over one of the same id underneath; only views that are shown count,
        // and no match fails the test.
        List<View> roots = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(engine.top().getWindow().getDecorView());
        for (View root : roots) {
            View view = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("No view " + name);
    }

    /**
     * The 500 ms idle lets the click's posted work and any server round trip settle before the
     * next step.
     */
    private void click(String name) {
        view(name).performClick();
        engine.idle(500);
    }

    /**
     * Sets the text directly, without key events, and idles 200 ms.
     */
    private void type(String name, String text) {
        ((TextView) view(name)).setText(text);
        engine.idle(200);
    }

    /** The list's rows, bound (a chat row shows its text a moment later). */
    private List<RecyclerView.ViewHolder> rows(RecyclerView list) {
        // Builds and binds a fresh holder for every adapter position instead of reading the list's
        // laid-out children, so all items are covered whatever has been laid out; the holders are
        // not attached to the list.
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder);
        }
        // Binding sets a chat row's text only a moment later, so the engine idles before the rows
        // are read.
        engine.idle(200);
        return rows;
    }

    /** The chat list of the room's view open. */
    private RecyclerView chatList() {
        // Uses the spectator view when one exists, otherwise the broadcaster view; with neither
        // open this throws a NullPointerException.
        View room = SpectatorView.getInstance() != null ? SpectatorView.getInstance() : BroadcasterView.getInstance();
        return room.findViewById(R.id.chat_recyclerview_list);
    }

    /** The texts of the chat list's rows. */
    private List<String> chatRows() {
        RecyclerView list = chatList();
        List<String> rows = new ArrayList<>();
        for (RecyclerView.ViewHolder holder : rows(list)) {
            // Non-breaking spaces become plain spaces so that contains checks such as "hello all"
            // match the row's text.
            rows.add(((TextView) holder.itemView.findViewById(R.id.chatItemTextView)).getText().toString().replace('\u00a0', ' '));
        }
        return rows;
    }

    private StreamRoomInfo unclosedRoom() {
        // Asked over the UI's own socket client; the stop test waits until this gives null.
        return this.<ResponseGetUnclosedRoomInfo>await(cb -> LimeSocketClient.get().getUnclosedRoomInfo(cb)).streamRoomInfo;
    }

    @Test
    public void theLiveScreenListsRoomsAndItsOnAirButtonOpensTheSetup() throws Exception {
        LimeSocketClient other = new LimeSocketClient();
        otherSide(other);
        // The other side creates and starts the room before the screen opens, so the list is
        // expected to hold exactly this one room.
        String roomId = this.<ResponseCreateRoom>await(cb -> other.createRoom("Raid night", "PUBLIC", "", null, cb)).streamRoomInfo.roomId;
        this.<com.sybenex.sdk.community.live.api.response.ResponseStartStream>await(cb -> other.startStream(roomId, cb));

        openLiveScreen();
        RecyclerView rooms = (RecyclerView) view("liveResult");
        waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 1);
        assertNotNull(withText(rows(rooms).get(0).itemView, "Raid night"));

        // The OnAir button is taken from the board view directly rather than through view().
        BCommunityView.get().findViewById(R.id.boardFloatingOnAir).performClick();
        waitFor(() -> BroadcasterSetupView.getInstance() != null);
        // No title has been typed yet, so the start button is expected to be disabled.
        assertFalse(view("startButton").isEnabled());
        other.disconnect();
    }

    @Test
    public void theBroadcasterSetsUpStartsPausesAndStopsARoom() throws Exception {
        openLiveScreen();
        BCommunityView.get().findViewById(R.id.boardFloatingOnAir).performClick();
        waitFor(() -> BroadcasterSetupView.getInstance() != null);
        type("titleEditText", "Raid night");
        click("startButton");
        // Pressing start replaces the setup view with the broadcaster view.
        assertNull(BroadcasterSetupView.getInstance());
        assertNotNull(BroadcasterView.getInstance());

        click("startStreamingView");
        waitFor(() -> BroadcasterView.getInstance().getRoomId() != null);
        StreamRoomInfo room = unclosedRoom();
        assertEquals("Raid night", room.name);
        // The server's status lags the UI, so it is polled until it reads ON_AIR.
        waitFor(() -> "ON_AIR".equals(unclosedRoom().streamStatus));

        // The stop button asks: pause, then the same button resumes.
        click("btn_stop");
        click("negative_button");
        waitFor(() -> "PAUSE".equals(unclosedRoom().streamStatus));

        // Pressing the same button again and choosing the positive answer ends the broadcast: the
        // view closes and the room stops being an unclosed room.
        click("btn_stop");
        click("positive_button");
        assertNull(BroadcasterView.getInstance());
        waitFor(() -> unclosedRoom() == null);
    }

    /** Presses the row of the list showing that text (a list of the live UI's holders). */
    private void clickRow(String listName, String text) {
        // The chat list is taken from the open room view through chatList; any other list is
        // looked up by id name with view().
        RecyclerView list = listName.equals("chat_recyclerview_list") ? chatList() : (RecyclerView) view(listName);
        for (RecyclerView.ViewHolder holder : rows(list)) {
            View row = withText(holder.itemView, text);
            if (row != null) {
                (row.hasOnClickListeners() ? row : holder.itemView).performClick();
                engine.idle(500);
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static View withText(View view, String text) {
        // A depth-first search that returns the first TextView whose text contains the given text,
        // so a substring match is enough: "hi" would match "hi there".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean chatShows(String text) {
        // Each call rebinds every chat row, so each poll also idles 200 ms.
        for (String row : chatRows()) {
            if (row.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSpectatorJoinsWatchesChatsAndLeaves() throws Exception {
        LimeSocketClient other = new LimeSocketClient();
        Heard owner = otherSide(other);
        String roomId = this.<ResponseCreateRoom>await(cb -> other.createRoom("Raid night", "PUBLIC", "", null, cb)).streamRoomInfo.roomId;
        this.<com.sybenex.sdk.community.live.api.response.ResponseStartStream>await(cb -> other.startStream(roomId, cb));
        openLiveScreen();

        // Joining through openLiveWatch is confirmed by the owner's socket seeing an
        // EventUserEnter.
        LiveUI.openLiveWatch(BCommunityView.get().getContext(), roomId);
        waitFor(() -> owner.first(EventUserEnter.class) != null);
        assertNotNull(SpectatorView.getInstance());
        waitFor(() -> "Raid night".equals(((TextView) view("player_title")).getText().toString()));

        // A message typed in the editor goes out and comes back over the socket into the list.
        click("chat_edit_txt");
        type("chatCustomEditText", "hello all");
        click("editorSendImageView");
        waitFor(() -> owner.message("hello all") != null);
        waitFor(() -> chatShows("hello all"));
        // sendMessage takes a two-argument callback, so it is adapted to the RequestCallback that
        // await expects.
        this.<Object>await(cb -> other.sendMessage(roomId, null, "PUBLISH", "NORMAL", "welcome", null, null, (r, e) -> cb.onResponse(r, e)));
        waitFor(() -> chatShows("welcome"));

        // Closing the spectator view leaves the room, which the owner sees as EventUserLeave.
        click("button_close");
        waitFor(() -> owner.first(EventUserLeave.class) != null);
        other.disconnect();
    }

    /** Sets up and starts a room from the live screen's OnAir button; the room's id. */
    private String onAir(String title) throws Exception {
        // Goes through the same steps as the setup test and returns once the broadcaster view has
        // a room id.
        openLiveScreen();
        BCommunityView.get().findViewById(R.id.boardFloatingOnAir).performClick();
        waitFor(() -> BroadcasterSetupView.getInstance() != null);
        type("titleEditText", title);
        click("startButton");
        click("startStreamingView");
        waitFor(() -> BroadcasterView.getInstance().getRoomId() != null);
        return BroadcasterView.getInstance().getRoomId();
    }

    @Test
    public void theBroadcasterBansReportsAndDeportsAChatterFromTheChatMenu() throws Exception {
        String roomId = onAir("Raid night");
        LimeSocketClient other = new LimeSocketClient();
        Heard viewer = otherSide(other);
        // Here the UI is the broadcaster and the other side joins as a viewer and chats.
        this.<Object>await(cb -> other.joinRoom(roomId, "", (r, e) -> cb.onResponse(r, e)));
        this.<Object>await(cb -> other.sendMessage(roomId, null, "PUBLISH", "NORMAL", "hi there", null, null, (r, e) -> cb.onResponse(r, e)));
        waitFor(() -> chatShows("hi there"));

        clickRow("chat_recyclerview_list", "hi there");
        engine.idle(1500);
        clickRow("menu_list_recyclerview", "Ban from chat");
        waitFor(() -> viewer.first(EventBanChat.class) != null);

        // Report: a reason checked in the report dialog goes to the live server.
        endMenuSlide();
        clickRow("chat_recyclerview_list", "hi there");
        engine.idle(1500);
        clickRow("menu_list_recyclerview", "Report");
        RecyclerView reasons = (RecyclerView) view("m2dia_dialog_list");
        waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() > 1);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> reasonRows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) reasons.getAdapter();
        // A holder of view type 0 is bound to position 1, the second reason, and its checkbox is
        // checked before the dialog's OK.
        RecyclerView.ViewHolder spam = reasonRows.createViewHolder(reasons, 0);
        reasonRows.bindViewHolder(spam, 1);
        spam.itemView.findViewById(R.id.checkboxView).performClick();
        click("ok_button");
        // The lime server keeps the reports it receives, so exactly one is expected after this
        // single report.
        waitFor(() -> engine.servers.lime.reports.size() == 1);

        // Deport, once the dialog confirms it.
        endMenuSlide();
        clickRow("chat_recyclerview_list", "hi there");
        engine.idle(1500);
        clickRow("menu_list_recyclerview", "Deport");
        click("positive_button");
        waitFor(() -> viewer.first(EventDeportRoom.class) != null);

        other.disconnect();
    }

    /**
     * Ends the chat menu's slide-down as the next drawn frames would: the menu leaves its window
     * only when that animation ends, and Robolectric draws no frames.
     */
    private void endMenuSlide() {
        ViewGroup decor = IUWindowPanel.get().getPanelDecorView();
        // Walks the panel's children from last to first and, for each vertical menu, steps its
        // root view's animation by hand.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof com.sybenex.sdk.community.ui.live.common.VerticalMenuListView) {
                View menu = decor.getChildAt(i).findViewById(R.id.root_view);
                android.view.animation.Animation slide = menu.getAnimation();
                android.view.animation.Transformation frame = new android.view.animation.Transformation();
                // The first sample starts an animation whose start time is not yet set, taking the
                // current animation time as its start.
                slide.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), frame);
                engine.idle((int) slide.getDuration() + 100);
                // This second sample, taken after idling the animation's duration plus 100 ms,
                // falls after its end, so the animation finishes as it would on a last frame.
                slide.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), frame);
            }
        }
        engine.idle(200);
    }

    /** Presses the row at that position of the adapter's list. */
    private void clickRow(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, ViewGroup parent, int position) {
        // Used for lists whose rows have no text to find them by, such as the colour list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        engine.idle(500);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSpectatorHidesAChatterPicksAColourAndSendsASticker() throws Exception {
        LimeSocketClient other = new LimeSocketClient();
        Heard owner = otherSide(other);
        // The room's owner is the other side, so its gameUserId is what the hidden list is
        // expected to contain after "Hide messages".
        String ownerId = otherLogin.gameUserId;
        // This room is created but never started; the spectator still joins and chats in it.
        String roomId = this.<ResponseCreateRoom>await(cb -> other.createRoom("Raid night", "PUBLIC", "", null, cb)).streamRoomInfo.roomId;
        openLiveScreen();
        LiveUI.openLiveWatch(BCommunityView.get().getContext(), roomId);
        waitFor(() -> owner.first(EventUserEnter.class) != null);
        this.<Object>await(cb -> other.sendMessage(roomId, null, "PUBLISH", "NORMAL", "welcome", null, null, (r, e) -> cb.onResponse(r, e)));
        waitFor(() -> chatShows("welcome"));

        // Hide: the broadcaster's messages are hidden for this spectator.
        clickRow("chat_recyclerview_list", "welcome");
        clickRow("menu_list_recyclerview", "Hide messages");
        com.sybenex.sdk.community.live.api.response.ResponseGetHideUserList hidden = this.<com.sybenex.sdk.community.live.api.response.ResponseGetHideUserList>await(
                cb -> LimeSocketClient.get().getHideUserList(roomId, null, null, cb));
        assertEquals(ownerId, hidden.streamRoomUserInfoList.get(0).gameUserId);

        // Theme colour: the colour picked in the chat menu colours the next message.
        click("spectator_chat_more");
        RecyclerView colors = (RecyclerView) view("color_list_recyclerview");
        // Position 2 is picked below, so the wait is for more than two colours.
        waitFor(() -> colors.getAdapter() != null && colors.getAdapter().getItemCount() > 2);
        clickRow((RecyclerView.Adapter<RecyclerView.ViewHolder>) colors.getAdapter(), colors, 2);
        // The colour name at that position is compared with the userThemeColor the owner receives
        // with the next message.
        String color = ((com.sybenex.sdk.community.ui.live.adapter.ColorListAdapter) colors.getAdapter()).getItem(2);
        click("close_view");
        click("chat_edit_txt");
        type("chatCustomEditText", "in colour");
        click("editorSendImageView");
        waitFor(() -> owner.message("in colour") != null);
        assertEquals(color, owner.message("in colour").gameUserInfo.userThemeColor);

        // Sticker: one picked from the emoticon book goes out as a NEMO message.
        click("emoticon_btn");
        androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) view("emoticons_pager");
        waitFor(() -> pager.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> pages = (RecyclerView.Adapter<RecyclerView.ViewHolder>) pager.getAdapter();
        // The first child of the ViewPager2 is its inner list, used here as the parent for a
        // holder of page 0.
        RecyclerView.ViewHolder page = pages.createViewHolder((ViewGroup) pager.getChildAt(0), 0);
        pages.bindViewHolder(page, 0);
        android.widget.GridView grid = page.itemView.findViewById(R.id.emoticon_grid);
        // The cell the grid hands back for another position, as when it scrolls, picks that sticker.
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, cell, grid).findViewById(R.id.item).performClick();
        String picked = ((Sticker) grid.getAdapter().getItem(1)).id;
        click("editorSendImageView");
        waitFor(() -> {
            // Iterates over a copy of the owner's events so events added during the check don't
            // disturb the loop; a NEMO message matches when the sticker id parsed from its
            // optional JSON equals the picked one.
            for (Object event : new ArrayList<>(owner.events)) {
                if (event instanceof NotificationSendMessage && "NEMO".equals(((NotificationSendMessage) event).type)
                        && picked.equals(GsonUtils.get().gson().fromJson(((NotificationSendMessage) event).optional.toString(), Sticker.class).id)) {
                    return true;
                }
            }
            return false;
        });
        other.disconnect();
    }
}
