/*
 * Shows an invite page that a broadcaster can open from the settings menu. On init it reveals the
 * top bar, wires its back button and title, and fills a vertical list with icons and names read
 * from two resource arrays through HistoryListAdapter. A tap on any of the first three rows stacks
 * a chat list page that was built in the constructor over the same container, while other rows do
 * nothing. The back button pops this page from the container it was stacked into.
 */
package com.sybenex.sdk.community.ui.live.broadcastersetting;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.adapter.HistoryListAdapter;
import com.sybenex.sdk.community.ui.live.broadcaster.BroadcasterView;
import com.sybenex.sdk.community.ui.live.common.DividerItemDecorator;

public class BroadcasterSettingInviteView extends LView implements View.OnClickListener {

    private ViewGroup viewGroup;

    private BroadcasterSettingChatList chatList;

    private BroadcasterView broadcasterView;

    public BroadcasterSettingInviteView(BroadcasterView broadcasterView, ViewGroup viewGroup) {
        super(viewGroup.getContext());
        this.broadcasterView = broadcasterView;
        this.viewGroup = viewGroup;

        // Built once per invite page and reused on every row tap; it shares this page's
        // BroadcasterView and container, so its own stack call places it in the same ViewGroup as
        // this page.
        chatList = new BroadcasterSettingChatList(broadcasterView, viewGroup);
    }

    private RecyclerView historyListRecyclerView;

    @Override
    protected int layout() {
        return R.layout.m2dia_history_list;
    }

    @Override
    protected void init() {

        // The settings menu never touches this top bar, so only sub-pages like this one show the
        // back button and title.
        findViewById(R.id.top).setVisibility(View.VISIBLE);
        findViewById(R.id.settingBackView).setOnClickListener(this);
        ((TextView) findViewById(R.id.settingTopTitle)).setText(R.string.m2dia_alert_invite_button);

        historyListRecyclerView = findViewById(R.id.historyListRecyclerView);
        // With no item animator, row changes redraw at once without RecyclerView's default
        // animations.
        historyListRecyclerView.setItemAnimator(null);
        DividerItemDecorator dividerItemDecorator = new DividerItemDecorator();
        historyListRecyclerView.addItemDecoration(dividerItemDecorator);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        historyListRecyclerView.setLayoutManager(linearLayoutManager);

        TypedArray icons = getContext().getResources().obtainTypedArray(R.array.m2dia_invite_list_icon);

        TypedArray texts = getContext().getResources().obtainTypedArray(R.array.m2dia_invite_list_name);

        HistoryListAdapter adapter = new HistoryListAdapter(icons, texts, new HistoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Rows 0, 1 and 2 all lead to the same chat list page; row 3 or any later row is
                // ignored.
                if(position == 0 || position == 1 || position == 2) {
                    chatList.stack();
                }
            }
        });

        historyListRecyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settingBackView) {
            close();
        }
    }

    private void close() {
        // Pops from the same viewGroup passed to stack(), so opening and closing this page act on
        // one container.
        pop(viewGroup, BroadcasterSettingInviteView.this);
    }

    public void stack() {
        stack(viewGroup, this);
    }
}
