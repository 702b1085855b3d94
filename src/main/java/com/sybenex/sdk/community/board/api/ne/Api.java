/*
 * Maps each board endpoint to what is needed to call it, and turns one call's parameters into a
 * network request. A caller builds an Nc2NeApi for a constant, usually through Nc2Api.makeWork or
 * Nc2NeApi.Builder.toWork. request copies that call's parameters and headers, pulls out the "url"
 * parameter when the constant's base URL is "$url", and flags the request when that URL is
 * missing. parser picks the reader of the answer, and doWork pairs the request and parser into the
 * work that Ne runs. Each constant, with its parser instance, is created once and shared by every
 * call of that endpoint.
 */
package com.sybenex.sdk.community.board.api.ne;

import com.sybenex.sdk.community.board.api.BConfig;
import com.sybenex.sdk.community.board.api.BaseApi;
import com.sybenex.sdk.community.board.api.Nc2Alarm;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2ArticleSearchResult;
import com.sybenex.sdk.community.board.api.Nc2Auth;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.Nc2Category;
import com.sybenex.sdk.community.board.api.Nc2Comment;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.board.api.Nc2Event;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.board.api.Nc2Introduction;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.api.Nc2ProfileImage;
import com.sybenex.sdk.community.board.api.Nc2Search;
import com.sybenex.sdk.community.board.api.Nc2SearchSuggest;
import com.sybenex.sdk.community.board.api.Nc2TopNotice;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.parser.AlarmCountParser;
import com.sybenex.sdk.community.board.api.parser.AlarmListParser;
import com.sybenex.sdk.community.board.api.parser.AlarmMarkAsReadParser;
import com.sybenex.sdk.community.board.api.parser.ArticleListParser;
import com.sybenex.sdk.community.board.api.parser.BucketParser;
import com.sybenex.sdk.community.board.api.parser.CalendarTokenParser;
import com.sybenex.sdk.community.board.api.parser.EventListParser;
import com.sybenex.sdk.community.board.api.parser.IntroductionArrayToOneParser;
import com.sybenex.sdk.community.board.api.parser.LatestArticleParser;
import com.sybenex.sdk.community.board.api.parser.Nc2ConfigParser;
import com.sybenex.sdk.community.board.api.parser.NewArticleParser;
import com.sybenex.sdk.community.board.api.parser.ParserAppGroupCode;
import com.sybenex.sdk.community.board.api.parser.RangedEventListParser;
import com.sybenex.sdk.community.board.api.parser.ScrapParser;
import com.sybenex.sdk.community.board.api.parser.SearchParser;
import com.sybenex.sdk.community.board.api.parser.SearchSuggestParser;
import com.sybenex.sdk.community.board.api.parser.SearchSuggestParser2;
import com.sybenex.sdk.community.board.api.parser.SimpleCountParser;
import com.sybenex.sdk.community.board.api.parser.SimpleParser;
import com.sybenex.sdk.community.board.api.parser.SimpleValueParser;
import com.sybenex.sdk.community.board.api.parser.SimpleValueStringParser;
import com.sybenex.sdk.community.board.api.parser.UserArticleCountParser;
import com.sybenex.sdk.community.board.api.parser.UserArticleParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The board's endpoints (Nc2ApiSpec names them), one constant per use: the HTTP method, the base URL
 * (the API gateway, RuntimeEnvironment.APIGATE_URL, unless the call hands its own in the "url"
 * parameter), the path under it, the type the answer is read into and the parser that reads it
 * (else a parser registered for that type in Nc2Parser, else the shared Gson). A call's other
 * parameters go out as the query (GET, DELETE) or as the JSON body (POST, PUT).
 */
public enum Api {
    // Auth
    AppGroupCode("GET", "$url", String.class, new ParserAppGroupCode(), "config", "v1.0", "app_group_code"),
    /**
     * AuthNToken and VerifySession differ only in their last path segment, and both send their
     * parameters as the JSON body.
     */
    AuthNToken("POST", null, Nc2Auth.class, null, "auth", "v1.0", "authn_token"),
    VerifySession("POST", null, Nc2Auth.class, null, "auth", "v1.0", "session"),

    // Config
    Config10("GET", "$url", BConfig.class, new Nc2ConfigParser(), "config", "v1.0", "configs"),
    /**
     * ConfigCryptoKey and ConfigMaintenance share SimpleValueStringParser and the v2.0 version,
     * and differ only in the last path segment; like every "$url" constant, a call must pass the
     * config server's base URL as "url".
     */
    ConfigCryptoKey("GET", "$url", String.class, new SimpleValueStringParser(), "config", "v2.0", "crypto_key"),
    /**
     * ConfigPolicy reads into a raw Map through SimpleValueParser, the same parser BucketCommon
     * uses.
     */
    ConfigPolicy("GET", "$url", Map.class, new SimpleValueParser(), "config", "v2.0", "policy"),
    ConfigMaintenance("GET", "$url", String.class, new SimpleValueStringParser(), "config", "v2.0", "maintenance"),

