package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.View;

import com.sybenex.sdk.community.board.api.Nc2Board;

import java.util.List;

/**
 * The tab strip of the group screen: one tab a group board, named by the board.
 */
public class GroupMenuAdapter extends TabStripAdapter {
    private final List<Nc2Board> boards;

    public GroupMenuAdapter(List<Nc2Board> boards, IMenuSelectable iMenuSelectable) {
        super(iMenuSelectable);
        this.boards = boards;
    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    @Override
    public void onBindViewHolder(TabStripViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.boardViewPagerStripMenuLabel.setText(boards.get(position).boardName);
        // Group tabs show no counts.
        holder.boardViewPagerStripMenuCount.setVisibility(View.GONE);
        holder.boardViewPagerStripMenuAlarmCount.setVisibility(View.GONE);
    }
}
