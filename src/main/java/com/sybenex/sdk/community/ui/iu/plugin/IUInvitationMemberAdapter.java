/*
 * Holds the accumulated member rows and the set of selected row positions for the invitation list.
 * setMembers appends a page, removes the signed-in player's own character, and preselects every
 * row the owning InvitationListView already contains. A tap on a row toggles its position and
 * tells the listener. Selection is kept as row indexes, so it stays correct only while rows don't
 * move, and clear resets rows and selection together.
 */
package com.sybenex.sdk.community.ui.iu.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.InvitationListView;
import com.sybenex.sdk.community.ui.board.calendar.Invitees;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class IUInvitationMemberAdapter<T extends IUGroupMember> extends RecyclerView.Adapter<IUInvitationMemberViewHolder> {
    InvitationListView invitationListView;
    List<T> members;
    IUInvitationListView.OnSelectedListener listener;
    /**
     * Indexes into members, not the members themselves; getSelectedMembers maps them back to rows.
     */
    Set<Integer> selectedItem = new HashSet<>();

    public IUInvitationMemberAdapter(InvitationListView invitationListView, IUInvitationListView.OnSelectedListener listener) {
        members = new LinkedList<>();
        this.invitationListView = invitationListView;
        this.listener = listener;
    }

    public void setMembers(List<T> members) {
        // The new page is added after the rows already held; it does not replace them.
        this.members.addAll(members);

        // Only the first entry in the page whose characterId matches the session character is
        // looked for, and it is removed from the whole list with List.remove(Object).
        if (BSession.hasGameData()) {
            for (int i = 0; i < members.size(); i++) {
                T member = members.get(i);
                if ((member).characterId.equals(BSession.get().getGameInfo().characterId) ) {
                    this.members.remove(member);
                    break;
                }
            }
        }

        // Every member in the page gets its name copied back into characterName, including one
        // that was just removed.
        for (T member : members) {
            member.characterName = member.name;
        }

        // The whole list is rescanned, not just the new page; if rows 0 and 3 are already invited,
        // the set becomes {0, 3}, and indexes already present are kept once.
        if (invitationListView.getMembers().size() > 0) {
            for (int i = 0; i < this.members.size(); i++) {
                if (invitationListView.contains(this.members.get(i))) {
                    selectedItem.add(i);
                }
            }
        }

        notifyDataSetChanged();
    }


    public void clear() {
        members.clear();
        selectedItem.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Adds every index from 0 to size minus 1.
        for (int i = 0; i < members.size(); i++) {
            if (!selectedItem.contains(i)) {
                selectedItem.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void deSelectAll() {
        selectedItem.clear();
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        if (isSelectedAll()) {
            deSelectAll();
        } else {
            selectAll();
        }
    }

    public boolean isSelectedAll() {
        // An empty list never counts as all selected, so toggleSelectAll on it calls selectAll,
        // which adds nothing.
        return members.size() > 0 && selectedItem.size() == members.size();
    }

    @Override
    public IUInvitationMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IUInvitationMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_calendar_schedules_invitation_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final IUInvitationMemberViewHolder holder, final int position) {
        holder.onBind(members.get(position), selectedItem.contains(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. The row is toggled,
                // notifyItemChanged rebinds it to swap the plus and check icons, and then the
                // listener updates the count.
                if (selectedItem.contains(position)) {
                    selectedItem.remove(position);
                } else {
                    selectedItem.add(position);
                }

                notifyItemChanged(position);

                if (listener != null) {
                    listener.onSelectedListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members != null ? members.size() : 0;
    }

    public List<Invitees> getSelectedMembers() {
        List<Invitees> selected = new ArrayList<>();

        // HashSet iteration has no set order, so the returned members need not follow row order.
        for (Integer selectedPos : selectedItem) {
            selected.add(members.get(selectedPos));
        }

        return selected;
    }
}
