/*
 * Runs a board search screen that switches between a preparation panel and a result panel. The
 * preparation panel shows either saved recent keywords in a grid or server keyword suggestions in
 * a list. Typing calls suggest, and submitting calls search. search saves the keyword in a capped,
 * most-recent-first preference list, then searchInternal fetches 20 articles per page for the
 * board picked in a horizontal strip, where a null entry means all boards. A scroll listener
 * requests the next page, and two generation counters drop late replies from superseded requests;
 * onStart relies on the views that init looks up.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2ArticleSearchResult;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Buckets;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.article.ArticleUriBuilder;
import com.sybenex.sdk.community.ui.board.ui.adapter.BoardArticleListAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.RecentKeywordAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.SearchBoardListAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.SuggestKeywordAdapter;
import com.sybenex.sdk.community.ui.board.ui.helpler.BSearchableView;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <b>board_search</b> 레이아웃에 대응하는 화면을 표시하기 위한 클래스입니다.
 */
public class BSearchView extends BContentsView implements View.OnClickListener, BSearchableView, SearchBoardListAdapter.OnSelectedBoard {


    /**
     * 최근 저장된 게시물 검색어 영역의 그리드 span 수
     */
    public static final int RECENT_KEYWORDS_SPAN = 3;

    private static final String TAG = BSearchView.class.getSimpleName();
    private RecyclerView boardSearchResult;
    private View boardSearchPrepareLayout;
    private View boardSearchResultLayout;
    private CheckedTextView boardSearchTypeContents;
    private CheckedTextView boardSearchTypeTitle;
    private CheckedTextView boardSearchTypeWriter;
    private ImageView boardSearchTypeContentsIcon;
    private ImageView boardSearchTypeTitleIcon;
    private ImageView boardSearchTypeWriterIcon;
    /**
     * Pairs each search-type toggle with its check icon. It is filled in onStart, which is also
     * where the toggles get their click listeners.
     */
    private Map<CheckedTextView, ImageView> searchTypeMap;

    private RecyclerView boardSearchPrepareRecyclerView;
    private View boardSearchPrepareEmpty;
    private View boardSearchResultEmpty;
    private RecyclerView boardSearchBoardList;

    private SuggestKeywordAdapter suggestKeywordAdapter;
    private RecentKeywordAdapter recentKeywordAdapter;
    private SearchResultAdapter searchResultAdapter;

    /**
     * Keyword of the latest board-selection search, returned by history().
     */
    private String history;
    /**
     * Id of the last loaded article, sent as previous_article_id to get the next page. A new
     * search resets it to 0.
     */
    private long previousId = 0L;
    /**
     * Board currently being searched. Null means all boards.
     */
    private Nc2Board nc2Board;
    /**
     * Set once a page returns fewer than 20 articles or a request fails. Together with nowLoading,
     * it stops scroll-triggered paging.
     */
    private boolean noMore = false;
    private boolean nowLoading = false;
    /**
     * Bumped for every new search in onSelectedBoard. A reply whose captured value no longer
     * matches is ignored.
     */
    private int searchGeneration = 0;
    /**
     * Bumped by each suggest call and by searchResult, so only the newest suggestion reply may
     * touch the preparation panel.
     */
    private int suggestGeneration = 0;

    private SearchBoardListAdapter searchBoardListAdapter;
    /**
     * Entries of the board strip. Index 0 is null for "all boards", and addBoard keeps the rest
     * free of duplicates.
     */
    private List<Nc2Board> boards;


    /**
     * Article list adapter for hits. It highlights matched text, shows each row's board name when
     * searching all boards, and puts the total hit count above the first row.
     */
    private static class SearchResultAdapter extends BoardArticleListAdapter {

        /**
         * Taken from the reply that created the adapter. Later pages do not change it.
         */
        int totalCount;

        public SearchResultAdapter(BCommunityView view, Nc2Board nc2Board, int totalCount) {
            super(view, nc2Board, true);
            this.totalCount = totalCount;
        }

