/*
 * Holds the views of one tab strip item and applies two kinds of state to them. The first is side
 * padding based on where the item sits in the strip. The second is a selected look that toggles
 * the selected state, the border view and a bold label. Adapters call onBind with the position and
 * total count, then setSelectedItem with whether this item is selected.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.sybenex.sdk.community.ui.R;

public class TabStripViewHolder extends BViewHolder {
    public TextView boardViewPagerStripMenuLabel;
    public TextView boardViewPagerStripMenuCount;
    public TextView boardViewPagerStripMenuAlarmCount;
    public View boardViewPagerStripMenuBorder;
    /**
     * Public flag that this holder itself never reads or writes.
     */
    public boolean isMenuCountChecked;
    /**
     * Pixel sizes are read lazily from dimension resources on first bind; zero means not yet
     * loaded.
     */
    private int firstPadding;
    private int normalPadding;

    public TabStripViewHolder(View itemView) {
        super(itemView);
        boardViewPagerStripMenuLabel = itemView.findViewById(R.id.boardViewPagerStripMenuLabel);
        boardViewPagerStripMenuCount = itemView.findViewById(R.id.boardViewPagerStripMenuCount);
        boardViewPagerStripMenuAlarmCount = itemView.findViewById(R.id.boardViewPagerStripMenuAlarmCount);
        boardViewPagerStripMenuBorder = itemView.findViewById(R.id.boardViewPagerStripMenuBorder);
    }

    public void onBind(int position, int itemCount){
        // If the resolved dimension is 0, the lookup simply repeats on each bind.
        if(firstPadding == 0){
            firstPadding = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.boardListSidePadding);
            normalPadding = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.boardSearchBoardSidePadding);
        }
        // Outer items get the wider side padding on their outer edge
        if(position == 0){
            itemView.setPadding(firstPadding, itemView.getPaddingTop(), normalPadding, itemView.getPaddingBottom());
        }else if(position == itemCount - 1){
            itemView.setPadding(normalPadding, itemView.getPaddingTop(), firstPadding, itemView.getPaddingBottom());
        }else{
            // Middle items need explicit padding because holders are recycled and may still carry
            // an outer item's padding.
            itemView.setPadding(normalPadding, itemView.getPaddingTop(), normalPadding, itemView.getPaddingBottom());
        }
    }

    public void setSelectedItem(boolean selected){
        boardViewPagerStripMenuLabel.setSelected(selected);
        boardViewPagerStripMenuCount.setSelected(selected);
        boardViewPagerStripMenuBorder.setSelected(selected);
        showBorder(selected);
        if (selected) {
            boardViewPagerStripMenuLabel.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            boardViewPagerStripMenuLabel.setTypeface(Typeface.DEFAULT);
        }
    }

    public void showBorder(boolean visible){
        // INVISIBLE rather than GONE keeps the border's space, so the item does not change size
        // when the selection moves.
        boardViewPagerStripMenuBorder.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
