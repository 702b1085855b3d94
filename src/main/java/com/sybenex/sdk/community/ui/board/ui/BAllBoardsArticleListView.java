/*
 * Lists articles from all boards, twenty per page, in a swipe-to-refresh RecyclerView. onStart
 * creates the adapter and loads the first page behind an overlay progress. Scrolling to the last
 * row loads the next page using previousId as the cursor, and pulling to refresh clears the list
 * and starts again. loadGeneration lets loadMore drop answers from requests made before the last
 * clearList. Each article is given its Nc2Board from the board cache before it is added.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BoardArticleListAdapter;

import java.util.Map;
import java.util.Set;

public class BAllBoardsArticleListView extends BContentsView {

    SwipeRefreshLayout boardSwipeRefreshLayout;

    RecyclerView boardSwipeRefreshRecyclerView;

    BoardArticleListAdapter nc2ArticleAdapter;

    RecyclerView.LayoutManager layoutManager;

    boolean isReady = false;
    /**
     * Cursor sent to getAllBoard: 0 after onStart, -1 after clearList, and otherwise the adapter's
     * last id once a page arrives.
     */
    private long previousId = 0;
    /**
     * Set once a page returns fewer than 20 articles; it stops scroll-triggered loading and is
     * passed to the adapter.
     */
    private boolean noMore = false;
    /**
     * True while a request is in flight, so scrolling does not start a second one.
     */
    private boolean nowLoading = false;
    private int loadGeneration = 0;
    private boolean isEnableWrite = true;
    private boolean hasCategory;

    public BAllBoardsArticleListView(BCommunityView parents, Uri uri) {
        super(parents, uri);
    }

    /*************************************************************************************
     * -----------------------------------------------------------------------------------
     * Components
     * -----------------------------------------------------------------------------------
     *************************************************************************************/

    /**
     * 게시글 리스트 목록을 초기화 한다.<br/>
     * 초기화시 이전 게시글 목록 가져오기 시 시작 지시자가 되는 이전게시글 번호가 -1 로 설정되는 것을 유의한다.
     */
    private void clearList() {
        previousId = -1;
        noMore = false;
        // Raising the generation makes a page still in flight be dropped instead of landing in the
        // cleared list.
        loadGeneration++;
        nc2ArticleAdapter.clear();
    }

    /**
     * 다음페이지에 해당하는 게시글 목록을 가져온다.
     */
    private void loadMore() {
        loadMore(false);
    }

    private void loadMore(final boolean isFirst) {
        if (isFirst) {
            openOverlayProgress();
        }
        nowLoading = true;
        final int generation = loadGeneration;

        // The page size 20 here must match the fewer-than-20 test below that sets noMore.
        Nc2Article.getAllBoard(20, previousId, false, new Nc2ApiCallback<Nc2Article[]>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Article[]> result) {
                if (generation != loadGeneration) {
                    // A dropped first-page answer still closes the overlay that its call opened.
                    if (isFirst) {
                        closeOverlayProgress();
                    }
                    return;
                }
                if (boardSwipeRefreshLayout.getVisibility() != View.VISIBLE) {
                    boardSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }

                if (result.isSuccess()) {
                    // For example, a page of 15 articles marks the list as finished.
                    if (result.result.length < 20) {
                        noMore = true;
                    }
                    for (Nc2Article article : result.result) {
                        // The board comes from the BOARD cache by alias and is null when that
                        // board is not cached.
                        article.board = (Nc2Board) ((Map) BCache.CacheType.BOARD.cache).get(article.boardAlias);
                        nc2ArticleAdapter.add(article);
                    }
                }
                // The next cursor is the last id in the adapter, so it is recomputed from the list
                // even when this call failed.
                if (nc2ArticleAdapter.getItemCount() > 0) {
                    previousId = nc2ArticleAdapter.getLastId();
                }

                if (nc2ArticleAdapter.getItemCount() == 0) {
                    boardSwipeRefreshLayout.setVisibility(View.GONE);
                    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                } else {
                    boardSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    findViewById(android.R.id.empty).setVisibility(View.GONE);
                }

                nowLoading = false;
                // Scroll-triggered loading stays off until the first answer has been handled.
                if (!isReady) {
                    isReady = true;
                }
                nc2ArticleAdapter.setNoMore(noMore);

                if (isFirst) {
                    closeOverlayProgress();
                }
            }
        });
    }

    /**
     * 게시물 목록을 새로고침한다.
     */
    private void refreshArticles() {
        clearList();
        loadMore();
    }

    /*************************************************************************************
     * -----------------------------------------------------------------------------------
     * Parent implementation
     * -----------------------------------------------------------------------------------
     *************************************************************************************/

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        return super.floatingButtons();
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.nc2_all_board_articles);
    }

    @Override
    public void init() {
        boardSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.boardSwipeRefreshLayout);
        boardSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshArticles();
                // The spinner is stopped right after the request starts, not when it finishes.
                boardSwipeRefreshLayout.setRefreshing(false);
            }
        });

        boardSwipeRefreshRecyclerView = (RecyclerView) findViewById(R.id.boardSwipeRefreshRecyclerView);
        boardSwipeRefreshRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));

        boardSwipeRefreshRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both the parent scroll report and paging run only when the list is ready, idle
                // and not finished.
                if (isReady && !nowLoading && !noMore) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    parents().onScrollContents(llm.findFirstVisibleItemPosition(), dy);
                    boolean last;
                    if (layoutManager instanceof LinearLayoutManager) {
                        // The list is at its end when the last visible position is the final
                        // index, for example position 19 of 20 items.
                        last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == nc2ArticleAdapter.getItemCount() - 1;
                    } else {
                        last = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition() == nc2ArticleAdapter.getItemCount() - 1;
                    }
                    if (last) {
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    public int layout() {
        return R.layout.board_swipe_refresh_recyclerview;
    }

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);
        // The adapter gets a null board because rows come from many boards; each article carries
        // its own board, set in loadMore.
        boardSwipeRefreshRecyclerView.setAdapter(nc2ArticleAdapter = new AllBoardArticleAdapter(parents(), null));
        // Resets the cursor to 0 and allows paging again; unlike clearList, this does not raise
        // loadGeneration.
        previousId = 0;
        noMore = false;
        loadMore(true);
    }

    @Override
    protected void toTheTop() {
        super.toTheTop();
        boardSwipeRefreshRecyclerView.scrollToPosition(0);
    }

    class AllBoardArticleAdapter extends BoardArticleListAdapter {
        public AllBoardArticleAdapter(final BCommunityView parents, final Nc2Board board) {
            super(parents, board);
        }

        @Override
        public void onBindViewHolder(final ArticleListViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // Adds BProfileArticlesView's extra binding on top of the base article row.
            BProfileArticlesView.onBindInternal(getItem(position), holder);
        }
    }
}