        /**
         * searchInternal compares this with the requested board to decide whether to replace the
         * adapter or append to it.
         */
        public Nc2Board getBoard() {
            return nc2Board;
        }

        @Override
        public void onBindViewHolder(ArticleListViewHolder holder, final int position) {

            final Nc2Article article = getItem(position);
            // Looks up the article's own board in the board cache by alias. The result is null
            // when that board is not cached.
            final Nc2Board articleBoard = (Nc2Board) ((Map) BCache.CacheType.BOARD.cache).get(article.boardAlias);

            // The server marks matches with strong tags, which become a bold font tag in the
            // theme's textKey colour before the base class binds the title. The article is changed
            // in place, so a later rebind finds no strong tags and leaves the title as is.
            article.title = article.title.replaceAll("<strong>",
                    String.format("<font color='%s'><b>", IUTheme.getThemeColor("textKey")));
            article.title = article.title.replaceAll("</strong>", "</b></font>");

            super.onBindViewHolder(holder, position);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // In an all-boards search each row names its board, falling back to the generic
            // all-board label when the board is not cached. A fixed-board search hides the name
            // and its dot.
            if (nc2Board == null) {
                holder.boardArticleListItemBoardName.setVisibility(View.VISIBLE);
                holder.boardArticleListItemBoardNameDot.setVisibility(View.VISIBLE);
                if (articleBoard != null) {
                    holder.boardArticleListItemBoardName.setText(articleBoard.boardName);
                } else {
                    holder.boardArticleListItemBoardName.setText(R.string.nc2_all_board);
                }
            } else {
                holder.boardArticleListItemBoardName.setVisibility(View.GONE);
                holder.boardArticleListItemBoardNameDot.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raises the view count locally and redraws the row, so the list shows the
                    // extra view without reloading.
                    ++article.hitCount;
                    notifyItemChanged(position);

                    String boardAlias;

                    // An all-boards search opens the article under its own board alias. Otherwise
                    // the searched board's alias is used.
                    if (nc2Board == null) {
                        boardAlias = article.boardAlias;
                    } else {
                        boardAlias = nc2Board.aliasName;
                    }

                    ArticleUriBuilder articleUriBuilder = new ArticleUriBuilder(boardAlias, article.articleId);

                    // The title parameter is the URL-encoded board name, or empty when the board
                    // is not cached. The article's own alias and top-notice flag travel along in
                    // the built URI.
                    IUri.execute(articleUriBuilder.setTitle((articleBoard != null) ? URLEncoder.encode(articleBoard.boardName) : "").setArticleBoardAlias(article.boardAlias).setTopNotice(article.isTopNotice).build().toString());
                }
            });

            // Only the first row gets the top padding and the total-count header. Other rows reset
            // both because recycled holders would otherwise keep the first row's margin and
            // header.
            if (position == 0) {
                layoutParams.topMargin = holder.itemView.getResources().getDimensionPixelOffset(R.dimen.nc2_list_side_padding);
                holder.boardArticleListTotal.setVisibility(View.VISIBLE);
                holder.boardArticleListTotalCount.setText(" " + String.valueOf(totalCount));
            } else {
                layoutParams.topMargin = 0;
                holder.boardArticleListTotal.setVisibility(View.GONE);
            }
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * {@link BSearchView} 인스턴스를 초기화하기 위한 생성자입니다.
     *
     * @param parents 모든 {@link BSearchView} 인스턴스가 종속된 {@link BCommunityView} 인스턴스입니다.
     */
    public BSearchView(BCommunityView parents) {
        super(parents);
    }

    /**
     * Adds a board to the strip unless an equal one is already present, so duplicate menu links
     * yield one entry.
     */
    private void addBoard(Nc2Board nc2Board) {
        if (!boards.contains(nc2Board)) {
            boards.add(nc2Board);
        }
    }

