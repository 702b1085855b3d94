/*
 * Shows a settings page that lists the room's current users or its banned users, switched by a
 * check toggle. stack pushes the page onto the parent group, creates a fresh UserPresenter and
 * requests the room user list. It also builds a menu view on the broadcaster's chat presenter. The
 * presenter's list callbacks swap in a new adapter, and tapping a user opens that menu for the
 * user with the SettingItemClick type.
 */
package com.sybenex.sdk.community.ui.live.broadcastersetting;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class BroadcasterSettingChatList extends LView implements UserContract.View,
        View.OnClickListener {
    private ViewGroup viewGroup;
    private RecyclerView settingChatListRecyclerView;
    private UserListAdapter adapter;
    private ImageView settUserListCheckImageView;
    private TextView settUserListCheckTextView;

    private VerticalMenuListView verticalMenuListView;
    /**
     * Source of the room id, owner user id and chat presenter; it must have joined a room before
     * this page is stacked.
     */
    private BroadcasterView broadcasterView;
    private UserContract.Presenter presenter;

    public BroadcasterSettingChatList(BroadcasterView view, ViewGroup group) {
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
        return R.layout.m2dia_setting_user_list;
    }

    @Override
    protected void init() {
        findViewById(R.id.settingUserListView).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.settingBackView).setOnClickListener(this);
        ((TextView) findViewById(R.id.settingTopTitle)).setText(R.string.m2dia_setting_chat_user_list);

        settingChatListRecyclerView = findViewById(R.id.settingChatListRecyclerView);
        // Each callback replaces the whole adapter, so item animations are turned off.
        settingChatListRecyclerView.setItemAnimator(null);
        settingChatListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        findViewById(R.id.settingUserListCheckView).setOnClickListener(this);
        settUserListCheckImageView = findViewById(R.id.settUserListCheckImageView);

        settUserListCheckTextView = findViewById(R.id.settUserListCheckTextView);
        settUserListCheckTextView.setText(R.string.m2dia_setting_ban_user_list);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settingBackView) {
            close();
        } else if (id == R.id.settingUserListCheckView) {
            // Selected means the banned list is shown. Starting from the unselected state after
            // stack, the first tap selects and requests banned users, and the next tap requests
            // room users again.
            settUserListCheckImageView.setSelected(!settUserListCheckImageView.isSelected());
            if (settUserListCheckImageView.isSelected()) {
                presenter.getBannedUserList(broadcasterView.getRoomId());
            } else {
                presenter.getRoomUserList(broadcasterView.getRoomId());
            }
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
            ToastUtils.showToast(getActivity(),
                    String.format(getContext().getString(R.string.m2dia_unkown_error), error.error));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShowMessage(String message) {
        ToastUtils.showToast(getContext(), message);
    }

    /**
     * A new presenter is created on each stack and starts with the room user list. The check is
     * reset to unselected to match that request. getChatPresenter requires the broadcaster's chat
     * view to be open.
     */
    public void stack() {
        stack(viewGroup, this);
        presenter = new UserPresenter(this);
        presenter.getRoomUserList(broadcasterView.getRoomId());

        verticalMenuListView = new VerticalMenuListView(getContext(), broadcasterView.getChatPresenter());

        settUserListCheckImageView.setSelected(false);
    }

    /**
     * Passes the owner's id to the adapter and resets the label to plain text without a count.
     */
    @Override
    public void onRoomUserList(List<StreamRoomUserInfo> users) {
        adapter = new UserListAdapter(users, broadcasterView.getUserId(), new UserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StreamRoomUserInfo user) {
                openMenuList(user.gameUserId);
            }
        });
        settingChatListRecyclerView.setAdapter(adapter);

        settUserListCheckTextView.setText(R.string.m2dia_setting_ban_user_list);
    }

    @Override
    public void onHideUserList(List<StreamRoomUserInfo> users) {

    }

    /**
     * Passes no owner id to the adapter and appends the item count to the label, for example the
     * ban-list text followed by " 3" for three users.
     */
    @Override
    public void onBannedUserList(List<StreamRoomUserInfo> users) {
        adapter = new UserListAdapter(users, null, new UserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StreamRoomUserInfo user) {
                openMenuList(user.gameUserId);
            }
        });
        settingChatListRecyclerView.setAdapter(adapter);

        String text = getResources().getString(R.string.m2dia_setting_ban_user_list) + " ";
        settUserListCheckTextView.setText(text + String.valueOf(adapter.getItemCount()));
    }

    @Override
    public void onDeportedUserList(List<StreamRoomUserInfo> users) {

    }

    /**
     * Does nothing until stack has built the menu view.
     */
    private void openMenuList(String passUserId) {
        if (verticalMenuListView == null) {
            return;
        }
        verticalMenuListView.stack(viewGroup,
                VerticalMenuListView.MenuType.SettingItemClick, passUserId, null);
    }
}
