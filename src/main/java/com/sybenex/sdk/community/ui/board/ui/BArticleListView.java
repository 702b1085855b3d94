/*
 * Shows one board's articles in a pull-to-refresh RecyclerView, loading them 20 at a time from a
 * board found in the BOARD cache. The constructor looks up the board and calls startLoad.
 * startLoad picks a grid or linear layout, attaches a scroll listener that loads further pages,
 * and requests the category tree. onChangedCategory clears the list and calls loadNotice, which
 * loads top notices and then the first page through loadMore. The paging state (previousId,
 * noMore, nowLoading, isReady, loadGeneration) is shared by these calls, and loadGeneration lets
 * responses that arrive after a clear be dropped.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybenex.sdk.community.board.BConstants;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Category;
import com.sybenex.sdk.community.board.api.Nc2TopNotice;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BoardArticleAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.BoardArticleGridAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.BoardArticleListAdapter;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 게시글 목록 출력 View
 */

public class BArticleListView extends BContentsView implements SimpleEventSubscriber {


    private static final String TAG = BArticleListView.class.getSimpleName();

    /**
     * Column counts for grid-type boards, chosen once in startLoad: one column in portrait, two in
     * landscape.
     */
    public static final int PORTRAIT_IMAGE_SPAN = 1;
    public static final int LANDSCAPE_IMAGE_SPAN = 2;

    protected RecyclerView boardSwipeRefreshRecyclerView;
    private SwipeRefreshLayout boardSwipeRefreshLayout;

    private BoardArticleAdapter adapter;
    private Nc2Board board;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Paging cursor passed to Nc2Article.getAll. clearList resets it to -1, and each response sets
     * it from adapter.getLastId() whenever the adapter holds items.
     */
    private long previousId = 0;
    /**
     * Set when a page returns fewer than 20 articles or the request fails. It stops scroll paging
     * until clearList resets it.
     */
    private boolean noMore = false;
    private boolean nowLoading = false;
    /**
     * Incremented by clearList. loadMore captures it, so a response that arrives after a clear is
     * discarded instead of being appended to the new list.
     */
    private int loadGeneration = 0;
    /**
     * Null until the category response arrives. onForeground returns early while it is null;
     * title() unboxes it, and selectedCategory falls back to the root category if it is null.
     */
    private Boolean hasCategory = null;
    private int categoryId = -1; // 처음 카테고리를 선택되야 할 ID
    /**
     * Cleared by loadNotice and set after the first page arrives. While it is false, the scroll
     * listener does not request more pages.
     */
    boolean isReady = false;

    private Nc2Category category;

    /**
     * Makes the server-based category selection for "server" and "datanews" boards run only on the
     * first category response.
     */
    boolean alreadyFoundMyServer = false;


    /**
     * Keeps the current selection so that refreshList and title() can reuse it.
     */
    private int selectedId1 = 0;
    private int selectedId2 = -1;

    /**
     * These initializers run after the super constructor has set uri, so they read the incoming
     * link.
     */
    private final String boardAlias = IUri.getBoardAlias(uri);

    private final long articleId = IUri.getArticleId(uri);
    private boolean isInitialized;

    /**
     * If the link carries an article id, this.uri is reduced to the bare board link while
     * articleId is kept, and checkDelivery opens that article after the first page loads. An empty
     * alias or a board missing from the cache calls onError and loads nothing.
     */
    public BArticleListView(BCommunityView parents, Uri uri) {
        super(parents, uri);
        if (TextUtils.isEmpty(boardAlias)) {
            onError();
            return;
        }

        if (this.articleId > 0) {
            this.uri = Uri.parse(String.format("nc2://board/%s", boardAlias));
        }
        // BOARD is filled by BCache.buildCache. If it was never built, board stays null and the
        // view reports an error.
        Object _tmp = BCache.CacheType.BOARD.cache;
        if (_tmp != null) {
            board = ((Map<String, Nc2Board>)_tmp).get(boardAlias);
        }

        if (board == null) {
            onError();
        } else {
            startLoad();
        }
        // This reads the constructor parameter, not the possibly rewritten this.uri, so a
        // categoryId query parameter survives the rewrite. checkCategory and findMyServer read
        // this field from the category callback.
        categoryId = IUri.getParamInteger(uri, IUri.Param.categoryId);
    }

    @Override
    public int layout() {
        return R.layout.board_swipe_refresh_recyclerview;
    }