    // Alarm
    AlarmAll("GET", null, Nc2Alarm[].class, new AlarmListParser(), "notice", "v1.0", "my", "notices"),
    /**
     * AlarmCount's path is AlarmAll's with "count" added, and its answer is read into an Integer.
     */
    AlarmCount("GET", null, Integer.class, new AlarmCountParser(), "notice", "v1.0", "my", "notices", "count"),
    AlarmMarkAsRead("PUT", null, Boolean.class, new AlarmMarkAsReadParser(), "notice", "v1.0", "my", "notices", "read"),
    /**
     * AlarmDelete has AlarmAll's path and differs only by the DELETE method; it reuses
     * AlarmMarkAsReadParser, so both this and AlarmMarkAsRead give a Boolean.
     */
    AlarmDelete("DELETE", null, Boolean.class, new AlarmMarkAsReadParser(), "notice", "v1.0", "my", "notices"),

    // Board > Article
    ArticleSearch("GET", null, Nc2ArticleSearchResult.class, null, "community", "v1.0", "articles", "search"),
    /**
     * ArticleAll and ArticleAllBoard share ArticleListParser to read the answer into an Nc2Article
     * array.
     */
    ArticleAll("GET", null, Nc2Article[].class, new ArticleListParser(), "community", "v1.0", "articles"),
    ArticleLatestArticle("GET", null, Nc2Article.class, new LatestArticleParser(), "community", "v1.0", "articles", "latest"),
    ArticleAllBoard("GET", null, Nc2Article[].class, new ArticleListParser(), "community", "v1.0", "articles", "all_boards"),
    /**
     * Both article searches have no parser of their own and read one page into
     * Nc2ArticleSearchResult: totalCount plus articleList.
     */
    ArticleSearchAllBoard("GET", null, Nc2ArticleSearchResult.class, null, "community", "v1.0", "articles", "all_boards", "search"),
    /**
     * Article, ArticleWrite, ArticleModify and ArticleDelete share the path
     * community/v1.0/article; only the HTTP method tells the four apart.
     */
    Article("GET", null, Nc2Article.class, null, "community", "v1.0", "article"),
    /**
     * Write and modify both read the answer through NewArticleParser into a Long.
     */
    ArticleWrite("POST", null, Long.class, new NewArticleParser(), "community", "v1.0", "article"),
    ArticleModify("PUT", null, Long.class, new NewArticleParser(), "community", "v1.0", "article"),
    ArticleDelete("DELETE", null, Boolean.class, new SimpleParser("result"), "community", "v1.0", "article"),
    ArticleReport("POST", null, Integer.class, new SimpleCountParser(), "community", "v1.0", "article", "report"),
    ArticleIsLikeEnable("GET", null, Boolean.class, new SimpleParser("enable"), "community", "v1.0", "article", "like"),
    /**
     * ArticleLike and ArticleUnLike, like the two vote constants below, pair a POST and a DELETE
     * on one path; SimpleCountParser reads each answer into a number.
     */
    ArticleLike("POST", null, Long.class, new SimpleCountParser(), "community", "v1.0", "article", "like"),
    ArticleUnLike("DELETE", null, Long.class, new SimpleCountParser(), "community", "v1.0", "article", "like"),
    ArticleVoteUpDown("POST", null, Integer.class, new SimpleCountParser(), "community", "v1.0", "article", "vote"),
    ArticleVoteCancelUpDown("DELETE", null, Integer.class, new SimpleCountParser(), "community", "v1.0", "article", "vote"),
    ArticleExtra("GET", null, Nc2Article.ArticleExtra.class, null, "community", "v1.0", "article", "extra"),

