/*
 * Exercises the good-review flow behind showGoodReviews and the RatingView it uses. The first
 * dialog's positive button records a review of type 1. Its negative button opens a feedback dialog
 * whose text is sent as review type 2. A call made after a review answers status 3 without a new
 * dialog. Each test starts a fresh engine with a session and game account, and reads the recorded
 * review back as the last request to the reviews path on the API server.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.EditText;

import com.sybenex.android.mop.internal.RatingView;
import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Good reviews from the start: the engine stand-in calls NcExtraUnreal.showGoodReviews, which asks
 * the stand-in platform API server whether the session may write a review and records the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodReviewsStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
        NcPreference.putSession("session-7");
        NcPreference.putGameAccountId("account-9");
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void reviewingRecordsTheReviewAndIsAskedOnce() throws Exception {
        Engine.Call call = engine.call("NcExtraUnreal", "showGoodReviews", "{}");
        // Robolectric keeps the latest alert dialog, so reading it right after the call finds the
        // review prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the game?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the server request and the callback run before the answer is searched for.
        engine.idle(500);

        assertEquals(1, answer(call).getJSONObject("data").getInt("status"));
        JSONObject review = lastReview().json();
        assertEquals("account-9", review.getString("game_account_id"));
        assertEquals("1", review.getString("review_type"));

        // A second call answers status 3 at once, and the latest alert is still the first one, so
        // no new prompt was shown.
        assertEquals(3, engine.call("NcExtraUnreal", "showGoodReviews", "{}").answerJson().getJSONObject("data").getInt("status"));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackIsSentWithItsScoreAndType() throws Exception {
        Engine.Call call = engine.call("NcExtraUnreal", "showGoodReviews", "{}");
        // The negative button leads to the feedback dialog rather than ending the flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        engine.idle(200);

        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(id("ncmop_feedback_content"))).setText("Too many ads");
        feedback.findViewById(id("ncmop_done")).performClick();
        engine.idle(500);
        // After Done, one more alert is confirmed with its positive button before the answer
        // arrives.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        engine.idle(200);

        assertEquals(1, answer(call).getJSONObject("data").getInt("status"));
        JSONObject review = lastReview().json();
        assertEquals("2", review.getString("review_type"));
        assertEquals("Too many ads", review.getString("feedback_content"));
        // The test expects feedback_type 1 alongside the typed text.
        assertEquals(1, review.getInt("feedback_type"));
    }

    @Test
    public void withoutASessionTheAnswerIsAnInvalidSession() throws Exception {
        // With the session set to null, the answer comes back at once as INVALID_SESSION.
        NcPreference.putSession(null);
        JSONObject error = engine.call("NcExtraUnreal", "showGoodReviews", "{}").answerJson().getJSONObject("error");
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(), error.getInt("error"));
    }

    @Test
    public void theRatingFollowsTheStarsWhereverTheRowIsCentered() {
        RatingView sized = new RatingView(RuntimeEnvironment.getApplication());
        // AT_MOST 10000 lets the view take its natural width, the width of its five stars, which
        // is used as row.
        sized.measure(MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int row = sized.getMeasuredWidth();

        // Twice as wide as its five stars, the row starts at row / 2; star 4's center is 3.5 stars on.
        RatingView rating = new RatingView(RuntimeEnvironment.getApplication());
        // Unrated, the view reports 3. For a row of 500 the touch lands at 250 + 350 = 600, which
        // changes the rating to 4.
        assertEquals(3, drawn(rating, row * 2));
        rating.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row / 2 + row * 7 / 10, 0, 0));
        assertEquals(4, drawn(rating, row * 2));
        // The rating stays 4 after a configuration change and a narrower width of 1.5 rows.
        rating.dispatchConfigurationChanged(new Configuration());
        assertEquals(4, drawn(rating, row + row / 2));
    }

    /**
     * Measures at exactly the given width and draws onto a bitmap that wide, so the view lays out
     * its row for that width before the rating is read.
     */
    private static int drawn(RatingView rating, int width) {
        rating.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        rating.draw(new Canvas(Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888)));
        return rating.getRatingPoint();
    }

    private int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private StandInHttpServer.Request lastReview() {
        // Keeps overwriting with each matching request, so the last review sent wins; stays null
        // if none was sent.
        StandInHttpServer.Request review = null;
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            review = request.path.equals("/good_reviews/v2.0/reviews") ? request : review;
        }
        return review;
    }

    private JSONObject answer(Engine.Call call) throws Exception {
        for (Engine.Received received : engine.received()) {
            if (call.callbackId.equals(received.callbackId)) {
                return new JSONObject(received.payload);
            }
        }
        // Unlike the nullable lookups in the other tests, a missing answer fails with the callback
        // id named.
        throw new AssertionError("no answer for " + call.callbackId);
    }
}
