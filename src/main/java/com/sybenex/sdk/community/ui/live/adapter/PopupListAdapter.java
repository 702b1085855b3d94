/*
 * Shows MenuListItem rows, each with an icon and a title, from the list passed in. The adapter
 * keeps a reference to that list rather than a copy. A click hands the MenuListItem itself, not
 * its position, to the listener.
 */
package com.sybenex.sdk.community.ui.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.model.MenuListItem;

import java.util.ArrayList;
import java.util.List;

public class PopupListAdapter extends RecyclerView.Adapter<DefaultListItemHolder>{

    private List<MenuListItem> MenuListItemList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(MenuListItem menu);
    }

    public PopupListAdapter(ArrayList<MenuListItem> MenuListItemList, OnItemClickListener listener) {
        this.MenuListItemList = MenuListItemList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return MenuListItemList.size();
    }

    @Override
    public void onBindViewHolder(DefaultListItemHolder holder, int position) {
        // Captured as final so the click handler reports the item bound here until the row is
        // rebound.
        final MenuListItem menu = MenuListItemList.get(position);
        holder.icon.setImageResource(menu.getIconDrawable());
        holder.title.setText(menu.getTitleText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(menu);
            }
        });
    }

    @Override
    public DefaultListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DefaultListItemHolder(
                LayoutInflater.from(parent.getContext())
                .inflate(R.layout.m2dia_setting_list_item, parent, false)
        );
    }
}
