/*
 * Shows a horizontal strip of boards as search filters and keeps track of one selected position.
 * It reuses the tab strip item layout and holder. Each item is labelled with the board name, or
 * with a fixed "all boards" string when the list entry is null, and both count badges are hidden.
 * A click moves the selection, redraws the old and new items, then reports the position and board
 * to the optional callback.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.ui.R;

import java.util.List;

public class SearchBoardListAdapter extends RecyclerView.Adapter<TabStripViewHolder> {
    /**
     * The list is stored as given; null is accepted and counts as empty.
     */
    private List<Nc2Board> boardList;
    /**
     * Starts at 0, so the first entry is selected before any click.
     */
    private int selectedPosition = 0;
    private SearchBoardListAdapter.OnSelectedBoard callBack;

    public SearchBoardListAdapter(List<Nc2Board> boardList, SearchBoardListAdapter.OnSelectedBoard callBack) {
        this.boardList = boardList;
        this.callBack = callBack;
    }

    private Nc2Board getItem(int position) {
        return boardList.get(position);
    }

    @Override
    public TabStripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabStripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_view_pager_strip_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TabStripViewHolder holder, int position) {

        Nc2Board nc2Board = getItem(position);
        holder.onBind(position, getItemCount());
        holder.boardViewPagerStripMenuCount.setVisibility(View.GONE);
        holder.boardViewPagerStripMenuAlarmCount.setVisibility(View.GONE);
        // A null entry stands for the all-boards choice rather than a real board.
        if(nc2Board == null){
            holder.boardViewPagerStripMenuLabel.setText(R.string.nc2_all_board);
        }else{
            holder.boardViewPagerStripMenuLabel.setText(nc2Board.boardName);
        }
        holder.setSelectedItem(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The selection is updated before the callback runs, so getSelectedPosition inside
                // the callback already returns the clicked position.
                setSelectedPosition(position);
                if(callBack != null){
                    callBack.onSelectedBoard(position, nc2Board);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return boardList == null ? 0 : boardList.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Both the old and the new position are refreshed so the previous item loses its selected
        // style; when they are equal, the same item is notified twice.
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Returns null when the selected entry is the all-boards null placeholder.
     */
    public Nc2Board getSelectedBoard(){
        return getItem(selectedPosition);
    }

    public interface OnSelectedBoard{
        void onSelectedBoard(int position, Nc2Board nc2Board);
    }
}
