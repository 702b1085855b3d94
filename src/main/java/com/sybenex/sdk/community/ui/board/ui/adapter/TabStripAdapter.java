/*
 * Base for tab strip menus. Subclasses supply the items and their count. This class inflates the
 * shared strip item, applies edge padding and the selected style, and turns a click into a
 * selection change. Each selection change redraws the old and new items, then forwards the
 * position to the optional IMenuSelectable listener.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;

public abstract class TabStripAdapter extends RecyclerView.Adapter<TabStripViewHolder> {
    protected int selectedPosition = 0;

    protected IMenuSelectable iMenuSelectable;

    public TabStripAdapter(IMenuSelectable iMenuSelectable){
        this.iMenuSelectable = iMenuSelectable;
    }

    @Override
    public TabStripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabStripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_view_pager_strip_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TabStripViewHolder holder, int position) {
        holder.onBind(position, getItemCount());
        holder.setSelectedItem(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
            }
        });
    }

    /**
     * Does nothing when no listener was given; subclasses can override it to react to a selection.
     */
    protected void onSelectMenu(int position){
        if(iMenuSelectable != null){
            iMenuSelectable.onSelectedMenu(position);
        }
    }

    /**
     * Also callable from outside the adapter; the listener is notified even when the position has
     * not changed.
     */
    public void setSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(position);
        onSelectMenu(position);
    }
}
