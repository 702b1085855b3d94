/*
 * Shows a settings page that lists users deported from the broadcaster's current room. stack
 * pushes the page onto the parent group and creates a UserPresenter, which requests the deported
 * list for the room id. It also builds a menu view on the broadcaster's chat presenter.
 * onDeportedUserList fills the list, and the other list callbacks do nothing. Tapping a user opens
 * the menu with the DeportListItemClick type for that user.
 */
package com.sybenex.sdk.community.ui.live.broadcastersetting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.adapter.UserListAdapter;
import com.sybenex.sdk.community.ui.live.broadcast.UserContract;
import com.sybenex.sdk.community.ui.live.broadcast.UserPresenter;
import com.sybenex.sdk.community.ui.live.broadcaster.BroadcasterView;
import com.sybenex.sdk.community.ui.live.common.VerticalMenuListView;
import com.sybenex.sdk.community.utils.ToastUtils;

import java.util.List;

public class BroadcasterSettingDeportList extends LView implements UserContract.View,
        View.OnClickListener {
    private ViewGroup viewGroup;
    private RecyclerView deportListRecyclerView;
    private UserListAdapter adapter;

    private VerticalMenuListView verticalMenuListView;
    private BroadcasterView broadcasterView;
    private UserContract.Presenter presenter;

    /**
     * The page inflates into the group's context and keeps the broadcaster only to read its room
     * id and chat presenter.
     */
    public BroadcasterSettingDeportList(BroadcasterView view, ViewGroup group) {
        super(group.getContext());
        viewGroup = group;
        broadcasterView = view;
    }

    /**
     * Pops from the same group that stack pushed onto.
     */
    private void close() {
        pop(viewGroup, this);
    }

    @Override
    protected int layout() {
        return R.layout.m2dia_broadcaster_setting_deport_list;
    }

    @Override
    protected void init() {
        findViewById(R.id.settingBackView).setOnClickListener(this);
        ((TextView) findViewById(R.id.settingTopTitle)).setText(R.string.m2dia_setting_deport_list_manage);
        deportListRecyclerView = findViewById(R.id.deportListRecyclerView);
        // The adapter is replaced whole on each result, so item animations are turned off.
        deportListRecyclerView.setItemAnimator(null);
        deportListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settingBackView) {
            close();
        }
    }

    @Override
    public void onOpenProgress() {
        openOverlayProgress();
    }

    @Override
    public void onCloseProgress() {
        closeOverlayProgress();
    }

    @Override
    public void onError(CommunityLiveError error) {
        try {
            ToastUtils.showToast(getActivity(), String.format(getContext()
                    .getString(R.string.m2dia_unkown_error), error.error));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShowMessage(String message) {
        ToastUtils.showToast(getContext(), message);
    }

    /**
     * A new presenter is created each time the page is stacked, so every opening fetches a fresh
     * list. The chat presenter comes from the broadcaster's chat view, which must already be open.
     */
    public void stack() {
        stack(viewGroup, this);
        presenter = new UserPresenter(this);
        presenter.getDeportedUserList(broadcasterView.getRoomId());

        verticalMenuListView = new VerticalMenuListView(getContext(), broadcasterView.getChatPresenter());
    }

    @Override
    public void onRoomUserList(List<StreamRoomUserInfo> users) {

    }

    @Override
    public void onHideUserList(List<StreamRoomUserInfo> users) {

    }

    @Override
    public void onBannedUserList(List<StreamRoomUserInfo> users) {

    }

    /**
     * Builds a new adapter from the full result with no owner id, so no entry is singled out as
     * the owner.
     */
    @Override
    public void onDeportedUserList(List<StreamRoomUserInfo> users) {
        adapter = new UserListAdapter(users, null, new UserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StreamRoomUserInfo user) {
                openMenuList(user.gameUserId);
            }
        });
        deportListRecyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing until stack has built the menu view.
     */
    private void openMenuList(String passUserId) {
        if (verticalMenuListView == null) {
            return;
        }
        verticalMenuListView.stack(viewGroup,
                VerticalMenuListView.MenuType.DeportListItemClick, passUserId, null);
    }
}
