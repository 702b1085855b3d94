/*
 * A base view that reads invitees from the "invitees" query parameter of a Uri, parsed as a JSON
 * array with the shared Gson parser. It keeps the invitee objects and their character ids as
 * separate sets. contains checks membership by id only, and subclasses supply loadCharacters.
 */
package com.sybenex.sdk.community.ui.board.calendar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.ui.board.ui.BView;
import com.sybenex.sdk.community.utils.CLog;

import java.util.HashSet;
import java.util.Set;

public abstract class InvitationListView extends BView {

    private static final String TAG = InvitationListView.class.getSimpleName();
    /**
     * Invitees defines no equals or hashCode, so this set compares by identity. Two entries with
     * the same character id are both kept, while characterIds holds that id once.
     */
    protected Set<Invitees> invitees = new HashSet<>();
    protected Set<String> characterIds = new HashSet<>();

    Uri uri;

    public InvitationListView(Context context, Uri uri) {
        super(context);
        this.uri = uri;

        if(uri != null) {
            String inviteesString = uri.getQueryParameter("invitees");
            // A missing or empty parameter leaves both sets empty, and a null uri only logs.
            if(!TextUtils.isEmpty(inviteesString)) {
                // Malformed JSON makes Gson throw here, which fails the constructor.
                Invitees[] inviteesArray = Nc2Parser.gson().fromJson(inviteesString, Invitees[].class);
                for(Invitees invitee : inviteesArray) {
                    invitees.add(invitee);
                    characterIds.add(invitee.getCharacterId());
                }
            }
        } else {
            CLog.e(TAG, "InvitationListView() uri is null");
        }

    }



    public boolean contains(Invitees invitee) {
        return characterIds.contains(invitee.getCharacterId());
    }

    public Set<Invitees> getMembers() {
        // This returns the live set, not a copy.
        return invitees;
    }

    protected abstract void loadCharacters(int characterNumber);
}
