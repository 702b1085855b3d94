/*
 * Tab-page article list: on tab selection it reports its first visible item to the parent view,
 * shows no title of its own, and jumps back to the first item on toTheTop.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;

import androidx.recyclerview.widget.LinearLayoutManager;

public class BTabArticleListView extends BArticleListView implements TabChild {
    @Override
    public void onSelectedTab() {
        // Other layout managers cannot report a first visible position, so nothing is sent for
        // them.
        if (layoutManager instanceof LinearLayoutManager) {
            parents().onScrollContents(((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition(), 0);
        }
    }

    public BTabArticleListView(BCommunityView parents, Uri uri) {
        super(parents, uri);
    }

    @Override
    protected void title() {
    }

    @Override
    public void toTheTop() {
        boardSwipeRefreshRecyclerView.scrollToPosition(0);
    }
}
