/*
 * Builds the top broadcaster settings menu as a list of icon and name rows read from two resource
 * arrays. The constructor creates the info, chat list, deport list and invite pages up front, all
 * sharing the BroadcasterView and container, and each row tap stacks one of them over this menu.
 * Row position alone chooses the page, so the order of entries in the arrays must match the
 * branches in the click handler. Only the info page is given data: the current room info taken
 * from the BroadcasterView.
 */
package com.sybenex.sdk.community.ui.live.broadcastersetting;

import android.content.res.TypedArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.adapter.HistoryListAdapter;
import com.sybenex.sdk.community.ui.live.broadcaster.BroadcasterView;
import com.sybenex.sdk.community.ui.live.common.DividerItemDecorator;

public class BroadcasterSettingView extends LView {

    private ViewGroup viewGroup;

    /**
     * Each sub-page is created once here and reused on every tap, so any state a page keeps
     * survives between visits while this menu exists.
     */
    private BroadcasterSettingInfoView infoView;
    private BroadcasterSettingChatList chatList;
    private BroadcasterSettingDeportList deportList;
    private BroadcasterSettingInviteView inviteView;

    private BroadcasterView broadcasterView;

    public BroadcasterSettingView(BroadcasterView broadcasterView, ViewGroup viewGroup) {
        super(viewGroup.getContext());
        this.broadcasterView = broadcasterView;
        this.viewGroup = viewGroup;

        infoView = new BroadcasterSettingInfoView(broadcasterView, viewGroup);
        chatList = new BroadcasterSettingChatList(broadcasterView, viewGroup);
        deportList = new BroadcasterSettingDeportList(broadcasterView, viewGroup);
        // The invite page builds its own chat list, so this menu and the invite page hold two
        // separate BroadcasterSettingChatList instances.
        inviteView = new BroadcasterSettingInviteView(broadcasterView, viewGroup);
    }

    private RecyclerView historyListRecyclerView;

    @Override
    protected int layout() {
        return R.layout.m2dia_history_list;
    }

    @Override
    protected void init() {
        historyListRecyclerView = findViewById(R.id.historyListRecyclerView);
        DividerItemDecorator dividerItemDecorator = new DividerItemDecorator();
        historyListRecyclerView.addItemDecoration(dividerItemDecorator);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        historyListRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter reads icons and names by index: the icon at index 1 pairs with the name at
        // index 1, and that row stacks the chat list.
        TypedArray icons = getContext().getResources().obtainTypedArray(R.array.m2dia_broadcaster_setting_list_icon);

        TypedArray texts = getContext().getResources().obtainTypedArray(R.array.m2dia_broadcaster_setting_list_name);

        HistoryListAdapter adapter = new HistoryListAdapter(icons, texts, new HistoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(position == 0) {
                    // Room info is read at tap time, so the info page gets the room's state at
                    // that moment, not as it was when this menu was built.
                    infoView.stack(broadcasterView.getRoomInfo());
                }else if(position == 1) {
                    chatList.stack();
                }else if(position == 2) {
                    deportList.stack();
                }else if(position == 3) {
                    inviteView.stack();
                }
            }
        });

        historyListRecyclerView.setAdapter(adapter);

    }
}
