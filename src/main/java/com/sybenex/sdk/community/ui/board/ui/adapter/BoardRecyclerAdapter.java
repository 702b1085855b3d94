/*
 * Base adapter for board lists that can keep the hosting BCommunityView and supplies an empty
 * onBindViewHolder, so subclasses override only what they need.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.board.ui.BCommunityView;

public abstract class BoardRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  public BCommunityView bCommunityView;

  public BoardRecyclerAdapter() {
  }

  public BoardRecyclerAdapter(BCommunityView bCommunityView) {
    this.bCommunityView = bCommunityView;
  }

  @Override
  public void onBindViewHolder(VH viewHolder, int position) {

  }
}
