/*
 * Base holder that applies the theme to each item view as soon as it is constructed, plus static
 * helpers that give a view a top margin only when it sits in the first row.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;

public abstract class BViewHolder extends RecyclerView.ViewHolder {

    public BViewHolder(View itemView) {
        super(itemView);
        applyTheme();
    }

    public static ViewGroup.LayoutParams firstRowMargin(boolean isFirst, int firstRowMargin, View view) {
        if (null == view) {
            return null;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (null == lp) {
            return null;
        }
        ((ViewGroup.MarginLayoutParams) lp).topMargin = isFirst ? firstRowMargin : 0;
        return lp;
    }

    public static ViewGroup.LayoutParams firstRowMargin(boolean isFirst, View view) {
        final int firstRowMargin = view.getResources().getDimensionPixelOffset(R.dimen.boardMenuFirstRowMargin);
        return firstRowMargin(isFirst, firstRowMargin, view);
    }

    public void applyTheme() {
        IUTheme.apply(itemView);
    }
}
