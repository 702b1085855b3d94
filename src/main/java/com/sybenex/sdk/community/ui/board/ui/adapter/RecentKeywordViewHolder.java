/*
 * Holds the two views of one recent-search row, looked up once per row so the adapter can rebind
 * them.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;

/**
 * A row of recent searches: the keyword and its remove button.
 */
public class RecentKeywordViewHolder extends RecyclerView.ViewHolder {
    public TextView boardSearchRecentKeyword;
    public View boardSearchClearRecentKeyword;

    public RecentKeywordViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null if the inflated layout lacks this id.
        boardSearchRecentKeyword = itemView.findViewById(R.id.boardSearchRecentKeyword);
        boardSearchClearRecentKeyword = itemView.findViewById(R.id.boardSearchClearRecentKeyword);
    }
}
