/*
 * Shows a paged, pull-to-refresh list of events split into two tabs, running and closed, which it
 * registers with the parent's navigation view. A tab change or a pull resets paging through
 * refreshArticles, and scrolling to the last row asks for the next page through loadMore. Each
 * page's callback appends the events to the adapter and then shows either the list or an empty
 * message. The nowLoading and noMore flags are shared between the scroll listener and that
 * callback, so only one page request runs at a time and loading stops after an empty page.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybenex.sdk.community.board.BConstants;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Category;
import com.sybenex.sdk.community.board.api.Nc2Event;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BEventListView extends BContentsView {

    RecyclerView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    EventListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * One-based number of the last requested page: refreshArticles sets it to 1, the scroll
     * listener raises it before each further load, and a failed later page lowers it again.
     */
    private int page = 1;
    /**
     * Zero selects running events and any other value selects closed ones, matching the ids 0 and
     * 1 that eventCategory hands out.
     */
    private long selectedCategoryId = 0;
    /**
     * Set from the moment a request is sent until its callback runs, so the scroll listener cannot
     * start a second request meanwhile.
     */
    boolean nowLoading;
    /**
     * Set when the server returns an empty page and cleared on refresh; while set, reaching the
     * last row loads nothing more.
     */
    boolean noMore;
    /**
     * Handed back to the navigation view by eventCategory, so the same tab stays selected when the
     * view comes to the foreground again.
     */
    private int categoryId;

    public BEventListView(BCommunityView parents, Uri fromUri) {
        super(parents, fromUri);
    }

    @Override
    public int layout() {
        return R.layout.board_swipe_refresh_recyclerview;
    }

    /**
     * 카테고리 변경시 호출
     */
    @Override
    public void onChangedCategory(int categoryId, int categoryDepth0, int categoryDepth1, int categoryDepth2) {
        super.onChangedCategory(categoryId, categoryDepth0, categoryDepth1, categoryDepth2);
        this.categoryId = categoryId;
        // The status filter is taken from the navigation view's current selection rather than from
        // the arguments.
        selectedCategoryId = parents().getNavigationView().selectedCategory().categoryId;
        // Scrolling is skipped on an empty list; refreshArticles clears the rows right after in
        // either case.
        if (adapter.getItemCount() > 0) {
            if (listView != null)
                listView.scrollToPosition(0);
        }
        refreshArticles();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Registers the two status tabs again, with the stored selection, each time this view
        // returns to the foreground.
        eventCategory();
    }

    @Override
    protected void onStart(Uri fromUri) {
        super.onStart(fromUri);
        listView = (RecyclerView) findViewById(R.id.boardSwipeRefreshRecyclerView);
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter = new EventListAdapter());
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                parents().onScrollContents(layoutManager.findFirstVisibleItemPosition(), dy);

                // For example, with 20 rows the last index is 19, so once row 19 becomes visible
                // page goes from 1 to 2 and that page is requested.
                boolean isLastVisible = layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
                if (!nowLoading && !noMore && isLastVisible) {
                    page++;
                    loadMore();
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.boardSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshArticles();
            }
        });

        // Starts on the first tab, id 0, before the categories are registered and the first page
        // is loaded.
        categoryId = 0;
        eventCategory();

        refreshArticles();
    }

    @Override
    protected void toTheTop() {
        listView.scrollToPosition(0);
    }

    /**
     * Builds two categories, running with id 0 and closed with id 1, as the children of an unnamed
     * parent and passes that parent to the navigation view with the stored selection.
     */
    private void eventCategory() {
        Nc2Category events = new Nc2Category();
        events.categoryName = getActivity().getString(R.string.nc2_event_running);
        events.categoryId = 0;
        Nc2Category winner = new Nc2Category();
        winner.categoryName = getActivity().getString(R.string.nc2_event_closed);
        winner.categoryId = 1;

        List<Nc2Category> list = new ArrayList<>();
        list.add(events);
        list.add(winner);

        Nc2Category category2 = new Nc2Category();
        category2.categories = new Nc2Category[2];
        category2.categories[0] = events;
        category2.categories[1] = winner;

        parents().getNavigationView().setCategory(category2, false, categoryId, 0);
    }

    /**
     * Resets paging and empties the list before asking for page 1, so rows from the previous tab
     * or refresh never mix with the new results.
     */
    private void refreshArticles() {
        page = 1;
        noMore = false;
        adapter.clear();
        loadMore();
    }

    private void loadMore() {
        nowLoading = true;
        // The tab id 0 maps to the running status and any other id maps to closed.
        String eventStatus = selectedCategoryId == 0 ? BConstants.EventStatus.RUNNING.toString() : BConstants.EventStatus.CLOSED.toString();

        openOverlayProgress();
        Nc2Event.getAll(eventStatus, page, new Nc2ApiCallback<Nc2Event[]>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Event[]> response) {
                closeOverlayProgress();
                // Both the overlay and the pull indicator are stopped whatever the result, because
                // the same callback serves scrolling, tab changes and pulls.
                swipeRefreshLayout.setRefreshing(false);
                nowLoading = false;
                // A successful, non-empty page is appended to the rows; a successful empty page
                // marks the end of the list.
                if (response.isSuccess() && response.result != null) {
                    if (response.result.length > 0) {
                        noMore = false;
                        for (Nc2Event event : response.result) {
                            adapter.addEvent(event);
                        }
                    } else {
                        noMore = true;
                    }
                } else if (page > 1) {
                    // The failed page is asked for again on the next scroll.
                    page--;
                }
                // After every response the empty message or the list is shown by the row count,
                // with wording chosen by tab, so a failed first page also shows the empty message.
                if (adapter.getItemCount() == 0) {
                    if (selectedCategoryId == 0) {
                        ((TextView) findViewById(R.id.nc2_empty)).setText(R.string.nc2_empty_event);
                    } else {
                        ((TextView) findViewById(R.id.nc2_empty)).setText(R.string.nc2_empty_event_closed);
                    }
                    swipeRefreshLayout.setVisibility(View.GONE);
                    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                } else {
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    findViewById(android.R.id.empty).setVisibility(View.GONE);
                }
            }
        });

    }

    private class EventListAdapter extends RecyclerView.Adapter<EventListViewHolder> {
        List<Nc2Event> eventList = new ArrayList<>();
        public EventListAdapter() {
        }
        public void setEventList(List<Nc2Event> eventList){
            this.eventList = eventList;
            notifyDataSetChanged();
        }
        /**
         * Does not notify the adapter; loadMore calls notifyDataSetChanged once after the whole
         * page has been added.
         */
        public void addEvent(Nc2Event event){
            eventList.add(event);
        }

        public List<Nc2Event> getEventList(){
            return eventList;
        }
        /**
         * Notifies at once, so the old rows disappear before the new request returns.
         */
        public void clear(){
            eventList.clear();
            notifyDataSetChanged();
        }

        @Override
        public EventListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EventListViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.nc2_list_item_event, parent,false));
        }

        @Override
        public void onBindViewHolder(EventListViewHolder holder, int position) {
            holder.onBind(eventList.get(position));
            if(holder.boardEventDivider != null) {
                // The divider is hidden only under the last row.
                if(position == eventList.size()-1) {
                    holder.boardEventDivider.setVisibility(View.GONE);
                } else {
                    holder.boardEventDivider.setVisibility(View.VISIBLE);
                }
            }
            // Applied to every row, not only the first, so a recycled view that was once row 0 has
            // its top margin reset.
            BViewHolder.firstRowMargin(position == 0, holder.itemView.getResources().getDimensionPixelOffset(R.dimen.boardCsListTopMargin), holder.itemView);
        }

        @Override
        public int getItemCount() {
            return (eventList == null) ? 0 : eventList.size();

        }
    }

    public class EventListViewHolder extends BViewHolder {
        private static final String EVENT_TIME_SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        private static final String EVENT_TIME_DISPLAY_FORMAT = "yyyy.MM.dd";

        private SimpleDateFormat mSrcSimpleDateFormat;
        private SimpleDateFormat mDestSimpleDateFormat;

        ImageView boardEventImage;
        TextView boardEventTitle;
        TextView boardEventStartEndDate;
        View boardEventDivider;

        public EventListViewHolder(View itemView) {
            super(itemView);
            boardEventImage = itemView.findViewById(R.id.boardEventImage);
            boardEventTitle = itemView.findViewById(R.id.boardEventTitle);
            boardEventStartEndDate = itemView.findViewById(R.id.boardEventStartEndDate);
            boardEventDivider = itemView.findViewById(R.id.boardEventDivider);

            if (mSrcSimpleDateFormat == null) {
                mSrcSimpleDateFormat = new SimpleDateFormat(EVENT_TIME_SERVER_FORMAT);
                mSrcSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            if (mDestSimpleDateFormat == null) {
                mDestSimpleDateFormat = new SimpleDateFormat(EVENT_TIME_DISPLAY_FORMAT);
                mDestSimpleDateFormat.setTimeZone(TimeZone.getDefault());
            }
        }

        public void onBind(Nc2Event event) {
            if (!TextUtils.isEmpty(event.title)) {
                boardEventTitle.setText(event.title);
            } else {
                boardEventTitle.setText("");
            }

            String startDate = event.displayStartDate;
            String endDate = event.displayEndDate;
            // The date line is hidden only when both dates are empty; if only one is set, the
            // other side is left blank, so a start "A" with no end shows "A ~ ".
            if(TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                boardEventStartEndDate.setVisibility(View.GONE);
            } else {
                boardEventStartEndDate.setText((TextUtils.isEmpty(startDate) ? "" : startDate) + " ~ " + (TextUtils.isEmpty(endDate) ? "" : endDate));
                boardEventStartEndDate.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The app link is preferred over the mobile link, and a click does nothing
                    // when both are null.
                    if(event.appUrl != null){
                        IUri.execute(event.appUrl);
                    }else if(event.mobileUrl != null){
                        IUri.execute(event.mobileUrl);
                    }
                }
            });
        }
    }
}
