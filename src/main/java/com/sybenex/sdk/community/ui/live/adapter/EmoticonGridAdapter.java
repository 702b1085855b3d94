/*
 * Feeds a GridView with sticker thumbnails. The first time a cell is created its holder is kept in
 * the view tag. When the GridView passes back a recycled view, the same holder is reused and its
 * position is updated. Each call to getView loads the thumbnail of the sticker's first media entry
 * with Glide.
 */
package com.sybenex.sdk.community.ui.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.ui.R;

import java.util.List;

public class EmoticonGridAdapter extends BaseAdapter {
    private List<Sticker> emoticons;
    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(Sticker emoticon);
    }

    public EmoticonGridAdapter(Context context, List<Sticker> emoticons, OnItemClickListener listener) {
        this.emoticons = emoticons;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        if(emoticons == null){
            return 0;
        }
        return emoticons.size();
    }

    @Override
    public Sticker getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewEmoticonHolder holder;
        if (convertView == null) {
            // Inflated with no root, so the layout file's root layout attributes are not applied
            // and the GridView supplies the cell's params.
            convertView = View.inflate(parent.getContext(), R.layout.m2dia_emoticons_item, null);
            holder = new ViewEmoticonHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewEmoticonHolder) convertView.getTag();
            // A recycled cell may have shown another sticker; updating the position keeps its
            // click in step with what it now shows.
            holder.position = position;
        }
        // Each sticker needs at least one media entry, and index 0's thumbnail is used. The
        // placeholder shows until the image loads.
        Glide.with(parent.getContext())
                .load(getItem(position).media.get(0).thumbnail)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_ncc_key_emoticon_default).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.item);

        return convertView;
    }

    class ViewEmoticonHolder {
        ImageView item;
        int position;

        /**
         * The click reports the sticker at the position the holder currently shows. The
         * listener is checked for null at click time.
         */
        ViewEmoticonHolder(View view, int position) {
            this.position = position;
            item = view.findViewById(R.id.item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getItem(ViewEmoticonHolder.this.position));
                    }
                }
            });
        }
    }
}
