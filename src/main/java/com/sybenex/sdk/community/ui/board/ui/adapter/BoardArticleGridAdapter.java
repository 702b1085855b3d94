/*
 * Shows board articles in a RecyclerView as image cards, using the video-item layout for video
 * boards. The adapter owns the article list. clear and add only change that list, while setNoMore
 * also refreshes every item, so after clear or add the caller must notify the adapter itself. When
 * isLandScape is set, cards are paired into rows of two: creation sizes the image from half the
 * parent width, and binding sets first-row top margins, side padding and the divider by position.
 * Tapping a card bumps its in-memory hit count, redraws it and opens the article URI through IUri.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.utils.Nc2HtmlUtils;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.BoardConstants;
import com.sybenex.sdk.community.ui.board.common.article.ArticleUriBuilder;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.utils.CLog;

import java.util.ArrayList;
import java.util.List;

public class BoardArticleGridAdapter extends BoardArticleAdapter<BoardArticleGridAdapter.ArticleGridViewHolder> {
    /**
     * Half the parent's measured width in pixels, computed in onCreateViewHolder and used only for
     * the landscape image height.
     */
    int width, height = 0;

    /**
     * Holds the card's views, looked up once in the constructor; the superclass constructor
     * applies the theme before these lookups run.
     */
    public static class ArticleGridViewHolder extends BViewHolder {
        View boardArticleListImageDivider;
        View boardArticleListImageDividerBottom;
        ImageView boardArticleListImage;
        TextView boardArticleListImageTitle;
        TextView boardArticleListImageWriter;
        ImageView boardArticleListImageWriterEmoticon;
        TextView boardArticleListImageInfo;

        public ArticleGridViewHolder(@NonNull View itemView) {
            super(itemView);

            boardArticleListImageTitle = (TextView) itemView.findViewById(R.id.boardArticleListImageTitle);
            boardArticleListImage = (ImageView) itemView.findViewById(R.id.boardArticleListImage);
            boardArticleListImageDivider = itemView.findViewById(R.id.boardArticleListImageDivider);
            boardArticleListImageDividerBottom = itemView.findViewById(R.id.boardArticleListImageDividerBottom);

            boardArticleListImageWriter = (TextView) itemView.findViewById(R.id.boardArticleListImageWriter);
            boardArticleListImageInfo = (TextView) itemView.findViewById(R.id.boardArticleListImageInfo);
            boardArticleListImageWriterEmoticon = itemView.findViewById(R.id.boardArticleListImageWriterEmoticon);
        }

        /**
         * Fills every card view from the article, resetting each view whose content an earlier
         * article may have left on a recycled holder.
         */
        public void onBind(final Nc2Article article) {
            boardArticleListImageTitle.setText(Nc2HtmlUtils.unescape(article.title));

            if (article.hasThumbnail) {
                Glide.with(boardArticleListImage.getContext()).load(article.thumbnailUrl).into(boardArticleListImage);
            } else {
                // Clearing cancels any pending Glide load for this view, so a recycled card does
                // not later show another article's thumbnail; the placeholder is then set as the
                // background.
                Glide.with(boardArticleListImage.getContext()).clear(boardArticleListImage);
                boardArticleListImage.setImageDrawable(null);
                boardArticleListImage.setBackgroundResource(R.drawable.ncc_image_placeholder);
            }

            // A null writer or any other failure here is caught and logged, so the hit count below
            // is still set.
            try {
                // Admin writers with an emoticon URL show that image instead of the name; all
                // other writers show the display name, and the emoticon is hidden.
                if (article.writer.adminUser && !TextUtils.isEmpty(article.writer.emoticonUrl)) {
                    boardArticleListImageWriterEmoticon.setVisibility(View.VISIBLE);
                    boardArticleListImageWriter.setVisibility(View.GONE);
                    CLog.e(TAG, "writer.emoticonUrl = %s", article.writer.emoticonUrl);
                    Glide.with(boardArticleListImage.getContext()).load(article.writer.emoticonUrl).into(boardArticleListImageWriterEmoticon);
                } else {
                    boardArticleListImageWriterEmoticon.setVisibility(View.GONE);
                    boardArticleListImageWriter.setVisibility(View.VISIBLE);
                    boardArticleListImageWriter.setText(article.writer.getDisplayName());
                }
            } catch (Exception e) {
                CLog.e(TAG, e);
            }
            boardArticleListImageInfo.setText(
                    String.format(itemView.getContext().getString(R.string.nc2_hit_count_grid),  // 조회
                            BoardConstants.COMMA.format(article.hitCount)));
        }
    }

    private List<Nc2Article> articleList = new ArrayList<>();
    private Nc2Board nc2Board;
    private boolean isSearchMode = false;
    private boolean isNoMore = true;
    private static final String TAG = BoardArticleGridAdapter.class.getSimpleName();
    /**
     * Defaults to true and keeps that value when CommunityUI has no community view.
     */
    private boolean isLandScape = true;
    private boolean isVideoBoard = false;
    /**
     * Pixel size from boardArticleGridPadding, used as the outer side padding and the first-row
     * top margin.
     */
    int padding = 0;

    public BoardArticleGridAdapter(BCommunityView bCommunityView, Nc2Board nc2Board) {
        this.nc2Board = nc2Board;
        this.bCommunityView = bCommunityView;

        if (CommunityUI.communityView() != null) {
            // True only when the status reports orientation 0.
            isLandScape = (CommunityUI.communityView().status().getOrientation() == 0);
        }
        padding = bCommunityView.getResources().getDimensionPixelOffset(R.dimen.boardArticleGridPadding);
    }

    public BoardArticleGridAdapter(BCommunityView bCommunityView, Nc2Board nc2Board, boolean isVideo) {
        this(bCommunityView, nc2Board);
        this.isVideoBoard = isVideo;
    }

    @Override
    public long getLastId() {
        // Reads the last element, so at least one article must have been added; on an empty list
        // get(-1) throws IndexOutOfBoundsException.
        return articleList.get(getItemCount() - 1).articleId;
    }

    @Override
    public boolean isNoMore() {
        return isNoMore;
    }

    @Override
    public void setNoMore(boolean isNoMore) {
        this.isNoMore = isNoMore;
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        articleList.clear();
    }

    @Override
    public void add(Nc2Article article) {
        articleList.add(article);
    }

    @Override
    public void add(List<Nc2Article> articleList) {
        this.articleList.addAll(articleList);
    }

    @Override
    public int getItemCount() {
        return (articleList == null) ? 0 : articleList.size();
    }

    @Nullable
    @Override
    public ArticleGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).
                inflate(isVideoBoard ? R.layout.board_article_list_video_item : R.layout.board_article_list_image_item, parent, false);
        ArticleGridViewHolder articleGridViewHolder = new ArticleGridViewHolder(convertView);

        if (isLandScape) {
            if (width == 0 || height == 0) {
                width = parent.getMeasuredWidth() / 2;

            }
            // The image height keeps a 119:224 ratio to the half width; for a parent measured at
            // 1080 px, width is 540 and height is 540 * 119 / 224 = 286 after integer division.
            ViewGroup.LayoutParams layoutParams = articleGridViewHolder.boardArticleListImage.getLayoutParams();
            layoutParams.height = width * 119 / 224;
            articleGridViewHolder.boardArticleListImage.setLayoutParams(layoutParams);

        }
        return articleGridViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ArticleGridViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final Nc2Article article = articleList.get(position);

        holder.onBind(article);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This changes only the in-memory article; notifyItemChanged rebinds the card at
                // its bind-time position so the new count shows.
                article.hitCount++;
                notifyItemChanged(position);
                IUri.execute(new ArticleUriBuilder(nc2Board.aliasName, article.articleId)
                        .setTopNotice(article.isTopNotice)
                        .build().toString());
            }
        });

        // In landscape, even positions get left padding and show the divider, while odd positions
        // get right padding and hide it.
        if (isLandScape) {
            if (!isVideoBoard) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

                // Positions 0 and 1 form the first row and get the top margin. Every other card is
                // reset to 0 because holders are reused. Video boards skip this step.
                if (position < 2) {
                    mlp.topMargin = padding;
                } else {
                    mlp.topMargin = 0;
                }

                holder.itemView.setLayoutParams(mlp);
            }

            if (position % 2 == 0) {
                holder.itemView.setPadding(padding, 0, 0, 0);
                holder.boardArticleListImageDivider.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setPadding(0, 0, padding, 0);
                holder.boardArticleListImageDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only delegates to the superclass; nothing is released here, since onBind resets the images
     * and visibility on each bind.
     */
    @Override
    public void onViewRecycled(@NonNull ArticleGridViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
