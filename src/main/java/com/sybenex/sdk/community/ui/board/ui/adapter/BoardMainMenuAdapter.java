/*
 * Supplies the main menu grid, where each entry is a string map whose "link" decides how the row
 * binds and what the OnMenuSelected callback receives on tap. setMenu keeps the caller's list
 * itself and removes entries from it: those marked in "onReview" for the current
 * RuntimeEnvironment.ON_REVIEWING mode, and group links unless session game data with a group id
 * and group info are present.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BMainMenuView;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoardMainMenuAdapter extends RecyclerView.Adapter<BoardMainMenuViewHolder> {

	private List<Map<String, String>> menu = null;

	private BMainMenuView.OnMenuSelected onMenuSelected;

	private int height;

	/**
	 * Blanks a missing or empty link, and on the first link whose host is Group removes that entry
	 * and rescans from the top instead of continuing an iteration over a list it just changed;
	 * each pass removes one entry, ending when a pass finds none.
	 */
	private void checkGroupAndEmptyLink() {
		for(Map<String,String> info : menu){
			String link = info.get("link");
			if(TextUtils.isEmpty(link)){
				info.put("link", "");
				continue;
			}

			Uri uri = Uri.parse(link);
			if (IUri.Host.Group == IUri.getHost(uri)) {
				menu.remove(info);
				checkGroupAndEmptyLink();
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		return menu == null ? 0 : menu.size();
	}

	@Override
	public void onBindViewHolder(BoardMainMenuViewHolder holder, int position) {
		Map<String, String> item = menu.get(position);
		String rawLink = item.get("link");
		// Entries without a link are bound with an empty link, as group filtering would leave them.
		final String link = rawLink == null ? "" : rawLink;
		try {
			Uri uri = Uri.parse(link);
			IUri.Host host = IUri.getHost(uri);
			// My links get their own binding; every other entry binds from its map.
			if (host == IUri.Host.My) {
				holder.bindMy();
			} else {
				holder.bind(item);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onMenuSelected != null) {
						onMenuSelected.onMenuSelected(link);
					}
				}
			});
			// True for positions 0 through 5.
			BViewHolder.firstRowMargin(position < 6, holder.itemView);
		} catch (Exception ignored) {
		}
	}

	@Override
	public BoardMainMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BoardMainMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_menu_item, parent, false));
	}

	public void setMenu(List<Map<String, String>> menu) {
		if (menu == null)
			return;
		this.menu = menu;

		// Iterates a copy so entries can be removed from this.menu mid-loop: in review mode "HIDE"
		// entries go, otherwise "PRIVATE" ones.
		List<Map<String, String>> copy = new ArrayList<>(menu);

		if (RuntimeEnvironment.ON_REVIEWING) {
			for (Map<String, String> map : copy) {
				if ("HIDE".equals(map.get("onReview")))
					this.menu.remove(map);
			}
		} else {
			for (Map<String, String> map : copy) {
				if ("PRIVATE".equals(map.get("onReview")))
					this.menu.remove(map);
			}
		}
		String groupId = null;
		if (BSession.hasGameData())
			groupId = BSession.get().getGameInfo().getGroupId();

		boolean hasData = BSession.hasGameData();
		// Game data counts as groupless when its group id is empty or "0".
		boolean noGameData = BSession.hasGameData() && (TextUtils.isEmpty(groupId) || "0".equals(groupId));
		boolean hasGroupData = !TextUtils.isEmpty(RuntimeEnvironment.GAMEDATA_GROUPINFO);
		// Group filtering is skipped only when game data has a real group id and group info is
		// non-empty.
		if (!hasData || (noGameData || !hasGroupData)) {
			checkGroupAndEmptyLink();
		}

		if(CommunityUI.communityView() != null) {
			height = CommunityUI.communityView().getContext().getResources().getDimensionPixelOffset(R.dimen.boardMenuHeight);
		}

		notifyDataSetChanged();
	}

	public void setOnMenuSelected(BMainMenuView.OnMenuSelected onMenuSelected) {
		this.onMenuSelected = onMenuSelected;
	}
}
