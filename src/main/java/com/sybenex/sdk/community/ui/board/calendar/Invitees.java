/*
 * A data holder for one invited character, with two serialized forms. toJson writes the object
 * through the shared Gson parser. toJsonObject builds a nested object with its own keys, so the
 * two outputs don't match.
 */
package com.sybenex.sdk.community.ui.board.calendar;

import com.sybenex.sdk.community.board.api.Nc2Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class Invitees {

    public String accountId;
    public String serverId;
    public String characterName;
    public String characterId;

    public Invitees(
            String accountId,
            String serverId,
            String characterName,
            String characterId) {
        this.accountId = accountId;
        this.serverId = serverId;
        this.characterName = characterName;
        this.characterId = characterId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getGameAccountId() {
        return accountId;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * The keys follow the shared parser's configuration, not the snake_case keys used by
     * toJsonObject.
     */
    public String toJson() {
        return Nc2Parser.gson().toJson(this);
    }

    /**
     * Example with name "N", id "c1", server "s1", account "a1":
     * {"level":"0","character_name":"N","invitee":{"character_id":"c1","server_id":"s1","target":"a1"}}.
     * The account id is written as "target", and level is always "0".
     */
    public JSONObject toJsonObject() {
        JSONObject invitees = new  JSONObject();
        JSONObject invitationObject = new JSONObject();
        // With org.json, putting a null value removes that key instead of throwing, so a null
        // getter result drops the field.
        try {
            invitees.put("level", "0");
            invitees.put("character_name", getCharacterName());
            invitationObject.put("character_id", getCharacterId());
            invitationObject.put("server_id", getServerId());
            invitationObject.put("target", getGameAccountId());
            invitees.put("invitee", invitationObject);
        } catch (JSONException e) {

        }

        return invitees;

    }


    @Override
    public String toString() {
        return "gameAccountId= " + getGameAccountId() + ", serverId= " + getServerId() + ", characterName= " + getCharacterName() + ", characterId= " + getCharacterId();
    }
}
