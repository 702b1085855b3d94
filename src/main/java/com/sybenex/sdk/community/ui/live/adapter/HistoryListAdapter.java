/*
 * Builds a menu list from two parallel typed arrays: an icon resource and a title resource per
 * position. Each row turns on the arrow that DefaultListItemHolder hides, and a click reports the
 * row's position.
 */
package com.sybenex.sdk.community.ui.live.adapter;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;

public class HistoryListAdapter extends RecyclerView.Adapter<DefaultListItemHolder>{

    private TypedArray icons;
    private TypedArray titles;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public HistoryListAdapter(TypedArray icons, TypedArray titles, OnItemClickListener listener) {
        this.icons = icons;
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count comes from titles alone, so icons needs at least as many entries.
        return titles.length();
    }

    @Override
    public void onBindViewHolder(DefaultListItemHolder holder, final int position) {
        // A null array returns early and leaves the holder as inflated.
        if (icons == null || titles == null) {
            return;
        }

        // -1 is the fallback when an entry holds no resource reference.
        int iconId = icons.getResourceId(position, -1);
        int titleId = titles.getResourceId(position, -1);

        holder.icon.setImageResource(iconId);
        holder.title.setText(titleId);
        holder.arrow.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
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