    // Board > Board
    TopNoticeAll("GET", null, Nc2TopNotice[].class, null, "community", "v1.0", "top_notices"),
    TopNotice("GET", null, Nc2TopNotice.class, null, "community", "v1.0", "top_notice"),
    BoardAll("GET", null, Nc2Board[].class, null, "community", "v1.0", "boards"),
    BoardSearchCategories("GET", null, Nc2Category[].class, null, "community", "v1.0", "boards", "search_categories"),
    /**
     * BoardPermission reads one Nc2Board.Permission from the singular path, while
     * BoardPermissionAll reads an Nc2Board array from the plural one.
     */
    BoardPermission("GET", null, Nc2Board.Permission.class, null, "community", "v1.0", "boards", "permission"),
    BoardPermissionAll("GET", null, Nc2Board[].class, null, "community", "v1.0", "boards", "permissions"),
    CategoryAll("GET", null, Nc2Category[].class, null, "community", "v1.0", "categories"),
    CategoryMultipleBoards("GET", null, Nc2Category.MultipleBoardCategories[].class, null, "community", "v1.0", "categories", "boards"),
    CategoryDepth("GET", null, Nc2Category.class, null, "community", "v1.0", "categories", "depth"),

    // Board > Comment
    CommentBestAll("GET", null, Nc2Comment.CommentList.class, null, "community", "v1.0", "comments", "best"),
    /**
     * Comment and the four write constants after it share community/v1.0/comment and are told
     * apart by method; each write constant has its own SimpleParser, given "comment_id",
     * "contents" or "result".
     */
    Comment("GET", null, Nc2Comment.class, null, "community", "v1.0", "comment"),
    CommentAll("GET", null, Nc2Comment.CommentList.class, null, "community", "v1.0", "comments"),
    CommentWrite("POST", null, Long.class, new SimpleParser("comment_id"), "community", "v1.0", "comment"),
    CommentModify("PUT", null, String.class, new SimpleParser("contents"), "community", "v1.0", "comment"),
    CommentDelete("DELETE", null, Boolean.class, new SimpleParser("result"), "community", "v1.0", "comment"),
    /**
     * Each of these comment constants reads its answer through SimpleCountParser into a Long.
     */
    CommentReport("POST", null, Long.class, new SimpleCountParser(), "community", "v1.0", "comment", "report"),
    CommentLike("POST", null, Long.class, new SimpleCountParser(), "community", "v1.0", "comment", "like"),
    CommentUnLike("DELETE", null, Long.class, new SimpleCountParser(), "community", "v1.0", "comment", "like"),
    CommentVoteUpDown("POST", null, Long.class, new SimpleCountParser(), "community", "v1.0", "comment", "vote"),
    CommentVoteCancelUpDown("DELETE", null, Long.class, new SimpleCountParser(), "community", "v1.0", "comment", "vote"),

    // Promotion
    PromotionAll("GET", "$url", Nc2Event[].class, new EventListParser(), "promotions"),
    /**
     * Promotions take "$url" and have no version segment: after the handed URL the path is
     * promotions, or promotions/range here, each with its own event-list parser.
     */
    PromotionAllByRange("GET", "$url", Nc2Event[].class, new RangedEventListParser(), "promotions", "range"),

    // GameData
    GameDataServerAll("GET", null, Nc2CommonGameData.Server[].class, null, "community", "v1.0", "gamedata", "servers"),
    /**
     * GameDataNewServerAll lists no path segments, so paths is an empty array; the call must hand
     * in "url", or request flags the request as missing it.
     */
    GameDataNewServerAll("GET", "$url", Nc2CommonGameData.Server[].class, null),
    GameDataGuildMemberAll("GET", null, Nc2CommonGameData.Member[].class, null, "community", "v1.0", "gamedata", "guild", "members"),
    GameDataGuildMember("GET", null, Nc2CommonGameData.Member.class, null, "community", "v1.0", "gamedata", "guild", "member"),
    GameDataCharacterByName("GET", null, Nc2CommonGameData.Character.class, null, "community", "v1.0", "gamedata", "character", "by_name"),
    GameDataCharacterById("GET", null, Nc2CommonGameData.Character.class, null, "community", "v1.0", "gamedata", "character"),
    GameDataGuildByCharacterId("GET", null, Nc2CommonGameData.Guild.class, null, "community", "v1.0", "gamedata", "guild", "by_character"),
    GameDataGuildByGuildId("GET", null, Nc2CommonGameData.Guild.class, null, "community", "v1.0", "gamedata", "guild"),

    // Introduction
    Introduction("GET", null, Nc2Introduction.class, new IntroductionArrayToOneParser(), "community", "v1.0", "introduction"),
    /**
     * IntroductionAll reads the plural path straight into an array, while Introduction above reads
     * a single Nc2Introduction through IntroductionArrayToOneParser.
     */
    IntroductionAll("GET", null, Nc2Introduction[].class, null, "community", "v1.0", "introductions"),
    /**
     * Save and modify share the introduction path, are told apart by POST and PUT, and read into
     * Void.
     */
    IntroductionSave("POST", null, Void.class, null, "community", "v1.0", "introduction"),
    IntroductionModify("PUT", null, Void.class, null, "community", "v1.0", "introduction"),

