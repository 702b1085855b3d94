/*
 * Shows a sliding action menu for one chat user or for the current live room, and sends the chosen
 * action to the chat presenter. The menu is shown by open (as an IUWindowPanel popup) or by stack
 * (added to a given ViewGroup). Both paths slide it in and then call getInfo. getInfo loads the
 * room user or the room over LimeSocketClient; the response handlers store roomUserInfo,
 * gameUserAccountInfo and the ban, deport and hide flags, and then call setMenuType. setMenuType
 * builds the item list from those flags, so it must run after they are set. Item clicks are
 * matched to the prebuilt MenuListItem fields, and most of them end in pop, which animates out and
 * then calls close.
 */
package com.sybenex.sdk.community.ui.live.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.response.ResponseGetReportInfo;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomInfo;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomUserInfo;
import com.sybenex.sdk.community.live.api.response.model.GameUserAccountInfo;
import com.sybenex.sdk.community.live.api.response.model.ReportReason;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomUserInfo;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUWindow;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.LiveUI;
import com.sybenex.sdk.community.ui.live.adapter.PopupListAdapter;
import com.sybenex.sdk.community.ui.live.broadcast.ChatContract;
import com.sybenex.sdk.community.ui.live.model.MenuListItem;
import com.sybenex.sdk.community.ui.live.spectator.SpectatorView;
import com.sybenex.sdk.community.ui.live.utils.AnimationUtil;
import com.sybenex.sdk.community.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Implements IUWindow so that IUWindowPanel can host it as a popup; it also listens for the close
 * button.
 */
public class VerticalMenuListView extends LView implements View.OnClickListener, IUWindow {

    private ChatContract.Presenter chatPresenter;

    private RecyclerView verticalRecyclerView;

    private View rootView;
    private View verticalView;

    private String roomId;
    private String gameUserId;
    /**
     * Holds "USER" or "ROOM", set by setMenuType; openReportAlert sends no request while it is
     * empty or null.
     */
    private String reportType;

    private TextView title;
    private View closeView;
    private View titleView;

    private ViewGroup viewGroup;

    /**
     * The three flags below choose between the paired items (ban or releaseBan, deport or
     * releaseDeport, chatHide or chatShow). onRoomUserInfo copies them from the server, and
     * onRoomInfo resets them to false.
     */
    private boolean isDeport;
    private boolean isBan;
    private boolean isHide;

    private PopupListAdapter adapter;

    private MenuType menuType;

    private GameUserAccountInfo gameUserAccountInfo;
    private String chatMessage;
    private TextView descriptionTitle;

    /**
     * Built once in makeMenuList. onMenuItemClick and the report dialog find the action by
     * comparing the clicked item with these instances, so each list must reuse them rather than
     * create new items.
     */
    private MenuListItem ban;
    private MenuListItem releaseBan;
    private MenuListItem whisper;
    private MenuListItem deport;
    private MenuListItem releaseDeport;
    private MenuListItem reportUser;
    private MenuListItem reportRoom;
    private MenuListItem profile;
    private MenuListItem infoProfile;
    private MenuListItem linkCopy;
    private MenuListItem chatHide;
    private MenuListItem chatShow;

    /**
     * For SpectatorInfoClick this becomes the room owner's info, so the profile, report and deport
     * texts then use the owner's name.
     */
    private StreamRoomUserInfo roomUserInfo;

    private int infoBG;

    private StreamRoomUserInfo linkUrl;

    public VerticalMenuListView(Context context, ChatContract.Presenter presenter) {
        super(context);
        this.chatPresenter = presenter;
    }

    @Override
    protected int layout() {
        return R.layout.m2dia_vertical_menu_list;
    }

    @Override
    protected void init() {
        rootView = findViewById(R.id.root_view);
        verticalView = findViewById(R.id.vertical_view);
        title = findViewById(R.id.menu_list_title);

        closeView = findViewById(R.id.close_view);
        closeView.setOnClickListener(this);

        titleView = findViewById(R.id.title_view);

        descriptionTitle = findViewById(R.id.description_title);

        verticalRecyclerView = findViewById(R.id.menu_list_recyclerview);
        verticalRecyclerView.addItemDecoration(new DividerItemDecorator());
        verticalRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Read once here; setMenuType applies it as the background only for the room-info menu.
        infoBG = getResources().getColor(R.color.m2dia_spectator_info_bg);

        // Must run before any setMenuType call, because the lists are built from the items this
        // creates.
        makeMenuList();
    }

