/*
 * Spaces grid items so outer edges match inner gaps. Every item gets space on its left and bottom,
 * first-row items also on top, and last-column items also on the right.
 */
package com.sybenex.sdk.community.ui.board.ui.helpler;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BucketRecyclerViewDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int columCount;

    public BucketRecyclerViewDecoration(int space, int colum) {
        this.space = space;
        this.columCount = colum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        int pos = parent.getChildViewHolder(view).getAdapterPosition();

        outRect.left = space;
        outRect.bottom = space;

        if(pos <= columCount-1) { //a first row
            outRect.top = space;
        }

        // With columCount 3, positions 2, 5 and 8 get the right gap, and positions 0 to 2 get the
        // top gap above.
        if (pos % columCount == columCount-1) { // If end of a line. (1,2,3 / 1,2,3)
            outRect.right = space;
        }

        view.setBackgroundColor(Color.WHITE);
    }

}
