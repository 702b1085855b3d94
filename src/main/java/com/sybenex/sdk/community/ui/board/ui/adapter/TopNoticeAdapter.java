/*
 * Shows up to five pinned top notices as a horizontal row of cards inside an article list view.
 * Each bind fills in the title and a meta line with the writer, relative post time and formatted
 * hit count. For admin writers, an emoticon icon loaded with Glide replaces the name. Card width
 * is a fraction of the parent contents layout width, chosen by how many notices the response
 * holds. A click builds an article URI from the notice and the list's current board and passes it
 * to IUri.execute.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2TopNotice;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.BDateUtil;
import com.sybenex.sdk.community.ui.board.common.BoardConstants;
import com.sybenex.sdk.community.ui.board.common.article.ArticleUriBuilder;
import com.sybenex.sdk.community.ui.board.ui.BArticleListView;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import java.net.URLEncoder;

public class TopNoticeAdapter extends RecyclerView.Adapter<TopNoticeAdapter.TopNoticeViewHolder> {
    /**
     * Supplies the context, the current board and the parent contents layout whose width sizes the
     * cards.
     */
    private BArticleListView articleListView;
    /**
     * The result array is read directly, both for the items and for the width rules.
     */
    private final Nc2ApiResponse<Nc2TopNotice[]> response;

    public TopNoticeAdapter(BArticleListView articleListView, Nc2ApiResponse<Nc2TopNotice[]> response){
        this.articleListView = articleListView;
        this.response = response;
    }

    public Nc2TopNotice getItem(int position) {
        // Reads the raw array; the position stays in range because getItemCount caps it.
        return this.response.result[position];
    }

    @Override
    public TopNoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopNoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_article_top_notice_list, parent, false));
    }

    @Override
    public void onBindViewHolder(TopNoticeViewHolder holder, int position) {
        Nc2TopNotice topNotice = getItem(position);
        holder.boardTopNoticeTitle.setText(topNotice.article.title);
        String writerDateText = BDateUtil.getDisplayCreatedTimeTimeLineType(holder.boardTopNoticeInfo.getContext(),
                BDateUtil.timestampToMillisec(topNotice.article.postDate));
        Nc2Article.Writer writer = topNotice.article.writer;
        // For admin writers the icon takes the place of the name, which is why the text starts
        // with the separator.
        if (writer.adminUser) {
            holder.boardTopNoticeInfo.setText(String.format(" \u00b7 %s \u00b7 %s",
                    writerDateText,
                    String.format(holder.itemView.getContext().getString(R.string.nc2_hit_count_grid), BoardConstants.COMMA.format(topNotice.article.hitCount))
            ));
            // Visibility is reset on each bind because a recycled holder may have hidden the icon
            // for a non-admin writer.
            holder.boardTopNoticeWriterIcon.setVisibility(View.VISIBLE);
            Glide.with(articleListView.getContext())
                    .load(topNotice.article.writer.emoticonUrl)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(holder.boardTopNoticeWriterIcon);
        } else {
            holder.boardTopNoticeInfo.setText(String.format("%s \u00b7 %s \u00b7 %s",
                    writer.getDisplayName(),
                    writerDateText,
                    String.format(holder.itemView.getContext().getString(R.string.nc2_hit_count_grid), BoardConstants.COMMA.format(topNotice.article.hitCount))
            ));
            // GONE removes the icon's space so the name text starts at the left edge.
            holder.boardTopNoticeWriterIcon.setVisibility(View.GONE);
        }
        holder.boardTopNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current board, the notice's own board alias is used and the title stays
                // empty; otherwise the list's board alias and URL-encoded board name are used.
                String alias = articleListView.getBoard() == null ? topNotice.article.boardAlias : articleListView.getBoard().aliasName;
                String title = articleListView.getBoard() == null ? "" : URLEncoder.encode(articleListView.getBoard().boardName);
                // The URI carries the top-notice flag and the notice category id alongside the
                // article's own board alias, which can differ from the alias used to open it.
                IUri.execute(new ArticleUriBuilder(alias, topNotice.article.articleId)
                        .setArticleBoardAlias(topNotice.article.boardAlias)
                        .setTopNotice(true)
                        .setTopNoticeCategoryId(topNotice.notice.category.categoryId)
                        .setTitle(title)
                        .build().toString());
            }
        });

        // Item width depends on how many notices share the strip
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // A single notice fills the whole contents width, and its card margins are left as
        // inflated.
        if(response.result.length == 1){
            layoutParams.width = articleListView.parents().contentsLayout().getWidth();
        }else{
            int width;
            if(response.result.length == 2){
                // Multiplying before dividing by 480 keeps integer precision. With a 1080 px
                // width, two notices give 1080*350/480 = 787 px each, and three or more give
                // 1080*210/480 = 472 px.
                width = articleListView.parents().contentsLayout().getWidth() * 350;
            }else{
                width = articleListView.parents().contentsLayout().getWidth() * 210;
            }
            layoutParams.width = width / 480;
            // The first card gets the list side padding as its left margin and later cards a
            // secondary margin. Only the last card gets a right margin; the others are reset to 0
            // because holders are recycled.
            ViewGroup.LayoutParams layoutParams2 = holder.boardTopNotice.getLayoutParams();
            ((ViewGroup.MarginLayoutParams)layoutParams2).leftMargin = articleListView.getContext().getResources().getDimensionPixelOffset(position == 0 ? R.dimen.boardListSidePadding : R.dimen.boardArticleListTopNoticeContentsSecondaryLeftMargin);
            if(position == getItemCount() - 1){
                ((ViewGroup.MarginLayoutParams)layoutParams2).rightMargin = articleListView.getContext().getResources().getDimensionPixelOffset(R.dimen.boardListSidePadding);
            }else {
                ((ViewGroup.MarginLayoutParams) layoutParams2).rightMargin = 0;
            }
            holder.boardTopNotice.setLayoutParams(layoutParams2);
        }
        // Assigned back so the width change takes effect.
        holder.itemView.setLayoutParams(layoutParams);


    }

    @Override
    public int getItemCount() {
        // At most five top notices are shown
        int size = response.result != null ? response.result.length : 0;
        // A null result array counts as zero items. The width rules above use the full array
        // length, so six notices still get the three-or-more width.
        return size >= 5 ? 5 : size;
    }

    /**
     * The root itemView is the one that gets sized, while boardTopNotice is the card that receives
     * the margins and the click.
     */
    class TopNoticeViewHolder extends BViewHolder {
        ImageView boardTopNoticeWriterIcon;
        TextView boardTopNoticeTitle, boardTopNoticeInfo;
        View boardTopNotice;

        public TopNoticeViewHolder(View itemView) {
            super(itemView);
            boardTopNotice = itemView.findViewById(R.id.boardTopNotice);
            boardTopNoticeTitle = itemView.findViewById(R.id.boardTopNoticeTitle);
            boardTopNoticeInfo = itemView.findViewById(R.id.boardTopNoticeInfo);
            boardTopNoticeWriterIcon = itemView.findViewById(R.id.boardTopNoticeWriterIcon);
        }

    }
}