    /**
     * The "guild_board" list reloads at once. Other boards only set isNeedRefresh, so onForeground
     * reloads them once when the view comes back.
     */
    @Override
    public void onSubscribed(Event event) {
        if (event.is(UIEvent.NewArticle.toString()) || event.is(UIEvent.DeletedArticle.toString())) {
            if (boardAlias.equalsIgnoreCase("guild_board")) {
                this.refreshList();
            } else {
                this.isNeedRefresh = true;
            }
        }
    }

    /**
     * Boards with categories pass the tree and the current selection to the parent; other boards
     * show their name. The parent then gets the first visible position with a direction of 0.
     */
    protected void title() {
        if (hasCategory) {
            parents().setCategory(category, false, selectedId1, selectedId2);
        } else {
            parents().setTitle(board.boardName);
        }
        parents().onScrollContents(firstPosition(), 0);
    }

    private boolean isNeedRefresh;

    /**
     * Uses the navigation selection, or the board's root category when the board has no
     * categories.
     */
    @Override
    public int getCategoryId() {
        return selectedCategory().categoryId;
    }

    /**
     * The swipe spinner is turned off right away because the reload shows its own overlay
     * progress.
     */
    @Override
    protected void onStart(Uri uri) {
        SimpleEvent.get().add(this);
        boardSwipeRefreshRecyclerView = (RecyclerView) findViewById(R.id.boardSwipeRefreshRecyclerView);
        boardSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.boardSwipeRefreshLayout);
        IUTheme.setThemedSwipeRefreshLayout(boardSwipeRefreshLayout);
        boardSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                boardSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Unregisters the subscription added in onStart.
     */
    @Override
    protected void onStopped() {
        super.onStopped();

        SimpleEvent.get().remove(this);
    }

    /**
     * The third id is stored as selectedId2. For example, refreshList passes (0, selectedId1, 0,
     * selectedId2), so selectedId2 comes back in the third slot and is stored unchanged. The view
     * then scrolls to the top, clears the list and reloads notices and articles.
     */
    @Override
    public void onChangedCategory(int depth, int selectedId1, int selectedId2, int selectedId3) {
        super.onChangedCategory(depth, selectedId1, selectedId2, selectedId3);

        this.selectedId1 = selectedId1;
        this.selectedId2 = selectedId3;


        boardSwipeRefreshRecyclerView.scrollToPosition(0);
        clearList();
        loadNotice();

    }

    /**
     * Does nothing until the category response has set hasCategory. After that it restores the
     * title and runs any reload that was deferred.
     */
    @Override
    protected void onForeground() {
        super.onForeground();

        if (hasCategory == null) {
            return;
        }


        title();

        if (isNeedRefresh) {
            this.refreshList();
            this.isNeedRefresh = false;
        }



    }

    @Override
    protected void toTheTop() {
        super.toTheTop();
        boardSwipeRefreshRecyclerView.scrollToPosition(0);
    }

    /**
     * Reloads with the current selection, through the same path as a category change.
     */
    public void refreshList() {
        clearList();

        this.onChangedCategory(0, this.selectedId1, 0, this.selectedId2);
    }

    /**
     * layoutManager must already be set by startLoad and must be a LinearLayoutManager.
     * GridLayoutManager is a subclass, so both branches call the same method.
     */
    private int firstPosition() {
        RecyclerView.LayoutManager layoutManager = this.layoutManager;

        GridLayoutManager lm;
        LinearLayoutManager llm;

        if (layoutManager instanceof GridLayoutManager) {
            lm = (GridLayoutManager) layoutManager;
            return lm.findFirstVisibleItemPosition();
        } else {
            llm = (LinearLayoutManager) layoutManager;
            return llm.findFirstVisibleItemPosition();
        }

    }

    public Nc2Board getBoard() {
        return board;
    }



    /**
     * The scroll listener compares this with the adapter's last index to detect when the list end
     * is reached.
     */
    private int lastPosition() {
        RecyclerView.LayoutManager layoutManager = this.layoutManager;
        GridLayoutManager lm;
        LinearLayoutManager llm;

        if (layoutManager instanceof GridLayoutManager) {
            lm = (GridLayoutManager) layoutManager;
            return lm.findLastVisibleItemPosition();
        } else {
            llm = (LinearLayoutManager) layoutManager;
            return llm.findLastVisibleItemPosition();
        }
    }


