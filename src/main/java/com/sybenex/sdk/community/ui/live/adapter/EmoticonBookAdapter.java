/*
 * Shows one tab image per emoticon sheet. The selected position loads the sheet's tabOnImg and
 * every other position loads tabOffImg. selectedPosition starts at 0, so the first tab begins
 * selected. A click only reports its position; the selection changes through setSelectedItem,
 * which does not redraw.
 */
package com.sybenex.sdk.community.ui.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.model.NemoEmoticonSheet;

import java.util.List;

public class EmoticonBookAdapter extends RecyclerView.Adapter<EmoticonBookAdapter.EmoticonGroupListViewHolder> {

    private List<NemoEmoticonSheet> sheets;
    private final OnItemClickListener listener;
    /**
     * Package-visible and read by every holder when binding, to decide between the on and off
     * images.
     */
    int selectedPosition = 0;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public EmoticonBookAdapter(List<NemoEmoticonSheet> viewEmoticonSheets, OnItemClickListener listener) {
        this.sheets = viewEmoticonSheets;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return sheets.size();
    }

    @Override
    public void onBindViewHolder(EmoticonGroupListViewHolder holder, int position) {
        holder.bind(position, listener);
    }

    @Override
    public EmoticonGroupListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmoticonGroupListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.m2dia_emoticon_group_list_item, parent, false)
        );
    }

    class EmoticonGroupListViewHolder extends RecyclerView.ViewHolder {
        ImageView myView;

        EmoticonGroupListViewHolder(View itemView) {
            super(itemView);
            myView = itemView.findViewById(R.id.groupItem);
        }

        void bind(final int position, final EmoticonBookAdapter.OnItemClickListener listener) {
            // The click listener is replaced on each bind, so it reports the position this row was
            // last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

            if (position == selectedPosition) {
                myView.setSelected(true);
                Glide.with(itemView.getContext())
                        .load(sheets.get(position).getAttribute().tabOnImg)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .into(myView);
            } else {
                myView.setSelected(false);
                Glide.with(itemView.getContext())
                        .load(sheets.get(position).getAttribute().tabOffImg)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .into(myView);
            }
        }
    }

    /**
     * Only stores the value. Rows keep their current images until they are rebound, for example
     * after the caller notifies the adapter.
     */
    public void setSelectedItem(int position) {
        this.selectedPosition = position;
    }
}