    // ProfileImage
    ProfileImageRegister("POST", null, Nc2ProfileImage.class, null, "community", "v1.0", "profile_image"),
    /**
     * ProfileImageDelete reads into BaseApi, which holds only the error, module and text fields.
     */
    ProfileImageDelete("DELETE", null, BaseApi.class, null, "community", "v1.0", "profile_image"),

    // Search
    Search("GET", "$url", Nc2Search.class, new SearchParser(), "search"),
    /**
     * ArticleSearchSuggest's path is SearchSuggest's with "keywords" added, and it reads a String
     * array through SearchSuggestParser2; all three search constants need "url".
     */
    SearchSuggest("GET", "$url", Nc2SearchSuggest.class, new SearchSuggestParser(), "suggest"),
    ArticleSearchSuggest("GET", "$url", String[].class, new SearchSuggestParser2(), "suggest", "keywords"),

    // FileServer
    FileServerTokenBoard("GET", null, Nc2FileServer.Token.class, null, "community", "v1.0", "file_token", "board"),
    /**
     * The two token constants differ only in their last segment, board or profile_image, and read
     * the same Nc2FileServer.Token type.
     */
    FileServerTokenProfileImage("GET", null, Nc2FileServer.Token.class, null, "community", "v1.0", "file_token", "profile_image"),

    // User
    UserMyArticleCount("GET", null, Nc2User.ArticleCount.class, null, "community", "v1.0", "my", "articles", "count"),
    /**
     * The count constants come in pairs with the same tail under "my" and under "users", and all
     * of them read into Nc2User.ArticleCount.
     */
    UserArticleCount("GET", null, Nc2User.ArticleCount.class, null, "community", "v1.0", "users", "articles", "count"),
    UserMyCommentedArticleCount("GET", null, Nc2User.ArticleCount.class, null, "community", "v1.0", "my", "commented_articles", "count"),
    UserCommentedArticleCount("GET", null, Nc2User.ArticleCount.class, null, "community", "v1.0", "users", "commented_articles", "count"),
    UserMyScrapCount("GET", null, Nc2User.ArticleCount.class, null, "community", "v1.0", "my", "scraps", "count"),
    /**
     * The four user article-list constants share UserArticleParser and read an array of
     * Nc2Article.UserArticleList.
     */
    UserArticleAll("GET", null, Nc2Article.UserArticleList[].class, new UserArticleParser(), "community", "v1.0", "users", "articles"),
    UserMyArticleAll("GET", null, Nc2Article.UserArticleList[].class, new UserArticleParser(), "community", "v1.0", "my", "articles"),
    UserCommentedArticleAll("GET", null, Nc2Article.UserArticleList[].class, new UserArticleParser(), "community", "v1.0", "users", "commented_articles"),
    UserMyCommentedArticleAll("GET", null, Nc2Article.UserArticleList[].class, new UserArticleParser(), "community", "v1.0", "my", "commented_articles"),
    UserMyScrapAll("GET", null, Nc2User.Scrap[].class, new ScrapParser(), "community", "v1.0", "my", "scraps"),
    UserMe("GET", null, Nc2User.class, null, "community", "v1.0", "my"),
    UserIsBan("GET", null, Boolean.class, new SimpleParser("ban"), "community", "v1.0", "my", "ban"),
    UserReportCount("GET", null, Nc2User.ReportInfo.class, null, "community", "v1.0", "my", "reports", "count"),

    // Scrap
    Scrap("POST", null, Long.class, new SimpleParser("scrap_id"), "community", "v1.0", "scrap"),
    /**
     * Scrap, ScrapCancel and ScrapIsAble share community/v1.0/scrap and differ by method;
     * ScrapCancelByArticleId adds "article" to the path.
     */
    ScrapCancel("DELETE", null, Long.class, new SimpleParser("scrap_id"), "community", "v1.0", "scrap"),
    ScrapCancelByArticleId("DELETE", null, Long.class, new SimpleParser("scrap_id"), "community", "v1.0", "scrap", "article"),
    ScrapIsAble("GET", null, Boolean.class, new SimpleParser("enable"), "community", "v1.0", "scrap"),

    // Buckets
    BucketCommon("GET", "$url", Map.class, new SimpleValueParser(), "buckets"),
    /**
     * Nc2Buckets.getHomeBadgeCode calls this constant: its "url" becomes the base URL, and
     * bucket_key and bucket_locale become the query of GET buckets, read by BucketParser into
     * Nc2Buckets.
     */
    BucketCommunity("GET", "$url", Nc2Buckets.class, new BucketParser(), "buckets"),

