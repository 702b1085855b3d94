/*
 * Holds the string keys that name request parameters, so callers and request descriptions share
 * one spelling for each key. Each constant is a public static final String set from a literal, so
 * the compiler copies its value into any code that reads it, and a changed value takes effect only
 * where that code is recompiled. The values mix styles: most are lower snake_case, some are
 * camelCase, and one has the form of an HTTP header name. A value must therefore be copied exactly
 * as written rather than rebuilt from the constant's name.
 */
package com.sybenex.sdk.community.board.api.ne;

/**
 * Has no instance fields or methods, so it is used only through its static constants.
 */
public class Nc2Params {

    /**
     * Same value as the first name in GeneratedApiSample's params list. doWork looks that name up
     * in the caller's params map and passes it to the request builder under this name.
     */
    static final public String MARK_AS_READ = "mark_as_read";

    static final public String APP = "app";

    static final public String GAME = "game";

    static final public String TARGET = "target";

    static final public String TARGET_URL = "target_url";
    /**
     * Code that writes this key by hand must match the value exactly as written here, since its
     * spelling does not follow from the constant's name.
     */
    static final public String CATEGORY_NAME = "catagory_name";
    static final public String LANGUAGE = "language";
    static final public String APP_ID = "app_id";
    static final public String APP_VERSION = "app_version";

    static final public String BOARD_ALIAS = "board_alias";

    static final public String FILTER = "filter";

    /**
     * The value is not the constant's name in lower case: the key is "store", so search for the
     * value when tracing where it is read.
     */
    static final public String STORE_TYPE="store";

    static final public String APP_GROUP_CODE="app_group_code";

    static final public String APP_CONFIG_TYPE="app_config_type";

    static final public String PAGE_SIZE = "page_size";

    static final public String BOARD_ALIAS_ARRAY = "board_aliases";

    static final public String SERVICE_ALIAS = "service_alias";

    static final public String ACCOUNT_ID = "account_id";

    static final public String GAME_SERVER_ID = "game_server_id";

    static final public String GAME_ACCOUNT_ID = "game_account_id";

    static final public String CHARACTER_ID = "character_id";

    static final public String GAME_USER_UID = "game_user_uid";

    static final public String ARTICLE_ID = "article_id";

    static final public String NOTICE_ID = "notice_id";

    static final public String FIELDS = "fields";

    static final public String STATUS = "status";

    static final public String GAME_CODE = "game_code";
    /**
     * As with STORE_TYPE, the key is just "age", not a form of the constant's name.
     */
    static final public String BUILD_AGE = "age";
    static final public String GAME_CHARACTER_ID = "game_character_id";

    static final public String ID = "id";

    static final public String LANGUAGE_CODE = "language_code";

    static final public String TIME_ZONE = "time_zone";

    static final public String TITLE = "title";
    static final public String SUMMARY = "summary";

    /**
     * CONTENT and CONTENTS are separate keys that differ by one letter, so picking the wrong one
     * names a different parameter.
     */
    static final public String CONTENT = "content";
    static final public String CONTENTS = "contents";

    static final public String CHECK_VALUE = "check_value";

    /**
     * Unlike its neighbours, this value starts with capitals. Lookups in a Java Map are
     * case-sensitive, so it must be written exactly.
     */
    static final public String AUTH_DATA = "AuthData";

    static final public String TYPE = "type";

    static final public String PARENT_ARTICLE_ID = "parent_article_id";

    static final public String CHARACTER_NAME = "character_name";

    static final public String CLAN_ID = "clan_id";

    static final public String FILE_IDS = "file_ids";

    static final public String DELETED_FILE_IDS = "deleted_file_ids";
    
    static final public String SCRAP_ID = "scrap_id";
    
    static final public String ACTION = "action";

    static final public String COUNT = "count";

    static final public String SIZE = "size";

    static final public String REASON = "reason";

    static final public String INCREASE_COUNT = "increase_count";

    static final public String PREVIOUS_ARTICLE_ID = "previous_article_id";

    static final public String CATEGORY_ID = "category_id";
    
    static final public String ARTICLE = "article";

    static final public String MIN_GOOD_POINT ="min_good_point";

    static final public String CHAR_KEY = "char_key";
    
    static final public String GUILD_ID = "guild_id";
    
    static final public String FILE = "file";
    
    static final public String GUID = "guid";
    
    static final public String IS_VOTE = "is_vote";
    
    static final public String TOKEN_ID = "token_id";
    
    static final public String COMMENT_ID = "comment_id";
    
    static final public String COMMENT = "comment";
    
    static final public String POINT = "point";
    
    static final public String PARENT_COMMENT_ID = "parent_comment_id";
    
    static final public String PREVIOUS_COMMENT_ID = "previous_comment_id";
    
    static final public String PREVIOUS_SCRAP_ID = "previous_scrap_id";
    
    static final public String IS_MAINTENANCE_TIME_REQUIRED = "is_maintenance_time_required";
    
    static final public String VERSION = "version";

    static final public String OUTPUT_TYPE="output_type";

    static final public String REACTION_MIN_COUNT = "reaction_min_count";

    static final public String ATTACHMENT_FILE = "attachment_file";

    static final public String PLATFORM_TYPE = "platform_type";

    static final public String GAME_SERVER_KEY = "game_server_key";

    static final public String CHARACTER_IDS = "character_ids";

    /**
     * START_DATE and END_DATE use camelCase values, unlike START and END further down, which are
     * plain lower-case words.
     */
    static final public String START_DATE = "startDate";

    static final public String END_DATE = "endDate";

    static final public String INVITATIONS ="invitations";

    static final public String IMAGE_KEY ="image_key";

    static final public String IMAGE_TYPE ="image_type";

    static final public String QUERY ="query";

    /**
     * The SEARCH_ keys from here on use camelCase or single words. They are distinct from
     * PAGE_SIZE and PREVIOUS_ARTICLE_ID above, so a search request and a board request name the
     * same idea with different keys.
     */
    static final public String SEARCH_PAGE_SIZE ="pageSize";

    static final public String SEARCH_PREVIOUS_ARTICLE_ID ="previousArticleId";

    static final public String SERVER_ID ="server_id";

    static final public String SEARCH_CATEGORY ="category";

    static final public String INCLUDE_ALL ="includeAll";

    static final public String SEARCH_REFERRER_INFO = "refererInfo";

    static final public String BUCKET_KEY = "bucket_key";

    static final public String BUCKET_LOCALE = "bucket_locale";
    
    static final public String FORMAT = "format";
    
    static final public String SEARCH_SERVICE = "service";
    
    static final public String SEARCH_SUGGEST_COLLECTION = "collection";
    
    static final public String SEARCH_SUGGEST_SITE = "site";

    static final public String SEARCH_ZONE = "zone";

    static final public String SEARCH_TYPE = "search_type";

    static final public String PROGRESS_LISTENER = "progress_listener";

    /**
     * Matches the HTTP header name Content-Type, with its capitals and hyphen, unlike the
     * parameter keys around it.
     */
    static final public String CONTENT_TYPE = "Content-Type";

    static final public String FILE_FORM_DATA = "file_form_data";

    static final public String PAGE = "page";

    static final public String MORE_SIZE = "more_size";

    static final public String USER_ID = "user_id";

    static final public String START = "start";

    static final public String END = "end";
    
    static final public String LEVEL = "level";

    static final public String URI = "uri";

    static final public String URL = "url";

    static final public String THUMBNAIL = "thumbnail";

    public static final String ACCESS_TOKEN = "access_token";
}
