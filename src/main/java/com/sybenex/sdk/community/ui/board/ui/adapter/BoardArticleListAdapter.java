/*
 * Feeds a RecyclerView with a board's article rows, optionally led by one horizontal strip of top
 * notices. Articles live in articleList; when noticeList is non-empty, adapter position 0 is the
 * notice strip (view type 1) and every article shifts down one, so adapter position p reads
 * articleList index p-1. Callers append pages with add(List), use getLastId as the next-page
 * cursor and call setNoMore to hide the progress view on the last row. setNoticeList must have
 * stored its list view and response before the notice row binds, since the strip's holder builds
 * its adapter from them. Taps on a row or its comment area build an article URI and pass it to
 * IUri.execute.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2TopNotice;
import com.sybenex.sdk.community.board.utils.Nc2HtmlUtils;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.BDateUtil;
import com.sybenex.sdk.community.ui.board.common.BoardConstants;
import com.sybenex.sdk.community.ui.board.common.article.ArticleUriBuilder;
import com.sybenex.sdk.community.ui.board.ui.BArticleListView;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoardArticleListAdapter extends BoardArticleAdapter<BoardArticleListAdapter.ArticleListViewHolder> {

	/**
	 * Loaded articles in display order; adapter positions map onto it with a one-row offset
	 * whenever the notice strip is shown.
	 */
	private List<Nc2Article> articleList = new ArrayList<>();
	/**
	 * Holds at most five notices, set by setNoticeList; being non-empty is what adds the extra
	 * header row at position 0.
	 */
	private List<Nc2TopNotice> noticeList = new ArrayList<>();

	private boolean isSearchMode = false;
	/**
	 * Set through setNoMore; while false, the row of the last article shows its progress view.
	 */
	private boolean isNoMore = false;
	protected Nc2Board nc2Board;
	BArticleListView articleListView;
	/**
	 * Kept so TopNoticeViewPagerHolder can build a TopNoticeAdapter from it when the header row
	 * binds.
	 */
	Nc2ApiResponse<Nc2TopNotice[]> response;

    private int selectedCategoryId;
    private String selectedCategoryName;

	public BoardArticleListAdapter(BCommunityView bCommunityView, Nc2Board nc2Board) {
		this.nc2Board = nc2Board;
		this.bCommunityView = bCommunityView;
	}

	public BoardArticleListAdapter(BCommunityView bCommunityView, Nc2Board nc2Board, boolean isSearchMode) {
		this(bCommunityView, nc2Board);
		this.isSearchMode = isSearchMode;
	}

	@Override
	public void add(Nc2Article article) {
		// Appends without any change notification, unlike the list overload below.
		articleList.add(article);
	}

	@Override
	public void add(List<Nc2Article> articles) {
		int startIndex = articleList.size();
		articleList.addAll(articles);
		// The insert range is shifted past the notice row: with a notice strip and 10 articles,
		// adding 5 reports positions 11 to 15.
		notifyItemRangeInserted(startIndex + (hasTopNotice() ? 1 : 0), articles.size());
	}

	@Override
	public void clear() {
		// Only articles are dropped; noticeList is kept, so the notice row stays after a clear.
		articleList.clear();
		notifyDataSetChanged();
	}

	public Nc2Article getItem(int position) {
		// Indexes articleList directly, so a caller holding an adapter position must subtract one
		// when a notice row is shown.
		return articleList.get(position);
	}

	@Override
	public int getItemCount() {
		// Articles plus one row for the whole notice strip, however many notices it holds.
		return articleList.size() + (hasTopNotice() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
	    // Type 1 is the notice strip and type 0 an article row; onCreateViewHolder sends every
	    // non-zero type to the notice holder.
	    if(hasTopNotice() && position == 0) {
	        return 1;
        }
		return 0;
	}

	@Override
	public long getLastId() {
		// Id of the newest-loaded (last) article, or 0 when empty; it also picks which row shows
		// the progress view.
		return articleList.size() == 0 ? 0 : articleList.get(articleList.size() - 1).articleId;
	}

	public boolean hasArticleList() {
		return articleList != null && articleList.size() > 0;
	}

	public boolean hasTopNotice() {
		return noticeList != null && noticeList.size() > 0;
	}

    @Override
    public boolean isNoMore() {
        return isNoMore;
    }

    @Override
	public void onBindViewHolder(ArticleListViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
        // Position 0 with notices present was created as a TopNoticeViewPagerHolder, which makes
        // this cast hold.
        if(hasTopNotice() && position == 0) {
            ((TopNoticeViewPagerHolder) holder).onBind();
        } else {
            // Removes the header offset: with notices, position 3 reads articleList index 2.
            final Nc2Article article = articleList.get(position - (hasTopNotice() ? 1 : 0));
            // With no board set, each article's own alias is used, so a list mixing boards still
            // opens each article on its board.
            final String boardAlias = (nc2Board == null) ? article.boardAlias : nc2Board.aliasName;

            holder.onBind(article, nc2Board, isSearchMode);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raises the hit count locally and rebinds the row so the new count shows
                    // before navigating away; position is the value captured at bind time.
                    article.hitCount++;
                    notifyItemChanged(position);

                    ArticleUriBuilder builder;
                    // Top notices carry their notice category id and use the navigation title;
                    // otherwise board types 10 and 11 use the board name as title and all others
                    // the navigation title, URL-encoded because it goes into the URI.
                    if (article.isTopNotice) {
                        builder = new ArticleUriBuilder(boardAlias, article.articleId)
                                .setArticleBoardAlias(article.boardAlias)
                                .setTopNotice(true)
                                .setTopNoticeCategoryId(article.topNoticeCategoryId)
                                .setTitle(URLEncoder.encode(bCommunityView.getNavigationView().getTitle()));
                    } else {
                        if(nc2Board != null && (nc2Board.boardType == 11 || nc2Board.boardType == 10)) {
                            builder = new ArticleUriBuilder(boardAlias, article.articleId)
                                    .setTitle(URLEncoder.encode(nc2Board.boardName));
                        } else {
                            builder = new ArticleUriBuilder(boardAlias, article.articleId)
                                    .setTitle(URLEncoder.encode(bCommunityView.getNavigationView().getTitle()));
                        }
                        builder = builder.setArticleBoardAlias(article.boardAlias)
                                .setTopNotice(article.isTopNotice);
                    }

                    IUri.execute(builder.build().toString());
                }
            });

            // The comment area opens the same article, flagged to focus its comments, with the
            // same title choice as the row tap.
            holder.boardArticleListItemCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleUriBuilder articleUriBuilder;
                    String title;
                    if(nc2Board != null && (nc2Board.boardType == 11 || nc2Board.boardType == 10)) {
                        // open the article with its comments focused
                        articleUriBuilder = new ArticleUriBuilder(boardAlias, article.articleId).setFocusedComment(true);
                        title = nc2Board.boardName;
                    } else {
                        // open the article with its comments focused
                        articleUriBuilder = new ArticleUriBuilder(boardAlias, article.articleId).setFocusedComment(true);
                        title = bCommunityView.getNavigationView().getTitle();
                    }
                    IUri.execute(articleUriBuilder.setTitle(URLEncoder.encode(title))
                            .setArticleBoardAlias(article.boardAlias)
                            .setTopNotice(article.isTopNotice)
                            .build()
                            .toString());
                }
            });

            // Shown only on the row whose id matches the last article id while more pages may
            // come; the null check covers a layout without this view.
            if (holder.boardArticleListItemProgress != null)
                holder.boardArticleListItemProgress.setVisibility((getLastId() == article.articleId && !isNoMore) ? View.VISIBLE : View.GONE);
        }

	}

    @Override
    public ArticleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ArticleListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_article_list_item, parent, false));
            default:
                // Any non-zero type inflates the notice layout; its holder still runs the article
                // view lookups, which find nothing there.
                return new TopNoticeViewPagerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_article_top_notice, parent, false));
        }
    }

    @Override
	public void onViewRecycled(ArticleListViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public void setNoMore(boolean isNoMore) {
		// Full rebind so the progress view on the last row appears or disappears at once.
		this.isNoMore = isNoMore;
		notifyDataSetChanged();
	}

	public void setNoticeList(BArticleListView articleListView, Nc2ApiResponse<Nc2TopNotice[]> nc2ApiResponse) {
		// A null or empty result returns early and leaves any earlier notices and response in
		// place; no change notification is sent here either.
		if (nc2ApiResponse.result == null || nc2ApiResponse.result.length == 0) {
			return ;
		}

		this.articleListView = articleListView;
		this.response = nc2ApiResponse;

		// The array is copied into a new list, and more than five notices are cut to the first
		// five through a subList view of that copy.
		List<Nc2TopNotice> copyList = new ArrayList<>(Arrays.asList(nc2ApiResponse.result));
		if (copyList.size() > 5) {
			this.noticeList = copyList.subList(0, 5);
		} else {
			this.noticeList = copyList;
		}
	}

    /**
     * Looks up every article-row view once and fills them from an Nc2Article in onBind; all the
     * simpler onBind overloads route to the four-argument one.
     */
    public static class ArticleListViewHolder extends BViewHolder {

		public View boardArticleListItemTitleLayout;
		public View boardArticleListItemCommentLayout;

		public TextView boardArticleListItemTitle;
		public TextView boardArticleListItemCreated;
		public TextView boardArticleListItemCommentCount;
		public ImageView boardArticleListItemImage;
		public ImageView boardArticleListItemCommentIcon;
		public View boardArticleListItemImageLayout;
		public ImageView boardArticleListItemImagePlay;
        public View boardArticleListItemImagePlayOverlay;
		public ImageView boardArticleListItemBookmark;
		public ImageView boardArticleListItemEmoticon;
		public TextView boardArticleListItemWriterGame;
		public TextView boardArticleListItemWriterNP;
		public TextView boardArticleListItemBoardName;
		public TextView boardArticleListItemBoardNameDot;
		public View boardArticleListItemProgress;
		public TextView boardArticleListItemInfo;
		public View boardArticleListTotal;
		public TextView boardArticleListTotalCount;

		/**
		 * The emoticon load started by the last bind, kept so the next bind can cancel it before a
		 * recycled row shows another article.
		 */
		private SimpleTarget<Bitmap> emoticonTarget;

		public ArticleListViewHolder(View view) {
			super(view);
			boardArticleListItemTitleLayout = view.findViewById(R.id.boardArticleListItemTitleLayout);
			boardArticleListItemCommentLayout = view.findViewById(R.id.boardArticleListItemCommentLayout);

			boardArticleListItemTitle = (TextView) view.findViewById(R.id.boardArticleListItemTitle);
			boardArticleListItemCreated = (TextView) view.findViewById(R.id.boardArticleListItemCreated);
			boardArticleListItemCommentCount = (TextView) view.findViewById(R.id.boardArticleListItemCommentCount);
			boardArticleListItemImage = (ImageView) view.findViewById(R.id.boardArticleListItemImage);
			boardArticleListItemCommentIcon = (ImageView) view.findViewById(R.id.boardArticleListItemCommentIcon);
			boardArticleListItemImageLayout = view.findViewById(R.id.boardArticleListItemImageLayout);
			boardArticleListItemImagePlay = (ImageView) view.findViewById(R.id.boardArticleListItemImagePlay);
			boardArticleListItemImagePlayOverlay = view.findViewById(R.id.boardArticleListItemImagePlayOverlay);
			boardArticleListItemBookmark = (ImageView) view.findViewById(R.id.boardArticleListItemBookmark);
			boardArticleListItemEmoticon = (ImageView) view.findViewById(R.id.boardArticleListItemEmoticon);
			boardArticleListItemWriterGame = (TextView) view.findViewById(R.id.boardArticleListItemWriterGame);
			boardArticleListItemWriterNP = (TextView) view.findViewById(R.id.boardArticleListItemWriterNP);
			boardArticleListItemBoardName = (TextView) view.findViewById(R.id.boardArticleListItemBoardName);
			boardArticleListItemBoardNameDot = (TextView) view.findViewById(R.id.boardArticleListItemBoardNameDot);
			boardArticleListItemProgress = view.findViewById(R.id.boardArticleListItemProgress);
			boardArticleListItemInfo = (TextView) view.findViewById(R.id.boardArticleListItemInfo);

			boardArticleListTotal = view.findViewById(R.id.boardArticleListTotal);
			boardArticleListTotalCount = (TextView) view.findViewById(R.id.boardArticleListTotalCount);
		}

		/**
		 * Group arguments are walked recursively and only their leaf children are enabled or
		 * disabled, while non-group arguments get 0.5 alpha when blocked; for example the bookmark
		 * ImageView fades, but leaves inside the title layout are only disabled.
		 */
		private void setDisableOrHalfAlphaChildView(boolean isBlocked, View... views) {
			for (View view : views) {
				if( view instanceof ViewGroup) {
					for( int i=0, max=((ViewGroup) view).getChildCount(); i<max; i++ ) {
						View childAt = ((ViewGroup) view).getChildAt(i);

						if(childAt instanceof ViewGroup) {
							setDisableOrHalfAlphaChildView(isBlocked, childAt);
						} else {
							childAt.setEnabled(!isBlocked);
						}

					}
				} else {
					view.setAlpha(isBlocked ? 0.5f : 1.0f);
				}
			}
		}

		/**
		 * Binds with no board, outside search mode and not blocked.
		 */
		public void onBind(final Nc2Article article) {
			onBind(article, null, false, false);
		}

		public void onBind(final Nc2Article article, Nc2Board board, boolean isSearchMode) {
			onBind(article, board, isSearchMode, false);
		}

        /**
         * Blocked state is applied first, then title, counts, date, thumbnail, emoticon, writer
         * and comment area in turn.
         */
        public void onBind(final Nc2Article article, Nc2Board board, boolean isSearchMode, boolean isBlocked) {
		    setDisableOrHalfAlphaChildView(isBlocked,
                    boardArticleListItemBookmark,
                    boardArticleListItemImage,
                    boardArticleListItemCommentIcon,
                    boardArticleListItemImageLayout,
                    boardArticleListItemTitleLayout,
                    boardArticleListItemCommentLayout);

			// Search-mode titles are parsed as HTML into a spannable; otherwise the title goes
			// through Nc2HtmlUtils.unescape and is set as plain text.
			if (isSearchMode) {
                boardArticleListItemTitle.setText(Html.fromHtml(article.title), TextView.BufferType.SPANNABLE);
			} else {
                boardArticleListItemTitle.setText(Nc2HtmlUtils.unescape(article.title));
			}
			// The hit count is grouped with BoardConstants.COMMA and placed into the
			// nc2_hit_count_grid string resource.
			boardArticleListItemInfo.setText(String.format(boardArticleListItemInfo.getContext().getString(R.string.nc2_hit_count_grid), BoardConstants.COMMA.format(article.hitCount)));
			boardArticleListItemCreated.setText(BDateUtil.getDisplayCreatedTimeTimeLineType(boardArticleListItemCreated.getContext(), BDateUtil.timestampToMillisec(article.postDate), false));

			// No thumbnail for top notices, for board type 2, or for articles without one.
			if(article.isTopNotice || (board != null && board.boardType == 2) || !article.hasThumbnail) {
				boardArticleListItemImageLayout.setVisibility(View.GONE);
			} else {

				// Hidden until Glide reports the image ready, so a failed load never shows an
				// empty frame; both callbacks return false so Glide still handles the result
				// itself.
				boardArticleListItemImageLayout.setVisibility(View.GONE);

				Glide.with(boardArticleListItemImageLayout.getContext())
						.load(article.thumbnailUrl)
						.addListener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								boardArticleListItemImageLayout.setVisibility(View.GONE);
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								boardArticleListItemImageLayout.setVisibility(View.VISIBLE);
								return false;
							}
						}).into(boardArticleListItemImage);


				// Thumbnails that IUUtil takes for YouTube get the play icon and overlay; the else
				// branch clears them from a recycled row.
				if(IUUtil.isYoutubeThumbnailUrl(article.thumbnailUrl)) {
					boardArticleListItemImagePlay.setVisibility(View.VISIBLE);
                    boardArticleListItemImagePlayOverlay.setVisibility(View.VISIBLE);
                } else {
					boardArticleListItemImagePlay.setVisibility(View.GONE);
                    boardArticleListItemImagePlayOverlay.setVisibility(View.GONE);
                }
			}

			if (boardArticleListItemEmoticon != null) {
				// Cancels the previous article's load and blanks the bitmap, so a late result
				// can't land on this reused row.
				if (emoticonTarget != null) {
					boardArticleListItemEmoticon.setImageBitmap(null);
					Glide.with(boardArticleListItemEmoticon.getContext()).clear(emoticonTarget);
					emoticonTarget = null;
				}
				if (!TextUtils.isEmpty(article.writer.emoticonUrl)) {
					boardArticleListItemEmoticon.setVisibility(View.VISIBLE);
					RequestBuilder<Bitmap> requestBuilder = Glide.with(boardArticleListItemEmoticon.getContext())
							.asBitmap()
							.load(article.writer.emoticonUrl);
					// Skips both disk and memory caches, so each bind fetches the emoticon again;
					// the bitmap is fit-centered when delivered to the target.
					requestBuilder = requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true));
					emoticonTarget = requestBuilder
							.apply(RequestOptions.fitCenterTransform())
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
									boardArticleListItemEmoticon.setImageBitmap(resource);
								}
							});
				} else {
					boardArticleListItemEmoticon.setVisibility(View.GONE);
				}
			}

			// No writer label for an empty login name or an admin; otherwise exactly one label
			// shows, the game-account one or the NP one.
			if (TextUtils.isEmpty(article.writer.loginUser.name) || article.writer.adminUser) {
				boardArticleListItemWriterNP.setVisibility(View.GONE);
				boardArticleListItemWriterGame.setVisibility(View.GONE);
			} else {
				if (article.writer.isGameAccount()) {
					boardArticleListItemWriterNP.setVisibility(View.GONE);
					boardArticleListItemWriterGame.setVisibility(View.VISIBLE);
					boardArticleListItemWriterGame.setText(article.writer.getDisplayName());
				} else {
					boardArticleListItemWriterNP.setVisibility(View.VISIBLE);
					boardArticleListItemWriterGame.setVisibility(View.GONE);
					boardArticleListItemWriterNP.setText(article.writer.getDisplayName());
				}
			}


			// Top notices hide the comment area; other articles show their comma-grouped comment
			// count.
			if(article.isTopNotice) {
				boardArticleListItemCommentLayout.setVisibility(View.GONE);
			} else {
				boardArticleListItemCommentLayout.setVisibility(View.VISIBLE);
				boardArticleListItemCommentCount.setText(BoardConstants.COMMA.format(article.commentCount));
			}

            // Runs after every view above has been set for this article.
            IUTheme.apply(itemView);
        }

		/**
		 * Binds like the single-argument overload but with the given blocked state.
		 */
		public void onBind(final Nc2Article article, boolean isBlocked) {
			onBind(article, null, false, isBlocked);
		}
	}

    /**
     * Non-static so onBind can read the adapter's stored list view and notice response.
     */
    private class TopNoticeViewPagerHolder extends ArticleListViewHolder {

	    RecyclerView boardTopNoticeViewPager;

        public TopNoticeViewPagerHolder(View view) {
            super(view);
            boardTopNoticeViewPager = (RecyclerView) view.findViewById(R.id.boardTopNoticeViewPager);
        }

        public void onBind() {
            // Each bind creates a fresh layout manager and TopNoticeAdapter from the current
            // response.
            boardTopNoticeViewPager.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            boardTopNoticeViewPager.setAdapter(new TopNoticeAdapter(articleListView, response));
        }
    }
}
