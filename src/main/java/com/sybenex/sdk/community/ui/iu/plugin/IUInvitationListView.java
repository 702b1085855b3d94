/*
 * A paged list of invitation candidates with pull-to-refresh, a select-all toggle and a
 * highlighted count of selected rows. init wires the views, creates the adapter once and requests
 * page 1 through loadCharacters. Each loaded page comes back through onLoadedCharacters, which
 * appends it to the adapter. The fields page and loading are shared: the scroll listener raises
 * both, onLoadedCharacters clears loading, and a refresh resets both and empties the adapter.
 * refreshCount runs after every selection change, so the label and the select-all check follow the
 * adapter's selected positions.
 */
package com.sybenex.sdk.community.ui.iu.plugin;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.InvitationListView;
import com.sybenex.sdk.community.ui.board.calendar.Invitees;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;

import java.util.Arrays;
import java.util.List;

public abstract class IUInvitationListView<T extends IUGroupMember> extends InvitationListView {

    SwipeRefreshLayout boardSwipeRefreshLayout;
    RecyclerView boardSwipeRefreshRecyclerView;
    TextView nc2Empty;
    TextView boardCalendarInvitationCandidateCount;
    View boardCalendarInvitationCandidateSelectAll;
    View boardCalendarInvitationCandidateSelectAllLabel;
    View boardCalendarInvitationCandidateSelectAllCheck;
    private LinearLayoutManager layoutManager;
    IUInvitationMemberAdapter adapter;
    /**
     * The last page number requested; it starts at 1, grows by one for each load triggered by
     * scrolling, and returns to 1 on refresh.
     */
    private int page = 1;
    /**
     * True from a scroll-triggered request until onLoadedCharacters runs, so repeated scroll
     * events at the bottom don't request the same next page twice.
     */
    private boolean loading = false;

    public IUInvitationListView(Context context, Uri uri){
        super(context, uri);
    }

    @Override
    public int layout() {
        return R.layout.board_calendar_invitation_candidate_list;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void init() {
        super.init();

        boardSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.boardCalendarSwipeRefreshLayout);
        boardSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when data arrives.
                boardSwipeRefreshLayout.setRefreshing(false);
                page = 1;
                loading = false;
                // Rows and selected positions are dropped before page 1 is reloaded, because
                // setMembers appends and selections are stored as row indexes.
                adapter.clear();
                loadCharacters(page);
            }
        });

        boardSwipeRefreshRecyclerView = (RecyclerView) findViewById(R.id.boardCalendarSwipeRefreshRecyclerView);
        nc2Empty = (TextView) findViewById(R.id.nc2_empty);
        boardCalendarInvitationCandidateCount = (TextView) findViewById(R.id.boardCalendarInvitationCandidateCount);
        boardCalendarInvitationCandidateSelectAll = findViewById(R.id.boardCalendarInvitationCandidateSelectAll);
        boardCalendarInvitationCandidateSelectAllLabel = findViewById(R.id.boardCalendarInvitationCandidateSelectAllLabel);
        boardCalendarInvitationCandidateSelectAllCheck = findViewById(R.id.boardCalendarInvitationCandidateSelectAllCheck);

        // The manager is kept in a field so the scroll listener can ask for the last visible
        // position.
        boardSwipeRefreshRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));

        // The adapter is built only when none exists, so running init again keeps the current rows
        // and selections.
        if (adapter == null) {
            adapter = new IUInvitationMemberAdapter(this, new OnSelectedListener() {
                @Override
                public void onSelectedListener(int position) {
                    refreshCount();
                }
            });
        }

        boardSwipeRefreshRecyclerView.setAdapter(adapter);
        boardSwipeRefreshRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True when the last row is visible. The next page is requested only when rows
                // exist and no page request is still pending.
                boolean bottom = layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
                if (bottom && !loading && adapter.getItemCount() > 0) {
                    // loading is set before the request goes out; for example, with page 1 shown,
                    // reaching the bottom requests page 2 and blocks page 3 until page 2 has
                    // arrived.
                    loading = true;
                    page++;
                    loadCharacters(page);
                }
            }
        });

        boardCalendarInvitationCandidateSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleSelectAll();
                refreshCount();
            }
        });

        // The first page is requested directly, and the count shows zero selected until rows
        // arrive.
        loadCharacters(1);
        refreshCount();
    }

    public void onLoadedCharacters(T[] characters) {
        loading = false;
        // A non-empty page is appended to the adapter. An empty page shows the empty message only
        // when nothing is listed yet, so an empty later page leaves the existing rows on screen.
        if (characters != null && characters.length > 0) {
            boardSwipeRefreshLayout.setVisibility(View.VISIBLE);
            nc2Empty.setVisibility(View.GONE);
            adapter.setMembers(Arrays.asList(characters));

        } else if (adapter.getItemCount() == 0) {
            boardSwipeRefreshLayout.setVisibility(View.GONE);
            nc2Empty.setVisibility(View.VISIBLE);
        }

        refreshCount();
    }

    public List<? extends Invitees> getSelectedMembers() {
        return adapter.getSelectedMembers();
    }

    public void refreshCount() {
        // The count is the number of selected row positions held by the adapter.
        String count = String.valueOf(adapter.selectedItem.size());
        String text = String.format(getActivity().getString(R.string.nc2_calendar_invite_candidate_count), count);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // The span covers the first place the count digits occur in the formatted text; with count
        // "2", it covers the first "2" in that text.
        int start = text.indexOf(count);
        int end = start + count.length();
        ForegroundColorSpan fcs = new ForegroundColorSpan(IUTheme.getThemeColor("textKey"));
        spannableStringBuilder.setSpan(fcs, text.indexOf(count), end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        boardCalendarInvitationCandidateCount.setText(spannableStringBuilder);
        // Both the label and the check need isSelectedAll, which is false for an empty list, so
        // the check stays hidden until at least one row exists and every row is selected.
        boardCalendarInvitationCandidateSelectAllLabel.setEnabled(adapter.isSelectedAll());
        boardCalendarInvitationCandidateSelectAllCheck.setVisibility(adapter.isSelectedAll()?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Called by the adapter after a row tap, with the row's position.
     */
    public interface OnSelectedListener {
        void onSelectedListener(int position);
    }

}
