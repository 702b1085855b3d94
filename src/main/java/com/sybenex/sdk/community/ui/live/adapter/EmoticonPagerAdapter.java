/*
 * Gives each emoticon sheet one page that holds a GridView. Binding a page builds a new
 * EmoticonGridAdapter over that sheet's stickers and routes its clicks to the listener passed in
 * here. A sticker tap on any page therefore reaches a single callback. The Context argument is not
 * kept.
 */
package com.sybenex.sdk.community.ui.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.model.NemoEmoticonSheet;

import java.util.List;

public class EmoticonPagerAdapter extends RecyclerView.Adapter<EmoticonPagerAdapter.ViewHolder> {

    private List<NemoEmoticonSheet> emoticonSheets;
    private EmoticonGridAdapter.OnItemClickListener listener;


    public EmoticonPagerAdapter(Context context, List<NemoEmoticonSheet> emoticonSheets, EmoticonGridAdapter.OnItemClickListener listener) {
        this.listener = listener;
        this.emoticonSheets = emoticonSheets;
    }

    @Override
    public int getItemCount() {
        // A null sheet list gives no pages.
        if(emoticonSheets == null){
            return 0;
        }
        return emoticonSheets.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A new grid adapter is built on every bind, so a recycled page always shows the stickers
        // of the sheet it was rebound to.
        holder.emoticon_grid.setAdapter(
                new EmoticonGridAdapter(holder.emoticon_grid.getContext(),
                        emoticonSheets.get(position).getStickers(),
                        new EmoticonGridAdapter.OnItemClickListener() {
                            @Override public void onItemClick(Sticker emoticon) {
                                // A null outer listener means taps are ignored.
                                if(listener != null){
                                    listener.onItemClick(emoticon);
                                }
                            }
                        }));
    }

    @Override
    public EmoticonPagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmoticonPagerAdapter.ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.m2dia_emoticons_grid, parent, false)
        );
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        GridView emoticon_grid;

        public ViewHolder(View itemView) {
            super(itemView);
            emoticon_grid = itemView.findViewById(R.id.emoticon_grid);
        }
    }


}
