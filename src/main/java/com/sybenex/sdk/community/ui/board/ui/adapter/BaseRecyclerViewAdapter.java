package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows report a tap with their position and item id. Subclasses call
 * super.onBindViewHolder to make a row tappable.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long itemId);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current position: rows may have moved since they were bound.
                int current = holder.getAdapterPosition();
                if (onItemClickListener != null && current != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, current, getItemId(current));
                }
            }
        });
    }
}