    private void makeMenuList() {
        ban = new MenuListItem(R.drawable.ic_ncc_list_no_chat, getActivity().getString(R.string.m2dia_chat_ban));
        releaseBan = new MenuListItem(R.drawable.ic_ncc_list_no_chat, getActivity().getString(R.string.m2dia_release_ban));

        deport = new MenuListItem(R.drawable.ic_ncc_list_block, getActivity().getString(R.string.m2dia_alert_deport_button));
        releaseDeport = new MenuListItem(R.drawable.ic_ncc_list_block, getActivity().getString(R.string.m2dia_release_deport));

        reportUser = new MenuListItem(R.drawable.ic_ncc_list_report, getActivity().getString(R.string.nc2_article_menu_report));
        reportRoom = new MenuListItem(R.drawable.ic_ncc_list_report, getActivity().getString(R.string.m2dia_broadcast_report));

        profile = new MenuListItem(R.drawable.ic_ncc_list_profile, getActivity().getString(R.string.m2dia_show_profile));
        // Its title is replaced in onRoomInfo with the same string resource formatted with the
        // owner's name.
        infoProfile = new MenuListItem(R.drawable.ic_ncc_list_profile, getActivity().getString(R.string.m2dia_user_name_show_profile));

        linkCopy = new MenuListItem(R.drawable.ic_ncc_list_linkcopy, getActivity().getString(R.string.m2dia_link_copy));

        chatHide = new MenuListItem(R.drawable.ic_ncc_list_block, getActivity().getString(R.string.m2dia_chat_hide));
        chatShow = new MenuListItem(R.drawable.ic_ncc_list_block, getActivity().getString(R.string.m2dia_chat_show));

        whisper = new MenuListItem(R.drawable.ic_ncc_list_whisper, getActivity().getString(R.string.m2dia_whisper));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_view) {
            pop();
        }
    }

    @Override
    public boolean isConsumedTouchEvent(float x, float y) {
        // Tests against viewGroup, which only stack assigns, so touch consumption is measured
        // against the stacking container.
        return isViewContains(viewGroup, (int) x, (int) y);
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    /**
     * Top margin is 18% of this view's own height, for example 180 px when the height is 1000. Any
     * exception, including one from the fetch setup, is swallowed silently.
     */
    public void open(final MenuType menuType, String gameUserId, String message) {
        try {
            IUWindowPanel.openPopup(this);
            this.chatMessage = message;
            addViewWithAnimation(getHeight() * 18 / 100);
            getInfo(menuType, gameUserId);
        } catch (Exception e) {
        }
    }

    /**
     * Same as open, except the view is added to the given container and the 18% margin comes from
     * the container's height. This container is also what close later removes the view from.
     */
    public void stack(ViewGroup viewGroup, MenuType menuType, String gameUserId, String message) {
        try {
            this.viewGroup = viewGroup;
            this.chatMessage = message;
            viewGroup.addView(this);
            addViewWithAnimation(viewGroup.getHeight() * 18 / 100);
            getInfo(menuType, gameUserId);
        } catch (Exception e) {}
    }

    private void addViewWithAnimation(int height) {
        // The params are cast to RelativeLayout.LayoutParams and changed in place. The cast
        // requires verticalView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) verticalView.getLayoutParams();
        params.setMargins(0, height, 0, 0);

        AnimationUtil.dissolveFadeIn(this);
        AnimationUtil.slideUp(rootView);
    }

    public void pop() {
        // The panel fades out while rootView slides down; close runs only when the slide-down
        // ends, so the view stays attached during the animation.
        AnimationUtil.dissolveFadeOut(this);

        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        rootView.startAnimation(outAnimation);
    }

    public void close() {
        try {
            // The container is chosen by menuType, not by which of open or stack showed the menu.
            // Only BroadcasterChatItemClick goes back through IUWindowPanel, and every other type
            // removes the view from viewGroup. Exceptions are ignored.
            if (menuType == MenuType.BroadcasterChatItemClick) {
                IUWindowPanel.closePopup(this);
            } else {
                viewGroup.removeView(this);
            }
        } catch (Exception e) {

        }
    }

    private void getInfo(MenuType menuType, String gameUserId) {
        // The stored menuType and gameUserId are read later by setMenuType, close, and the click
        // handlers. roomId always comes from the presenter's current room.
        this.menuType = menuType;
        this.gameUserId = gameUserId;
        roomId = chatPresenter.getRoomInfo().roomId;
        switch (menuType) {
            case BroadcasterChatItemClick:
            case SettingItemClick:
            case DeportListItemClick:
            case SpectatorUserListClick:
            case SpectatorChatItemClick:
                getRoomUserInfo(gameUserId);
                break;
            // The room-info menu loads the room rather than a user, and onRoomInfo then takes the
            // target user from the room owner.
            case SpectatorInfoClick:
                getRoomInfo();
                break;
        }
    }

    private void getRoomInfo() {
        // The overlay stays up until the callback. On a null response, only the overlay is removed
        // and no menu list is ever built.
        openOverlayProgress();
        LimeSocketClient.get()
                .getRoomInfo(roomId, new MediaApiManager.RequestCallback<ResponseGetRoomInfo>() {
                    @Override
                    public void onResponse(ResponseGetRoomInfo response, CommunityLiveError error) {
                        closeOverlayProgress();
                        if (response == null) return;
                        onRoomInfo(response.streamRoomInfo);
                    }
                });
    }

    private void getRoomUserInfo(String gameUserId) {
        openOverlayProgress();
        LimeSocketClient.get()
                .getRoomUserInfo(roomId, gameUserId, new MediaApiManager.RequestCallback<ResponseGetRoomUserInfo>() {
                    @Override
                    public void onResponse(ResponseGetRoomUserInfo response, CommunityLiveError error) {
                        closeOverlayProgress();
                        if (response == null) return;
                        // Both fields are replaced together; onProfile needs gameUserAccountInfo,
                        // and the other handlers need roomUserInfo.
                        roomUserInfo = response.streamRoomUserInfo;
                        gameUserAccountInfo = response.gameUserAccountInfo;
                        onRoomUserInfo();
                    }
                });
    }

    private void onRoomUserInfo() {
        descriptionTitle.setVisibility(View.GONE);
        try {
            // A message passed in from a chat item wins over the user's lastMessage. If this block
            // throws, the title is cleared and the flags keep their earlier values (false the
            // first time).
            updateTitle(roomUserInfo.name, chatMessage == null ? roomUserInfo.lastMessage : chatMessage,
                    roomUserInfo.userThemeColor);
            isBan = roomUserInfo.banned;
            isDeport = roomUserInfo.deported;
            isHide = roomUserInfo.hide;
        } catch (Exception e) {
            title.setText("");
            descriptionTitle.setVisibility(View.GONE);
        }
        setMenuType(menuType);
    }

    private void onRoomInfo(final StreamRoomInfo streamRoomInfo) {
        // The room title has a fixed light grey name colour and no message text.
        updateTitle(streamRoomInfo.name, "", "#e4e4e4");
        gameUserId = streamRoomInfo.ownerUserInfo.gameUserId;
        roomUserInfo = streamRoomInfo.ownerUserInfo;

        try {
            title.setSelected(true);

            String description = streamRoomInfo.description;

            infoProfile.setTitleText(String.format(getActivity().getString(R.string.m2dia_user_name_show_profile), streamRoomInfo.ownerUserInfo.name));

            // A non-empty description adds the arrow drawable and a tap toggle. The visibility
            // follows the state before the tap: tapping a selected titleView unselects it and
            // shows the description, and tapping an unselected one selects it and hides the
            // description.
            if (description != null && description.length() > 0) {
                descriptionTitle.setText(description);
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.m2dia_arrow_up_down_selector, 0);
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean selected = v.isSelected();
                        v.setSelected(!selected);
                        descriptionTitle.setVisibility(selected ? View.VISIBLE: View.GONE);
                    }
                });
            } else {
                descriptionTitle.setVisibility(View.GONE);
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } catch (Exception e) {}

        // Room info carries no ban, deport or hide state, so the flags are cleared. This also
        // keeps values left from an earlier user out of the new list.
        isHide = false;
        isDeport = false;
        isBan = false;

        setMenuType(menuType);
    }

    private void setMenuType(MenuType menuType) {
        // A new list and a new adapter are built on each call. The order of the add calls is the
        // order the rows appear on screen.
        ArrayList<MenuListItem> list = new ArrayList<>();
        switch (menuType) {
            case BroadcasterChatItemClick:
            case SettingItemClick:
                list.add(whisper);
                // Shows the undo item when the user is already banned; the deport line below works
                // the same way.
                list.add(isBan ? releaseBan : ban);
                list.add(profile);
                list.add(isDeport ? releaseDeport : deport);
                list.add(reportUser);
                reportType = "USER";
                break;
            // A user in the deport list is already deported, so only the release item is offered
            // here.
            case DeportListItemClick:
                list.add(profile);
                list.add(releaseDeport);
                list.add(reportUser);
                reportType = "USER";
                break;
            case SpectatorUserListClick:
            case SpectatorChatItemClick:
                list.add(whisper);
                list.add(isHide ? chatShow : chatHide);
                list.add(profile);
                list.add(reportUser);
                reportType = "USER";
                break;
            case SpectatorInfoClick:
                list.add(infoProfile);
                list.add(reportRoom);
                // Only the room-info menu changes these backgrounds, and no other case resets
                // them.
                verticalView.setBackgroundColor(infoBG);
                closeView.setBackgroundColor(infoBG);
                reportType = "ROOM";
                break;
        }

        adapter = new PopupListAdapter(list, new PopupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MenuListItem item) {
                onMenuItemClick(item);
            }
        });

        verticalRecyclerView.setAdapter(adapter);
    }

    private void onMenuItemClick(MenuListItem item) {
        // Matches the click against the field instances. Every branch except whisper falls through
        // to pop at the end.
        if (item.equals(ban)) {

            chatPresenter.banChat(gameUserId, true);

        } else if (item.equals(releaseBan)) {

            chatPresenter.banChat(gameUserId, false);

        } else if(item.equals(deport)) {

            // Unlike ban, deporting first asks for confirmation, through onDeport.
            onDeport(gameUserId, roomUserInfo.name, true);

        } else if(item.equals(releaseDeport)) {

            chatPresenter.deportRoom(gameUserId, false);

        } else if (item.equals(linkCopy)) {
            // link copy has no action; the menu just closes
        } else if (item.equals(reportUser) || item.equals(reportRoom)) {
            openReportAlert(item);
        } else if(item.equals(chatHide)) {
            // The toast text, formatted with the user's name, is passed to the presenter with the
            // hide flag; the chatShow branch mirrors this with false.
            String message = String.format(getActivity().getString(R.string.m2dia_toast_message_hide), roomUserInfo.name);
            chatPresenter.hideChat(message, gameUserId, true);
        } else if(item.equals(chatShow)) {
            String message = String.format(getActivity().getString(R.string.m2dia_toast_message_show), roomUserInfo.name);
            chatPresenter.hideChat(message, gameUserId, false);
        } else if(item.equals(profile)) {
            onProfile();
        } else if(item.equals(infoProfile)) {
            // onRoomInfo never loads gameUserAccountInfo, so the owner's account is fetched here
            // before onProfile runs. pop below starts at once, while this request is still in
            // flight.
            openOverlayProgress();
            LimeSocketClient.get()
                    .getRoomUserInfo(roomId, gameUserId, new MediaApiManager.RequestCallback<ResponseGetRoomUserInfo>() {
                        @Override
                        public void onResponse(ResponseGetRoomUserInfo response, CommunityLiveError error) {
                            closeOverlayProgress();
                            if (response == null) return;
                            roomUserInfo = response.streamRoomUserInfo;
                            gameUserAccountInfo = response.gameUserAccountInfo;
                            onProfile();
                        }
                    });
        } else if(item.equals(whisper)) {
            // Whisper removes the view immediately, without the slide-out animation, and returns
            // before pop.
            close();
            chatPresenter.whisper(roomUserInfo);
            return;
        }

        pop();
    }

    private void onProfile() {
        // doMiniPlayer runs first, whether or not a profile is opened. Without gameUserAccountInfo
        // no URL is opened.
        SpectatorView.doMiniPlayer();
        String url = "";
        if (gameUserAccountInfo != null) {
            if (gameUserAccountInfo.characterId != null) {
                 url = String.format("nc2://profile?"
                                + "userId=%s"
                                + "&userName=%s"
                                + "&gameAccountId=%s"
                                + "&characterId=%s"
                                + "&characterName=%s"
                                + "&serverId=%s",
                        gameUserAccountInfo.gameUserId
                        , roomUserInfo.name
                        , gameUserAccountInfo.npGameAccountId
                        , gameUserAccountInfo.characterId
                        , gameUserAccountInfo.characterName
                        , gameUserAccountInfo.serverId);
            } else {
                url = "nc2://profile?userId=" + gameUserAccountInfo.gameUserId + "&userName=" + roomUserInfo.name;
            }

            LiveUI.boardProfile(getActivity(), url);
        }
    }

    private void onDeport(final String gameUserId, final String userName, final boolean deport) {
        // If the message string cannot be formatted, the dialog shows an empty message. The
        // presenter is called only from the confirm button, with the deport flag passed through.
        String message = "";
        try {
            message = getActivity().getString(R.string.m2dia_alert_deport_message, userName);
        } catch (Exception e) {}
        IUThemeDialog.m2diaAlert(getActivity(),
                message,
                R.string.m2dia_alert_deport_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        chatPresenter.deportRoom(gameUserId, deport);
                    }
                }, 0, null);
    }

    private void updateTitle(String userName, String message, String userThemeColor) {
        // For example, name "Ann", colour "#ff0000" and message "hi there" give <font
        // color=#ff0000>Ann&nbsp;&nbsp;</font>hi there, where the message space becomes U+00A0. A
        // null message adds nothing after the name.
        StringBuilder builder = new StringBuilder();
        builder.append("<font color=" + userThemeColor + ">")
                .append(userName + "&nbsp;&nbsp;")
                .append("</font>")
                .append(message == null ? "" : message.replace(" ", "\u00a0"));

        title.setText(Html.fromHtml(builder.toString()));
        // Clears the description arrow and hides the description; onRoomInfo adds them back
        // afterwards when the room has one.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        descriptionTitle.setVisibility(View.GONE);
    }

    private void openReportAlert(final MenuListItem menuListItem) {
        // reportType is only set by setMenuType, so no report request goes out before a list has
        // been built.
        if (TextUtils.isEmpty(reportType)) {
            return;
        }
        LimeSocketClient.get()
            .getReportInfo(reportType, new MediaApiManager.RequestCallback<ResponseGetReportInfo>() {
                @Override
                public void onResponse(final ResponseGetReportInfo response, CommunityLiveError error) {
                    if (response != null) {
                        if (response.isSucceed() && response.reportReasonList != null && response.reportReasonList.size() > 0) {
                            // The title uses roomUserInfo.name, which is the room owner's name
                            // when reporting a room.
                            String message = String.format(getActivity().getString(R.string.m2dia_alert_report_title), roomUserInfo.name);
                            IUThemeDialog.m2diaListAlert(getActivity(),
                                    message, 
                                    response.reportReasonList,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A negative index means no reason was chosen; the dialog
                                    // handler returns after the toast without reporting.
                                    if (which < 0) {
                                        ToastUtils.showToast(getContext(), R.string.nc2_required_report_reason);
                                        return;
                                    }

                                    ReportReason reason = response.reportReasonList.get(which);
                                    
                                    if (menuListItem.equals(reportUser)) {
                                        chatPresenter.reportUser(gameUserId, reason.reportReasonId, reason.description);
                                    } else if (menuListItem.equals(reportRoom)) {
                                        // Room reports also send gameUserId, which onRoomInfo set
                                        // to the owner's id.
                                        chatPresenter.reportRoom(gameUserId, reason.reportReasonId, reason.description);
                                    }
                                }
                            });
                            return;
                        } else if (response.viewMessage != null && response.viewMessage.type.equalsIgnoreCase("TOAST")) {
                            ToastUtils.showToast(getActivity(), response.viewMessage.message);
                            return;
                        }
                    }

                    // Reached on a null response, or when the reply has neither reasons nor a
                    // toast message; only a non-null error produces feedback.
                    if (error != null) {
                        ToastUtils.showToast(getActivity(), String.format(getContext().getString(R.string.m2dia_unkown_error), error.error));
                    }
                }
            });
    }

    /**
     * Selects both the data that getInfo loads and the items that setMenuType lists. Only
     * BroadcasterChatItemClick makes close go through IUWindowPanel.
     */
    public enum MenuType {
        BroadcasterChatItemClick,
        SpectatorChatItemClick,
        SpectatorInfoClick,
        SettingItemClick,
        DeportListItemClick,
        SpectatorUserListClick
    }
}
