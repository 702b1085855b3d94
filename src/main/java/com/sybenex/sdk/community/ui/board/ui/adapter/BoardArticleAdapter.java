/*
 * Contract for article adapters: callers clear or append articles, read the id of the last article
 * held, and set or read a flag marking that no more articles remain.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.Nc2Article;

import java.util.List;

abstract public class BoardArticleAdapter<VH extends RecyclerView.ViewHolder> extends BoardRecyclerAdapter<VH> {
    abstract public void clear();
    abstract public void add(Nc2Article article);
    abstract public void add(List<Nc2Article> articleList);
    abstract public long getLastId();
    abstract public void setNoMore(boolean isNoMore);
    abstract public boolean isNoMore();
}