    /**
     * Moves the keyword to the front of the stored list and keeps at most 10 entries. It saves the
     * list as JSON under KEY_RECENT_KEYWORD and refreshes the grid. Example: stored [a..j] plus k
     * gives [k,a..i], while c gives [c,a,b,d..j].
     */
    private void addRecentKeyword(String keyword) {

        JSONArray recentKeyWords = null;
        try {

            recentKeyWords = recentKeywordAdapter.loadRecentKeywords(getActivity());

            if (recentKeyWords.length() > 0) {
                String[] existKeywords = new String[recentKeyWords.length()];
                for (int i = 0; i < recentKeyWords.length(); ++i) {
                    existKeywords[i] = recentKeyWords.getString(i);
                }

                List<String> keywordList = new ArrayList<>(Arrays.asList(existKeywords));

                // An earlier copy is removed first, so a repeated keyword moves to the front
                // instead of appearing twice.
                int index = keywordList.indexOf(keyword);
                if (index != -1) {
                    keywordList.remove(index);
                }

                keywordList.add(0, keyword);
                // Removing one item is enough when the stored list held at most 10 before this
                // insert.
                if (keywordList.size() > 10) {
                    keywordList.remove(keywordList.size() - 1);
                }

                recentKeyWords = new JSONArray();
                for (String keyword1 : keywordList) {
                    recentKeyWords.put(keyword1);
                }
            } else {
                // With nothing stored yet, the keyword simply becomes the list's only entry.
                recentKeyWords.put(String.valueOf(keyword));
            }

            IUPreference.setString(getActivity(), "KEY_RECENT_KEYWORD", recentKeyWords.toString());

            recentKeywordAdapter.reload(getActivity());
            recentKeywordAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            if (recentKeyWords != null) {
                CLog.e(TAG, "JSONException recentKeyWords - %s , keyword - %s", recentKeyWords.toString(), keyword);
            }
        }

    }