    /**
     * 초기 진입시 게시글 목록 불러오는 작업
     */
    void startLoad() {
        // Grid boards get a GridLayoutManager and a grid adapter, flagged for video board types.
        // Other boards get a linear list adapter, the only kind that can hold top notices.
        if (BConstants.BoardType.isGridTypeBoard(board.boardType)) {
            int spanCount = IUDeviceUtil.isLandscape(getActivity()) ? LANDSCAPE_IMAGE_SPAN : PORTRAIT_IMAGE_SPAN;
            boardSwipeRefreshRecyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), spanCount));
            adapter = new BoardArticleGridAdapter(parents(), board, BConstants.BoardType.isVideoType(board.boardType));
            boardSwipeRefreshRecyclerView.setAdapter(adapter);
        } else {
            boardSwipeRefreshRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
            boardSwipeRefreshRecyclerView.setAdapter(adapter = new BoardArticleListAdapter(parents(), board));
        }

        boardSwipeRefreshRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // The parent always gets the first visible position, with a direction of 1 when
            // scrolling down and -1 otherwise. Another page loads only when the view is ready,
            // idle, not exhausted and has an alias, and the last item is visible. For example,
            // with 20 items, lastPosition() must be 19.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                parents().onScrollContents(firstPosition(), dy > 0 ? 1 : -1);

                if (!isReady || nowLoading || noMore || TextUtils.isEmpty(board.aliasName)) {
                    return;
                }

                if (lastPosition() != adapter.getItemCount() - 1) {
                    return;
                }
                loadMore();
            }
        });


        // If the request fails or the tree is empty, the board is treated as uncategorized and the
        // root category loads directly through onChangedCategory(0, 0, 0, 0). Otherwise the
        // selection goes to parents().setCategory, either from findMyServer (defaulting to (0, 0))
        // on the first response for a server board, or from checkCategory.
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.CategoryDepth);
        builder.setCallBack(new NeNetworkCallBack<Nc2Category>() {
            @Override
            public void onResult(NeNetworkResponse<Nc2Category> response) {
                if (response.isSuccess()) {
                    hasCategory = true;
                    category = response.getResult();

                    if (category.categories.length == 0) {
                        hasCategory = false;
                        title();
                        onChangedCategory(0, 0, 0, 0);
                        return;
                    }
                    if ("server".equals(board.aliasName) || "datanews".equals(board.aliasName)) {
                        if (!alreadyFoundMyServer) {
                            alreadyFoundMyServer = true;
                            Pair<Integer, Integer> result = IUUtil.findMyServer(category.categories, categoryId);
                            if (result == null) {
                                result = new Pair<Integer, Integer>(0, 0);
                            }
                            parents().setCategory(category, true, result.first, result.second);
                            return;
                        }
                    }
                    checkCategory();
                } else {
                    hasCategory = false;
                    title();
                    onChangedCategory(0, 0, 0, 0);
                }
            }
        });

        builder.addParams("service_alias", CommunityUI.serviceAlias());

        // Uses this.uri, which still carries the same board alias after the rewrite.
        builder.addParams("board_alias", IUri.getBoardAlias(this.uri));
        Ne.Companion.get().postWorkAsync(builder.toWork());
    }

    /**
     * Searches two levels for the requested categoryId. A match among a parent's children gives
     * (parent id, child id); a match on a top-level entry without children gives (its id, 0); no
     * match gives (0, 0). For example, with top-level 5 holding children [7, 8] and categoryId 8,
     * the result is (5, 8).
     */
    private void checkCategory() {
        Nc2Category[] categories = category.categories;
        int selectedId1 = 0;
        int categoryId = 0;
        for (int i = 0; i < categories.length; i++) {
            Nc2Category tmp = categories[i];
            if (tmp.categories != null && tmp.categories.length > 0) {
                for (int j = 0; j < tmp.categories.length; j++) {
                    if (tmp.categories[j].categoryId == this.categoryId) {
                        selectedId1 = tmp.categoryId;
                        categoryId = this.categoryId;
                        break;
                    }
                }
            } else {
                if (tmp.categoryId == this.categoryId) {
                    selectedId1 = tmp.categoryId;
                    categoryId = 0;
                    break;
                }
            }
        }

        parents().setCategory(category, true, selectedId1, categoryId);
    }

    /**
     * 게시글 목록을 불러와 Adapter 를 통해 화면에 추가함
     */
    private void loadMore() {
        loadMore(false);
    }

    /**
     * Requests 20 articles of the selected category after previousId. Only a full page of 20
     * leaves noMore false; a page of 13 marks the list exhausted.
     */
    private void loadMore(boolean showProgress) {
        if (showProgress) {
            openOverlayProgress();
        }
        nowLoading = true;
        final int generation = loadGeneration;

        Nc2Article.getAll(board.aliasName, selectedCategory().categoryId, 20, previousId, new Nc2ApiCallback<Nc2Article[]>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Article[]> apiResponse) {
                if (generation != loadGeneration) {
                    if (showProgress) {
                        closeOverlayProgress();
                    }
                    return;
                }
                if (boardSwipeRefreshLayout.getVisibility() != View.VISIBLE) boardSwipeRefreshLayout.setVisibility(View.VISIBLE);

                if (apiResponse.isSuccess()) {
                    if (apiResponse.result.length < 20) {
                        noMore = true;
                    }
                    for (Nc2Article article : apiResponse.result) {
                        adapter.add(article);
                    }
                } else {
                    noMore = true;
                }

                if (adapter.getItemCount() > 0) {
                    previousId = adapter.getLastId();
                }

                // The empty view shows when the adapter has no items at all, or when a list
                // adapter holds only notices and the request failed. Its text depends on whether
                // the request succeeded. Otherwise the list stays visible and a failure only shows
                // a toast.
                if (adapter.getItemCount() == 0 || (adapter instanceof BoardArticleListAdapter && ((BoardArticleListAdapter) adapter).hasTopNotice() && !((BoardArticleListAdapter) adapter).hasArticleList() && !apiResponse.isSuccess())) {
                    boardSwipeRefreshLayout.setVisibility(View.GONE);
                    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                    if (apiResponse.isSuccess()) {
                        ((TextView) findViewById(R.id.nc2_empty)).setText(R.string.nc2_empty_article_list);
                    } else {
                        ((TextView) findViewById(R.id.nc2_empty)).setText(R.string.nc2_error_on_contents);
                    }
                } else {
                    boardSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    findViewById(android.R.id.empty).setVisibility(View.GONE);
                    if (!apiResponse.isSuccess()) {
                        IUUtil.showToast(getActivity(), R.string.nc2_error_on_contents);
                    }
                }

                nowLoading = false;
                if (!isReady) isReady = true;

                // Tells the adapter whether more pages remain.
                adapter.setNoMore(noMore);

                if (showProgress) {
                    closeOverlayProgress();
                }
                checkDelivery();
            }
        });
    }

    /**
     * Opens the linked article at most once per view, after the first page, using the navigation
     * title URL-encoded as the title parameter.
     */
    private void checkDelivery() {
        if (articleId > 0 && !isInitialized) {
            isInitialized = true;
            IUri.execute(String.format("nc2://article/%s/%s?title=%s", boardAlias, articleId, URLEncoder.encode(parents().getNavigationView().getTitle())));
        }
    }

    /**
     * Any exception, including unboxing a still-null hasCategory, falls back to the board's root
     * category.
     */
    private Nc2Category selectedCategory() {
        try {
            return hasCategory ? parents().getNavigationView().selectedCategory() : this.board.rootCategory;
        } catch (Exception e) {
            return this.board.rootCategory;
        }
    }

    /**
     * 공지사항 목록을 불러옴
     */
    private void loadNotice() {
        isReady = false;
        if (board.boardType == 3) {
            loadMore(true);
        } else {
            openOverlayProgress();
            Nc2TopNotice.getAll(board.aliasName, selectedCategory().categoryId, selectedCategory().categoryName, new Nc2ApiCallback<Nc2TopNotice[]>() {
                @Override
                public void onResult(Nc2ApiResponse<Nc2TopNotice[]> apiResponse) {
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.result.length > 0) {
                            if (adapter instanceof BoardArticleListAdapter) {
                                ((BoardArticleListAdapter)adapter).setNoticeList(BArticleListView.this, apiResponse);
                            }
                        }
                    }
                    closeOverlayProgress();
                    loadMore();
                }
            });
        }
    }

    /**
     * 게시글 목록 및 View 기본 초기화해줌
     */
    private void clearList() {
        CLog.i(TAG, "clearList");

        previousId = -1;
        noMore = false;
        loadGeneration++;
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

}
