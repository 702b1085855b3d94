package com.sybenex.sdk.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenex.host.DeviceMediaStore;
import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;
import com.sybenex.sdk.community.CommunityStart;
import com.sybenex.sdk.community.board.BGameIdentity;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.arc.ARCEditorView;
import com.sybenex.arc.brick.Brick;
import com.sybenex.sdk.community.ui.board.calendar.BImageBrick;
import com.sybenex.sdk.community.ui.board.calendar.BTextBrick;
import com.sybenex.sdk.community.ui.board.calendar.CalendarInvitationFlexBoxView;
import com.sybenex.sdk.community.ui.board.calendar.Invitees;
import com.sybenex.sdk.community.ui.board.ui.BCalendarView;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.BSchedulesDetailView;
import com.sybenex.sdk.community.ui.board.ui.BSchedulesEditor;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/**
 * The community UI's calendar, images and rich editor from the start: each screen opens in the
 * community window that the game opened through its Unity bridge, on the stand-in community
 * server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityCalendarUiTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        // The game's config lets players change their profile image.
        CommunityStart.resetCore();
        // The config is read only after the SDK is initialized. It is then edited and appended, as
        // a JSON object, as the fourth element of the bridge's argument array, after the app id,
        // secret and version strings.
        engine.initializeSdk("app-42");
        org.json.JSONObject config = new org.json.JSONObject(CommunityStart.config(engine));
        config.getJSONObject("setting").put("changeProfileImageEnable", true);
        engine.call("CommunityCoreSupport", "initialize", "[\"app-42\",\"secret\",\"1.0.0\"," + config + "]");
        // The board session and the player's identity are set after core initialization, so every
        // screen the tests open runs as this character of this guild.
        com.sybenex.sdk.community.board.CommunityBoard.initialize(new CommunityStart.GameSession("session-1"));
        BGameIdentity.set("account-1", 3, "char-1", "Hero", "guild-1", "Knights", 10);
    }

    @After
    public void stop() throws Exception {
        // The community window is closed before the engine stops, so no test starts with a window
        // left open by the one before.
        CommunityStart.closeUi();
        engine.stop();
    }

    /** Opens the community window as the game does, on the given nc2:// screen. */
    private BCommunityView open(String uri) throws Exception {
        engine.call("CommunityUISupport", "execute", "[\"nc2://open/c?uri=" + java.net.URLEncoder.encode(uri, "UTF-8") + "\"]");
        engine.idle(2000);
        return BCommunityView.get();
    }

    private void go(String uri) {
        // Navigates inside the window that is already open, without going through the bridge, then
        // idles 1500 ms so that the new screen can load its data.
        IUri.execute(uri);
        engine.idle(1500);
    }

    /**
     * Depth-first search, in child index order, for the first TextView whose text has exactly the
     * characters of label. It returns null when no view matches.
     */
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
        // Calendar months are zero-based, so one is added to get months 1 to 12. The last day
        // comes from getActualMaximum: for February in a leap year it is 29, so the query covers
        // the whole current month.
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
        // The Done button is clicked by its resource name. The editor saves and then returns to
        // the calendar, which the next assertion checks.
        engine.click("boardNavigationBarConfirm");
        engine.idle(1500);
        assertTrue(view.getCurrentContents() instanceof BCalendarView);
        Nc2Calendar[] month = thisMonth();
        assertEquals(1, month.length);
        assertEquals("Raid", month[0].title);
        // A contains check is used rather than an exact match because the stored content is the
        // editor's HTML, which wraps the typed text. The content is passed as the message so that
        // a failure shows it.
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
        // Both invitees must be stored and the hasInvitation flag set, so that the later detail
        // screen has two people to list.
        assertEquals(2, stored.invitations.length);
        assertTrue(stored.hasInvitation);

        // Read back: the schedule's screen lists both invitees.
        go("nc2://schedules/" + id);
        assertTrue(view.getCurrentContents() instanceof BSchedulesDetailView);
        // This second idle lets the detail screen finish loading the schedule before its title and
        // invitees are read.
        engine.idle(1000);
        assertEquals("Raid at dawn", ((TextView) view.getCurrentContents().findViewById(R.id.boardCalendarSchedulesDetailTitle)).getText().toString());
        CalendarInvitationFlexBoxView invited = view.getCurrentContents().findViewById(R.id.boardCalendarInvitationFlexBox);
        assertEquals(2, invited.getInviteesList().size());

        // Deleted from its editor, after the confirmation.
        go("nc2://schedules/edit/" + id);
        editor = (BSchedulesEditor) view.getCurrentContents();
        // The Delete button is found by its label and clicked. It opens a confirmation dialog, and
        // only the dialog's positive button deletes the schedule.
        find(editor, "Delete").performClick();
        engine.idle(500);
        engine.click("nc2_dialog_positive");
        engine.idle(1500);
        NeNetworkResponse<Nc2Calendar> deleted = Nc2Calendar.get(id, null);
        // Once the schedule is deleted, a direct fetch by its id fails and the month lists no
        // schedules.
        assertFalse(deleted.isSuccess());
        assertEquals(0, thisMonth().length);

        // Once deleted it no longer loads: its editor ignores Done, and back closes it.
        go("nc2://schedules/edit/" + id);
        // The editor still opens for the deleted id. Clicking Done leaves it in place, and only
        // the back key closes it.
        assertTrue(view.getCurrentContents() instanceof BSchedulesEditor);
        engine.click("boardNavigationBarConfirm");
        view.onBackKeyPressed();
        assertFalse(view.getCurrentContents() instanceof BSchedulesEditor);
    }

    @Test
    public void theRichEditorTurnsTextAndAnImageIntoHtmlAndBack() throws Exception {
        BCommunityView view = open("nc2://calendar");
        go("nc2://schedules");
        BSchedulesEditor editor = (BSchedulesEditor) view.getCurrentContents();
        ARCEditorView content = editor.findViewById(R.id.boardSchedulesFormContentEditor);
        ((EditText) content.findViewById(R.id.arceEditorText)).setText("Meet <here>\nat dawn");
        // An image brick is appended after the text, built from an image URL, a file id and the
        // numbers 40 and 30.
        content.add(new BImageBrick("https://images.example/raid.png", "file-1", 40, 30));
        engine.idle(500);

        String html = content.toHtml();
        // Only the leading text block is checked exactly. The image's markup follows it in the
        // same string.
        assertTrue(html, html.startsWith("<div class=\"view-body\"><div data-contents-type=\"text\">Meet &lt;here&gt;<br>at dawn</div>"));
        // Parsing the HTML back must give the same two bricks in order. The text brick is
        // unescaped back to "Meet <here>", and the image brick keeps its URL, id and width.
        List<Brick> bricks = BSchedulesEditor.BCalendarBrickParser.parse(html);
        assertEquals(2, bricks.size());
        assertTrue(bricks.get(0) instanceof BTextBrick);
        assertTrue(((BTextBrick) bricks.get(0)).text, ((BTextBrick) bricks.get(0)).text.startsWith("Meet <here>"));
        BImageBrick image = (BImageBrick) bricks.get(1);
        assertEquals("https://images.example/raid.png", image.imageUrl);
        assertEquals("file-1", image.id);
        assertEquals(40, image.width);

        // Saved as the schedule's contents.
        ((EditText) editor.findViewById(R.id.boardSchedulesFormTitle)).setText("Raid");
        engine.click("boardNavigationBarConfirm");
        engine.idle(1500);
        // The saved schedule's content must equal the editor's HTML character for character.
        assertEquals(html, thisMonth()[0].content);
    }

    /** The row of the newest dialog that shows the text. */
    private static View shown(String label) {
        // Climbs from the matching text to its first clickable ancestor, which is the dialog row
        // that handles the tap.
        View view = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void aPictureOfTheMediaStoreIsCroppedAndUploadedAsTheProfileImage() throws Exception {
        // A photo the camera saved: 200 x 100, its left half red and its right half blue.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The photo is 200 by 100 pixels, with columns 100 to 199 painted blue over the red fill.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // The photo is written as a lossless PNG into the device's camera folder, where the picker
        // will list it.
        try (FileOutputStream out = new FileOutputStream(new File(DeviceMediaStore.camera(), "raid.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BCommunityView view = open("nc2://my");
        view.getCurrentContents().findViewById(R.id.boardProfileImageEdit).performClick();
        engine.idle(500);
        shown("Change profile image").performClick();
        // The 3000 ms idle gives the picker time to scan the media store and fill its grid.
        engine.idle(3000);

        // The picker lists the photo; a tap opens it in the crop frame, and the frame's square is kept.
        androidx.recyclerview.widget.RecyclerView grid = IUWindowPanel.get().getWindow().getDecorView().findViewById(R.id.gridRecyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        engine.idle(1000);
        IUWindowPanel.get().getWindow().getDecorView().findViewById(R.id.crop_action_bar_confirm).performClick();
        engine.idle(3000);

        StandInHttpServer.Request upload = null;
        // The loop keeps the last request whose path starts with /upload/, which is the profile
        // image sent after the crop.
        for (StandInHttpServer.Request request : engine.servers.community.requests) {
            if (request.path.startsWith("/upload/")) {
                upload = request;
            }
        }
        // ISO-8859-1 maps each byte to exactly one character and back, so the PNG bytes survive
        // the string searches unchanged.
        String raw = new String(upload.rawBody, StandardCharsets.ISO_8859_1);
        assertTrue(raw.contains("filename=\"raid.png\""));
        // The file's bytes start after the blank line that ends this part's headers; the +4 skips
        // the "\r\n\r\n". They end before the last "\r\n--", which opens the closing boundary.
        int start = raw.indexOf("\r\n\r\n", raw.indexOf("filename=")) + 4;
        byte[] sent = raw.substring(start, raw.lastIndexOf("\r\n--")).getBytes(StandardCharsets.ISO_8859_1);
        Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Cropping the 200 by 100 photo to a centred square keeps original columns 50 to 149. In
        // the result, columns 0 to 49 are red and 50 to 99 are blue, so the test samples x=20 and
        // x=80 on row 50. The bounds 200 and 60 test for a dominant channel, not for exact values.
        assertEquals(100, uploaded.getWidth());
        assertEquals(100, uploaded.getHeight());
        // The middle square: red on its left, blue on its right.
        assertTrue(Color.red(uploaded.getPixel(20, 50)) > 200 && Color.blue(uploaded.getPixel(20, 50)) < 60);
        assertTrue(Color.blue(uploaded.getPixel(80, 50)) > 200 && Color.red(uploaded.getPixel(80, 50)) < 60);
        assertEquals("The profile image was changed.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
