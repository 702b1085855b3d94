/*
 * Shows one calendar schedule, whose id is the first URI path segment. The schedule is loaded over
 * the network and listed through a RecyclerView adapter. onStart subscribes to SimpleEvent, binds
 * the invitation accept and decline controls, and calls loadSchedule. The loaded Nc2Calendar is
 * shared state that isMine, refreshInvitationConfirmLayer, the click handler and the adapter all
 * read. A RefreshSchedules event reloads the schedule, a DeletedSchedules event for this id
 * removes the screen, and onStopped unsubscribes.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.ne.Nc2NeResponse;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.CalendarSchedules;
import com.sybenex.sdk.community.ui.board.ui.adapter.CalendarSchedulesDetailAdapter;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The view is built from a parent view and a URI rather than the standard View constructors, so
 * the lint check for them is suppressed.
 */
@SuppressLint("ViewConstructor")
public class BSchedulesDetailView extends BContentsView implements SimpleEventSubscriber {

    /**
     * Invitation controls; the icon and label views are retagged in refreshInvitationConfirmLayer
     * before the theme is applied to the layer.
     */
    private View boardCalendarSchedulesInvitationConfirmAccept;
    private View boardCalendarSchedulesInvitationConfirmAcceptIcon;
    private View boardCalendarSchedulesInvitationConfirmAcceptLabel;
    private View boardCalendarSchedulesInvitationConfirmDecline;
    private View boardCalendarSchedulesInvitationConfirmDeclineIcon;
    private View boardCalendarSchedulesInvitationConfirmDeclineLabel;
    private View boardCalendarSchedulesInvitationConfirmLayer;
    private TextView boardCalendarSchedulesInvitationConfirmLabel;
    RecyclerView boardCalendarSchedulesRecyclerView;
    /**
     * Created anew in onLoadedSchedules on each successful load, so it stays null until the first
     * load completes.
     */
    CalendarSchedulesDetailAdapter adapter;
    /**
     * Stays null until the first successful load, and each later reload replaces it.
     */
    Nc2Calendar nc2Calendar;

    public BSchedulesDetailView(BCommunityView parents, Uri uri) {
        super(parents, uri);
    }

