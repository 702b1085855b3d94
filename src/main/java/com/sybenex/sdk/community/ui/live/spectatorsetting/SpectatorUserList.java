/*
 * Shows a spectator list panel on a live stream screen, switching between the room's users and its
 * hidden users. stack() attaches the panel to the host ViewGroup, creates a UserPresenter bound to
 * this view, and asks it for the room user list using the room id from the chat presenter. The
 * presenter answers through the UserContract.View callbacks, and each list callback installs a
 * fresh UserListAdapter. Tapping a row opens a VerticalMenuListView menu for that user's game id.
 * stack() relies on init() having found the check image view, and the toggle click needs the
 * presenter that stack() creates.
 */
package com.sybenex.sdk.community.ui.live.spectatorsetting;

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
import com.sybenex.sdk.community.ui.live.broadcast.ChatContract;
import com.sybenex.sdk.community.ui.live.broadcast.UserContract;
import com.sybenex.sdk.community.ui.live.broadcast.UserPresenter;
import com.sybenex.sdk.community.ui.live.common.VerticalMenuListView;
import com.sybenex.sdk.community.utils.ToastUtils;

import java.util.List;

public class SpectatorUserList extends LView implements UserContract.View, View.OnClickListener {

    /**
     * Supplies the current room info, whose roomId keys every user list request, and is handed to
     * the menu view.
     */
    private ChatContract.Presenter chatPresenter;
    /**
     * Created in stack(); its results come back through the UserContract.View callbacks of this
     * class.
     */
    private UserContract.Presenter userPresenter;
    /**
     * Created in stack(), so openMenuList and closeMenuList do nothing before the panel has been
     * stacked.
     */
    private VerticalMenuListView verticalMenuListView;

    private RecyclerView settingChatListRecyclerView;
    private ImageView settUserListCheckImageView;
    private TextView settUserListCheckTextView;
    private ViewGroup viewGroup;
    private UserListAdapter adapter;
    /**
     * Given to the adapter only for the room list; the hidden list adapter receives null in its
     * place.
     */
    private String gameUserId;

    /**
     * The view takes its context from the host group, and the same group is later used for stack,
     * pop and the user menu.
     */
    public SpectatorUserList(ChatContract.Presenter chatPresenter, ViewGroup viewGroup, String gameUserId) {
        super(viewGroup.getContext());
        this.chatPresenter = chatPresenter;
        this.viewGroup = viewGroup;
        this.gameUserId = gameUserId;
    }

    /**
     * Pushes the per-user menu onto the host group, passing the tapped user's game id.
     */
    private void openMenuList(String userId) {
        if(verticalMenuListView !=null) {
            verticalMenuListView.stack(this.viewGroup, VerticalMenuListView.MenuType.SpectatorUserListClick, userId, null);
        }
    }

    public void closeMenuList() {
        if(verticalMenuListView != null) {
            verticalMenuListView.pop();
        }
    }

    @Override
    protected void init() {
        findViewById(R.id.settingUserListView).setBackgroundColor(getResources().getColor(R.color.m2dia_menu_list));
        findViewById(R.id.settingBackView).setOnClickListener(this);

        TextView settingTopTitle = (TextView) findViewById(R.id.settingTopTitle);
        settingTopTitle.setText(R.string.m2dia_spectator_list);


        /* settingChatListRecyclerView */
        settingChatListRecyclerView = (RecyclerView) findViewById(R.id.settingChatListRecyclerView);
        // No item animator is set, so adapter swaps and updates redraw at once.
        settingChatListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 업데이트시에 애니메이션을 없앰.
        settingChatListRecyclerView.setItemAnimator(null);

        /* settUserListCheckImageView */
        findViewById(R.id.settingUserListCheckView).setOnClickListener(this);
        settUserListCheckImageView = (ImageView) findViewById(R.id.settUserListCheckImageView);
        //settUserListCheckTextView
        settUserListCheckTextView = (TextView) findViewById(R.id.settUserListCheckTextView);
        // Starts as the bare label; onHideUserList appends the hidden user count, and
        // onRoomUserList restores the bare label.
        settUserListCheckTextView.setText(R.string.m2dia_setting_hide_user_list);


        ImageView dividerLine = (ImageView) findViewById(R.id.dividerLine);
        ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) dividerLine.getLayoutParams();
        // Zero side margins make the divider run to both edges of its parent.
        dividerParams.rightMargin = 0;
        dividerParams.leftMargin = 0;
        dividerLine.setLayoutParams(dividerParams);


    }

    @Override
    protected int layout() {
        return R.layout.m2dia_setting_user_list;
    }

    /**
     * Banned users are not shown by this panel, so the callback ignores them.
     */
    @Override
    public void onBannedUserList(List<StreamRoomUserInfo> userList) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settingBackView) {
            pop();
        } else if (id == R.id.settingUserListCheckView) {
            // The new selected state picks the request: selected asks for hidden users, unselected
            // asks for all room users.
            settUserListCheckImageView.setSelected(!settUserListCheckImageView.isSelected());
            if (settUserListCheckImageView.isSelected()) {
                userPresenter.getHideUserList(chatPresenter.getRoomInfo().roomId);

            } else {
                userPresenter.getRoomUserList(chatPresenter.getRoomInfo().roomId);
            }
        }
    }

    @Override
    public void onCloseProgress() {
        closeOverlayProgress();
    }

    @Override
    public void onDeportedUserList(List<StreamRoomUserInfo> userList) {

    }

    @Override
    public void onError(CommunityLiveError error) {
        try {
            // Any exception raised while building or showing the toast is caught, so an error
            // callback never throws out of this view.
            String msg = String.format(getContext().getString(R.string.m2dia_unkown_error), error.error);
            ToastUtils.showToast(getActivity(), msg);
        } catch(Exception e){

        }
    }

    @Override
    public void onHideUserList(List<StreamRoomUserInfo> userList) {
        // Each result replaces the adapter, so the list shows only the latest response.
        adapter = new UserListAdapter(userList, null, new UserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StreamRoomUserInfo info) {
                openMenuList(info.gameUserId);
            }
        });
        settingChatListRecyclerView.setAdapter(adapter);
        // Appends the count, so 3 hidden users give the label followed by " 3".
        settUserListCheckTextView.setText(getResources().getString(R.string.m2dia_setting_hide_user_list)+" "+String.valueOf(adapter.getItemCount()));
    }

    @Override
    public void onOpenProgress() {
        openOverlayProgress();
    }

    @Override
    public void onRoomUserList(List<StreamRoomUserInfo> userList) {
        adapter = new UserListAdapter(userList, gameUserId, new UserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StreamRoomUserInfo info) {
                openMenuList(info.gameUserId);
            }
        });
        settingChatListRecyclerView.setAdapter(adapter);
        settUserListCheckTextView.setText(R.string.m2dia_setting_hide_user_list);
    }

    @Override
    public void onShowMessage(String message) {
        ToastUtils.showToast(getContext(), message);
    }

    public void pop() {
        pop(this.viewGroup, SpectatorUserList.this);
    }

    /**
     * Attaches the view before the room list request goes out; clearing the toggle keeps it in
     * step with the room list just requested.
     */
    public void stack() {
        stack(viewGroup, SpectatorUserList.this);
        userPresenter = new UserPresenter(this);
        userPresenter.getRoomUserList(chatPresenter.getRoomInfo().roomId);
        this.verticalMenuListView = new VerticalMenuListView(getContext(), chatPresenter);
        settUserListCheckImageView.setSelected(false);
    }
}
