/*
 * A RecyclerView adapter with exactly one page, which hosts an invitation list view inside an
 * inflated container. It also keeps a list of the views that are currently attached. On each bind,
 * the subclass factory creates a new view. If the holder's old view is in the list, the new view
 * takes its place there before going into the container. Window attach adds the holder's current
 * view to the list and window detach removes it. The list is cleared when the adapter leaves its
 * RecyclerView.
 */
package com.sybenex.sdk.community.ui.board.calendar;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.plugin.IUInvitationListView;

import java.util.ArrayList;
import java.util.List;

public abstract class InvitationContentsAdapter<T extends IUInvitationListView>
        extends RecyclerView.Adapter<InvitationContentsAdapter.ViewHolder> {


    /**
     * Callers share this list by reference through the getter, so they see every later add, swap
     * and clear.
     */
    protected List<T> invitationListViewList = new ArrayList<>();
    protected Uri uri;

    public InvitationContentsAdapter(Uri uri) {
        this.uri = uri;
    }

    protected abstract T createInvitationListView(Context context);

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A new view is created on every bind instead of reusing holder.contents, so any state
        // held by the previous view is dropped.
        T view = createInvitationListView(holder.container.getContext());
        // This is -1 when the holder has no tracked view, for example on its first bind; in that
        // case the list is left alone.
        int index = invitationListViewList.indexOf(holder.contents);
        if (index >= 0) {
            invitationListViewList.set(index, view);
        }
        holder.bind(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_view_pager_container, parent, false));
    }

    @Override
    public int getItemCount() {
        // There is always one page, at position 0.
        return 1;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        invitationListViewList.clear();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Each attach adds the view once. The cast
        // holds because contents only comes from createInvitationListView.
        invitationListViewList.add((T) holder.contents);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // remove(Object) drops only the first equal entry.
        invitationListViewList.remove(holder.contents);
    }

    public List<T> getInvitationListViewList() {
        return invitationListViewList;
    }




    /**
     * contents is null until the first bind, and after that it is the view last passed to bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup container;
        View contents;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.boardViewPagerContainer);
        }

        public void bind(View contents) {
            // Clearing first keeps at most one bound view in the container.
            container.removeAllViews();
            this.contents = contents;
            container.addView(this.contents);
        }
    }
}
