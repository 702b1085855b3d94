/*
 * Shows the live-room list with sort toggles (views or latest), live-only and guild-only filters,
 * pull-to-refresh, and opening a room when one is selected. init binds the views, sets the default
 * order to view, hooks scrolling and refresh, and calls LiveUI.loginAndConnection. onStart then
 * builds the sort map, registers click listeners and clicks viewType, which selects it and runs
 * the first fetch. Each sort or filter click, each pull-to-refresh and each "LiveRefresh" event
 * calls getRoomList, which replaces the adapter on a response and then toggles the empty view. The
 * view is subscribed to SimpleEvent only while it is attached to a window.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.http.LimeHttpClient;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomList;
import com.sybenex.sdk.community.live.api.response.model.StreamRoomInfo;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.LiveListAdapter;
import com.sybenex.sdk.community.ui.live.LiveUI;
import com.sybenex.sdk.community.ui.live.utils.Utils;
import com.sybenex.sdk.community.utils.RFinder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BLiveList extends BContentsView implements SimpleEventSubscriber, View.OnClickListener, LiveListAdapter.OnSelectedItem {


    /**
     * Maps each sort toggle to its indicator icon. It is built in onStart, so onClickSearchType
     * depends on onStart having run.
     */
    private Map<CheckedTextView, ImageView> sortTypeMap;
    private CheckedTextView viewType;
    private CheckedTextView dateType;
    private ImageView viewTypeIcon;
    private ImageView dateTypeIcon;
    private View resultEmpty;
    private RecyclerView liveResult;
    private TextView liveOnlyType;
    private ImageView liveOnlyTypeIcon;
    private View guildOnlyView;
    private TextView guildOnlyType;
    private ImageView guildOnlyTypeIcon;
    private LiveListAdapter liveListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View topView;
    private View topLine;
    /**
     * value is the order string sent to getRoomList; init and onClick set only view and date.
     */
    private enum OrderFilter {
        popularity("POPULARITY"),
        view("VIEW"),
        date("DATE");

        String value;

        OrderFilter(String value) {
            this.value = value;
        }
    }

    private LinearLayoutManager layoutManager;

    public BLiveList(BCommunityView parent) {
        super(parent);
    }

    private BLiveList.OrderFilter orderFilter;

    private void checkEmptyResult() {
        // A null adapter means no response has arrived yet, and it counts as empty.
        if (liveListAdapter == null || liveListAdapter.getItemCount() == 0) {
            resultEmpty.setVisibility(VISIBLE);
            liveResult.setVisibility(GONE);
        } else {
            resultEmpty.setVisibility(GONE);
            liveResult.setVisibility(VISIBLE);
        }
    }

    /**
     * Every call shows the overlay progress, which the response callback or a failed request closes.
     */
    private void getRoomList() {
        openOverlayProgress();
        // "LIVE" is always sent. The second slot is "VOD" unless live-only is selected, which
        // gives {"LIVE", null}. The group filter works the same way, giving {"GUILD", null} when
        // guild-only is selected.
        String[] liveTypeFilter = new String[]{
                "LIVE",
                liveOnlyType.isSelected() ? null : "VOD"
        };

        String[] groupFilter = new String[]{
                "GUILD",
                guildOnlyType.isSelected() ? null : "PUBLIC"
        };
        // A request that throws skips the callback, so the progress, the refresh spinner and the
        // empty view are reset here.
        try {
            LimeHttpClient.get().getRoomList(
                    groupFilter,
                    null,
                    null,
                    orderFilter.value,
                    liveTypeFilter, new MediaApiManager.RequestCallback<ResponseGetRoomList>() {


                        @Override
                        public void onResponse(@Nullable ResponseGetRoomList response, @Nullable CommunityLiveError error) {
                            closeOverlayProgress();
                            swipeRefreshLayout.setRefreshing(false);
                            // A null response keeps the previous adapter; checkEmptyResult then
                            // shows the empty view only if there is still nothing to show.
                            if (response != null) {
                                liveResult.setAdapter(liveListAdapter = new LiveListAdapter(response.streamRoomInfo, BLiveList.this));
                            }
                            checkEmptyResult();
                        }
                    });
        } catch (Exception e) {
            closeOverlayProgress();
            swipeRefreshLayout.setRefreshing(false);
            checkEmptyResult();
        }
    }


    private void onClickSearchType(final View v) {
        // Selects only the clicked toggle and shows only its icon. A view that is not a key in the
        // map leaves every toggle deselected.
        for (CheckedTextView type : sortTypeMap.keySet()) {
            type.setSelected(v == type);
            ImageView icon = sortTypeMap.get(type);
            icon.setVisibility(v == type ? VISIBLE : GONE);
        }
    }


    /**
     * top margin 처리
     */
    private void updateTopView() {
        // The cast assumes topView's parent is a LinearLayout.
        LinearLayout.LayoutParams topViewParam = (LinearLayout.LayoutParams) topView.getLayoutParams();
        int topMargin = getResources().getDimensionPixelOffset(R.dimen.boardLiveTopDefaultMargin);
        int bottomMargin;
        // At scroll offset 0, the divider is hidden and the default bottom margin is used. Once
        // scrolled, the divider shows and the other bottom margin is applied; the top margin never
        // changes.
        if (liveResult.computeVerticalScrollOffset() == 0) {
            topLine.setVisibility(GONE);
            bottomMargin = getResources().getDimensionPixelOffset(R.dimen.boardLiveBottomDefaultMargin);
        } else {
            topLine.setVisibility(VISIBLE);
            bottomMargin = getResources().getDimensionPixelOffset(R.dimen.boardLiveBottomMargin);
        }
        topViewParam.setMargins(0, topMargin, 0, bottomMargin);
        topView.setLayoutParams(topViewParam);
    }

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        // The OnAir button is added only when Utils.enableOnAir() returns true.
        return Utils.enableOnAir() ? new HashSet<>(Arrays.asList(BCommunityView.FloatingButton.Back, BCommunityView.FloatingButton.ToTheTop, BCommunityView.FloatingButton.OnAir))
                : new HashSet<>(Arrays.asList(BCommunityView.FloatingButton.Back, BCommunityView.FloatingButton.ToTheTop));
    }

    @Nullable
    @Override
    protected BNavigationView getCustomNavigationView() {
        return null;
    }

    @Override
    public String getTitle() {
        return "NC Live";
    }

    @Override
    protected void init() {
        super.init();
        // 디폴트 정렬타입 VIEW
        orderFilter = OrderFilter.view;

        // 스크롤 위치에 따라 selection header 보여지도록 함
        topView = findViewById(R.id.topView);
        viewType = (CheckedTextView) findViewById(R.id.viewType);
        dateType = (CheckedTextView) findViewById(R.id.latestType);
        viewTypeIcon = (ImageView) findViewById(R.id.viewTypeIcon);
        dateTypeIcon = (ImageView) findViewById(R.id.latestTypeIcon);
        resultEmpty = findViewById(R.id.resultEmpty);
        // 스크롤 위치가 맨 위가 아니면 보여지도록 함
        topLine = findViewById(R.id.top_line);

        liveOnlyType = (TextView) findViewById(R.id.liveOnlyType);
        liveOnlyTypeIcon = (ImageView) findViewById(R.id.liveOnlyTypeIcon);

        guildOnlyView = findViewById(R.id.guildOnlyView);
        guildOnlyType = (TextView) findViewById(R.id.guildOnlyType);
        // The guild filter is shown only when GROUP_NAME is non-empty; its label is the string
        // resource that RFinder resolves from that name.
        if(!TextUtils.isEmpty(RuntimeEnvironment.GROUP_NAME)) {
            guildOnlyView.setVisibility(VISIBLE);
            guildOnlyType.setText(getActivity().getString(RFinder.string(getActivity(), RuntimeEnvironment.GROUP_NAME)));
        }
        else {
            guildOnlyView.setVisibility(GONE);
        }
        guildOnlyTypeIcon = (ImageView) findViewById(R.id.guildOnlyTypeIcon);

        liveResult = (RecyclerView) findViewById(R.id.liveResult);
        liveResult.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(getActivity());
        liveResult.setLayoutManager(layoutManager);


        liveResult.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 스크롤 위치가 맨 위가 아니면 보여지도록 함
                updateTopView();
                // Passes the first visible item position and the vertical delta to the parent
                // view.
                parents().onScrollContents(layoutManager.findFirstVisibleItemPosition(), dy);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.nc2_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRoomList();
            }
        });

        LiveUI.loginAndConnection(getContext(), true);
    }

    @Override
    public int layout() {
        return R.layout.board_mlive;
    }


    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        return new HashSet<>(Arrays.asList(NavigationAttribute.NavigationMenu, NavigationAttribute.ToHome, NavigationAttribute.Title, NavigationAttribute.Search));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so events are handled only while the
        // view is attached.
        SimpleEvent.get().add(this);
    }

    @Override
    public void onClick(View v) {
        // Sort toggles update orderFilter from the selection onClickSearchType has just applied.
        // The two filter views flip their own selection and mirror it on their icons. Every click
        // refetches, even a click on the sort that is already selected.
        if (v instanceof CheckedTextView) {
            onClickSearchType(v);
            if (viewType.isSelected()) {
                orderFilter = OrderFilter.view;
            } else if (dateType.isSelected()) {
                orderFilter = OrderFilter.date;
            }
        } else {
            if (v.equals(liveOnlyType)) {
                boolean isSelected = !v.isSelected();
                liveOnlyType.setSelected(isSelected);
                liveOnlyTypeIcon.setSelected(isSelected);
            } else if (v.equals(guildOnlyType)) {
                boolean isSelected = !v.isSelected();
                guildOnlyType.setSelected(isSelected);
                guildOnlyTypeIcon.setSelected(isSelected);
            }
        }
        getRoomList();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SimpleEvent.get().remove(this);
    }

    @Override
    protected void onStart(@Nullable Uri uri) {
        super.onStart(uri);
        sortTypeMap = new HashMap<>();
        sortTypeMap.put(viewType, viewTypeIcon);
        sortTypeMap.put(dateType, dateTypeIcon);

        viewType.setOnClickListener(this);
        dateType.setOnClickListener(this);
        liveOnlyType.setOnClickListener(this);
        liveOnlyType.setSelected(false);
        guildOnlyType.setOnClickListener(this);
        guildOnlyType.setSelected(false);

        // Runs onClick for viewType, which selects it, sets orderFilter to view and starts the
        // first fetch.
        viewType.callOnClick();
    }

    @Override
    public void onSubscribed(Event event) {
        // Only events named "LiveRefresh" trigger a refetch; other events are ignored.
        if (event.is("LiveRefresh")) {
            getRoomList();
        }
    }

    @Override
    protected void toTheTop() {
        liveResult.scrollToPosition(0);
    }


    @Override
    public void OnSelectedItem(StreamRoomInfo streamRoomInfo) {
        // Stops any running refresh spinner; a null room opens nothing, otherwise the watch screen
        // opens with the room's id.
        swipeRefreshLayout.setRefreshing(false);
        if (streamRoomInfo != null) {
            LiveUI.openLiveWatch(getContext(), streamRoomInfo.roomId);
        }
    }
}
