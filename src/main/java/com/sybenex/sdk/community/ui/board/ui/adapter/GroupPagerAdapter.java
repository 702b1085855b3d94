/*
 * Pages through a list of boards, one page per Nc2Board, and each page shows that board's article
 * list. Every bind builds a new BTabArticleListView for the board's URI and puts it in the page's
 * container in place of whatever the container held.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BTabArticleListView;

import java.util.List;

public class GroupPagerAdapter extends RecyclerView.Adapter<GroupPagerAdapter.ViewHolder> {

    /**
     * Backing list, kept as given; getItemCount reads its size each time it is called.
     */
    List<Nc2Board> nc2BoardList;

    public GroupPagerAdapter(List<Nc2Board> nc2BoardList) {
        this.nc2BoardList = nc2BoardList;
    }

    /**
     * There is no bounds check, so a position out of range throws from List.get.
     */
    public Nc2Board getItem(int position) {
        return nc2BoardList.get(position);
    }

    @NonNull
    @Override
    public GroupPagerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupPagerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_view_pager_container, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupPagerAdapter.ViewHolder holder, int position) {
        holder.bind(new BTabArticleListView(CommunityUI.communityView(), Uri.parse(String.format("nc2://board/%s", nc2BoardList.get(position).aliasName))));
    }

    @Override
    public int getItemCount() {
        return nc2BoardList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.boardViewPagerContainer);
        }

        public void bind(View view) {
            // Clearing first keeps exactly one view in the container when a holder is reused.
            container.removeAllViews();
            container.addView(view);
        }
    }
}
