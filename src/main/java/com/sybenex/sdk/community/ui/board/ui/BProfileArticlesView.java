/*
 * Shows one user's written, commented or scrapped articles in a RecyclerView, with pull-to-refresh
 * and paging in pages of 20. onStart reads the list type, the user id and an optional game user
 * from the view's URI, wires up the views and starts the first reload. reload picks an Nc2User
 * endpoint, and the response callbacks append to articleList, move the previousId cursor forward
 * and set noMore. The inner adapter reads articleList directly, so each change to the list is
 * followed by a notify call. requestSeq ties each response to the refresh that issued it, and
 * nowLoading and noMore decide when scrolling may load another page.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.article.ArticleUriBuilder;
import com.sybenex.sdk.community.ui.board.ui.adapter.BoardArticleListAdapter;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BProfileArticlesView extends BContentsView implements TabChild {

    /**
     * Chosen once per view from the URI; it picks the endpoint, the empty-state text and whether
     * deleted-scrap handling applies.
     */
    enum UserArticleType {
        ALL,
        COMMENTED,
        SCRAPPED
    }

    /**
     * Stays null unless the URI carries a game account id; only the other-user endpoints receive
     * it.
     */
    private Nc2Article.GameUser gameUser;

    Nc2ProfileArticleAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private View empty;
    private TextView emptyLabel;
    private boolean nowLoading;
    private boolean noMore;
    private String uuid;
    private UserArticleType type;
    /**
     * Shared by the adapter and the callbacks; items are only added by responses and removed by
     * refresh or a successful scrap delete.
     */
    List<Nc2Article> articleList = new ArrayList<>();
    /**
     * Paging cursor: -1 asks for the first page, then it holds the id of the last item received
     * (an articleId, or a scrapId for scraps).
     */
    private long previousId = -1;
    /**
     * Generation counter bumped by refresh; each callback compares its captured value so that a
     * response from before a refresh is dropped.
     */
    private int requestSeq;

    public BProfileArticlesView(BCommunityView context, Uri uri) {
        super(context, uri);
    }

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);

        // Enum.valueOf throws if the parameter is not exactly one of the three constant names.
        type = UserArticleType.valueOf(IUri.getParam(this.uri, IUri.Param.profileArticleType));
        uuid = IUri.getParam(this.uri, IUri.Param.userId);

        // Game user identification for another user's profile
        String gameAccountId = IUri.getParam(this.uri, IUri.Param.gameAccountId);
        if (!TextUtils.isEmpty(gameAccountId)) {
            this.gameUser = new Nc2Article.GameUser();
            this.gameUser.gameUserUid = gameAccountId;

            // The server and character ids are only read when a game account id is present.
            this.gameUser.gameServerId = IUri.getParamInteger(this.uri, IUri.Param.serverId);
            this.gameUser.gameCharacterId = IUri.getParam(this.uri, IUri.Param.characterId);
        }

        listView = (RecyclerView) findViewById(R.id.boardSwipeRefreshRecyclerView);
        // This listener only passes the first visible position and vertical delta up to the
        // parent; paging is handled by the second listener.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // layoutManager is assigned below in this same method, before the list can scroll.
                parents().onScrollContents(layoutManager.findFirstVisibleItemPosition(), dy);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter = new Nc2ProfileArticleAdapter());
        empty = findViewById(android.R.id.empty);
        emptyLabel = (TextView) findViewById(R.id.nc2_empty);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging runs only after the first page has arrived, while no request is in flight
                // and the last page was full.
                if(articleList != null && articleList.size() != 0 && !nowLoading && !noMore) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                    // For example, with 20 items loaded, seeing position 19 triggers the next page
                    // from the current previousId.
                    boolean lastRowVisible = layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
                    if (lastRowVisible) {
                        reload();
                    }
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.boardSwipeRefreshLayout);
        IUTheme.setThemedSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The overlay opened here is closed by whichever response callback answers the first
        // request.
        openOverlayProgress(true);
        reload();
    }

    /**
     * Resets the cursor and flags before clearing, and bumps requestSeq so a late response from an
     * older request cannot append to the new list.
     */
    public void refresh() {
        previousId = -1;
        requestSeq++;
        noMore = false;
        articleList.clear();
        adapter.notifyDataSetChanged();
        reload();
    }

    /**
     * Sets nowLoading before the call; only a response callback clears it again, so scroll paging
     * stays blocked until an answer arrives.
     */
    void reload() {
        nowLoading = true;
        // For your own profile the session-scoped endpoints are used without a user id; other
        // users are requested by uuid and game user.
        boolean isMe = BSession.get().getUserId().equals(uuid);

        if (type == UserArticleType.ALL) {
            emptyLabel.setText(R.string.nc2_empty_user_article);
            if (isMe) {
                Nc2User.getArticleList(previousId, 20, callBack());
            } else {
                Nc2User.getArticleList(uuid, gameUser, previousId, 20, callBack());
            }
        } else if (type == UserArticleType.COMMENTED) {
            emptyLabel.setText(R.string.nc2_empty_user_comment);
            if (isMe) {
                Nc2User.getCommentedArticleList(previousId, 20, callBack());
            } else {
                Nc2User.getCommentedArticleList(uuid, gameUser, previousId, 20, callBack());
            }
        } else if (type == UserArticleType.SCRAPPED) {
            emptyLabel.setText(R.string.nc2_empty_bookmark);
            final int seq = requestSeq;
            Nc2User.getScrapList(previousId, 20, new Nc2ApiCallback<Nc2User.Scrap[]>() {
                @Override
                public void onResult(Nc2ApiResponse<Nc2User.Scrap[]> response) {
                    // A response from before the last refresh is ignored entirely and leaves the
                    // flags and progress untouched.
                    if (seq != requestSeq) {
                        return;
                    }
                    if (response.isSuccess()) {
                        // A short page ends paging, for example 13 results set noMore so no
                        // further scroll request is made.
                        if (response.result.length < 20) {
                            noMore = true;
                        }

                        for(Nc2User.Scrap item : response.result) {
                            Nc2Article article = item.article;
                            // The board and scrap id are copied onto the article so the adapter
                            // can show the board name and later delete the scrap.
                            article.board = item.board;
                            article._scrapId = item.scrapId;
                            articleList.add(article);
                            previousId = item.scrapId;
                        }
                        adapter.isShowingBookmark = true;
                        // This path adds to articleList directly instead of calling onResult;
                        // setNoMore's notifyDataSetChanged is what refreshes the list.
                        adapter.setNoMore(noMore);
                    } else {
                        emptyLabel.setText(R.string.nc2_error_on_contents);
                    }

                    checkEmpty();
                    swipeRefreshLayout.setRefreshing(false);
                    nowLoading = false;
                    closeOverlayProgress();
                }
            });
        }
    }

    /**
     * Builds a fresh callback per request, capturing the current requestSeq for the staleness
     * check.
     */
    private Nc2ApiCallback<Nc2Article.UserArticleList[]> callBack() {
        final int seq = requestSeq;
        return new Nc2ApiCallback<Nc2Article.UserArticleList[]>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Article.UserArticleList[]> response) {
                if (seq != requestSeq) {
                    return;
                }
                if (response.isSuccess()) {
                    if (response.result.length < 20) {
                        noMore = true;
                    }

                    // Items are collected first and handed to onResult, which appends them and
                    // refreshes the adapter in one step.
                    List<Nc2Article> tempList = new ArrayList<>();
                    for(Nc2Article.UserArticleList item : response.result) {
                        Nc2Article article = item.article;
                        article.board = item.board;
                        tempList.add(article);
                        previousId = item.article.articleId;
                    }

                    BProfileArticlesView.this.onResult(tempList);
                } else {
                    // On failure the list keeps what it had; the label change only shows if the
                    // list is still empty.
                    emptyLabel.setText(R.string.nc2_error_on_contents);
                }

                checkEmpty();
                nowLoading = false;
                closeOverlayProgress();;
            }
        };
    }

    /**
     * Appends a page, stops the pull-to-refresh spinner and updates the adapter's footer state.
     */
    void onResult(List<Nc2Article> list) {
        swipeRefreshLayout.setRefreshing(false);

        articleList.addAll(list);
        adapter.notifyDataSetChanged();
        adapter.setNoMore(noMore);

        checkEmpty();
    }

    @Override
    public int layout() {
        return R.layout.board_swipe_refresh_recyclerview;
    }

    @Override
    public void onSelectedTab() {
        // Re-reports the current first visible position to the parent with a zero scroll delta
        // when this tab becomes selected.
        parents().onScrollContents(layoutManager.findFirstVisibleItemPosition(), 0);
    }

    /**
     * Reads articleList from the enclosing view rather than holding its own copy.
     */
    public class Nc2ProfileArticleAdapter extends RecyclerView.Adapter<BoardArticleListAdapter.ArticleListViewHolder> {
        boolean isShowingBookmark;
        /**
         * Starts as true so no loading footer shows before the first response.
         */
        private boolean isNoMore = true;

        public Nc2Article getItem(int position) {
            return articleList.get(position);
        }

        /**
         * Removes the row only after the server confirms; on failure the list is left as it was
         * and only the overlay closes.
         */
        private void deleteScrap(final Nc2Article article, final int position) {
            openOverlayProgress();
            Nc2User.deleteScrap(article._scrapId, new Nc2ApiCallback<Long>() {
                @Override
                public void onResult(Nc2ApiResponse<Long> deleteResponse) {
                    if(deleteResponse.isSuccess()) {
                        articleList.remove(position);
                        Nc2ProfileArticleAdapter.this.notifyDataSetChanged();

                        checkEmpty();
                    }
                    closeOverlayProgress();
                }
            });
        }

        // Guild boards (type 10, 11) are only open to writers of the same game group as the session
        private boolean isMissingPermission(Nc2Article article, Nc2Board board) {
            // Board types 10 and 11 need a match; any other board, or a board missing from the
            // cache, is not blocked here.
            if(board != null && (board.boardType == 10 || board.boardType == 11)) {
                if(BSession.get().getGameInfo() != null && !TextUtils.isEmpty(BSession.get().getGameInfo().groupId)) {
                    // For example, session group "g1" and writer group "g1" allow access; a writer
                    // with no game user or a different group is refused.
                    if (article.writer.gameUser != null && !TextUtils.isEmpty(article.writer.gameUser.gameGroupId) &&
                            TextUtils.equals(article.writer.gameUser.gameGroupId, BSession.get().getGameInfo().groupId)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public BoardArticleListAdapter.ArticleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BoardArticleListAdapter.ArticleListViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.board_article_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BoardArticleListAdapter.ArticleListViewHolder holder, final int position) {
            final Nc2Article article = getItem(position);
            // Only scrapped lists treat a "DELETE_USER" status as deleted; the same status in
            // other lists is shown normally.
            boolean isDeleted = type == UserArticleType.SCRAPPED && article.statusCode.equals("DELETE_USER");
            holder.onBind(article, isDeleted);
            onBindInternal(article, holder);

            if (isShowingBookmark) {
                holder.boardArticleListItemBookmark.setVisibility(View.VISIBLE);
            } else {
                holder.boardArticleListItemBookmark.setVisibility(View.GONE);
            }

            // A deleted article cannot be opened; tapping the row or its comment area offers
            // removing the scrap instead.
            if (isDeleted) {
                holder.boardArticleListItemTitle.setText(R.string.nc2_deleted_article);
                holder.boardArticleListItemBookmark.setImageResource(R.drawable.ic_ncc_bookmark_normal);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IUThemeDialog.alert(getActivity(), R.string.nc2_deleted_article, R.string.nc2_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteScrap(article, position);
                            }
                        });
                    }
                });
                holder.boardArticleListItemCommentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IUThemeDialog.alert(getActivity(), R.string.nc2_deleted_article, R.string.nc2_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteScrap(article, position);
                            }
                        });
                    }
                });
            } else {
                holder.boardArticleListItemBookmark.setImageResource(R.drawable.ic_ncc_bookmark_highlight);
                holder.itemView.setAlpha(1f);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The board is looked up by alias in the shared board cache; the
                        // permission check comes first, then a cache miss stops navigation with a
                        // toast.
                        Nc2Board board = (Nc2Board) ((Map) BCache.CacheType.BOARD.cache).get(article.boardAlias);
                        if (isMissingPermission(article, board)) {
                            IUThemeDialog.alert(getActivity(), getActivity().getString(R.string.nc2_missing_permission_guild_common), R.string.nc2_confirm, null);
                            return;
                        }
                        if (board == null) {
                            IUUtil.showToast(getActivity(), R.string.nc2_unable_load_article);
                            return;
                        }

                        // The target board comes from the cached board's aliasName, while the
                        // article's own alias is also passed to the builder.
                        String uri = new ArticleUriBuilder(board.aliasName, article.articleId)
                                .setArticleBoardAlias(article.boardAlias)
                                .setTopNotice(article.isTopNotice)
                                .build()
                                .toString();
                        IUri.execute(uri);
                    }
                });

                // The bookmark button only removes the scrap once the user confirms; the cancel
                // handler does nothing.
                if (isShowingBookmark) {
                    holder.boardArticleListItemBookmark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IUThemeDialog.alert(getActivity(), getActivity().getString(R.string.nc2_alert_cancel_bookmark),
                                    R.string.nc2_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteScrap(article, position);
                                        }
                                    }, R.string.nc2_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                    });
                }

                holder.boardArticleListItemCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the row click, a cache miss here does not stop navigation; the
                        // URI is built from the article's alias with comment focus.
                        Nc2Board board = (Nc2Board) ((Map) BCache.CacheType.BOARD.cache).get(article.boardAlias);
                        if(isMissingPermission(article, board)) {
                            IUThemeDialog.alert(getActivity(), getActivity().getString(R.string.nc2_missing_permission_guild_common), R.string.nc2_confirm, null);
                            return;
                        }

                        String uri;
                        ArticleUriBuilder articleUriBuilder;
                        if (board == null || !(board.boardType == 11 || board.boardType == 10)) {
                            articleUriBuilder = new ArticleUriBuilder(article.boardAlias, article.articleId).setFocusedComment(true);
                        } else {
                            // For guild boards the board name is added as a URL-encoded title.
                            articleUriBuilder = new ArticleUriBuilder(article.boardAlias, article.articleId).setFocusedComment(true).setTitle(URLEncoder.encode(board.boardName));
                        }

                        uri = articleUriBuilder
                                .setArticleBoardAlias(article.boardAlias)
                                .setTopNotice(article.isTopNotice)
                                .build()
                                .toString();
                        IUri.execute(uri);
                    }
                });
            }


            if(holder.boardArticleListItemProgress != null) {
                // The last row carries the loading footer while more pages may follow.
                if (position == getItemCount() - 1 && !isNoMore) {
                    holder.boardArticleListItemProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.boardArticleListItemProgress.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, so they move when an item is removed.
            return position;
        }

        @Override
        public int getItemCount() {
            // articleList is created with the view, so the null branch gives an empty list.
            return articleList == null ? 0 : articleList.size();
        }

        public boolean isNoMore() {
            return isNoMore;
        }

        /**
         * Also triggers a full rebind so the footer on the last row updates.
         */
        public void setNoMore(boolean noMore) {
            this.isNoMore = noMore;
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps the whole refresh layout for the empty view, so only one of the two is visible at a
     * time.
     */
    private void checkEmpty() {
        if (articleList.size() == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on article.board having been set by the loaders; an empty board name hides both the
     * name and its separator dot.
     */
    public static void onBindInternal(Nc2Article article, BoardArticleListAdapter.ArticleListViewHolder holder) {
        if (!TextUtils.isEmpty(article.board.boardName)) {
            holder.boardArticleListItemBoardName.setVisibility(View.VISIBLE);
            holder.boardArticleListItemBoardNameDot.setVisibility(View.VISIBLE);
            holder.boardArticleListItemBoardName.setText(article.board.boardName);

        } else {
            holder.boardArticleListItemBoardName.setVisibility(View.GONE);
            holder.boardArticleListItemBoardNameDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void toTheTop() {
        // Jumps without animation to the first row.
        listView.scrollToPosition(0);
    }
}
