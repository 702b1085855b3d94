/*
 * Shows one calendar schedule's details in a single-row RecyclerView: title, start and end times,
 * an all-day label, invitees, an HTML body in a WebView and a type icon. The adapter holds the
 * current Nc2Calendar, which updateCalendar replaces, and passes it to the bound holder's onBind.
 * After each bind it copies the invitee list and parameter string out of the holder's flex box, so
 * callers can read them through getInvitees and getInviteesParams. Links tapped in the WebView
 * open the image viewer instead of navigating, with the image list and start index read from the
 * link's query.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.ne.Nc2NeResponse;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.utils.CalendarUtil;
import com.sybenex.sdk.community.board.utils.DeviceUtils;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.CalendarInvitationFlexBoxView;
import com.sybenex.sdk.community.ui.board.calendar.CalendarSchedules;
import com.sybenex.sdk.community.ui.board.calendar.DayView;
import com.sybenex.sdk.community.ui.board.calendar.Invitees;
import com.sybenex.sdk.community.ui.board.ui.UIEvent;
import com.sybenex.sdk.community.ui.board.ui.image.BImageViewerView;
import com.sybenex.sdk.community.ui.iu.IUSpecification;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.utils.CLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarSchedulesDetailAdapter extends RecyclerView.Adapter<CalendarSchedulesDetailAdapter.CalendarSchedulesDetailViewHolder> {
    private static final String TAG = "CalendarSchedulesDetailAdapter";
    /**
     * Current schedule. It is set in the constructor, replaced by updateCalendar and read on every
     * bind.
     */
    private Nc2Calendar nc2Calendar;
    /**
     * Top margin in pixels for the first row; 0 means it has not yet been read from resources.
     */
    private int firstRowTopMargin;
    /**
     * Invitee parameter string copied from the content holder's flex box at the end of each bind;
     * null until the first bind.
     */
    private String invitees;

    public CalendarSchedulesDetailAdapter(Nc2Calendar nc2Calendar) {
        this.nc2Calendar = nc2Calendar;
    }

    /**
     * True only when a calendar is set, the session has game data and the session's character id
     * equals the writer's; TextUtils.equals also counts two nulls as equal.
     */
    private boolean isMine() {
        if (nc2Calendar == null) {
            return false;
        }
        if (BSession.hasGameData()) {
            return TextUtils.equals(BSession.get().getGameInfo().characterId, nc2Calendar.writer.characterId);
        }
        return false;
    }

    /**
     * Invitee list taken from the flex box after binding; null before the first bind.
     */
    private List<? extends Invitees> invitationMembers;

    public List<? extends Invitees> getInvitees() {
        return invitationMembers;
    }

    public String getInviteesParams() {
        return invitees;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 0 (the content holder) and every other position gets type 1; since
        // getItemCount returns 1, only type 0 is requested.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @NonNull
    @Override
    public CalendarSchedulesDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reads the dimension once, on the first holder creation, and reuses it after that; a
        // resource value of 0 would be read again each time.
        if (firstRowTopMargin == 0) {
            firstRowTopMargin = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.boardCalendarSchedulesDetailInvitationConfirmLayerHeight);
        }
        if (viewType == 0) {
            return new CalendarSchedulesDetailContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.board_calendar_schedules_detail_list_item, parent, false));
        } else {
            return new CalendarSchedulesMemoViewHolder(LayoutInflater.from(parent.getContext()).inflate(0, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarSchedulesDetailViewHolder holder, int position) {
        holder.onBind(nc2Calendar);

        // The margin is applied only when the schedule belongs to someone else and has at least
        // one invitation; the first argument is true only for the row at position 0.
        if (!isMine() && nc2Calendar.invitations != null && nc2Calendar.invitations.length > 0) {
            BViewHolder.firstRowMargin((position == 0), firstRowTopMargin, holder.itemView);
        }

        // Read after onBind so the copied values reflect the invitees just added for this
        // calendar.
        if (holder instanceof CalendarSchedulesDetailContentViewHolder) {
            CalendarSchedulesDetailContentViewHolder contentHolder = (CalendarSchedulesDetailContentViewHolder) holder;
            this.invitationMembers = contentHolder.boardCalendarInvitationFlexBox.getInviteesList();
            this.invitees = contentHolder.boardCalendarInvitationFlexBox.getInviteesParams();
        }
    }

    @Override
    public int getItemCount() {
        // Always exactly one row: the content holder at position 0.
        return 1;
    }

    /**
     * A full rebind is needed because everything in the single row comes from the calendar.
     */
    public void updateCalendar(Nc2Calendar nc2Calendar) {
        this.nc2Calendar = nc2Calendar;
        notifyDataSetChanged();
    }

    /**
     * Base for all rows; each subclass fills its views from the calendar the adapter passes to
     * onBind.
     */
    static abstract class CalendarSchedulesDetailViewHolder extends BViewHolder {

        CalendarSchedulesDetailViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void onBind(Nc2Calendar calendar);
    }

    static class CalendarSchedulesMemoViewHolder extends CalendarSchedulesDetailViewHolder {

        CalendarSchedulesMemoViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void onBind(Nc2Calendar calendar) {

        }
    }

    static class CalendarSchedulesDeleteHolder extends CalendarSchedulesDetailViewHolder {
        View boardCalendarSchedulesDetailDelete;

        CalendarSchedulesDeleteHolder(@NonNull View itemView) {
            super(itemView);
            boardCalendarSchedulesDetailDelete = itemView.findViewById(R.id.boardCalendarSchedulesDetailDelete);
        }

        @Override
        void onBind(final Nc2Calendar nc2Calendar) {
            boardCalendarSchedulesDetailDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nc2Calendar.delete(nc2Calendar.id, new NeNetworkCallBack<Void>() {
                        @Override
                        public void onResult(NeNetworkResponse<Void> response) {
                            if (((Nc2NeResponse) response).getCode() == 204) {
                                SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.DeletedSchedules).addParam("id", nc2Calendar.id).build());
                            }

                        }
                    });
                }
            });
        }
    }

    static class CalendarSchedulesDetailContentViewHolder extends CalendarSchedulesDetailViewHolder {
        public TextView boardCalendarSchedulesDetailTitle;
        public TextView boardCalendarSchedulesDetailStartDate;
        public TextView boardCalendarSchedulesDetailEndDate;
        public CalendarInvitationFlexBoxView boardCalendarInvitationFlexBox;
        public View boardSchedulesDetailAllTimeText;
        public View boardCalendarInvitationFlexBoxBorder;
        public ImageView boardCalendarSchedulesDetailIcon;

        /**
         * Shows the schedule body built from the asset template in onBind.
         */
        public WebView boardCalendarSchedulesDetailContent;
        public static final String SRC = "html/calendar_contents.html";
        /**
         * Template text read once per holder in the constructor; it stays null if the asset cannot
         * be read.
         */
        private String htmlSrc;


        CalendarSchedulesDetailContentViewHolder(@NonNull View itemView) {
            super(itemView);
            boardCalendarInvitationFlexBox = itemView.findViewById(R.id.boardCalendarInvitationFlexBox);
            boardSchedulesDetailAllTimeText = itemView.findViewById(R.id.boardSchedulesDetailAllTimeText);
            boardCalendarInvitationFlexBoxBorder = itemView.findViewById(R.id.boardCalendarInvitationFlexBoxBorder);
            boardCalendarSchedulesDetailTitle = itemView.findViewById(R.id.boardCalendarSchedulesDetailTitle);
            boardCalendarSchedulesDetailStartDate = itemView.findViewById(R.id.boardCalendarSchedulesDetailStartDate);
            boardCalendarSchedulesDetailEndDate = itemView.findViewById(R.id.boardCalendarSchedulesDetailEndDate);
            boardCalendarSchedulesDetailContent = itemView.findViewById(R.id.boardCalendarSchedulesDetailContent);
            boardCalendarSchedulesDetailContent.setLayerType(View.LAYER_TYPE_NONE, null);
            boardCalendarSchedulesDetailIcon = itemView.findViewById(R.id.boardCalendarSchedulesDetailIcon);
            boardCalendarSchedulesDetailContent.getSettings().setJavaScriptEnabled(true);
            // A transparent background lets the row's own background show behind the HTML.
            boardCalendarSchedulesDetailContent.setBackgroundColor(Color.TRANSPARENT);
            boardCalendarSchedulesDetailContent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // 컨텐츠 크기 때문에 WebView 높이를 줄일 수 있게 되었다면 부모 RecyclerView 가 변경된 WebView 높이로 갱신해주어야 한다.
                    // 갱신하지 않으면 부모 RecyclerView 높이가 변경되지 않아서 WebView 높이를 줄일 수 없다.
                    boardCalendarSchedulesDetailContent.getParent().requestLayout();
                }

                // Every navigation the page starts goes to the image viewer, and returning true
                // keeps the WebView on the current page; the String overload below does the same
                // for callers that use that form.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    openViewer(request.getUrl());
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openViewer(Uri.parse(url));
                    return true;
                }
            });
            // A read failure is logged and leaves htmlSrc null.
            try {
                htmlSrc = DeviceUtils.readIs(itemView.getContext().getAssets().open(SRC));
            } catch (IOException e) {
                CLog.e(TAG, "IOException htmlSrc - %s", SRC);
            }
        }

        /**
         * Compares each date with a copy whose hour and minute are forced to 00:00 for the start
         * or 23:59 for the end. Seconds and milliseconds are kept from the original, so only hour
         * and minute decide. Example: start 00:00 and end 23:59 give true; a start of 09:00
         * becomes 00:00 in the copy, the two differ, and the result is false. Both copies use the
         * default time zone from Calendar.getInstance().
         */
        public static boolean isAllTimeSchedules(Date startDate, Date endDate) {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            Date startTime = startCalendar.getTime();

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
            endCalendar.set(Calendar.MINUTE, 59);
            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            Date endTime = endCalendar.getTime();

            if (startDate.equals(startTime) && endDate.equals(endTime)) {
                return true;
            } else {
                return false;
            }
        }

        private void openViewer(Uri uri) {
            // Stays 0 when uri is null, when the position parameter is missing (parseInt of null
            // throws NumberFormatException) or when it is not a number.
            int position = 0;
            if (uri != null) {
                String value = uri.getQueryParameter("position");
                try {
                    position = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    CLog.e(TAG, "NumberFormatException : position = %s", value);
                }
            }

            List<String> imageUrls = new ArrayList<>();

            if (uri != null) {
                String value = uri.getQueryParameter("imageUrl");
                try {
                    if (!TextUtils.isEmpty(value)) {
                        // The list is comma-separated. Example: imageUrl=a.jpg,b.jpg with
                        // position=1 gives two URLs and opens on the second.
                        String[] imageUrlList = value.split(",");
                        for (String imageUrl : imageUrlList) {
                            imageUrls.add(imageUrl);
                        }
                    }
                } catch (Exception e) {
                    CLog.e(TAG, "Exception : imageUrls = %s", value);
                }
            }

            // Both values go into the viewer's shared instance before open is called, so the
            // viewer finds them when it opens.
            BImageViewerView.CommunityImageViewerInstance.getInstance().setImageUrls(imageUrls);
            BImageViewerView.CommunityImageViewerInstance.getInstance().setPosition(position);

            BImageViewerView.open(itemView.getContext());
        }

        @Override
        void onBind(Nc2Calendar calendar) {
            boardCalendarSchedulesDetailTitle.setText(calendar.title);
            Calendar startCalendar = Calendar.getInstance();
            // Start and end are converted to millis through CalendarUtil to build the Date values
            // for the all-day check; both labels use the same format string resource.
            startCalendar.setTimeInMillis(CalendarUtil.getCalendarTime(calendar.start));
            Date startDate = startCalendar.getTime();
            boardCalendarSchedulesDetailStartDate.setText(CalendarUtil.getCalendarSchedulesDetailTime(calendar.start, boardCalendarSchedulesDetailStartDate.getContext().getString(R.string.nc2_calendar_schedules_detail_time_format)));

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(CalendarUtil.getCalendarTime(calendar.end));
            Date endDate = endCalendar.getTime();
            boardCalendarSchedulesDetailEndDate.setText(CalendarUtil.getCalendarSchedulesDetailTime(calendar.end, boardCalendarSchedulesDetailStartDate.getContext().getString(R.string.nc2_calendar_schedules_detail_time_format)));

            boardSchedulesDetailAllTimeText.setVisibility(isAllTimeSchedules(startDate, endDate) ? View.VISIBLE : View.GONE);

            // The invitee section appears only when inviting is allowed and the calendar has an
            // invitation. Each invitation becomes an Invitees built from its target key and
            // character name, and setUp then receives the whole calendar.
            if (IUSpecification.canIInvite() && calendar.hasInvitation) {
                boardCalendarInvitationFlexBox.setVisibility(View.VISIBLE);
                boardCalendarInvitationFlexBoxBorder.setVisibility(View.VISIBLE);
                for (Nc2Calendar.Invitation invitation : calendar.invitations) {
                    boardCalendarInvitationFlexBox.addInvitees(new Invitees(invitation.targetKey.target, invitation.targetKey.serverId, invitation.invitationInfo.characterName, invitation.targetKey.characterId));
                }
                boardCalendarInvitationFlexBox.setUp(calendar);
            } else {
                boardCalendarInvitationFlexBox.setVisibility(View.GONE);
                boardCalendarInvitationFlexBoxBorder.setVisibility(View.GONE);
            }

            // The template holds literal "%1$s" and "%2$s" markers, replaced by plain text
            // substitution rather than formatting: the first with the theme's textContents color
            // hex, the second with the calendar content.
            String content = htmlSrc.replace("%1$s", IUTheme.getThemeColorHex("textContents"))
                    .replace("%2$s", calendar.content);
            boardCalendarSchedulesDetailContent.loadDataWithBaseURL("nc2://ignored", content, "text/html", "utf-8", "");

            // add Icon
            switch (calendar.type) {
                // ADMIN gets the notice icon. Types other than ADMIN and PERSONAL match no case,
                // so the icon keeps whatever an earlier bind set.
                case "ADMIN":
                    boardCalendarSchedulesDetailIcon.setImageResource(R.drawable.ic_ncc_calender_end_notice);
                    DayView.setColorIconColor(boardCalendarSchedulesDetailIcon, new CalendarSchedules(calendar));
                    break;
                case "PERSONAL":
                    CalendarSchedules schedules = new CalendarSchedules(calendar);
                    // A schedule the user wrote gets the write icon and anyone else's gets the
                    // letter icon; both are then tinted through DayView from the same
                    // CalendarSchedules.
                    if (schedules.isMine) {
                        boardCalendarSchedulesDetailIcon.setImageResource(R.drawable.ic_ncc_calender_end_write);
                    } else {
                        boardCalendarSchedulesDetailIcon.setImageResource(R.drawable.ic_ncc_calender_end_letter);
                    }
                    DayView.setColorIconColor(boardCalendarSchedulesDetailIcon, schedules);
                    break;
            }
        }
    }
}
