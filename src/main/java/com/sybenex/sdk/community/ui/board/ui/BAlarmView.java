/*
 * Shows the user's alarms in a swipe-to-refresh list. init wires the refresh and scroll listeners
 * and then calls loadAlarm, which fetches every alarm and appends it to alarmList, the list the
 * adapter binds from. A generation counter makes loadAlarm ignore answers from requests that a
 * later load has superseded. Each row renders the alarm HTML through parse, which colours known
 * span classes using AlarmSpan. A tap checks the character permission, marks the alarm read and
 * opens its link with IUri.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Alarm;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.BDateUtil;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BAlarmView extends BContentsView implements TabChild {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView listView;
    AlarmAdapter adapter;
    /**
     * Backing list for AlarmAdapter; loadAlarm only appends to it, so callers that reload must
     * clear it first.
     */
    List<Nc2Alarm> alarmList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Raised by each loadAlarm call; a callback whose captured value no longer matches returns
     * without touching the views.
     */
    private int loadGeneration;

    public BAlarmView(BCommunityView parents) {
        super(parents);
    }

    /**
     * Turns alarm HTML into text coloured by the known span classes. Colours are applied to the
     * Html.fromHtml result, and offsets are searched in its text.
     */
    private Spannable parse(String msg) {
        SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(msg));
        // The same HTML is parsed again with jsoup only to read each span's class and visible
        // text; the offsets index the Html.fromHtml text held in sb.
        org.jsoup.nodes.Element e = org.jsoup.Jsoup.parse(msg);
        if (e == null) {
            return sb;
        }
        ArrayList<org.jsoup.nodes.Element> el = e.select("span");
        String text = sb.toString();
        // Search cursor: starting each search after the previous match lets repeated words map to
        // successive occurrences. In "Kai liked Kai's post" with two spans reading "Kai", the
        // first is found at 0, from becomes 3, and the second is found at 10.
        int from = 0;
        int start, end;
        String span = "";
        AlarmSpan as = new AlarmSpan();
        for (org.jsoup.nodes.Element s : el) {
            // Each span is found by its visible text in the rendered text, after the previous
            // span. Its end is start plus its visible text length.
            start = text.indexOf(s.text(), from);
            end = start + s.text().length();
            // A span whose text is not found leaves from where it was, so it does not push later
            // searches forward.
            if (start >= 0) {
                from = end;
            }

            try {
                span = s.className();
                if (as.contains(span)) {
                    as.process(span, sb, start, end);
                }
            } catch (Exception ignored) {
                // A span that is not found (start -1) is left uncoloured.
            }
        }
        return sb;
    }

    /**
     * Hides the list and shows the empty text; does nothing if the layout has no empty view.
     */
    void empty() {
        TextView txt = (TextView) findViewById(R.id.board_view_empty);
        if (txt != null) {
            listView.setVisibility(View.GONE);
            txt.setVisibility(View.VISIBLE);
            txt.setText(R.string.nc2_alarm_empty);
        }
    }

    void hideEmpty() {
        TextView txt = (TextView) findViewById(R.id.board_view_empty);
        if (txt != null) {
            listView.setVisibility(View.VISIBLE);
            txt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.nc2_swipe_refresh);
        IUTheme.setThemedSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before reloading because loadAlarm appends without clearing.
                alarmList.clear();
                adapter.notifyDataSetChanged();
                loadAlarm();
            }
        });
        listView = (RecyclerView) findViewById(android.R.id.list);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reports the first visible row and the vertical scroll delta to the parent view.
                parents().onScrollContents(layoutManager.findFirstVisibleItemPosition(), dy);
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter = new AlarmAdapter());
        loadAlarm();
    }

    @Override
    public int layout() {
        return R.layout.board_view_alarm;
    }

    void loadAlarm() {
        // The pre-increment gives this request a new number, so any earlier request still in
        // flight fails the check in its callback.
        final int generation = ++loadGeneration;
        hideEmpty();
        findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        Nc2Alarm.getAll(false, new Nc2ApiCallback<Nc2Alarm[]>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Alarm[]> result) {
                if (generation != loadGeneration) {
                    return;
                }
                findViewById(android.R.id.progress).setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A failed call and a successful call with a null or empty array both end in the
                // empty message.
                if (result.isSuccess()) {
                    if (result.result == null || result.result.length == 0) {
                        empty();
                    } else {
                        for (Nc2Alarm a : result.result) {
                            alarmList.add(a);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    empty();
                }
            }
        });
    }

    @Override
    public void onSelectedTab() {
        // Sends the current first visible row with a delta of 0, so the parent can update for this
        // tab without any scroll movement.
        parents().onScrollContents(layoutManager.findFirstVisibleItemPosition(), 0);
    }

    @Override
    public void toTheTop() {
        listView.scrollToPosition(0);
    }

    class AlarmHolder extends BViewHolder {
        ImageView boardAlarmItemProfileImage;
        TextView boardAlarmItemMessage;
        TextView boardAlarmItemCreated;
        View boardAlarmItemNew;

        public AlarmHolder(View itemView) {
            super(itemView);
            boardAlarmItemProfileImage = (ImageView) itemView.findViewById(R.id.boardAlarmItemProfileImage);
            boardAlarmItemMessage = (TextView) itemView.findViewById(R.id.boardAlarmItemMessage);
            boardAlarmItemCreated = (TextView) itemView.findViewById(R.id.boardAlarmItemCreated);
            boardAlarmItemNew = itemView.findViewById(R.id.boardAlarmItemNew);
        }
    }

    class AlarmAdapter extends RecyclerView.Adapter<AlarmHolder> {
        @Override
        public int getItemCount() {
            return alarmList.size();
        }

        @Override
        public void onBindViewHolder(AlarmHolder holder, int position) {
            final Nc2Alarm alarm = alarmList.get(position);
            // Only row 0 gets the extra top margin read from boardAlarmFirstRowMargin.
            boolean first = position == 0;
            int additional = holder.itemView.getResources().getDimensionPixelOffset(R.dimen.boardAlarmFirstRowMargin);

            BViewHolder.firstRowMargin(first, additional, holder.itemView);

            // INVISIBLE rather than GONE keeps the row layout the same whether or not the new
            // marker shows.
            holder.boardAlarmItemNew.setVisibility(alarm.isNew ? View.VISIBLE : View.INVISIBLE);
            holder.boardAlarmItemMessage.setText(parse(alarm.msg), TextView.BufferType.SPANNABLE);
            loadImageCircle(alarm.thumbnailUrl, true, R.drawable.ncc_profile_placeholder, R.drawable.ncc_profile_placeholder, holder.boardAlarmItemProfileImage);
            // createMillisec arrives as a string and is converted with Long.parseLong before
            // formatting.
            holder.boardAlarmItemCreated.setText(BDateUtil.getDisplayCreatedTimeTimeLineType(holder.boardAlarmItemCreated.getContext(), Long.parseLong(alarm.createMillisec), false));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Schedule links are refused when the alarm's character differs from the
                        // session's character. Any exception in this check is caught, and the tap
                        // continues to the link handling below.
                        if (alarm.msgLink.mobileApp.startsWith("nc2://schedules")) {
                            if (!alarm.subscriber.characterId.equals(BSession.get().getGameInfo().getCharacterId())) {
                                IUThemeDialog.alert(getActivity(), getActivity().getString(R.string.nc2_missing_permission_guild_common), R.string.nc2_confirm, null);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        //we just swallow the reason.
                    }
                    String url;
                    // The app link is preferred, then the mobile link; with neither, the tap only
                    // marks the alarm read.
                    if (!TextUtils.isEmpty(alarm.msgLink.mobileApp)) {
                        url = alarm.msgLink.mobileApp;
                    } else {
                        if (!TextUtils.isEmpty(alarm.msgLink.mobile)) {
                            url = alarm.msgLink.mobile;
                        } else {
                            markAsRead(alarm);
                            return;
                        }
                    }
                    // A refused link is neither marked read nor opened.
                    if (isMissingPermission(url, alarm.subscriber.characterId)) {
                        IUThemeDialog.alert(getActivity(), getActivity().getString(R.string.nc2_missing_permission_guild_1, alarm.subscriber.characterName), R.string.nc2_confirm, null);
                        return;
                    }
                    markAsRead(alarm);
                    IUri.execute(url);
                }
            });
        }

        /**
         * Decides whether the link's board needs a different character than the session has. Only
         * boards found in the BOARD cache with boardType 10 or 11 are checked; an unknown alias or
         * an uncached board yields false. For such a board, no session character yields true, and
         * otherwise the result is whether the ids differ: session "A" and alarm character "B" give
         * true.
         */
        private boolean isMissingPermission(String url, String characterId) {
            String boardAlias = IUri.getBoardAliasFromOldSpec(url);
            if (!TextUtils.isEmpty(boardAlias)) {
                Nc2Board board = (Nc2Board) ((Map) BCache.CacheType.BOARD.cache).get(boardAlias);
                if (board != null) {
                    if (board.boardType != 10 && board.boardType != 11) {
                        return false;
                    }
                } else {
                    return false;
                }
                BSession.Nc2GameInfo gameInfo = BSession.get().getGameInfo();
                if (gameInfo == null || TextUtils.isEmpty(gameInfo.characterId)) {
                    return true;
                }
                return !TextUtils.equals(gameInfo.characterId, characterId);
            }
            return false;
        }

        /**
         * Already-read alarms are skipped, so a second tap sends no request. The flag is cleared
         * and the list redrawn before the server call, so the marker goes away at once. The
         * CheckedAlarm event is sent only when the server reports success, and the local flag
         * stays cleared either way.
         */
        private void markAsRead(Nc2Alarm alarm) {
            if (!alarm.isNew) {
                return;
            }
            alarm.isNew = false;
            notifyDataSetChanged();
            Nc2Alarm.markAsRead(alarm.id, new Nc2ApiCallback<Boolean>() {
                @Override
                public void onResult(Nc2ApiResponse<Boolean> result) {
                    if (result.isSuccess()) {
                        SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.CheckedAlarm).build());
                    }
                }
            });
        }

        @Override
        public AlarmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlarmHolder(LayoutInflater.from(getContext()).inflate(R.layout.board_alarm_item, null));
        }
    }

    /**
     * Maps the four recognised span class names to theme colours; both colours are read from the
     * same theme key.
     */
    static final class AlarmSpan {
        final int strongColor;
        final int identityColor;
        static final String SPANCHARACTER = "gnbNtCharacter";
        static final String SPANNICKNAME = "gnbNtNickname";
        static final String SPANSERVER = "gnbNtServer";
        static final String SPANSTRONG = "gnbNtStrng";

        public AlarmSpan() {
            strongColor = IUTheme.getThemeColor("textKey");
            identityColor = IUTheme.getThemeColor("textKey");
        }

        public boolean contains(String span) {
            return SPANCHARACTER.equals(span) ||
                    SPANNICKNAME.equals(span) ||
                    SPANSERVER.equals(span) ||
                    SPANSTRONG.equals(span);
        }

        /**
         * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either boundary uncoloured. An
         * out-of-range start or end makes setSpan throw, and parse catches that.
         */
        public void process(String span, SpannableStringBuilder sb, int start, int end) {
            // A switch on a null String would throw NullPointerException, so null returns first;
            // unrecognised names pass through the switch with no span set.
            if (span == null) {
                return;
            }
            switch (span) {
                case SPANNICKNAME:
                case SPANCHARACTER:
                case SPANSERVER:
                    sb.setSpan(new ForegroundColorSpan(identityColor), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case SPANSTRONG:
                    sb.setSpan(new ForegroundColorSpan(strongColor), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
        }
    }
}
