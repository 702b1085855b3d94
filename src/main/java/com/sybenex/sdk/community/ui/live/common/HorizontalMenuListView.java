/*
 * An overlay menu for one room user that shows the user's name in their theme colour, a horizontal
 * list of theme colours, and buttons to close or to open the spectator user list. stack attaches
 * it to a container with the user's info and preselects their current colour, while init loads the
 * colour list from the socket client once. When a colour is selected, either button first sends it
 * and shows a progress overlay until the reply, then closes the menu. The list button also opens a
 * lazily built SpectatorUserList. viewGroup and roomUserInfo are set only by stack.
 */
package com.sybenex.sdk.community.ui.live.common;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.ResponseGetThemeColorList;
import com.sybenex.sdk.community.live.api.response.ResponseUpdateThemeColor;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.response.model.ThemeColorInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUWindow;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.adapter.ColorListAdapter;
import com.sybenex.sdk.community.ui.live.broadcast.ChatContract;
import com.sybenex.sdk.community.ui.live.spectatorsetting.SpectatorUserList;
import com.sybenex.sdk.community.ui.live.utils.AnimationUtil;

import java.util.ArrayList;

public class HorizontalMenuListView extends LView implements View.OnClickListener, IUWindow {
	private View rootView;
	private ViewGroup viewGroup;
	private SpectatorUserList spectatorUserList;
	private ChatContract.Presenter chatPresenter;
	private TextView title;

	private ColorListAdapter colorListAdapter;

	private StreamRoomUserInfo roomUserInfo;
	public HorizontalMenuListView(Context context, ChatContract.Presenter presenter) {
		super(context);
		chatPresenter = presenter;
	}

	private void initHorizontalView() {

		// The adapter exists only after a non-empty reply, so this guard stops a second request
		// once colours are loaded. An empty or null reply leaves it null.
		if (colorListAdapter != null) {
			return;
		}

		LimeSocketClient.get().getThemeColorList(new MediaApiManager.RequestCallback<ResponseGetThemeColorList>() {
			@Override
			public void onResponse(ResponseGetThemeColorList responseGetThemeColorList, CommunityLiveError error) {

				// The error argument is not checked; only the response decides whether the list is
				// built.
				if (responseGetThemeColorList == null || responseGetThemeColorList.themeColorInfoList.size() <= 0) {
					return;
				}

				ArrayList<String> themeColors = new ArrayList<>();
				for (ThemeColorInfo color : responseGetThemeColorList.themeColorInfoList) {
					themeColors.add(color.themeColor);
				}

				RecyclerView colorListRecyclerView = (RecyclerView) findViewById(R.id.color_list_recyclerview);
				colorListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

				// Clicks are not handled here; the chosen colour is read later through
				// getSelectedItem.
				colorListAdapter = new ColorListAdapter(themeColors, new ColorListAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int pos) {
					}
				});

				colorListRecyclerView.setAdapter(colorListAdapter);
			}
		});
	}

	private void openUserList() {
		// Built once and reused, keeping the gameUserId of the user shown when it was first
		// opened.
		if(this.spectatorUserList == null) {
			this.spectatorUserList = new SpectatorUserList(this.chatPresenter, viewGroup, roomUserInfo.gameUserId);
		}

		this.spectatorUserList.stack();
	}

	private void updateThemeColorAndClose() {

		openOverlayProgress();

		LimeSocketClient.get().updateThemeColor(colorListAdapter.getSelectedItem(), new MediaApiManager.RequestCallback<ResponseUpdateThemeColor>() {
			@Override
			public void onResponse(ResponseUpdateThemeColor responseUpdateThemeColor, CommunityLiveError error) {
				// Runs whether or not error is set, so the menu closes whatever the reply says.
				closeOverlayProgress();
				pop();
			}
		});
	}

	private void updateThemeColorAndUserList() {

		openOverlayProgress();

		LimeSocketClient.get().updateThemeColor(colorListAdapter.getSelectedItem(), new MediaApiManager.RequestCallback<ResponseUpdateThemeColor>() {
			@Override
			public void onResponse(ResponseUpdateThemeColor responseUpdateThemeColor, CommunityLiveError error) {
				closeOverlayProgress();

				// close removes the menu at once, without the pop animation, before the user list
				// is stacked.
				close();
				openUserList();
			}
		});
	}

	public void close() {
			// Exceptions are swallowed, including the one thrown when stack has not yet set
			// viewGroup.
			try {
				this.viewGroup.removeView(this);
			} catch (Exception ignored) {
			}
	}

	public void closeMenuList() {
		if(this.spectatorUserList != null) {
			this.spectatorUserList.closeMenuList();
		}
	}

	public void closeUserList() {
		if (this.spectatorUserList != null) {
			this.spectatorUserList.pop();
		}
	}

	@Override
	protected void init() {
		rootView = findViewById(R.id.root_view);

		findViewById(R.id.close_view).setOnClickListener(this);
		findViewById(R.id.spectator_list_view).setOnClickListener(this);
		title = (TextView) findViewById(R.id.user_name);

		initHorizontalView();
	}

	@Override
	public boolean isConsumedTouchEvent(float x, float y) {
		// Tests the container given to stack, not this view's own bounds.
		return isViewContains(viewGroup, (int)x, (int)y);
	}

	@Override
	protected int layout() {
		return R.layout.m2dia_horizental_menu_list;
	}

	@Override
	public boolean onBackKeyPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close_view) {
			// Any non-null selection triggers an update, even when it equals the user's current
			// colour.
			if(colorListAdapter != null && colorListAdapter.getSelectedItem() != null) {
				updateThemeColorAndClose();
			} else {
				pop();
			}
		} else if (id == R.id.spectator_list_view) {
			if(colorListAdapter != null && colorListAdapter.getSelectedItem() != null) {
				updateThemeColorAndUserList();
			} else {
				close();
				openUserList();
			}
		}
	}


	public void pop() {
		// Removal waits for onAnimationEnd, so the view stays attached while the slide-down plays.
		AnimationUtil.dissolveFadeOut(this);

		Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				close();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		rootView.startAnimation(slide);
	}

	public void stack(ViewGroup container, StreamRoomUserInfo userInfo) {
		try {
			this.viewGroup = container;

			this.roomUserInfo = userInfo;

			if (colorListAdapter != null) {
				if (roomUserInfo.userThemeColor != null) {
					// Matches the adapter's colours case-insensitively; if none matches, the
					// earlier selection stays. A null colour clears the selection with -1.
					for (int i = 0; i < colorListAdapter.getItemCount(); i++) {
						if (colorListAdapter.getItem(i).equalsIgnoreCase(roomUserInfo.userThemeColor)) {
							colorListAdapter.setItem(i);
							break;
						}
					}
				} else {
					colorListAdapter.setItem(-1);
				}
			}

			// Example: colour #ff0000 and name host give <font color=#ff0000>host</font>; a null
			// colour is written as the text null.
			String html = "<font color=" + roomUserInfo.userThemeColor + ">";
			html += roomUserInfo.name + "</font>";
			title.setText(Html.fromHtml(html));

		} catch (Exception ignored) {

		}
		// Any exception above is swallowed, so the view is still added and animated even when the
		// user info is bad.
		container.addView(this);

		AnimationUtil.dissolveFadeIn(this);
		AnimationUtil.slideUp(rootView);
	}
}
