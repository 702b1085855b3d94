package com.sybenex.sdk.community.board.api;

/**
 * One page of an article search (Api.ArticleSearch, Api.ArticleSearchAllBoard).
 */
public class Nc2ArticleSearchResult extends Nc2Api {
    public int totalCount;
    public Nc2Article[] articleList;
}
