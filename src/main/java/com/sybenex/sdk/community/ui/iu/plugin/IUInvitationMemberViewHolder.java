/*
 * Binds one member row: the name label, a circular profile thumbnail loaded with Glide from a URL
 * built from the account, server and character ids, a sub-label taken from getLabelFromId, and a
 * plus or a check icon that shows the selection state.
 */
package com.sybenex.sdk.community.ui.iu.plugin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;

public class IUInvitationMemberViewHolder<T extends IUGroupMember> extends BViewHolder {
    ImageView boardInvitationMemberThumbnail;
    ImageView boardInvitationMemberPlus;
    ImageView boardInvitationMemberChecked;
    TextView boardInvitationMemberLabel;
    TextView boardInvitationMemberLabelDot;
    TextView boardInvitationMemberSubLabel;

    IUInvitationMemberViewHolder(View view) {
        super(view);

        boardInvitationMemberThumbnail = (ImageView)view.findViewById(R.id.boardInvitationMemberThumbnail);
        boardInvitationMemberPlus = (ImageView)view.findViewById(R.id.boardInvitationMemberPlus);
        boardInvitationMemberChecked = (ImageView)view.findViewById(R.id.boardInvitationMemberChecked);
        boardInvitationMemberLabel = (TextView)view.findViewById(R.id.boardInvitationMemberLabel);
        boardInvitationMemberLabelDot = (TextView)view.findViewById(R.id.boardInvitationMemberLabelDot);
        boardInvitationMemberSubLabel = (TextView)view.findViewById(R.id.boardInvitationMemberSubLabel);
    }

    void onBind(T item, boolean selected) {
        boardInvitationMemberLabel.setText(item.name);

        Glide.with(boardInvitationMemberThumbnail.getContext())
                .load(Nc2User.gameProfileImageUrl(item.accountId, Integer.parseInt(item.serverId), item.characterId))
                .apply(RequestOptions.circleCropTransform())
                .into(boardInvitationMemberThumbnail);

        // The value goes to setText(int), so getLabelFromId must return a string resource id.
        boardInvitationMemberSubLabel.setText(item.getLabelFromId());

        // Exactly one of the two icons is shown; the other is GONE, so it takes up no space.
        if (selected) {
            boardInvitationMemberPlus.setVisibility(View.GONE);
            boardInvitationMemberChecked.setVisibility(View.VISIBLE);

        } else {
            boardInvitationMemberPlus.setVisibility(View.VISIBLE);
            boardInvitationMemberChecked.setVisibility(View.GONE);
        }
    }

}
