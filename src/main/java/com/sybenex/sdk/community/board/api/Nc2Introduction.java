/*
 * Holds a character's self-introduction and offers static calls to read one, list several,
 * register and modify it, all sending CommunityBoard.getAppIdOrServiceAlias() as service_alias.
 * Each call builds work from an Api constant and name/value pairs and hands it to execute with
 * true only when a callback was given.
 */
package com.sybenex.sdk.community.board.api;

import com.google.gson.JsonSyntaxException;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;

public class Nc2Introduction extends Nc2Api {

    public String gameName;
    public String characterId;
    public String contents; //자기소개글

    /**
     * Parses a JSON array and returns its first element; malformed JSON gives null, while an empty
     * array throws ArrayIndexOutOfBoundsException.
     */
    private static Nc2Parser queryForOne = new Nc2Parser() {
        @Override
        public <T> T parse(Class<T> type, String response) {
            try {
                // gson() maps underscore names, so a game_name key fills gameName and character_id
                // fills characterId.
                Nc2Introduction[] array = gson().fromJson(response, Nc2Introduction[].class);
                return (T) array[0];
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
    };

    /**
     * 특정 게임의 자기소개글을 가져옴
     */
    public static Nc2ApiResponse<Nc2Introduction> get() {
        // No callback, so execute is told false.
        return get(null);
    }

    /**
     * 서비스코드로 자신의 캐릭이에 대한 자기소개글을 가져옴
     */
    public static Nc2ApiResponse<Nc2Introduction> get(Nc2ApiCallback<Nc2Introduction> callback) {

        return execute(makeWork(Api.Introduction, callback,
                "service_alias", CommunityBoard.getAppIdOrServiceAlias()), callback != null);
    }


    /**
     * 서비스코드로 캐릭터들의 자기소개글 가져옴
     */
    public static Nc2ApiResponse<Nc2Introduction[]> getAll(String[] characters, int serverId) {
        return getAll(characters, serverId, null);
    }

    /**
     * 서비스코드로 캐릭터들의 자기소개글 가져옴
     */
    public static Nc2ApiResponse<Nc2Introduction[]> getAll(String[] characters, int serverId, Nc2ApiCallback<Nc2Introduction[]> callback) {

        // Joins the ids with commas, so {"a","b"} becomes "a,b"; a null or empty array sends an
        // empty character_ids value.
        StringBuilder builder = new StringBuilder();
        if (characters != null) {
            for (int index = 0 ; index < characters.length ; index++) {
                if (index > 0) builder.append(",");
                builder.append(characters[index]);
            }
        }

        return execute(makeWork(Api.IntroductionAll, callback,
                "service_alias", CommunityBoard.getAppIdOrServiceAlias(),
                "character_ids", builder.toString(),
                "server_id", serverId), callback != null);
    }

    /**
     * 자기소개글 수정
     */
    public static Nc2ApiResponse<Void> modify(String contents) {
        return modify(contents, null);
    }


    /**
     * 자기소개글 수정
     */
    public static Nc2ApiResponse<Void> modify(String contents, Nc2ApiCallback<Void> callback) {
        // Differs from save only in the Api constant; both send contents as given.
        return execute(makeWork(Api.IntroductionModify, callback,
                "service_alias", CommunityBoard.getAppIdOrServiceAlias(),
                "contents", contents), callback != null);
    }

    /**
     * 자기소개글 등록
     */
    public static Nc2ApiResponse<Void> save(String contents)
    {
        return save(contents, null);
    }

    /**
     * 자기소개글 등록
     */
    public static Nc2ApiResponse<Void> save(String contents, Nc2ApiCallback<Void> callback)
    {
        return execute(makeWork(Api.IntroductionSave, callback,
                "service_alias", CommunityBoard.getAppIdOrServiceAlias(),
                "contents", contents ), callback != null);
    }

    /**
     * Leaves characterId out of the text.
     */
    @Override
    public String toString() {
        return "Nc2Introduction{" +
                "gameName='" + gameName + '\'' +
                ", contents='" + contents + '\'' +
                '}';
    }
}
