/*
 * An invitee that also keeps its character name in a public name field, and whose subclasses
 * supply a string resource for its sub-label.
 */
package com.sybenex.sdk.community.ui.iu.plugin;

import com.sybenex.sdk.community.ui.board.calendar.Invitees;

public abstract class IUGroupMember extends Invitees {

    public String name;

    public IUGroupMember(String accountId, String serverId, String characterName, String characterId) {
        super(accountId, serverId, characterName, characterId);

        name = characterName;
    }

    public abstract int getLabelFromId();
}
