package com.sybenex.sdk.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sybenex.host.CommunityServer;
import com.sybenex.host.Engine;
import com.sybenex.sdk.community.board.AdidEncryption;
import com.sybenex.sdk.community.board.BGameIdentity;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.BResponse;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Alarm;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Auth;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.Nc2Category;
import com.sybenex.sdk.community.board.api.Nc2Comment;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.board.api.Nc2Event;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.board.api.Nc2Introduction;
import com.sybenex.sdk.community.board.api.Nc2ProfileImage;
import com.sybenex.sdk.community.board.api.Nc2Search;
import com.sybenex.sdk.community.board.api.Nc2SearchSuggest;
import com.sybenex.sdk.community.board.api.Nc2TopNotice;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The board's data calls, grouped by kind, as a Java game makes them once the core and the board
 * have started (through the engine stand-in), against the stand-in community server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityBoardApiTest {
    private Engine engine;
    private CommunityServer server;
    /**
     * The game's session as the board sees it; the last test swaps session and next and reads
     * refreshes.
     */
    private CommunityStart.GameSession session;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        server = engine.servers.community;
        session = CommunityStart.board(engine, "session-1");
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void aGameProfileImageUrlWithoutAServerStartsItsQueryWithAQuestionMark() {
        String host = RuntimeEnvironment.PROFILE_IMAGE_HOST_URL;
        String group = RuntimeEnvironment.APP_GROUP_CODE;
        // The static host and group are saved and restored in finally so other tests keep the
        // originals. With 0 as the second argument, a null character key gives "?imageSize=large"
        // and "c9" gives "?charKey=c9&imageSize=large".
        RuntimeEnvironment.PROFILE_IMAGE_HOST_URL = "http://images.example/";
        RuntimeEnvironment.APP_GROUP_CODE = "game";
        try {
            assertEquals("http://images.example/game_profile_images/game/uid-1?imageSize=large", Nc2User.gameProfileImageUrl("uid-1", 0, null));
            assertEquals("http://images.example/game_profile_images/game/uid-1?charKey=c9&imageSize=large", Nc2User.gameProfileImageUrl("uid-1", 0, "c9"));
        } finally {
            RuntimeEnvironment.PROFILE_IMAGE_HOST_URL = host;
            RuntimeEnvironment.APP_GROUP_CODE = group;
        }
    }

    private static long write(String board, int categoryId, String title, String contents) {
        Nc2Article article = new Nc2Article();
        article.title = title;
        article.contents = contents;
        // Posts an article with only a title and contents to the given board and category, with 0
        // as the last argument, and returns the new article's id.
        return Nc2Article.write(board, article, categoryId, 0).result;
    }

    private static Nc2Comment comment(String contents) {
        Nc2Comment comment = new Nc2Comment();
        comment.contents = contents;
        return comment;
    }

    @Test
    public void articlesAndCommentsReadBackAndAMissingArticleIsRefused() {
        long id = write("free", 0, "First raid", "We met at dawn.");

        // The first read counts as a hit, so hitCount is 1.
        Nc2Article read = Nc2Article.get("free", id, null).result;
        assertEquals("We met at dawn.", read.contents);
        assertEquals(1, read.hitCount);
        read.title = "First raid, again";
        // modify answers with the article's id.
        assertEquals(id, (long) Nc2Article.modify("free", read, 0, 0).result);
        assertEquals("First raid, again", Nc2Article.getAll("free", 0, 20, 0).result[0].title);

        // like answers with the new like count, 1, after which the article can't be liked again.
        assertEquals(1L, (long) Nc2Article.like("free", id).result);
        assertFalse(Nc2Article.isLikeEnable(id).result);
        long commentId = Nc2Comment.write("free", id, 0, comment("Count me in")).result;
        Nc2Comment.CommentList comments = Nc2Comment.getAll("free", id, 0, 20).result;
        assertEquals(commentId, comments.commentList[0].commentId);
        assertEquals("Count me in", comments.commentList[0].contents);
        // Modifying a comment answers with the new contents.
        assertEquals("Counting", Nc2Comment.modify("free", commentId, "Counting").result);

        assertTrue(Nc2Article.delete("free", id).result);
        Nc2ApiResponse<Nc2Article> missing = Nc2Article.get("free", id, null);
        assertFalse(missing.isSuccess());
        // After the delete, reading the article fails with error 10404.
        assertEquals(10404, missing.apiError.error);
    }

    @Test
    public void boardsCategoriesPermissionsAndTopNotices() {
        long id = write("notice", 7, "Patch notes", "Fixed the bridge.");
        // Marks the article as a top notice on the server.
        server.notice(id);

        assertEquals("notice", Nc2Board.getAll().result[0].aliasName);
        assertTrue(Nc2Board.Permission.get("notice").result.articleWritable);
        // The category comes from the category id 7 given to write.
        assertEquals(7, Nc2Category.getAll("notice").result[0].categoryId);
        // Lists the boards the user may write to, each with its categories.
        List<Nc2Board.WritableBoard> writable = Nc2Board.WritableBoard.getAllSync();
        assertEquals("notice", writable.get(0).nc2Board.aliasName);
        assertEquals(7, writable.get(0).byBoard.categories[0].categoryId);
        Nc2TopNotice[] notices = Nc2TopNotice.getAll("notice", 0, null).result;
        assertEquals("Patch notes", notices[0].article.title);
    }

    @Test
    public void usersScrapsAndAlarms() {
        long id = write("free", 0, "Trade post", "Selling a sword.");
        Nc2Comment.write("free", id, 0, comment("How much?"));

        // The user id follows the setup session, "session-1".
        assertEquals("user-session-1", Nc2User.me().result.userId);
        assertEquals(1, Nc2User.getArticleCount().result.totalCount);
        assertEquals("Trade post", Nc2User.getArticleList(0, 20).result[0].article.title);
        // The user's own comment puts the article in the commented list.
        assertEquals(1, Nc2User.getCommentedArticleList(0, 20).result.length);

        long scrapId = Nc2User.scrap("free", id, "nc2://article/free/" + id).result;
        // After scrapping, the article can't be scrapped again; deleting the scrap brings the
        // count back to 0.
        assertFalse(Nc2User.isScrapable(id).result);
        assertEquals("Trade post", Nc2User.getScrapList(0, 20).result[0].article.title);
        Nc2User.deleteScrap(scrapId);
        assertEquals(0, Nc2User.getScrapCount().result.totalCount);

        // After the comment above, one alarm is counted; marking it read drops the count to 0.
        assertEquals(1, (int) Nc2Alarm.getCount().result);
        Nc2Alarm alarm = Nc2Alarm.getAll(false).result[0];
        assertTrue(alarm.isNew);
        assertTrue(Nc2Alarm.markAsRead(alarm.id).result);
        assertEquals(0, (int) Nc2Alarm.getCount().result);
    }

    @Test
    public void searchAndSuggestions() {
        write("free", 0, "Dragon hunt tonight", "Bring potions.");
        write("free", 0, "Where is the dragon", "Asking for a friend.");

        // "dragon hunt" matches one of the two titles, while the suggestion for "dragon" lists
        // both, the hunt title first.
        Nc2Search search = Nc2Search.getAll("dragon hunt", null, null, 0, 20).result;
        assertEquals(1, search.totalCount);
        assertEquals("Dragon hunt tonight", search.documents[0].title);
        Nc2SearchSuggest suggest = Nc2SearchSuggest.getAll("dragon").result;
        assertEquals("Dragon hunt tonight", suggest.front.get(0));
        assertEquals(2, suggest.all.size());
        // Searching the contents field for "potions" finds the first article.
        assertEquals("Dragon hunt tonight", Nc2Article.search("free", 0, 20, 0, "potions", "contents").result[0].title);
    }

    @Test
    public void calendarSchedulesOfTheGameCharacter() {
        // Sets the game identity whose character, char-1, the calendar then records as the writer.
        BGameIdentity.set("account-1", 3, "char-1", "Hero", "guild-1", "Knights", 10);
        Calendar now = Calendar.getInstance();

        // The schedule runs from now to one hour later (3600000 ms).
        NeNetworkResponse<Nc2Calendar> created = Nc2Calendar.create(now.getTime(), new Date(now.getTimeInMillis() + 3600000), "NORMAL", "Raid", "At the gate", null);
        String id = created.getResult().id;
        // Calendar months count from 0, hence the +1; the last day comes from getActualMaximum,
        // for example 28 for February in a common year.
        Nc2Calendar[] month = Nc2Calendar.getMonthlySchedules(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.getActualMaximum(Calendar.DAY_OF_MONTH), null).getResult();
        assertEquals("Raid", month[0].title);
        Nc2Calendar.invitation(id, "ACCEPT", null);
        // One ACCEPT gives an accepted count of 1.
        assertEquals(1, Nc2Calendar.getInvitationSummary(id, null).getResult().accepted);
        assertEquals("char-1", Nc2Calendar.get(id, null).getResult().writer.characterId);
        assertTrue(Nc2Calendar.token(null).getResult().uploadUrl.startsWith(engine.setting("community_url")));

        Nc2Calendar.delete(id, null);
        NeNetworkResponse<Nc2Calendar> deleted = Nc2Calendar.get(id, null);
        assertFalse(deleted.isSuccess());
        // Reading a deleted schedule fails with errorCode 30404.
        assertEquals(30404, deleted.errorCode);
    }

    @Test
    public void eventsGameDataAndIntroductions() throws Exception {
        SimpleDateFormat eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // The promotion started one day ago (86400000 ms) and ends one day ahead, so it counts as
        // RUNNING and not CLOSED. registerDate is epoch milliseconds as a string, 90000000 ms (25
        // h) ago.
        server.promotions.add(new JSONObject().put("promotionId", 5).put("title", "Summer event")
                .put("startDate", eventTime.format(new Date(now - 86400000))).put("endDate", eventTime.format(new Date(now + 86400000)))
                .put("registerDate", String.valueOf(now - 90000000)));

        assertEquals("Summer event", Nc2Event.getAll("RUNNING", 1).result[0].title);
        assertEquals(0, Nc2Event.getAll("CLOSED", 1).result.length);
        // A range from two days ago to now covers the start date one day ago.
        assertEquals(5, Nc2Event.getAll(new Date(now - 2 * 86400000L), new Date(now), null).result[0].promotionId);

        BGameIdentity.set("account-1", 3, "char-1", "Hero", "guild-1", "Knights", 10);
        Nc2Introduction.save("Hello from Hero");
        assertEquals("Hello from Hero", Nc2Introduction.get().result.contents);
        // Character and guild lookups by server 3 and char-1 return the identity set above. An
        // unknown character name fails with 20404.
        assertEquals("Hero", Nc2CommonGameData.Character.getByCharacterId(3, "char-1").result.characterName);
        assertEquals("Knights", Nc2CommonGameData.Guild.getByCharacterId(3, "char-1").result.guildName);
        assertEquals("3", Nc2CommonGameData.Server.getAll().result[0].serverId);
        assertEquals(20404, Nc2CommonGameData.Character.getByCharacterName(3, "Nobody").apiError.error);
    }

    @Test
    public void uploadedImageBecomesTheProfileImage() throws Exception {
        BGameIdentity.set("account-1", 3, "char-1", "Hero", "guild-1", "Knights", 10);
        File png = new File(engine.game.getCacheDir(), "avatar.png");
        // A 16×16 PNG in the cache dir serves as the upload.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Integer> progress = new ArrayList<>();

        Nc2FileServer.Token token = Nc2FileServer.Token.ProfileImage.get().result;
        // Each progress value is added to the list; the last one is 100.
        Nc2FileServer.FileUploadResult upload = Nc2FileServer.uploadImageFile(token.uploadUrl, false, progress::add, png.getPath());
        Nc2FileServer.FileUploadResultDetail detail = upload.getDetails().get(0);
        assertTrue(detail.successed);
        assertEquals("avatar.png", detail.name);
        assertEquals(png.length(), detail.size);
        assertEquals(100, (int) progress.get(progress.size() - 1));

        // Registering the uploaded file answers with the same URL.
        assertEquals(detail.url, Nc2ProfileImage.register(detail).result.url);
        assertTrue(Nc2ProfileImage.delete().isSuccess());
    }

    @Test
    public void authNamesTheUserAndTheAdidQueryIsEncrypted() {
        List<Nc2ApiResponse<Nc2Auth>> prepared = new ArrayList<>();
        // All four calls answer through callbacks; the 3000 ms idle lets them arrive before the
        // lists are read.
        CommunityBoard.prepare(prepared::add);
        List<Nc2ApiResponse<Nc2Auth>> authn = new ArrayList<>();
        Nc2Auth.authNToken("app-42", authn::add);
        List<BResponse<String>> queries = new ArrayList<>();
        AdidEncryption.getQuery(engine.game, queries::add);
        AdidEncryption.getEncryptedQuery(engine.game, queries::add);
        engine.idle(3000);

        assertTrue(prepared.get(0).isSuccess());
        assertEquals("user-session-1", BSession.get().getUserId());
        // An article written after the board is prepared counts as the user's own.
        Nc2Article mine = Nc2Article.get("free", write("free", 0, "Mine", "Mine."), null).result;
        assertTrue(mine.isMyArticle());
        assertFalse(authn.get(0).result.authnToken.isEmpty());
        // The two queries answer in either order: one plain, one encrypted.
        assertEquals(2, queries.size());
        // The != is true only when exactly one of the two queries matches the plain form.
        assertTrue(queries.get(0).result.matches("created=[^&]+&adidResult=false")
                != queries.get(1).result.matches("created=[^&]+&adidResult=false"));
        assertNotNull(queries.get(0).result);
        assertNotNull(queries.get(1).result);
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheCallRunsAgain() {
        List<Event> events = new ArrayList<>();
        SimpleEventSubscriber subscriber = events::add;
        // The subscriber joins the shared SimpleEvent registry and is removed in finally so it
        // doesn't collect events for other tests.
        SimpleEvent.get().add(subscriber);
        try {
            // The current session, session-old, is expired on the server, and next holds the
            // session to renew with. The call renews once, runs again and answers as
            // user-session-new.
            session.session = "session-old";
            session.next = "session-new";
            server.expiredSessions.add("session-old");
            Nc2ApiResponse<Nc2User> me = Nc2User.me();
            assertTrue(me.isSuccess());
            assertEquals("user-session-new", me.result.userId);
            assertEquals(1, session.refreshes);

            // Now the renewed session expires too and there is nothing to renew with, so the call
            // fails with 3325. The NETWORK_ERROR event carrying that code arrives after a short
            // idle.
            server.expiredSessions.add("session-new");
            session.next = null;
            Nc2ApiResponse<Nc2User> refused = Nc2User.me();
            assertEquals(3325, refused.apiError.error);
            engine.idle(100);
            assertTrue(events.get(0).is("NETWORK_ERROR"));
            assertEquals(3325, events.get(0).getParam("code"));

            // With no session at all the call fails with 3102, and the second event's uri carries
            // that code and NETWORK_ERROR.
            session.session = null;
            assertEquals(3102, Nc2User.me().apiError.error);
            assertEquals("nc2://callback?code=3102&message=NETWORK_ERROR", events.get(1).getParam("uri"));
        } finally {
            SimpleEvent.get().remove(subscriber);
        }
    }
}
