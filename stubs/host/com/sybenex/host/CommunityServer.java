/*
 * Stand-in for the community servers a game runs (a game's servers, not rebuilt): the API gateway
 * with the board, comment, user, alarm, game data and calendar APIs, the config, bucket, search,
 * promotion (event) and file servers, all on one base URL. Each path of the SDK's endpoint list
 * (board/api/ne/Api.java) answers with the fields its parsers and Gson models read, computed from
 * the request and from what earlier requests stored: articles, comments, likes, scraps, alarms,
 * introductions, uploads, schedules. A request names its user by the session in its JWT, and its
 * game character by the CommunityAuth header. Refusals are the servers' error answer.
 */
package com.sybenex.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CommunityServer extends StandInHttpServer {

    /** The servers' refusal: an error code and its text. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    interface Handler {
        Object answer(Request request, JSONObject params) throws Exception;
    }

    private static final String EVENT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String CALENDAR_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /** Sessions the platform has ended: a request with one is refused with 3325 (renew and retry). */
    public final Set<String> expiredSessions = new HashSet<>();
    /** The operators' config, as the config servers hand it out (string values). */
    public final JSONObject config = new JSONObject();
    /** The operators' buckets (menus, home sections, banners) by name, over the ones made here. */
    public final Map<String, JSONObject> buckets = new HashMap<>();
    /** The operators' promotions (events), camelCase as the promotion server writes them. */
    public final List<JSONObject> promotions = new ArrayList<>();

    private String base;
    private long nextId = 1;
    private final Map<String, JSONObject> boards = new LinkedHashMap<>();
    private final TreeMap<Long, JSONObject> articles = new TreeMap<>();
    private final TreeMap<Long, JSONObject> comments = new TreeMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<String, String> votes = new HashMap<>();
    private final Map<Long, JSONObject> scraps = new LinkedHashMap<>();
    private final Set<Long> notices = new HashSet<>();
    private final Map<Long, JSONObject> alarms = new LinkedHashMap<>();
    private final Map<String, JSONObject> introductions = new HashMap<>();
    private final Map<String, JSONObject> characters = new LinkedHashMap<>();
    private final Map<String, JSONObject> servers = new LinkedHashMap<>();
    private final Map<String, JSONObject> uploads = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Authn tokens handed out, to the user they name (a game's server checks them: authnUser). */
    private final Map<String, JSONObject> authnTokens = new HashMap<>();
    private final Map<String, String> profileImages = new HashMap<>();
    private final Map<String, JSONObject> schedules = new LinkedHashMap<>();

    public CommunityServer() {
        try {
            config.put("emergency_config", "false").put("calendar_enable", "true").put("live_enable", "false")
                    .put("on_reviewing", "false").put("enable_force_log", "false");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }

        // Config servers
        on("GET", "/config/v1.0/configs", (r, p) -> value(config(p)));
        on("GET", "/config/v2.0/policy", (r, p) -> value(config(p)));
        on("GET", "/config/v1.0/app_group_code", (r, p) -> json("app_group_code", required(p, "app_id") + "_group"));

        // Auth
        on("POST", "/auth/v1.0/session", (r, p) -> auth(user(p.optString("access_token", null))));
        on("POST", "/auth/v1.0/authn_token", (r, p) -> {
            String token = Base64.getUrlEncoder().encodeToString((required(p, "app_id") + ":" + user(r).getString("uid")).getBytes(StandardCharsets.UTF_8));
            authnTokens.put(token, user(r));
            return auth(user(r)).put("authn_token", token);
        });

        // Alarms (notices to the user)
        on("GET", "/notice/v1.0/my/notices", (r, p) -> {
            String uid = user(r).getString("uid");
            JSONArray list = new JSONArray();
            for (JSONObject alarm : alarms.values()) {
                if (alarm.getString("owner").equals(uid)) {
                    list.put(new JSONObject(alarm.toString()));
                    if (p.optBoolean("mark_as_read")) {
                        alarm.put("is_new", false).put("read_or_unread", "read");
                    }
                }
            }
            return notiResult(json("owner_id", uid, "total_count", list.length(), "server_millisec", System.currentTimeMillis(), "noti_list", list));
        });
        on("GET", "/notice/v1.0/my/notices/count", (r, p) -> {
            int unread = 0;
            for (JSONObject alarm : myAlarms(r)) {
                unread += alarm.getBoolean("is_new") ? 1 : 0;
            }
            return notiResult(json("count_list", new JSONArray().put(json("target_category", "all", "noti_count", unread))));
        });
        on("PUT", "/notice/v1.0/my/notices/read", (r, p) -> {
            myAlarm(r, p).put("is_new", false).put("read_or_unread", "read");
            return json("result", json("return_code", "0"));
        });
        on("DELETE", "/notice/v1.0/my/notices", (r, p) -> {
            alarms.remove(myAlarm(r, p).getLong("id"));
            return json("result", json("return_code", "0"));
        });

        // Articles
        on("GET", "/community/v1.0/articles", (r, p) -> json("article_list", page(find(p, board(p)), p)));
        on("GET", "/community/v1.0/articles/all_boards", (r, p) -> json("article_list", page(find(p, null), p)));
        on("GET", "/community/v1.0/articles/latest", (r, p) -> json("article_list", page(find(p, board(p)), json("more_size", 1))));
        on("GET", "/community/v1.0/articles/search", (r, p) -> searchResult(find(p, board(p)), p));
        on("GET", "/community/v1.0/articles/all_boards/search", (r, p) -> searchResult(find(p, null), p));
        on("GET", "/community/v1.0/article", (r, p) -> {
            JSONObject article = article(p);
            if (p.optBoolean("increase_count")) {
                article.put("hit_count", article.getInt("hit_count") + 1);
            }
            return article;
        });
        on("POST", "/community/v1.0/article", (r, p) -> json("article_id", write(r, p)));
        on("PUT", "/community/v1.0/article", (r, p) -> json("article_id", modify(r, p)));
        on("DELETE", "/community/v1.0/article", (r, p) -> {
            mine(r, article(p));
            articles.remove(p.getLong("article_id"));
            return json("result", true);
        });
        on("POST", "/community/v1.0/article/report", (r, p) -> json("count", count(article(p), "report_count", 1)));
        on("GET", "/community/v1.0/article/like", (r, p) -> json("enable", !likes.contains(key(r, "article", article(p)))));
        on("POST", "/community/v1.0/article/like", (r, p) -> like(r, article(p), "article", true));
        on("DELETE", "/community/v1.0/article/like", (r, p) -> like(r, article(p), "article", false));
        on("POST", "/community/v1.0/article/vote", (r, p) -> vote(r, article(p), "article", required(p, "action")));
        on("DELETE", "/community/v1.0/article/vote", (r, p) -> vote(r, article(p), "article", null));
        on("GET", "/community/v1.0/article/extra", (r, p) -> {
            JSONObject article = article(p);
            String vote = votes.get(key(r, "article", article));
            return json("scrap_article", scrapOf(r, article.getLong("article_id")) != null,
                    "recommend_up_article", "up".equals(vote), "recommend_down_article", "down".equals(vote),
                    "tags", json("user_tags", new JSONArray(), "plus_tags", new JSONArray()));
        });

        // Boards, categories, permissions, top notices
        on("GET", "/community/v1.0/boards", (r, p) -> new JSONArray(boards.values()));
        on("GET", "/community/v1.0/boards/search_categories", (r, p) -> {
            JSONArray categories = new JSONArray();
            for (JSONObject board : boards.values()) {
                categories.put(board.getJSONObject("root_category"));
            }
            return categories;
        });
        on("GET", "/community/v1.0/boards/permission", (r, p) -> {
            boolean writable = session(r) != null;
            return json("granted_authorities", authorities(r), "article_writable", writable, "comment_writable", writable,
                    "boards", new JSONArray().put(board(p)));
        });
        on("GET", "/community/v1.0/boards/permissions", (r, p) -> {
            JSONArray list = new JSONArray();
            for (JSONObject board : boards.values()) {
                list.put(new JSONObject(board.toString()).put("granted_authorities", authorities(r)));
            }
            return list;
        });
        on("GET", "/community/v1.0/categories", (r, p) -> board(p).getJSONObject("root_category").getJSONArray("categories"));
        on("GET", "/community/v1.0/categories/depth", (r, p) -> board(p).getJSONObject("root_category"));
        on("GET", "/community/v1.0/categories/boards", (r, p) -> {
            JSONArray list = new JSONArray();
            for (String alias : required(p, "board_aliases").split(",")) {
                list.put(json("board_alias", alias, "categories", board(alias).getJSONObject("root_category").getJSONArray("categories")));
            }
            return list;
        });
        on("GET", "/community/v1.0/top_notices", (r, p) -> {
            JSONArray list = new JSONArray();
            for (JSONObject article : find(p, board(p))) {
                if (notices.contains(article.getLong("article_id"))) {
                    list.put(topNotice(article));
                }
            }
            return list;
        });
        on("GET", "/community/v1.0/top_notice", (r, p) -> topNotice(article(p)));

        // Comments
        on("GET", "/community/v1.0/comments", (r, p) -> {
            long articleId = article(p).getLong("article_id");
            long before = cursor(p, "previous_comment_id");
            int size = p.optInt("more_size", 20);
            JSONArray list = new JSONArray();
            JSONArray liked = new JSONArray();
            boolean more = false;
            for (JSONObject comment : comments.descendingMap().values()) {
                if (comment.getLong("article_id") != articleId || comment.getLong("comment_id") >= before) {
                    continue;
                }
                if (list.length() == size) {
                    more = true;
                    break;
                }
                list.put(comment);
                if (likes.contains(key(r, "comment", comment))) {
                    liked.put(comment.getLong("comment_id"));
                }
            }
            return json("has_more", more, "comment_list", list, "like_comment_ids", liked, "dislike_comment_ids", new JSONArray());
        });
        on("GET", "/community/v1.0/comments/best", (r, p) -> {
            long articleId = article(p).getLong("article_id");
            JSONArray list = new JSONArray();
            for (JSONObject comment : comments.values()) {
                if (comment.getLong("article_id") == articleId && comment.getInt("good_count") >= p.optInt("min_good_point", 1)) {
                    list.put(new JSONObject(comment.toString()).put("_is_best", true));
                }
            }
            return json("has_more", false, "comment_list", list);
        });
        on("GET", "/community/v1.0/comments/issue", (r, p) -> {
            long articleId = article(p).getLong("article_id");
            JSONArray list = new JSONArray();
            for (JSONObject comment : comments.values()) {
                if (comment.getLong("article_id") == articleId && list.length() < p.optInt("count", Integer.MAX_VALUE)
                        && comment.getInt("good_count") + comment.getInt("recommend_up_count") >= p.optInt("reaction_min_count", 0)) {
                    list.put(comment);
                }
            }
            return list;
        });
        on("GET", "/community/v1.0/comment", (r, p) -> comment(p));
        on("POST", "/community/v1.0/comment", (r, p) -> json("comment_id", writeComment(r, p)));
        on("PUT", "/community/v1.0/comment", (r, p) -> {
            JSONObject comment = mine(r, comment(p));
            comment.put("contents", required(p, "contents")).put("update_date", now());
            return json("contents", comment.getString("contents"));
        });
        on("DELETE", "/community/v1.0/comment", (r, p) -> {
            mine(r, comment(p)).put("status_code", "DELETED").put("visible", false);
            return json("result", true);
        });
        on("POST", "/community/v1.0/comment/report", (r, p) -> json("count", count(comment(p), "report_count", 1)));
        on("POST", "/community/v1.0/comment/like", (r, p) -> like(r, comment(p), "comment", true));
        on("DELETE", "/community/v1.0/comment/like", (r, p) -> like(r, comment(p), "comment", false));
        on("POST", "/community/v1.0/comment/vote", (r, p) -> vote(r, comment(p), "comment", required(p, "action")));
        on("DELETE", "/community/v1.0/comment/vote", (r, p) -> vote(r, comment(p), "comment", null));

        // Promotions (events)
        on("GET", "/promotions", (r, p) -> {
            JSONArray list = new JSONArray();
            long now = System.currentTimeMillis();
            for (JSONObject event : promotions) {
                boolean running = eventTime(event.getString("startDate")) <= now && now < eventTime(event.getString("endDate"));
                if (!p.has("status") || p.getString("status").equals(running ? "RUNNING" : "CLOSED")) {
                    list.put(new JSONObject(event.toString()).put("status", running ? "RUNNING" : "CLOSED"));
                }
            }
            return json("data", list, "pager", json("totalCount", list.length(), "start", 1, "end", 1, "current", p.optInt("page", 1), "last", 1));
        });
        on("GET", "/promotions/range", (r, p) -> {
            long start = eventTime(required(p, "startDate"));
            long end = eventTime(required(p, "endDate"));
            JSONArray list = new JSONArray();
            for (JSONObject event : promotions) {
                if (eventTime(event.getString("startDate")) <= end && start <= eventTime(event.getString("endDate"))) {
                    list.put(event);
                }
            }
            return list;
        });

        // Game data: what the game's requests told about their characters (CommunityAuth)
        on("GET", "/community/v1.0/gamedata/servers", (r, p) -> new JSONArray(servers.values()));
        on("GET", "/community/v1.0/gamedata/character", (r, p) -> gameCharacter(p, "character_id", required(p, "character_id")));
        on("GET", "/community/v1.0/gamedata/character/by_name", (r, p) -> gameCharacter(p, "character_name", required(p, "character_name")));
        on("GET", "/community/v1.0/gamedata/guild/by_character", (r, p) -> guild(gameCharacter(p, "character_id", required(p, "character_id"))));
        on("GET", "/community/v1.0/gamedata/guild", (r, p) -> guild(member(p)));
        on("GET", "/community/v1.0/gamedata/guild/member", (r, p) -> {
            JSONObject member = member(p);
            if (!member.getString("character_id").equals(required(p, "character_id"))) {
                member = gameCharacter(p, "character_id", p.getString("character_id"));
                if (!p.getString("guild_id").equals(member.optString("guild_id"))) {
                    throw new Refusal(20404, "no such guild member");
                }
            }
            return member;
        });
        on("GET", "/community/v1.0/gamedata/guild/members", (r, p) -> {
            JSONArray list = new JSONArray();
            for (JSONObject character : characters.values()) {
                if (required(p, "guild_id").equals(character.optString("guild_id"))) {
                    list.put(character);
                }
            }
            return list;
        });

        // A game's group info (the bladeandsoul2 plugin's group page): the group of the server
        // and guild the path names, from the characters the game's requests told about
        route("GET", "/gamedata\\.[^/]+/v2\\.0/me/servers/([^/]+)/companys/([^/]+)", request -> {
            learn(request);
            List<JSONObject> members = new ArrayList<>();
            for (JSONObject character : characters.values()) {
                if (character.getString("server_id").equals(request.groups[0]) && character.optString("guild_id").equals(request.groups[1])) {
                    members.add(character);
                }
            }
            if (members.isEmpty()) {
                return Response.error(20404, "no such guild");
            }
            JSONObject master = members.get(0);
            return Response.ok(json("guild_name", master.getString("guild_name"), "server_name", master.getString("server_name"),
                    "master_character_name", master.getString("character_name"), "member_count", String.valueOf(members.size()),
                    "max_member_count", "50", "emblem_image", ""));
        });

        // Introductions of the user's game character
        on("GET", "/community/v1.0/introduction", (r, p) -> {
            JSONObject introduction = introductions.get(characterKey(r));
            return introduction == null ? new JSONArray() : new JSONArray().put(introduction);
        });
        on("GET", "/community/v1.0/introductions", (r, p) -> {
            JSONArray list = new JSONArray();
            for (String characterId : required(p, "character_ids").split(",")) {
                JSONObject introduction = introductions.get(p.optString("server_id") + "/" + characterId);
                if (introduction != null) {
                    list.put(introduction);
                }
            }
            return list;
        });
        on("POST", "/community/v1.0/introduction", (r, p) -> saveIntroduction(r, p));
        on("PUT", "/community/v1.0/introduction", (r, p) -> saveIntroduction(r, p));

        // Files: upload tokens, the upload (multipart, answered in XML) and profile images
        on("GET", "/community/v1.0/file_token/board", (r, p) -> token(r, "board:" + board(p).getString("alias_name")));
        on("GET", "/community/v1.0/file_token/profile_image", (r, p) -> token(r, "profile_image"));
        route("POST", "/upload/([^/]+)", this::upload);
        on("POST", "/community/v1.0/profile_image", (r, p) -> {
            JSONObject upload = uploads.get(required(p, "image_key"));
            if (upload == null) {
                throw new Refusal(12404, "no such upload");
            }
            profileImages.put(user(r).getString("uid"), upload.getString("url"));
            return json("url", upload.getString("url"), "image_type", p.has("char_key") ? "GAME" : "ACCOUNT");
        });
        on("DELETE", "/community/v1.0/profile_image", (r, p) -> {
            profileImages.remove(user(r).getString("uid"));
            return new JSONObject();
        });

        // Search engine
        on("GET", "/search", (r, p) -> {
            String query = required(p, "query").toLowerCase(Locale.ROOT);
            JSONArray documents = new JSONArray();
            for (JSONObject article : articles.descendingMap().values()) {
                if (matches(article, query, p.optString("zone", null)) && article.getLong("article_id") < cursor(p, "previousArticleId")
                        && documents.length() < p.optInt("pageSize", 20)) {
                    documents.put(json("articleId", article.getLong("article_id"), "title", article.getString("title"),
                            "contents", article.optString("contents"), "boardAliasName", article.getString("board_alias"),
                            "writer", article.getJSONObject("writer").getJSONObject("login_user").getString("name"),
                            "writerUid", article.getJSONObject("writer").getJSONObject("login_user").getString("uid"),
                            "date", article.getString("post_date"), "commentCount", article.getInt("comment_count"),
                            "goodCount", article.getInt("good_count"), "hitCount", article.getInt("hit_count")));
                }
            }
            return json("collection", json("colletionId", p.optString("service"), "pageIndex", 0,
                    "searchCount", documents.length(), "totalCount", documents.length(), "documents", documents));
        });
        on("GET", "/suggest", (r, p) -> {
            String query = required(p, "query");
            JSONArray[] parts = suggestions(query);
            JSONArray front = new JSONArray();
            JSONArray mid = new JSONArray();
            JSONArray back = new JSONArray();
            for (int i = 0; i < 3; i++) {
                for (int k = 0; k < parts[i].length(); k++) {
                    (i == 0 ? front : i == 1 ? mid : back).put(new JSONArray().put(parts[i].getString(k)));
                }
            }
            return json("keyword", query, "orgkeyword", query, "front", front, "mid", mid, "back", back);
        });
        on("GET", "/suggest/keywords", (r, p) -> {
            JSONArray[] parts = suggestions(required(p, "query"));
            JSONObject answer = new JSONObject();
            String[] names = {"front", "mid", "back"};
            for (int i = 0; i < 3; i++) {
                JSONArray list = new JSONArray();
                for (int k = 0; k < parts[i].length(); k++) {
                    list.put(json("keyword", parts[i].getString(k), "count", 1));
                }
                answer.put(names[i], list);
            }
            return answer;
        });

        // The user's own pages: articles, commented articles, scraps, counts
        on("GET", "/community/v1.0/my", (r, p) -> {
            JSONObject user = user(r);
            return json("user_id", user.getString("uid"), "user_name", user.getString("name"), "login_name", user.getString("name"),
                    "user_status", "NORMAL", "is_login_name_validated", "y");
        });
        on("GET", "/community/v1.0/my/ban", (r, p) -> json("ban", false, "user_id", user(r).getString("uid")));
        on("GET", "/community/v1.0/my/reports/count", (r, p) -> {
            int reports = 0;
            for (JSONObject article : articles.values()) {
                reports += article.getInt("report_count");
            }
            return json("report_count", reports, "report_limit", 10);
        });
        on("GET", "/community/v1.0/my/articles", (r, p) -> userArticles(written(user(r).getString("uid")), p));
        on("GET", "/community/v1.0/users/articles", (r, p) -> userArticles(written(required(p, "user_id")), p));
        on("GET", "/community/v1.0/my/commented_articles", (r, p) -> userArticles(commented(user(r).getString("uid")), p));
        on("GET", "/community/v1.0/users/commented_articles", (r, p) -> userArticles(commented(required(p, "user_id")), p));
        on("GET", "/community/v1.0/my/articles/count", (r, p) -> articleCount(written(user(r).getString("uid"))));
        on("GET", "/community/v1.0/users/articles/count", (r, p) -> articleCount(written(gameUser(r, p))));
        on("GET", "/community/v1.0/my/commented_articles/count", (r, p) -> articleCount(commented(user(r).getString("uid"))));
        on("GET", "/community/v1.0/users/commented_articles/count", (r, p) -> articleCount(commented(gameUser(r, p))));
        on("GET", "/community/v1.0/my/scraps/count", (r, p) -> json("total_count", myScraps(r).length(), "total_reply_count", 0));
        on("GET", "/community/v1.0/my/scraps", (r, p) -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < myScraps(r).length(); i++) {
                JSONObject scrap = myScraps(r).getJSONObject(i);
                if (scrap.getLong("scrap_id") < cursor(p, "previous_scrap_id") && list.length() < p.optInt("more_size", 20)) {
                    list.put(scrap);
                }
            }
            return json("scrap_list", list);
        });

        // Scraps
        on("GET", "/community/v1.0/scrap", (r, p) -> json("enable", scrapOf(r, article(p).getLong("article_id")) == null));
        on("POST", "/community/v1.0/scrap", (r, p) -> {
            JSONObject article = article(p);
            if (scrapOf(r, article.getLong("article_id")) != null) {
                throw new Refusal(13409, "already scrapped");
            }
            long id = nextId++;
            scraps.put(id, json("scrap_id", id, "owner", user(r).getString("uid"), "article", article,
                    "board", board(article.getString("board_alias")), "user", article.getJSONObject("writer"), "target_url", p.optString("target_url")));
            article.put("scrap_count", article.getInt("scrap_count") + 1);
            return json("scrap_id", id);
        });
        on("DELETE", "/community/v1.0/scrap", (r, p) -> unscrap(r, scraps.get(p.optLong("scrap_id"))));
        on("DELETE", "/community/v1.0/scrap/article", (r, p) -> unscrap(r, scrapOf(r, p.optLong("article_id"))));

        // Buckets: what the operators set (buckets), else made from the boards and articles
        on("GET", "/buckets", (r, p) -> {
            String name = required(p, "bucket_key");
            name = name.startsWith("community.") ? name.substring("community.".length()) : name;
            JSONObject bucket = buckets.get(name);
            return value(bucket != null ? bucket : bucket(name));
        });

        // Calendar: the game character of the AuthData header keeps its schedules
        on("POST", "/calendar/v1.0/schedules", (r, p) -> {
            JSONObject author = authData(r);
            String id = String.valueOf(nextId++);
            JSONObject schedule = json("id", id, "app", author.optString("app"), "registered_date", calendarNow(),
                    "writer_name", author.optString("character_id"), "has_invitation", false,
                    "writer", json("target", author.optString("account_id"), "server_id", author.optString("server_id"),
                            "character_id", author.optString("character_id")), "invitations", new JSONArray());
            schedules.put(id, schedule);
            return new Response(201, fillSchedule(schedule, p).toString());
        });
        on("PUT", "/calendar/v1.0/schedules", (r, p) -> {
            fillSchedule(schedule(r, p), p);
            return new Response(204, "");
        });
        on("DELETE", "/calendar/v1.0/schedules", (r, p) -> {
            schedules.remove(schedule(r, p).getString("id"));
            return new Response(204, "");
        });
        on("GET", "/calendar/v1.0/schedule", (r, p) -> {
            JSONObject schedule = schedule(r, p);
            return new JSONObject(schedule.toString()).put("invitation_summary", summary(schedule));
        });
        on("GET", "/calendar/v1.0/schedules", (r, p) -> {
            long start = calendarTime(required(p, "start"));
            long end = calendarTime(required(p, "end"));
            JSONArray list = new JSONArray();
            for (JSONObject schedule : schedules.values()) {
                if (calendarTime(schedule.getString("start")) <= end && start <= calendarTime(schedule.getString("end"))) {
                    list.put(schedule);
                }
            }
            return list;
        });
        on("GET", "/calendar/v1.0/invitation/summary", (r, p) -> summary(schedule(r, p)));
        on("PUT", "/calendar/v1.0/invitation", (r, p) -> {
            JSONObject author = authData(r);
            schedule(r, p).getJSONArray("invitations").put(json("id", String.valueOf(nextId++),
                    "target_key", json("target", author.optString("account_id"), "server_id", author.optString("server_id"),
                            "character_id", author.optString("character_id")),
                    "invitation_info", json("status", "ACCEPT".equalsIgnoreCase(required(p, "status")) ? 1 : 2)));
            return new JSONObject();
        });
        on("POST", "/calendar/v1.0/token", (r, p) -> {
            JSONObject token = token(r, "calendar");
            return json("token", token.put("file_info_url", base + "/files").toString());
        });
    }

    @Override
    public String start() throws java.io.IOException {
        base = super.start();
        return base;
    }

    /** Marks an article as its board's top notice (the operators' part). */
    public void notice(long articleId) {
        notices.add(articleId);
    }

    // ---- plumbing

    private void on(String method, String path, Handler handler) {
        route(method, java.util.regex.Pattern.quote(path), request -> {
            JSONObject params = new JSONObject(request.query);
            JSONObject body = request.json();
            for (String key : body.keySet()) {
                params.put(key, body.get(key));
            }
            learn(request);
            try {
                Object answer = handler.answer(request, params);
                return answer instanceof Response ? (Response) answer : Response.ok(answer);
            } catch (Refusal refusal) {
                return Response.error(refusal.code, refusal.getMessage());
            }
        });
    }

    private static String required(JSONObject params, String key) {
        String value = params.optString(key, "");
        if (value.isEmpty() || value.equals("null")) {
            throw new Refusal(1001, "missing parameter: " + key);
        }
        return value;
    }

    private static JSONObject value(JSONObject value) throws Exception {
        return json("value", value.toString());
    }

    private static JSONObject notiResult(JSONObject result) throws Exception {
        return json("result", json("return_code", "0", "noti_result", result));
    }

    private JSONObject config(JSONObject params) throws Exception {
        required(params, "app_id");
        return new JSONObject(config.toString());
    }

    /** The user an authn token this server handed out names, or null. */
    public synchronized JSONObject authnUser(String token) {
        return authnTokens.get(token);
    }

    private static String session(Request request) {
        return request.claims().optString("access_token", null);
    }

    private JSONObject user(Request request) throws Exception {
        return user(session(request));
    }

    /** The user a session names; a missing session is 3102, an ended one 3325. */
    private JSONObject user(String session) throws Exception {
        if (session == null || session.isEmpty()) {
            throw new Refusal(3102, "session not found");
        }
        if (expiredSessions.contains(session)) {
            throw new Refusal(3325, "session expired: renew it");
        }
        return json("uid", "user-" + session, "name", "player " + session);
    }

    private static JSONObject auth(JSONObject user) throws Exception {
        return json("user_id", user.getString("uid"), "user_name", user.getString("name"), "login_name", user.getString("name"),
                "user_status", "NORMAL");
    }

    private JSONArray authorities(Request request) {
        return session(request) == null ? new JSONArray().put("ARTICLE_READ")
                : new JSONArray().put("ARTICLE_READ").put("ARTICLE_WRITE").put("COMMENT_WRITE");
    }

    /** The game character a request's CommunityAuth header (base64 JSON) names, or an empty object. */
    private static JSONObject communityAuth(Request request) {
        return decoded(request.header("CommunityAuth"));
    }

    private static JSONObject authData(Request request) {
        return decoded(request.header("AuthData"));
    }

    private static JSONObject decoded(String header) {
        try {
            return new JSONObject(new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Game data comes from the characters the game's requests name. */
    private void learn(Request request) throws Exception {
        JSONObject game = communityAuth(request);
        if (!game.has("game_character_id")) {
            return;
        }
        String serverId = String.valueOf(game.opt("game_server_id"));
        servers.put(serverId, json("server_id", serverId, "server_name", game.optString("game_server_name", "server " + serverId)));
        characters.put(serverId + "/" + game.getString("game_character_id"), json("account_id", game.optString("game_user_uid"),
                "character_id", game.getString("game_character_id"), "character_name", game.optString("game_character_name"),
                "server_id", serverId, "server_name", servers.get(serverId).getString("server_name"),
                "guild_id", game.optString("game_group_id"), "guild_name", game.optString("game_group_name"), "rank", "member"));
    }

    private JSONObject gameCharacter(JSONObject params, String key, String value) throws Exception {
        for (JSONObject character : characters.values()) {
            if (character.getString("server_id").equals(required(params, "server_id")) && character.getString(key).equals(value)) {
                return character;
            }
        }
        throw new Refusal(20404, "no such character");
    }

    private JSONObject member(JSONObject params) throws Exception {
        for (JSONObject character : characters.values()) {
            if (required(params, "guild_id").equals(character.optString("guild_id"))) {
                return character;
            }
        }
        throw new Refusal(20404, "no such guild");
    }

    private static JSONObject guild(JSONObject character) throws Exception {
        if (character.optString("guild_id").isEmpty()) {
            throw new Refusal(20404, "the character has no guild");
        }
        return json("guild_id", character.getString("guild_id"), "guild_name", character.getString("guild_name"),
                "server_id", character.getString("server_id"), "server_name", character.getString("server_name"));
    }

    private static String characterKey(Request request) throws Exception {
        JSONObject game = communityAuth(request);
        if (!game.has("game_character_id")) {
            throw new Refusal(20400, "no game character");
        }
        return game.opt("game_server_id") + "/" + game.getString("game_character_id");
    }

    private JSONObject saveIntroduction(Request request, JSONObject params) throws Exception {
        String key = characterKey(request);
        introductions.put(key, json("game_name", params.optString("service_alias"),
                "character_id", communityAuth(request).getString("game_character_id"), "contents", required(params, "contents")));
        return new JSONObject();
    }

    // ---- boards and articles

    private JSONObject board(JSONObject params) throws Exception {
        return board(required(params, "board_alias"));
    }

    /**
     * A board exists from the first request that names it; guild_board and guild_notice are the
     * game group's boards (types 10 and 11), the others plain boards (type 1).
     */
    private JSONObject board(String alias) throws Exception {
        JSONObject board = boards.get(alias);
        if (board == null) {
            int id = boards.size() + 1;
            board = json("board_id", id, "board_type", alias.equals("guild_board") ? 10 : alias.equals("guild_notice") ? 11 : 1, "board_name", alias, "alias_name", alias,
                    "root_category_id", id * 100, "root_category", json("category_id", id * 100, "category_name", alias,
                            "alias_name", alias, "activated", true, "categories", new JSONArray()),
                    "board_activated", true, "article_activated", true, "comment_activated", true, "reply_activated", true,
                    "good_bad_activated", true, "report_activated", true, "status_code", "ACTIVE",
                    "board_properties", json("is_vote", true, "scrap_activated", true));
            boards.put(alias, board);
        }
        return board;
    }

    private JSONObject category(JSONObject board, int categoryId) throws Exception {
        JSONObject root = board.getJSONObject("root_category");
        if (categoryId <= 0 || categoryId == root.getInt("category_id")) {
            return root;
        }
        JSONArray categories = root.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getInt("category_id") == categoryId) {
                return categories.getJSONObject(i);
            }
        }
        JSONObject category = json("category_id", categoryId, "category_name", "category " + categoryId,
                "parent_category_id", root.getInt("category_id"), "activated", true);
        categories.put(category);
        return category;
    }

    private JSONObject writer(Request request) throws Exception {
        JSONObject user = user(request);
        JSONObject writer = json("admin_user", false, "login_user", json("uid", user.getString("uid"), "name", user.getString("name"), "service_code", 1));
        JSONObject game = communityAuth(request);
        if (game.has("game_user_uid")) {
            writer.put("game_user", json("game_user_uid", game.getString("game_user_uid"), "game_server_id", game.optInt("game_server_id"),
                    "game_character_id", game.optString("game_character_id"), "game_character_name", game.optString("game_character_name"),
                    "game_group_id", game.optString("game_group_id")));
        }
        return writer;
    }

    private long write(Request request, JSONObject params) throws Exception {
        JSONObject board = board(params);
        JSONObject sent = params.optJSONObject("article");
        if (sent == null || sent.optString("title").isEmpty()) {
            throw new Refusal(10400, "an article needs a title");
        }
        long id = nextId++;
        JSONObject article = json("article_id", id, "board_alias", board.getString("alias_name"), "writer", writer(request),
                "post_date", now(), "update_date", now(), "status_code", "NORMAL", "visible", true, "depth", 0,
                "comment_count", 0, "good_count", 0, "bad_count", 0, "hit_count", 0, "report_count", 0, "scrap_count", 0,
                "reply_count", 0, "url", base + "/boards/" + board.getString("alias_name") + "/articles/" + id,
                "board", board);
        if (params.has("parent_article_id")) {
            JSONObject parent = article(json("article_id", params.get("parent_article_id")));
            parent.put("reply_count", parent.getInt("reply_count") + 1);
            article.put("reply", true).put("depth", parent.getInt("depth") + 1);
        }
        articles.put(id, article);
        fill(article, board, params);
        return id;
    }

    private long modify(Request request, JSONObject params) throws Exception {
        JSONObject article = mine(request, article(params));
        if (params.optJSONObject("article") == null) {
            throw new Refusal(10400, "an article needs its contents");
        }
        fill(article, board(article.getString("board_alias")), params);
        article.put("update_date", now());
        return article.getLong("article_id");
    }

    private void fill(JSONObject article, JSONObject board, JSONObject params) throws Exception {
        JSONObject sent = params.getJSONObject("article");
        for (String key : sent.keySet()) {
            article.put(key, sent.get(key));
        }
        article.put("category", category(board, params.optInt("category_id")));
        JSONObject file = params.optJSONObject("file");
        if (file != null) {
            article.put("has_attachment", file.has("token_id")).put("_file_token_id", file.optString("token_id", null))
                    .put("thumbnail_url", file.optString("thumbnail", null)).put("has_thumbnail", file.has("thumbnail"));
        }
    }

    private JSONObject article(JSONObject params) throws Exception {
        JSONObject article = articles.get(params.optLong("article_id"));
        if (article == null) {
            throw new Refusal(10404, "no such article: " + params.opt("article_id"));
        }
        return article;
    }

    private JSONObject mine(Request request, JSONObject contents) throws Exception {
        if (!contents.getJSONObject("writer").getJSONObject("login_user").getString("uid").equals(user(request).getString("uid"))) {
            throw new Refusal(10403, "not the writer");
        }
        return contents;
    }

    /** The articles of one board (or all), newest first, matching the query when there is one. */
    private List<JSONObject> find(JSONObject params, JSONObject board) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        String query = params.optString("query", "").toLowerCase(Locale.ROOT);
        for (JSONObject article : articles.descendingMap().values()) {
            boolean inBoard = board == null || article.getString("board_alias").equals(board.getString("alias_name"));
            boolean inCategory = params.optInt("category_id") <= 0 || article.getJSONObject("category").getInt("category_id") == params.optInt("category_id");
            if (inBoard && inCategory && (query.isEmpty() || matches(article, query, params.optString("search_type", null)))) {
                found.add(article);
            }
        }
        return found;
    }

    private static boolean matches(JSONObject article, String query, String zone) throws Exception {
        String title = article.getString("title").toLowerCase(Locale.ROOT);
        String contents = article.optString("contents").toLowerCase(Locale.ROOT);
        String writer = article.getJSONObject("writer").getJSONObject("login_user").getString("name").toLowerCase(Locale.ROOT);
        if (zone == null || zone.isEmpty() || zone.equalsIgnoreCase("ALL")) {
            return title.contains(query) || contents.contains(query);
        }
        return (zone.toUpperCase(Locale.ROOT).contains("TITLE") && title.contains(query))
                || (zone.toUpperCase(Locale.ROOT).contains("CONTENTS") && contents.contains(query))
                || (zone.toUpperCase(Locale.ROOT).contains("WRITER") && writer.contains(query));
    }

    /** A paging cursor: the id the page starts before; none, or 0 and below, is the first page. */
    private static long cursor(JSONObject params, String name) {
        long before = params.optLong(name, 0);
        return before > 0 ? before : Long.MAX_VALUE;
    }

    /** The articles before previous_article_id, at most more_size of them. */
    private static JSONArray page(List<JSONObject> found, JSONObject params) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject article : found) {
            if (article.getLong("article_id") < cursor(params, "previous_article_id") && list.length() < params.optInt("more_size", 20)) {
                list.put(params.optBoolean("summary") ? new JSONObject(article.toString()).put("contents", article.optString("summary")) : article);
            }
        }
        return list;
    }

    private static JSONObject searchResult(List<JSONObject> found, JSONObject params) throws Exception {
        return json("total_count", found.size(), "article_list", page(found, params));
    }

    private JSONArray[] suggestions(String query) {
        JSONArray[] parts = {new JSONArray(), new JSONArray(), new JSONArray()};
        String q = query.toLowerCase(Locale.ROOT);
        for (JSONObject article : articles.values()) {
            String title = article.optString("title");
            String t = title.toLowerCase(Locale.ROOT);
            if (t.startsWith(q)) {
                parts[0].put(title);
            } else if (t.endsWith(q)) {
                parts[2].put(title);
            } else if (t.contains(q)) {
                parts[1].put(title);
            }
        }
        return parts;
    }

    private JSONObject topNotice(JSONObject article) throws Exception {
        return json("notice", json("article_id", article.getLong("article_id"), "category", article.getJSONObject("category"),
                "comment_activated", true, "publish_date", article.getString("post_date")), "article", new JSONObject(article.toString()).put("is_top_notice", true));
    }

    private static int count(JSONObject contents, String key, int add) throws Exception {
        contents.put(key, contents.optInt(key) + add);
        return contents.getInt(key);
    }

    private String key(Request request, String kind, JSONObject contents) throws Exception {
        return user(request).getString("uid") + "/" + kind + "/" + contents.getLong(kind + "_id");
    }

    private JSONObject like(Request request, JSONObject contents, String kind, boolean like) throws Exception {
        String key = key(request, kind, contents);
        if (like ? !likes.add(key) : !likes.remove(key)) {
            throw new Refusal(11409, like ? "already liked" : "not liked");
        }
        return json("count", count(contents, "good_count", like ? 1 : -1));
    }

    private JSONObject vote(Request request, JSONObject contents, String kind, String action) throws Exception {
        String key = key(request, kind, contents);
        String before = votes.remove(key);
        if (before != null) {
            count(contents, "up".equals(before) ? "recommend_up_count" : "recommend_down_count", -1);
        } else if (action == null) {
            throw new Refusal(11409, "no vote to cancel");
        }
        if (action != null) {
            if (!action.equals("up") && !action.equals("down")) {
                throw new Refusal(1001, "action is up or down");
            }
            votes.put(key, action);
            count(contents, action.equals("up") ? "recommend_up_count" : "recommend_down_count", 1);
        }
        return json("count", contents.optInt("recommend_up_count") - contents.optInt("recommend_down_count"));
    }

    // ---- buckets

    /**
     * A bucket no operator set: the home badge rises with each article; the main menu lists home,
     * each board and the user's pages; the home shows the profile and a card of each board's
     * latest articles (bucket home_<board>); the CS menu links the notice board and a help page.
     */
    private JSONObject bucket(String name) throws Exception {
        switch (name) {
            case "sdk_home_badge":
                return json("badgeCode", articles.size());
            case "sdk_menu": {
                JSONArray menu = new JSONArray().put(json("displayName", "Home", "link", "nc2://home"));
                for (JSONObject board : boards.values()) {
                    menu.put(json("displayName", board.getString("board_name"), "link", "nc2://board/" + board.getString("alias_name")));
                }
                for (String page : new String[]{"search", "my", "alarm", "cs", "setting/theme"}) {
                    menu.put(json("displayName", page, "link", "nc2://" + page));
                }
                return json("menu", menu);
            }
            case "sdk_home": {
                JSONArray sections = new JSONArray().put(json("type", "PROFILE"));
                for (String alias : boards.keySet()) {
                    sections.put(json("type", "LIST", "alias", "home_" + alias));
                }
                return json("data", sections);
            }
            case "sdk_menu_c_cs":
                return json("menu", new JSONArray().put(json("displayName", "Notices", "link", "nc2://board/notice"))
                        .put(json("displayName", "Help", "link", base + "/help")));
            case "sdk_copyright":
                return json("data", json("provider", "Example Games", "copyright", "(c) Example Games"));
            default:
                if (name.startsWith("home_") && boards.containsKey(name.substring(5))) {
                    String alias = name.substring(5);
                    JSONArray latest = new JSONArray();
                    for (JSONObject article : find(new JSONObject(), boards.get(alias))) {
                        if (latest.length() < 3) {
                            latest.put(json("title", article.getString("title"), "link", "nc2://article/" + alias + "/" + article.getLong("article_id"),
                                    "writer", article.getJSONObject("writer").getJSONObject("login_user").getString("name"),
                                    "thumbnailUrl", article.optString("thumbnail_url")));
                        }
                    }
                    return json("title", boards.get(alias).getString("board_name"), "link", "nc2://board/" + alias, "data", latest);
                }
                return json("menu", new JSONArray(), "data", new JSONArray());
        }
    }

    // ---- comments and alarms

    private JSONObject comment(JSONObject params) throws Exception {
        JSONObject comment = comments.get(params.optLong("comment_id"));
        if (comment == null) {
            throw new Refusal(10404, "no such comment: " + params.opt("comment_id"));
        }
        return comment;
    }

    private long writeComment(Request request, JSONObject params) throws Exception {
        JSONObject article = article(params);
        JSONObject sent = params.optJSONObject("comment");
        if (sent == null || sent.optString("contents").isEmpty()) {
            throw new Refusal(10400, "a comment needs contents");
        }
        long id = nextId++;
        JSONObject comment = json("comment_id", id, "article_id", article.getLong("article_id"), "writer", writer(request),
                "contents", sent.getString("contents"), "user_agent", sent.optString("user_agent"), "post_date", now(),
                "status_code", "NORMAL", "visible", true, "depth", 0, "good_count", 0, "bad_count", 0, "reply_count", 0,
                "recommend_up_count", 0, "recommend_down_count", 0, "category", article.getJSONObject("category"));
        if (params.has("parent_comment_id")) {
            JSONObject parent = comment(json("comment_id", params.get("parent_comment_id")));
            parent.put("reply_count", parent.getInt("reply_count") + 1);
            comment.put("parent_comment_id", parent.getLong("comment_id")).put("depth", parent.getInt("depth") + 1);
        }
        comments.put(id, comment);
        article.put("comment_count", article.getInt("comment_count") + 1);

        long alarmId = nextId++;
        alarms.put(alarmId, json("id", alarmId, "owner", article.getJSONObject("writer").getJSONObject("login_user").getString("uid"),
                "subscriber", alarmUser(article.getJSONObject("writer")), "publisher", alarmUser(comment.getJSONObject("writer")),
                "is_new", true, "read_or_unread", "unread", "msg_type", 1, "filter", "community",
                "msg", comment.getJSONObject("writer").getJSONObject("login_user").getString("name") + " commented on " + article.getString("title"),
                "msg_link", json("mobile_app", "nc2://article/" + article.getString("board_alias") + "/" + article.getLong("article_id")),
                "create_datetime", now(), "create_millisec", String.valueOf(System.currentTimeMillis())));
        return id;
    }

    /** Who an alarm is for, or from: the login user and the game character they wrote as. */
    private static JSONObject alarmUser(JSONObject writer) throws Exception {
        JSONObject login = writer.getJSONObject("login_user");
        JSONObject game = writer.optJSONObject("game_user");
        JSONObject user = json("id", login.getString("uid"), "nickname", login.getString("name"));
        if (game != null) {
            user.put("character_id", game.optString("game_character_id")).put("character_name", game.optString("game_character_name"))
                    .put("server_id", String.valueOf(game.optInt("game_server_id")));
        }
        return user;
    }

    private List<JSONObject> myAlarms(Request request) throws Exception {
        String uid = user(request).getString("uid");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject alarm : alarms.values()) {
            if (alarm.getString("owner").equals(uid)) {
                mine.add(alarm);
            }
        }
        return mine;
    }

    private JSONObject myAlarm(Request request, JSONObject params) throws Exception {
        for (JSONObject alarm : myAlarms(request)) {
            if (alarm.getLong("id") == params.optLong("notice_id")) {
                return alarm;
            }
        }
        throw new Refusal(2404, "no such notice: " + params.opt("notice_id"));
    }

    // ---- the user's pages

    private String gameUser(Request request, JSONObject params) throws Exception {
        return params.has("game_user_uid") ? gameUid(params.getString("game_user_uid")) : user(request).getString("uid");
    }

    /** The login uid of whoever wrote as the given game account. */
    private String gameUid(String gameUserUid) throws Exception {
        for (JSONObject article : articles.values()) {
            JSONObject game = article.getJSONObject("writer").optJSONObject("game_user");
            if (game != null && game.getString("game_user_uid").equals(gameUserUid)) {
                return article.getJSONObject("writer").getJSONObject("login_user").getString("uid");
            }
        }
        return gameUserUid;
    }

    private List<JSONObject> written(String uid) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : articles.descendingMap().values()) {
            if (article.getJSONObject("writer").getJSONObject("login_user").getString("uid").equals(uid)) {
                list.add(article);
            }
        }
        return list;
    }

    private List<JSONObject> commented(String uid) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : articles.descendingMap().values()) {
            for (JSONObject comment : comments.values()) {
                if (comment.getLong("article_id") == article.getLong("article_id")
                        && comment.getJSONObject("writer").getJSONObject("login_user").getString("uid").equals(uid)) {
                    list.add(article);
                    break;
                }
            }
        }
        return list;
    }

    private JSONObject userArticles(List<JSONObject> found, JSONObject params) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray articlePage = page(found, params);
        for (int i = 0; i < articlePage.length(); i++) {
            JSONObject article = articlePage.getJSONObject(i);
            list.put(json("article", article, "board", board(article.getString("board_alias"))));
        }
        return json("user_article_list", list);
    }

    private static JSONObject articleCount(List<JSONObject> found) throws Exception {
        int replies = 0;
        for (JSONObject article : found) {
            replies += article.getInt("reply_count");
        }
        return json("total_count", found.size(), "total_reply_count", replies);
    }

    private JSONObject scrapOf(Request request, long articleId) throws Exception {
        String uid = user(request).getString("uid");
        for (JSONObject scrap : scraps.values()) {
            if (scrap.getString("owner").equals(uid) && scrap.getJSONObject("article").getLong("article_id") == articleId) {
                return scrap;
            }
        }
        return null;
    }

    private JSONArray myScraps(Request request) throws Exception {
        String uid = user(request).getString("uid");
        JSONArray list = new JSONArray();
        for (JSONObject scrap : scraps.values()) {
            if (scrap.getString("owner").equals(uid)) {
                list.put(scrap);
            }
        }
        return list;
    }

    private JSONObject unscrap(Request request, JSONObject scrap) throws Exception {
        if (scrap == null || !scrap.getString("owner").equals(user(request).getString("uid"))) {
            throw new Refusal(13404, "no such scrap");
        }
        scraps.remove(scrap.getLong("scrap_id"));
        JSONObject article = articles.get(scrap.getJSONObject("article").getLong("article_id"));
        if (article != null) {
            article.put("scrap_count", article.getInt("scrap_count") - 1);
        }
        return json("scrap_id", scrap.getLong("scrap_id"));
    }

    // ---- files

    private JSONObject token(Request request, String purpose) throws Exception {
        String token = "t" + nextId++;
        tokens.put(token, user(request).getString("uid") + "/" + purpose);
        return json("token_id", token, "upload_url", base + "/upload/" + token);
    }

    /** A multipart upload with a token: each file part is kept, and the answer lists them in XML. */
    private Response upload(Request request) throws Exception {
        if (!tokens.containsKey(request.groups[0])) {
            return Response.error(12401, "no such upload token");
        }
        String type = request.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String raw = new String(request.rawBody, StandardCharsets.ISO_8859_1);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><result>");
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
            int size = part.length() - headerEnd - 4 - 2;
            String id = "f" + nextId++;
            String url = base + "/files/" + id + "/download";
            uploads.put(id, json("id", id, "name", fileName, "url", url, "size", size, "token", request.groups[0]));
            xml.append("<item><id>").append(id).append("</id><name>").append(fileName).append("</name><url>").append(url)
                    .append("</url><size>").append(size).append("</size><successed>true</successed><type>1</type></item>");
        }
        return new Response(200, xml.append("</result>").toString());
    }

    // ---- calendar

    private JSONObject schedule(Request request, JSONObject params) throws Exception {
        JSONObject schedule = schedules.get(required(params, "id"));
        if (schedule == null) {
            throw new Refusal(30404, "no such schedule: " + params.get("id"));
        }
        return schedule;
    }

    private static JSONObject fillSchedule(JSONObject schedule, JSONObject params) throws Exception {
        calendarTime(required(params, "start"));
        calendarTime(required(params, "end"));
        for (String key : new String[]{"start", "end", "type", "title", "content"}) {
            schedule.put(key, params.optString(key));
        }
        // The invitees sent replace the schedule's invitations; one already invited keeps its answer.
        JSONArray invitees = params.optJSONArray("invitations");
        if (invitees != null) {
            JSONArray invitations = new JSONArray();
            for (int i = 0; i < invitees.length(); i++) {
                JSONObject invitee = invitees.getJSONObject(i);
                JSONObject target = invitee.getJSONObject("invitee");
                JSONObject invitation = null;
                JSONArray before = schedule.getJSONArray("invitations");
                for (int j = 0; j < before.length(); j++) {
                    if (target.optString("character_id").equals(before.getJSONObject(j).getJSONObject("target_key").optString("character_id"))) {
                        invitation = before.getJSONObject(j);
                    }
                }
                invitations.put(invitation != null ? invitation : json("id", schedule.getString("id") + "-" + target.optString("character_id"),
                        "target_key", target, "invitation_info", json("level", invitee.optString("level"),
                                "character_name", invitee.optString("character_name"), "status", 0)));
            }
            schedule.put("invitations", invitations).put("has_invitation", invitations.length() > 0);
        }
        return schedule;
    }

    private static JSONObject summary(JSONObject schedule) throws Exception {
        JSONArray invitations = schedule.getJSONArray("invitations");
        int accepted = 0;
        for (int i = 0; i < invitations.length(); i++) {
            accepted += invitations.getJSONObject(i).getJSONObject("invitation_info").getInt("status") == 1 ? 1 : 0;
        }
        return json("total", invitations.length(), "accepted", accepted, "rejected", invitations.length() - accepted);
    }

    private static long calendarTime(String time) {
        try {
            return new SimpleDateFormat(CALENDAR_TIME, Locale.US).parse(time).getTime();
        } catch (Exception e) {
            throw new Refusal(1001, "not a calendar time: " + time);
        }
    }

    private static String calendarNow() {
        return new SimpleDateFormat(CALENDAR_TIME, Locale.US).format(new Date());
    }

    private static long eventTime(String time) {
        try {
            return new SimpleDateFormat(EVENT_TIME, Locale.US).parse(time).getTime();
        } catch (Exception e) {
            throw new Refusal(1001, "not an event time: " + time);
        }
    }

    /** A board time as the board writes it: ISO 8601 in UTC, with milliseconds. */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
