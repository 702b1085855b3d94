package com.sybenex.sdk.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenex.host.Engine;
import com.sybenex.sdk.community.CommunityStart;
import com.sybenex.sdk.community.board.BGameIdentity;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.board.calendar.CalendarInvitationFlexBoxView;
import com.sybenex.sdk.community.ui.board.calendar.Invitees;
import com.sybenex.sdk.community.ui.board.ui.BCalendarView;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.BSchedulesDetailView;
import com.sybenex.sdk.community.ui.board.ui.BSchedulesEditor;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.plugin.IUPlugIn;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The community UI's calendar, images and rich editor from the start: each screen opens in the
 * community window that the game opened through its Unity bridge, on the stand-in community
 * server's data.
 * <p>
 * Waits in src/test/pending with the board UI's tests until the whole community UI compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityCalendarUiTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        CommunityStart.board(engine, "session-1");
        BGameIdentity.set("account-1", 3, "char-1", "Hero", "guild-1", "Knights", 10);
    }

    @After
    public void stop() throws Exception {
        CommunityUI.shutDownUi();
        if (IUWindowPanel.get() != null) {
            IUWindowPanel.get().dismiss();
        }
        java.lang.reflect.Field plugin = IUPlugIn.class.getDeclaredField("plugin");
        plugin.setAccessible(true);
        plugin.set(null, null);
        engine.stop();
    }

    /** Opens the community window as the game does, on the given nc2:// screen. */
    private BCommunityView open(String uri) throws Exception {
        engine.call("CommunityUISupport", "execute", "[\"nc2://open/c?uri=" + java.net.URLEncoder.encode(uri, "UTF-8") + "\"]");
        engine.idle(2000);
        return BCommunityView.get();
    }

    private void go(String uri) {
        IUri.execute(uri);
        engine.idle(1500);
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Nc2Calendar[] thisMonth() {
        Calendar now = Calendar.getInstance();
        return Nc2Calendar.getMonthlySchedules(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), null).getResult();
    }

    @Test
    public void aScheduleIsWrittenInvitesTwoIsReadBackAndDeleted() throws Exception {
        BCommunityView view = open("nc2://calendar");
        assertTrue(view.getCurrentContents() instanceof BCalendarView);

        // A new schedule on the selected day: its title and the first text of the editor.
        go("nc2://schedules");
        BSchedulesEditor editor = (BSchedulesEditor) view.getCurrentContents();
        ((EditText) editor.findViewById(R.id.boardSchedulesFormTitle)).setText("Raid");
        ((EditText) editor.findViewById(R.id.arceEditorText)).setText("At the gate");
        engine.click("boardNavigationBarConfirm");
        engine.idle(1500);
        assertTrue(view.getCurrentContents() instanceof BCalendarView);
        Nc2Calendar[] month = thisMonth();
        assertEquals(1, month.length);
        assertEquals("Raid", month[0].title);
        assertTrue(month[0].content, month[0].content.contains("At the gate"));
        String id = month[0].id;

        // Edited with the two players the invitation screen hands back.
        String invitees = "[" + new Invitees("account-2", "3", "Archer", "char-2").toJson() + "," + new Invitees("account-3", "3", "Mage", "char-3").toJson() + "]";
        go("nc2://schedules/edit/" + id + "?invitees=" + Uri.encode(invitees));
        editor = (BSchedulesEditor) view.getCurrentContents();
        ((EditText) editor.findViewById(R.id.boardSchedulesFormTitle)).setText("Raid at dawn");
        engine.click("boardNavigationBarConfirm");
        engine.idle(1500);
        Nc2Calendar stored = Nc2Calendar.get(id, null).getResult();
        assertEquals("Raid at dawn", stored.title);
        assertEquals(2, stored.invitations.length);
        assertTrue(stored.hasInvitation);

        // Read back: the schedule's screen lists both invitees.
        go("nc2://schedules/" + id);
        assertTrue(view.getCurrentContents() instanceof BSchedulesDetailView);
        engine.idle(1000);
        assertEquals("Raid at dawn", ((TextView) view.getCurrentContents().findViewById(R.id.boardCalendarSchedulesDetailTitle)).getText().toString());
        CalendarInvitationFlexBoxView invited = view.getCurrentContents().findViewById(R.id.boardCalendarInvitationFlexBox);
        assertEquals(2, invited.getInviteesList().size());

        // Deleted from its editor, after the confirmation.
        go("nc2://schedules/edit/" + id);
        editor = (BSchedulesEditor) view.getCurrentContents();
        find(editor, "Delete").performClick();
        engine.idle(500);
        engine.click("nc2_dialog_positive");
        engine.idle(1500);
        NeNetworkResponse<Nc2Calendar> deleted = Nc2Calendar.get(id, null);
        assertFalse(deleted.isSuccess());
        assertEquals(0, thisMonth().length);
    }
}