    // Calendar
    CalendarSchedulesCreate("POST", null, Nc2Calendar.class, null, "calendar", "v1.0", "schedules"),
    /**
     * Create (POST), modify (PUT), list (GET) and delete (DELETE) share the plural schedules path,
     * while the detail constant uses the singular schedule.
     */
    CalendarSchedulesModify("PUT", null, Nc2Calendar.class, null, "calendar", "v1.0", "schedules"),
    CalendarSchedules("GET", null, Nc2Calendar[].class, null, "calendar", "v1.0", "schedules"),
    CalendarSchedulesDetail("GET", null, Nc2Calendar.class, null, "calendar", "v1.0", "schedule"),
    CalendarSchedulesDelete("DELETE", null, Void.class, null, "calendar", "v1.0", "schedules"),
    /**
     * CalendarCreateToken is the only calendar constant with a parser of its own.
     */
    CalendarCreateToken("POST", null, Nc2Calendar.Token.class, new CalendarTokenParser(), "calendar", "v1.0", "token"),
    CalendarInvitation("PUT", null, Void.class, null, "calendar", "v1.0", "invitation"),
    CalendarInvitationSummary("GET", null, Nc2Calendar.InvitationSummary.class, null, "calendar", "v1.0", "invitation", "summary"),

    // Issue
    IssueComment("GET", null, Nc2Comment[].class, null, "community", "v1.0", "comments", "issue"),

    /**
     * The lone semicolon ends the constant list; Java accepts the comma after the last constant,
     * so new constants can go above this line.
     */
    ;

    /** The base URL of an endpoint whose call hands it in the "url" parameter; null is the gateway. */
    private static final String URL = "$url";

    /**
     * The HTTP method name, handed to the request builder as given.
     */
    private final String method;
    private final String baseUrl;
    /**
     * A raw Class, which takes array types and Map alike; it is both the type the request is built
     * for and the key of the Nc2Parser.map lookup.
     */
    private final Class outputType;
    private final Nc2Parser parser;
    /**
     * The segments after the base URL, in order.
     */
    private final String[] paths;

    Api(String method, String baseUrl, Class outputType, Nc2Parser parser, String... paths) {
        this.method = method;
        this.baseUrl = baseUrl;
        this.outputType = outputType;
        this.parser = parser;
        this.paths = paths;
    }

    /** The parser of this endpoint's answers, or null for the shared Gson. */
    public Nc2Parser parser() {
        // Example: AuthNToken has no parser, so this looks up Nc2Auth.class in Nc2Parser.map,
        // while ArticleAll returns its own ArticleListParser without any lookup.
        return parser != null ? parser : Nc2Parser.map.get(outputType);
    }

    /** The request of one call. Without the URL it needs, the request never goes out (MISSING_CONFIG). */
    @SuppressWarnings("unchecked")
    public Nc2NeRequest request(Nc2NeApi api) {
        // Copies the call's parameters, so removing "url" below leaves the Nc2NeApi's own map
        // unchanged, and the same Nc2NeApi can be turned into a request again.
        Map<String, Object> params = new HashMap<>(api.params);
        // Calling equals on the constant makes a null baseUrl (the gateway) give false. For a
        // "$url" constant, "url" comes out of the parameters so it is not also sent; for any other
        // constant a "url" parameter stays and goes out with the rest.
        Object url = URL.equals(baseUrl) ? params.remove("url") : null;
        // A null base URL reaches the builder for gateway constants and for a "$url" constant
        // whose call gave no url; a url that is not a String is used through its toString.
        Nc2NeRequest.JBuilder builder = new Nc2NeRequest.JBuilder(outputType)
                .baseUrl(url == null ? null : url.toString())
                .paths(paths)
                .httpMethod(method)
                .params(params)
                .headers(new HashMap<>(api.headers));
        // The callback is set only when the call has one.
        if (api.callBack != null) {
            builder.callBack(api.callBack);
        }
        Nc2NeRequest request = builder.build();
        // A missing url and one whose string is empty both count as missing; the request is still
        // built and returned, with the flag set.
        if (URL.equals(baseUrl) && (url == null || url.toString().isEmpty())) {
            request.isMissingBaseUrl = true;
        }
        return request;
    }

    /**
     * Pairs the request with the parser the same way Nc2Api.makeWork does; Nc2NeApi.Builder.toWork
     * comes here.
     */
    public <T> Nc2NeApiWork<T> doWork(Nc2NeApi api) {
        return new Nc2NeApiWork<>(request(api), parser());
    }
}
