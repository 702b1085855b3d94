/*
 * Robolectric tests of the floating widget on an 800 by 480 dp landscape screen. Each test boards
 * a session and registers the game's callback, so the engine records every message the widget
 * sends back. The tests start the widget through the bridge, drive its menu, badge and capture
 * calls, and then check the widget's views, the messages it sent, the saved files and the upload
 * results. After each test the widget is shut down before the engine stops.
 */
package com.sybenex.sdk.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.sybenex.host.Engine;
import com.sybenex.sdk.community.CommunityStart;
import com.sybenex.sdk.community.board.api.BCallback;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.ui.widget.BCapture;
import com.sybenex.sdk.community.ui.widget.BWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The floating widget from the start: the game starts it through its Unity bridge, opens and
 * closes its menu, asks for news, captures its screen and uploads the capture to the stand-in
 * community server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CommunityWidgetTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        CommunityStart.board(engine, "session-1");
        // Registers the game object and method that receive the widget's messages. These messages
        // are then found in engine.received().
        engine.call("CommunityUISupport", "setCallback", "[\"game\",\"onCommunity\"]");
    }

    @After
    public void stop() throws Exception {
        CommunityUI.Widget.shutdown();
        engine.stop();
    }

    private BWidget startWidget() throws Exception {
        engine.call("CommunityUISupport", "execute", "[\"nc2://open/w\"]");
        // The 2000 ms idle lets the widget load its settings before BWidget.get() is read.
        engine.idle(2000);
        return BWidget.get();
    }

    /** The widget's messages to the game since the given count. */
    private List<String> callbacks(int from) {
        List<String> got = new ArrayList<>();
        for (Engine.Received received : engine.received().subList(from, engine.received().size())) {
            // Only payloads with a message=WIDGET_ entry are kept, cut just after "message=" (8
            // characters). For example, "...message=WIDGET_SHUTDOWN" gives "WIDGET_SHUTDOWN".
            if (received.payload != null && received.payload.contains("message=WIDGET_")) {
                got.add(received.payload.substring(received.payload.indexOf("message=") + 8));
            }
        }
        return got;
    }

    @Test
    public void theGameStartsTheWidgetOpensAndClosesItsMenuAndShutsItDown() throws Exception {
        BWidget widget = startWidget();
        // The message count is taken before any action, so the final check sees only the messages
        // these steps cause.
        int from = engine.received().size();
        // The icon's id is looked up by its name at run time.
        View button = widget.findViewById(widget.getResources().getIdentifier("nc2_widget_icon", "id", widget.getContext().getPackageName()));

        CommunityUI.Widget.openMenu();
        engine.idle(1000);
        assertTrue(widget.isOpenedMenu());
        engine.click("Capture");
        engine.idle(1000);
        assertFalse(widget.isOpenedMenu());
        // The bridge asks whether a touch lands on the widget: on its button yes, mid-screen no.
        View parent = (View) button.getParent();
        // A point one pixel inside the icon's parent's position must count as touching the widget.
        assertEquals(true, engine.call("CommunityUISupport", "isConsumedTouchEvent",
                "[" + (parent.getX() + 1) + "," + (parent.getY() + 1) + "]").returned);
        // The point 400,240 is the centre of the configured 800 by 480 screen, away from the
        // widget.
        assertEquals(false, engine.call("CommunityUISupport", "isConsumedTouchEvent", "[400,240]").returned);
        engine.call("CommunityUISupport", "execute", "[\"nc2://close/w\"]");
        engine.idle(1000);

        assertNull(BWidget.get());
        assertNull(widget.getParent());
        assertEquals(List.of("OPENED_MENU", "CLOSED_MENU", "REQUEST_IMAGE_CAPTURE", "SHUTDOWN"),
                callbacks(from).stream().map(m -> m.substring(7)).filter(m -> !m.equals("IDLE")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void aWidgetShutDownBeforeItsSettingsLoadStaysShutAndTheNextStartBuildsANewOne() throws Exception {
        // The widget is started directly and shut down at once, without waiting for its settings
        // to load. After the idle, the late load must not bring it back, and the next start must
        // build a new instance.
        CommunityUI.Widget.start(engine.game);
        BWidget first = BWidget.get();
        CommunityUI.Widget.shutdown();
        engine.idle(2000);
        assertNull(BWidget.get());
        assertNotSame(first, startWidget());
    }

    @Test
    public void aNewArticleShowsTheWidgetsBadge() throws Exception {
        BWidget widget = startWidget();
        View badge = widget.findViewById(widget.getResources().getIdentifier("nc2_widget_news", "id", widget.getContext().getPackageName()));
        // Not VISIBLE covers both INVISIBLE and GONE.
        assertNotEquals(View.VISIBLE, badge.getVisibility());
        Nc2Article article = new Nc2Article();
        article.title = "Raid tonight";
        article.contents = "Meet at the gate.";
        Nc2Article.write("free", article, 0, 0);

        // A one-element array holds the result, because the lambda can only capture an effectively
        // final variable.
        Boolean[] hasNew = new Boolean[1];
        CommunityUI.Widget.hasNew((BCallback<Boolean>) response -> hasNew[0] = response.result);
        CommunityUI.Widget.checkNewBadge();
        engine.idle(1000);

        assertTrue(hasNew[0]);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void aCaptureIsSavedAndUploaded() throws Exception {
        startWidget();
        // The capture is called by class name through the engine and returns the path of the image
        // file it wrote.
        String path = (String) engine.call("com.sybenex.sdk.community.ui.widget.BCapture", "captureImageSync", "").returned;
        assertTrue(new File(path).length() > 0);
        // Posting the screenshot moves it into Pictures/Example. Afterwards that folder holds one
        // file and the original path is gone.
        CommunityUI.Widget.postScreenShot(path);
        assertEquals("The screenshot was saved.", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Example").listFiles();
        assertEquals(1, saved.length);
        assertFalse(new File(path).exists());

        Nc2FileServer.FileUploadResult[] uploaded = new Nc2FileServer.FileUploadResult[1];
        // Only onPostUpload records anything. After the idle, the single file's detail must report
        // success and a URL ending in /download.
        BCapture.uploadImage(engine.top(), null, "free", new BCapture.OnUploadImageCallback() {
            public void onPreUpload() {}
            public void onProgressUpload(int percent) {}
            public void onPostUpload(Nc2FileServer.FileUploadResult result) { uploaded[0] = result; }
            public void onFailUpload() {}
        }, saved[0].getPath());
        engine.idle(3000);

        assertNotNull(uploaded[0]);
        assertEquals(1, uploaded[0].getDetails().size());
        assertTrue(uploaded[0].getDetails().get(0).successed);
        assertTrue(uploaded[0].getDetails().get(0).url.endsWith("/download"));
    }
}
