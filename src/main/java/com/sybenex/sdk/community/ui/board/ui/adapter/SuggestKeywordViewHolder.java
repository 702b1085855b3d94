/*
 * Holds the label view of one suggestion row, looked up once so the adapter can rebind it.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;

/**
 * A row of search suggestions: the suggested keyword.
 */
public class SuggestKeywordViewHolder extends RecyclerView.ViewHolder {
    public TextView boardSearchSuggestLabel;

    public SuggestKeywordViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null if the layout lacks this id.
        boardSearchSuggestLabel = itemView.findViewById(R.id.boardSearchSuggestLabel);
    }
}