    @Override
    public int layout() {
        return R.layout.board_calendar_schedules_detail;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.nc2_calendar_schedules_detail);
    }

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        return new HashSet<>(Arrays.asList(BCommunityView.FloatingButton.Back, BCommunityView.FloatingButton.ToTheTop));
    }

    @Override
    public void onClickDone() {
        super.onClickDone();

        String url;


        if (adapter.getInvitees() != null && adapter.getInvitees().size() > 0) {
            url = String.format("nc2://schedules/edit/%1$s?invitees=%2$s", schedulesId, adapter.getInviteesParams());
        } else {
            url = String.format("nc2://schedules/edit/%s", schedulesId);
        }

        IUri.execute(url);
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Reports zero scroll and zero direction to the parent, the same call the scroll listener
        // makes with live deltas.
        parents().onScrollContents(0, 0);
    }

    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        // Before the schedule loads, isMine is false, so Edit is left out; onLoadedSchedules later
        // shows or hides the edit button directly.
        if (isMine()) {
            return new HashSet<>(Arrays.asList(NavigationAttribute.NavigationMenu,
                    NavigationAttribute.ToHome, NavigationAttribute.Title, NavigationAttribute.Edit));
        } else {
            return new HashSet<>(Arrays.asList(NavigationAttribute.NavigationMenu, NavigationAttribute.ToHome, NavigationAttribute.Title));
        }
    }

    private String schedulesId;

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);

        // Registration happens before the id check, so the view is subscribed even when it bails
        // out below.
        SimpleEvent.get().add(this);

        schedulesId = IUri.getPath(uri, 0);
        // A null or empty id reports a failure and navigates back without binding views or loading
        // anything.
        if (TextUtils.isEmpty(schedulesId)) {
            failDefault();
            parents().onBackKeyPressed();
            return;
        }

        boardCalendarSchedulesInvitationConfirmDecline = findViewById(R.id.boardCalendarSchedulesInvitationConfirmDecline);
        boardCalendarSchedulesInvitationConfirmDeclineIcon = findViewById(R.id.boardCalendarSchedulesInvitationConfirmDeclineIcon);
        boardCalendarSchedulesInvitationConfirmDeclineLabel = findViewById(R.id.boardCalendarSchedulesInvitationConfirmDeclineLabel);

        boardCalendarSchedulesInvitationConfirmLayer = findViewById(R.id.boardCalendarSchedulesInvitationConfirmLayer);

        boardCalendarSchedulesInvitationConfirmAccept = findViewById(R.id.boardCalendarSchedulesInvitationConfirmAccept);
        boardCalendarSchedulesInvitationConfirmAcceptIcon = findViewById(R.id.boardCalendarSchedulesInvitationConfirmAcceptIcon);
        boardCalendarSchedulesInvitationConfirmAcceptLabel = findViewById(R.id.boardCalendarSchedulesInvitationConfirmAcceptLabel);

        boardCalendarSchedulesInvitationConfirmLabel = (TextView) findViewById(R.id.boardCalendarSchedulesInvitationConfirmLabel);


        boardCalendarSchedulesRecyclerView = (RecyclerView) findViewById(R.id.boardCalendarSchedulesRecyclerView);
        boardCalendarSchedulesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        boardCalendarSchedulesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passes the negated delta and a direction of 1 for downward scrolls, otherwise
                // -1; e.g. dy=12 gives (-12, 1), and dy=0 gives (0, -1).
                parents().onScrollContents(dy * -1, dy > 0 ? 1 : -1);
            }
        });

        // One listener serves both buttons, told apart by identity against the accept view; any
        // other view sends DECLINE.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay opened here is closed first in the callback, whatever the outcome.
                openOverlayProgress();
                Nc2Calendar.invitation(nc2Calendar.id, v == boardCalendarSchedulesInvitationConfirmAccept ? "ACCEPT" : "DECLINE", new NeNetworkCallBack<Void>() {
                    @Override
                    public void onResult(NeNetworkResponse<Void> response) {
                        closeOverlayProgress();
                        Nc2NeResponse<Void> neResponse = (Nc2NeResponse<Void>) response;

                        // On HTTP 204 the local model is patched instead of refetched. The entry
                        // whose characterId matches the session character gets the new status,
                        // only the first match is changed, and the layer and adapter are redrawn
                        // from the modified object.
                        if (neResponse.getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                            for (Nc2Calendar.Invitation invitation : nc2Calendar.invitations) {
                                if (TextUtils.equals(invitation.targetKey.characterId, BSession.get().getGameInfo().characterId)) {
                                    // invitation status: 1 accepted, 2 declined
                                    invitation.invitationInfo.status = (v == boardCalendarSchedulesInvitationConfirmAccept) ? 1 : 2;
                                    break;
                                }
                            }

                            refreshInvitationConfirmLayer();
                            adapter.updateCalendar(nc2Calendar);

                        } else {
                            // Server error codes 1010 and 1027 mean no access and 1022 means
                            // deleted. These cases fall through to broadcast RefreshSchedules,
                            // which also reaches this view's onSubscribed and reloads it. Any
                            // other code shows a generic failure and returns without broadcasting.
                            switch (neResponse.getError().error) {
                                case 1010:
                                case 1027:
                                    IUUtil.showToast(getActivity(), R.string.nc2_calendar_unauthorized_schedules);
                                    break;

                                case 1022:
                                    IUUtil.showToast(getActivity(), R.string.nc2_calendar_deleted_schedules);
                                    break;
                                default:
                                    IUUtil.showToast(getActivity(), R.string.nc2_fail);
                                    return;
                            }
                            SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.RefreshSchedules).build());
                        }
                    }
                });
            }
        };
        boardCalendarSchedulesInvitationConfirmAccept.setOnClickListener(clickListener);
        boardCalendarSchedulesInvitationConfirmDecline.setOnClickListener(clickListener);

        loadSchedule();
    }

    /**
     * False until a schedule is loaded; true only when session game data exists and its
     * characterId equals the schedule writer's.
     */
    private boolean isMine() {
        if (nc2Calendar == null) {
            return false;
        }
        return BSession.hasGameData() && TextUtils.equals(BSession.get().getGameInfo().characterId, nc2Calendar.writer.characterId);
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        SimpleEvent.get().remove(this);
    }

    @Override
    public void onSubscribed(Event event) {

        // Schedule ids are compared case-insensitively, and only a deletion of this schedule
        // closes the screen.
        if (event.is(UIEvent.RefreshSchedules)) {
            loadSchedule();
        } else if (event.is(UIEvent.DeletedSchedules)) {
            String id = (String) event.getParam("id");
            if (schedulesId.equalsIgnoreCase(id)) {
                parents().removeContents(this);
            }
        }
    }


    /**
     * Fetches the schedule by schedulesId behind a progress overlay. On success it stores the
     * result and hands off to onLoadedSchedules. On failure the HTTP status picks the message: 404
     * deleted, 401 unauthorized, anything else generic. The screen then navigates back. Unlike the
     * invitation path, this maps HTTP codes rather than server error codes.
     */
    void loadSchedule() {

        openOverlayProgress();

        Nc2Calendar.get(schedulesId, new NeNetworkCallBack<Nc2Calendar>() {
            @Override
            public void onResult(NeNetworkResponse<Nc2Calendar> response) {
                closeOverlayProgress();

                if (response.isSuccess()) {
                    nc2Calendar = response.result;
                    onLoadedSchedules();
                } else {
                    int code = ((Nc2NeResponse<Nc2Calendar>) response).getCode();
                    int resId;
                    switch (code) {
                        case 404:
                            resId = R.string.nc2_calendar_deleted_schedules;
                            break;

                        case 401:
                            resId = R.string.nc2_calendar_unauthorized_schedules;
                            break;

                        default:
                            resId = R.string.nc2_fail;
                            break;
                    }
                    IUUtil.showToast(getActivity(), resId);
                    parents().onBackKeyPressed();
                }
            }
        });
    }

    /**
     * A successful response can still carry a null result, which is reported through failDefault.
     * Otherwise the invitation layer, the edit button and a fresh adapter are set up from the new
     * data.
     */
    private void onLoadedSchedules() {

        if (nc2Calendar == null) {
            failDefault();
        } else {
            refreshInvitationConfirmLayer();

            parents().getNavigationView().boardNavigationBarEdit.setVisibility(isMine() ? View.VISIBLE : View.GONE);
            adapter = new CalendarSchedulesDetailAdapter(nc2Calendar);
            boardCalendarSchedulesRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Expects nc2Calendar to be non-null, since it is dereferenced directly. The layer is hidden
     * for the writer or when the schedule carries no invitation.
     */
    void refreshInvitationConfirmLayer() {

        if (isMine() || !nc2Calendar.hasInvitation) {
            boardCalendarSchedulesInvitationConfirmLayer.setVisibility(View.GONE);

        } else {
            boardCalendarSchedulesInvitationConfirmLayer.setVisibility(View.VISIBLE);

            int resId;
            String resTag = "[{\"BTText\":\"textContents\"}]";
            // The status values match those written by the click handler. With 1, the accept icon
            // and label get the textKey tags and the decline ones get textContents. With 2, the
            // decline icon and label get textNew and the accept ones get textContents. Any other
            // status gives every control textContents and the confirm prompt.
            switch (new CalendarSchedules(nc2Calendar).myInvitation.invitationInfo.status) {
                case 1:
                    resId = R.string.nc2_calendar_accept_invitation;
                    boardCalendarSchedulesInvitationConfirmDeclineIcon.setTag("[{\"BTIcon\":\"textContents\"}]");
                    boardCalendarSchedulesInvitationConfirmDeclineLabel.setTag("[{\"BTText\":\"textContents\"}]");
                    boardCalendarSchedulesInvitationConfirmAcceptIcon.setTag("[{\"BTIcon\":\"textKey\"}]");
                    boardCalendarSchedulesInvitationConfirmAcceptLabel.setTag(resTag = "[{\"BTText\":\"textKey\"}]");
                    break;
                case 2:
                    resId = R.string.nc2_calendar_decline_invitation;
                    boardCalendarSchedulesInvitationConfirmAcceptIcon.setTag("[{\"BTIcon\":\"textContents\"}]");
                    boardCalendarSchedulesInvitationConfirmAcceptLabel.setTag("[{\"BTText\":\"textContents\"}]");
                    boardCalendarSchedulesInvitationConfirmDeclineIcon.setTag("[{\"BTIcon\":\"textNew\"}]");
                    boardCalendarSchedulesInvitationConfirmDeclineLabel.setTag(resTag = "[{\"BTText\":\"textNew\"}]");
                    break;
                default:
                    resId = R.string.nc2_calendar_confirm_invitation;
                    boardCalendarSchedulesInvitationConfirmAcceptIcon.setTag("[{\"BTIcon\":\"textContents\"}]");
                    boardCalendarSchedulesInvitationConfirmAcceptLabel.setTag("[{\"BTText\":\"textContents\"}]");
                    boardCalendarSchedulesInvitationConfirmDeclineIcon.setTag("[{\"BTIcon\":\"textContents\"}]");
                    boardCalendarSchedulesInvitationConfirmDeclineLabel.setTag(resTag = "[{\"BTText\":\"textContents\"}]");
                    break;
            }
            // The prompt text and tags must both be set before IUTheme.apply runs over the layer
            // below.
            boardCalendarSchedulesInvitationConfirmLabel.setText(resId);
            IUTheme.apply(boardCalendarSchedulesInvitationConfirmLayer);
        }
    }


    @Override
    protected void toTheTop() {
        super.toTheTop();
        // Animates the list back to its first item after the base class handles the floating
        // ToTheTop action.
        boardCalendarSchedulesRecyclerView.smoothScrollToPosition(0);
    }
}