    /**
     * Decides what the preparation panel shows. An empty recent list shows the placeholder. An
     * empty suggestion list falls back to recentKeywords, which calls back here with the recent
     * adapter, so the fallback happens at most once.
     */
    private void checkEmptyPrepare() {

        if (boardSearchPrepareRecyclerView.getAdapter() instanceof RecentKeywordAdapter) {
            if (recentKeywordAdapter.getItemCount() == 0) {
                boardSearchPrepareEmpty.setVisibility(View.VISIBLE);
                boardSearchPrepareRecyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            if (suggestKeywordAdapter.getItemCount() == 0) {
                recentKeywords();
                return;
            }
        }

        boardSearchPrepareEmpty.setVisibility(View.GONE);
        boardSearchPrepareRecyclerView.setVisibility(View.VISIBLE);
    }

    private void checkEmptyResult() {
        // A null adapter means no successful reply has arrived for the current search, and it
        // counts as empty.
        if (searchResultAdapter == null || searchResultAdapter.getItemCount() == 0) {
            boardSearchResultEmpty.setVisibility(View.VISIBLE);
            boardSearchResult.setVisibility(View.GONE);
        } else {
            boardSearchResultEmpty.setVisibility(View.GONE);
            boardSearchResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares boards by alias only. Two nulls count as equal, since both mean an all-boards
     * search.
     */
    private boolean equalsBoard(Nc2Board board1, Nc2Board board2) {

        if (board1 == null && board2 == null) {
            return true;
        }

        if (board1 == null || board2 == null) {
            return false;
        }

        boolean result = TextUtils.equals(board1.aliasName, board2.aliasName);

        return result;
    }


    /**
     * Reads whatever is in the navigation bar's search field at call time. The scroll-triggered
     * paging uses this too.
     */
    private String keyword() {
        return parents().getNavigationView().searchEditText().getText().toString();
    }

    /**
     * Builds the board strip from the sdk_menu bucket. A menu link with a board alias adds that
     * cached board unless it is hidden. A group link adds every cached board of boardType 10 or
     * 11, but only when game data has a group id. It does nothing if the board cache is absent.
     */
    private void loadBoards() {

        final Map<String, Nc2Board> boardMap = BCache.CacheType.BOARD.cache(Map.class);
        if (boardMap == null) {
            return;
        }

        // The overlay opened here is closed at the end of the reply, on success and on failure
        // alike.
        openOverlayProgress();
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.BucketCommon);
        builder.setCallBack(new NeNetworkCallBack<Map>() {
            @Override
            public void onResult(NeNetworkResponse<Map> response) {

                // The keyboard is shown whenever the menu reply arrives, whether or not it
                // succeeded.
                IUDeviceUtil.showSoftKeyboard(parents().getNavigationView().boardNavigationBarSearchEditText);
                if (response.isSuccess()) {
                    boards = new ArrayList<>();
                    // The null first entry is the "all boards" choice. searchResult maps strip
                    // position 0 back to null.
                    boards.add(null);

                    List<Map<String, String>> menuList = (List<Map<String, String>>) response.getResult().get("menu");
                    for (Map<String, String> menuItem : menuList) {
                        Uri uri = Uri.parse(menuItem.get("link"));

                        String boardAlias = IUri.getBoardAlias(uri);
                        if (TextUtils.isEmpty(boardAlias)) {

                            if (IUri.getHost(uri) == IUri.Host.Group) {
                                if (BSession.hasGameData() && !TextUtils.isEmpty(BSession.get().getGameInfo().groupId)) {
                                    for (Iterator iterator = boardMap.values().iterator(); iterator.hasNext(); ) {
                                        Nc2Board nc2Board = (Nc2Board) iterator.next();
                                        if (nc2Board.boardType == 10 || nc2Board.boardType == 11) {
                                            addBoard(nc2Board);
                                        }
                                    }
                                }
                            }

                        } else {
                            Nc2Board searchBoard = boardMap.get(boardAlias);
                            if (searchBoard != null) {
                                try {
                                    // A board is added only if its properties exist and are not
                                    // marked notExposeToFront. Any exception while checking falls
                                    // back to adding it.
                                    if (searchBoard.boardProperties != null && !searchBoard.boardProperties.notExposeToFront) {
                                        addBoard(searchBoard);
                                    }
                                } catch (Exception e) {
                                    addBoard(searchBoard);
                                }
                            }
                        }
                    }

                    if (boards.size() > 0) {
                        boardSearchBoardList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                        // Keeps the adapter in a field so searchResult can read the selected
                        // position and board later.
                        boardSearchBoardList.setAdapter(searchBoardListAdapter = new SearchBoardListAdapter(boards, BSearchView.this));
                    }
                }
                closeOverlayProgress();
            }
        });

        builder.addParams("url", RuntimeEnvironment.BUCKET_HOST_URL);
        builder.addParams("bucket_key", String.format(Nc2Buckets.KEY, "sdk_menu"));
        builder.addParams("bucket_locale", String.format("data.%s", RuntimeEnvironment.BUCKET_LOCALE));

		Ne.Companion.get().doWorkOutsideQueue(builder.toWork());
	}

    /**
     * Makes the three toggles act like radio buttons. Only the clicked view stays checked and
     * shows its icon.
     */
    private void onClickSearchType(View v) {

        for (CheckedTextView checkedTextView : searchTypeMap.keySet()) {
            checkedTextView.setChecked(v == checkedTextView);

            searchTypeMap.get(checkedTextView).setVisibility((v == checkedTextView) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Maps the checked toggle to the search_type request value. If neither title nor writer is
     * checked, it returns contents.
     */
    private String searchType() {

        if (boardSearchTypeTitle.isChecked()) {
            return "title";
        } else if (boardSearchTypeWriter.isChecked()) {
            return "writer";
        } else {
            return "contents";
        }

    }

    /**
     * Shows suggestions in a vertical list. The layout is swapped and scrolled to the top only
     * when switching adapters, so repeated suggestion replies keep the scroll position.
     */
    private void suggestKeywords() {

        boardSearchPrepareLayout.setVisibility(View.VISIBLE);
        boardSearchResultLayout.setVisibility(View.GONE);

        if (!(boardSearchPrepareRecyclerView.getAdapter() instanceof SuggestKeywordAdapter)) {

            boardSearchPrepareRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            boardSearchPrepareRecyclerView.scrollToPosition(0);
            boardSearchPrepareRecyclerView.setAdapter(suggestKeywordAdapter);
        }

        checkEmptyPrepare();
    }

    /**
     * Clears stored keywords by writing null to the preference, then reloads and shows the recent
     * panel, which will display the empty placeholder.
     */
    public void deleteAllRecentKeywords() {

        IUPreference.setString(getActivity(), "KEY_RECENT_KEYWORD", null);

        recentKeywordAdapter.reload(getActivity());
        recentKeywordAdapter.notifyDataSetChanged();

        recentKeywords();
    }


    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        return new HashSet<>();
    }

    @Override
    public String history() {
        return history;
    }

    /**
     * Looks up the screen's views. It adds a scroll listener that reports the first visible row
     * and scroll direction to the parent, and loads the next page when the last row becomes
     * visible.
     */
    @Override
    protected void init() {

        super.init();

        boardSearchResult = (RecyclerView) findViewById(R.id.boardSearchResult);
        boardSearchResult.setLayoutManager(new LinearLayoutManager(getActivity()));
        boardSearchResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy greater than 0 reports 1 (scrolling down), and anything else reports -1.
                parents().onScrollContents(((LinearLayoutManager) boardSearchResult.getLayoutManager()).findFirstVisibleItemPosition(), dy > 0 ? 1 : -1);

                int lastVisibleItemPosition = ((LinearLayoutManager) boardSearchResult.getLayoutManager()).findLastVisibleItemPosition();

                // Example: with 20 rows loaded, paging starts when row 19 is the last visible one.
                boolean isLastPosition = lastVisibleItemPosition == boardSearchResult.getAdapter().getItemCount() - 1;

                // nowLoading prevents a second request while one is in flight. noMore stops paging
                // after a short or failed page.
                if (!nowLoading && !noMore && isLastPosition) {
                    searchInternal(keyword(), nc2Board);
                }
            }
        });
        boardSearchPrepareLayout = findViewById(R.id.boardSearchPrepareLayout);
        boardSearchResultLayout = findViewById(R.id.boardSearchResultLayout);
        boardSearchTypeContents = (CheckedTextView) findViewById(R.id.boardSearchTypeContents);
        boardSearchTypeTitle = (CheckedTextView) findViewById(R.id.boardSearchTypeTitle);
        boardSearchTypeWriter = (CheckedTextView) findViewById(R.id.boardSearchTypeWriter);

        boardSearchTypeContentsIcon = (ImageView) findViewById(R.id.boardSearchTypeContentsIcon);
        boardSearchTypeTitleIcon = (ImageView) findViewById(R.id.boardSearchTypeTitleIcon);
        boardSearchTypeWriterIcon = (ImageView) findViewById(R.id.boardSearchTypeWriterIcon);

        boardSearchPrepareRecyclerView = (RecyclerView) findViewById(R.id.boardSearchPrepareRecyclerView);
        boardSearchBoardList = (RecyclerView) findViewById(R.id.boardSearchBoardList);
        boardSearchPrepareEmpty = findViewById(R.id.boardSearchPrepareEmpty);
        boardSearchResultEmpty = findViewById(R.id.boardSearchResultEmpty);

        // The clear-all button deletes every saved keyword.
        findViewById(R.id.boardSearchAllClearRecentKeyword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllRecentKeywords();
            }
        });
    }

    @Override
    public int layout() {
        return R.layout.board_search;
    }

    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        // Asks the navigation bar for its search-mode layout.
        return new HashSet<NavigationAttribute>(Arrays.asList(NavigationAttribute.SearchMode));
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        // Search mode is on while this screen is in the foreground, and off on background and
        // stop.
        parents().getNavigationView().disableSearchMode();
    }

    @Override
    public void onClick(View view) {
        // The search-type toggles are the only CheckedTextViews that register this listener.
        if (view instanceof CheckedTextView) {
            onClickSearchType(view);
        }
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        parents().getNavigationView().enableSearchMode();
    }

    @Override
    public void onSelectedBoard(int position, Nc2Board nc2Board) {
        String keyword = keyword();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        this.nc2Board = nc2Board;
        searchResultAdapter = null;
        history = keyword;
        previousId = 0;
        ++searchGeneration;

        searchInternal(keyword, nc2Board);
    }

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);

        // Registers the toggles and then clicks contents, making it the default search type.
        searchTypeMap = new HashMap<CheckedTextView, ImageView>();
        searchTypeMap.put(boardSearchTypeContents, boardSearchTypeContentsIcon);
        searchTypeMap.put(boardSearchTypeTitle, boardSearchTypeTitleIcon);
        searchTypeMap.put(boardSearchTypeWriter, boardSearchTypeWriterIcon);

        boardSearchTypeContents.setOnClickListener(this);
        boardSearchTypeTitle.setOnClickListener(this);
        boardSearchTypeWriter.setOnClickListener(this);
        boardSearchTypeContents.callOnClick();

        // Both adapters must exist before recentKeywords runs, because it installs and checks the
        // recent adapter.
        suggestKeywordAdapter = new SuggestKeywordAdapter();
        recentKeywordAdapter = new RecentKeywordAdapter(this);

        recentKeywords();
        loadBoards();
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        parents().getNavigationView().disableSearchMode();
    }

    /**
     * Shows saved keywords in a three-column grid. The adapter is swapped only when a different
     * one is installed.
     */
    public void recentKeywords() {
        boardSearchPrepareLayout.setVisibility(View.VISIBLE);
        boardSearchResultLayout.setVisibility(View.GONE);

        if (!(boardSearchPrepareRecyclerView.getAdapter() instanceof RecentKeywordAdapter)) {

            boardSearchPrepareRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            boardSearchPrepareRecyclerView.scrollToPosition(0);
            boardSearchPrepareRecyclerView.setAdapter(recentKeywordAdapter);
        }

        checkEmptyPrepare();
    }

    @Override
    public void search(String keyword) {
        // An empty keyword is ignored. Otherwise the keyword is saved and the search runs for the
        // selected board. If the board strip has not loaded, only the panels switch.
        if (!TextUtils.isEmpty(keyword)) {
            addRecentKeyword(keyword);

            searchResult();
        }
    }

    /**
     * Requests one page of up to 20 hits older than previousId. The all-boards API is used without
     * board_alias when nc2Board is null. The trimmed, URI-encoded query and current search type go
     * with every page.
     */
    public void searchInternal(final String keyword, final Nc2Board nc2Board) {

        noMore = false;
        final int generation = searchGeneration;

        IUDeviceUtil.hideSoftKeyboard(parents().getNavigationView().searchEditText());

        // The overlay appears only for the first page, when no adapter exists, and the reply
        // closes it under the same condition.
        if (searchResultAdapter == null) {
            openOverlayProgress();
        }

        Nc2NeApi.Builder builder = new Nc2NeApi.Builder((nc2Board == null) ? Api.ArticleSearchAllBoard : Api.ArticleSearch);
        if (nc2Board != null) {
            builder.addParams("board_alias", nc2Board.aliasName);
        }
        builder.addParams("service_alias", CommunityUI.serviceAlias());
        builder.addParams("query", Uri.encode(keyword.trim()));
        builder.addParams("search_type", searchType());
        builder.addParams("more_size", 20);
        builder.addParams("previous_article_id", previousId);

        builder.setCallBack(new NeNetworkCallBack<Nc2ArticleSearchResult>() {
            @Override
            public void onResult(NeNetworkResponse<Nc2ArticleSearchResult> response) {

                // A response from before the last reset belongs to an older search.
                if (generation != searchGeneration) {
                    return;
                }

                if (searchResultAdapter == null) {
                    closeOverlayProgress();
                }

                if (response.isSuccess()) {
                    // The adapter is replaced when none exists or the board has changed. Otherwise
                    // the page is appended to the current list.
                    if (searchResultAdapter == null || !equalsBoard(nc2Board, searchResultAdapter.getBoard())) {
                        searchResultAdapter = new SearchResultAdapter(parents(), nc2Board, response.getResult().totalCount);
                        boardSearchResult.setAdapter(searchResultAdapter);
                    }

                    // A missing list or fewer than 20 articles marks the last page. Example: 45
                    // hits arrive as 20, 20 and 5, and the third page sets noMore.
                    if (response.getResult().articleList == null || response.getResult().articleList.length < 20) {
                        noMore = true;
                    }
                    searchResultAdapter.setNoMore(noMore);
                    if (response.getResult().articleList != null) {
                        searchResultAdapter.add(Arrays.asList(response.getResult().articleList));
                    }
                    // The adapter's last id becomes the cursor for the next page request.
                    previousId = searchResultAdapter.getLastId();
                } else {
                    noMore = true;
                }

                nowLoading = false;
                checkEmptyResult();
            }
        });

        // Set before posting and cleared in the reply, so scrolling cannot send a duplicate
        // request meanwhile.
        nowLoading = true;
        
        Ne.Companion.get().postWorkAsync(builder.toWork());
	}

    /**
     * Switches to the result panel and bumps suggestGeneration, so a pending suggestion reply
     * cannot switch back. It then reruns the search for the strip's selected position, with
     * position 0 meaning all boards.
     */
    public void searchResult() {
        ++suggestGeneration;
        boardSearchPrepareLayout.setVisibility(View.GONE);
        boardSearchResultLayout.setVisibility(View.VISIBLE);

        if (searchBoardListAdapter != null) {
            onSelectedBoard(searchBoardListAdapter.getSelectedPosition(), (searchBoardListAdapter.getSelectedPosition() == 0) ? null : searchBoardListAdapter.getSelectedBoard());
        }
    }

    @Override
    public void suggest(String keyword) {
        // The generation is bumped before the empty check, so clearing the text also cancels any
        // pending suggestion reply.
        final int generation = ++suggestGeneration;

        if (TextUtils.isEmpty(keyword)) {
            recentKeywords();
            return;
        }

        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.ArticleSearchSuggest);
        builder.addParams("url", RuntimeEnvironment.env.network.getSearchSuggestUrl());
        builder.addParams("query", Uri.encode(keyword));
        builder.addParams("service", RuntimeEnvironment.SEARCH_SERVICE_ALIAS);
        builder.addParams("page_size", 10);
        builder.setCallBack(new NeNetworkCallBack<String[]>() {
            @Override
            public void onResult(NeNetworkResponse<String[]> response) {

                // Only the latest suggestion request may change the panel.
                if (generation != suggestGeneration) {
                    return;
                }

                if (response.isSuccess()) {

                    List<String> keywords = Arrays.asList(response.getResult());
                    // The server is asked for 10 suggestions, and the client also trims the list
                    // to 10.
                    if (keywords.size() > 10) {
                        keywords = keywords.subList(0, 10);
                    }

                    suggestKeywordAdapter.setKeywords(keywords);
                    suggestKeywordAdapter.notifyDataSetChanged();
                    // Shows the suggestion list. An empty list falls back to the recent-keyword
                    // panel through checkEmptyPrepare.
                    suggestKeywords();
                }
            }
        });

		Ne.Companion.get().postWorkAsync(builder.toWork());
	}

    @Override
    protected void toTheTop() {
        super.toTheTop();

        // After the parent's handling, the result list also returns to its first row.
        boardSearchResult.scrollToPosition(0);
    }

}
