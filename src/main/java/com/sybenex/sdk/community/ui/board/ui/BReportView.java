/*
 * Shows a report form for a community article or comment, with a four-column grid of report
 * reasons, the name of the target's writer and how many reports the user has left today. onStart
 * reads the target ids from the URI, builds the grid, and starts two async requests: one for
 * today's report count and one for the target's writer name. onClickDone sends the selected
 * reason's code to the article or comment report call, chosen by commentId. The grid adapter keeps
 * the selected position, which onClickDone turns into a ReportReason.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Comment;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.BViewHolder;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BReportView extends BContentsView {
    /**
     * Column count shared by the GridLayoutManager and the border logic in onBindViewHolder, so
     * both must agree for the cell borders to line up.
     */
    private static int SPAN = 4;
    private RecyclerView boardReportReasonRecyclerView;
    TextView boardReportTarget;
    TextView boardReportRemainCount;
    private int checkedReportType = -1;
    /**
     * Taken from the URI in onStart; a commentId of 0 means the article itself is being reported.
     */
    long articleId;
    long commentId;
    private String serviceAlias;
    private ReportReasonAdapter adapter;
    TextView reason;

    public BReportView(BCommunityView parents) {
        super(parents);
    }

    public BReportView(BCommunityView parents, Uri uri) {
        super(parents, uri);
    }


    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        return new HashSet<>(Arrays.asList(
                NavigationAttribute.Cancel
                , NavigationAttribute.Done
                , NavigationAttribute.Title
        ));
    }

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        return new HashSet<>(Arrays.asList());
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.nc2_report_title);
    }

    @Override
    public int layout() {
        return R.layout.board_report;
    }

    @Override
    public void onClickDone() {
        // Three cases in order: no reason picked, reports still left today, or the daily limit
        // reached.
        if (adapter.selected == RecyclerView.NO_POSITION) {
            Toast.makeText(getActivity(), R.string.nc2_required_report_reason, Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(boardReportRemainCount.getText().toString()) > 0) {
            final Dialog progressDialog = IUUtil.progressDialog(getActivity());
            // The server gets the enum's val, not its grid position: picking the third cell
            // (SWEARWORD) sends "2".
            int id = ReportReason.values()[adapter.selected].val;
            if (commentId == 0) {
                Nc2Article.report(serviceAlias, articleId, String.valueOf(id), new Nc2ApiCallback<Integer>() {
                    @Override
                    public void onResult(Nc2ApiResponse<Integer> response) {
                        if (response.isSuccess()) {
                            // A result of -1 means the target was already reported. That still
                            // counts as success, so the screen closes either way.
                            Toast.makeText(getActivity(), response.result == -1 ? R.string.nc2_already_reported : R.string.nc2_success_report, Toast.LENGTH_SHORT).show();
                            parents().onBackKeyPressed();
                        } else {
                            Toast.makeText(getActivity(), R.string.nc2_fail, Toast.LENGTH_SHORT).show();
                        }
                        // The progress dialog is dismissed on both success and failure, after the
                        // toast and any navigation.
                        progressDialog.dismiss();
                    }
                });
            } else {
                Nc2Comment.report(serviceAlias, commentId, String.valueOf(id), new Nc2ApiCallback<Long>() {
                    @Override
                    public void onResult(Nc2ApiResponse<Long> response) {
                        if (response.isSuccess()) {
                            Toast.makeText(getActivity(), response.result == -1 ? R.string.nc2_already_reported : R.string.nc2_success_report, Toast.LENGTH_SHORT).show();
                            parents().onBackKeyPressed();
                        } else {
                            Toast.makeText(getActivity(), R.string.nc2_fail, Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        } else {
            Toast.makeText(getActivity(), R.string.nc2_exceed_report_count, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart(Uri uri) {
        // The steps must run in this order: the views and adapter must exist before onClickDone
        // can read adapter.selected or the remaining count text.
        super.onStart(uri);
        serviceAlias = IUri.getParam(uri, IUri.Param.serviceAlias);
        String boardAlias = IUri.getBoardAlias(uri);
        articleId = IUri.getArticleId(uri);
        commentId = IUri.getCommentId(uri);
        boardReportReasonRecyclerView = findViewById(R.id.boardReportReasonRecyclerView);
        boardReportReasonRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN));
        adapter = new ReportReasonAdapter();
        boardReportReasonRecyclerView.setAdapter(adapter);
        boardReportTarget = findViewById(R.id.boardReportTarget);
        boardReportRemainCount = findViewById(R.id.boardReportRemainCount);
        parents().getNavigationView().setDoneButtonText(getContext().getString(R.string.nc2_confirm));
        refreshRemainCount();
        Nc2NeApi.Builder builder;
        // When commentId is positive, the comment is fetched to show its writer; otherwise the
        // article is fetched. Both use the same service alias fallback and board alias.
        if (commentId > 0) {
            builder = new Nc2NeApi.Builder(Api.Comment);

            // An empty alias from the URI falls back to the SDK-wide app id or service alias.
            builder.addParams("service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias);
            builder.addParams("comment_id", commentId);
            builder.setCallBack(new NeNetworkCallBack<Nc2Comment>() {
                @Override
                public void onResult(NeNetworkResponse<Nc2Comment> response) {
                    if (response.isSuccess()) {
                        // Only the writer's display name is used from the fetched comment. On
                        // failure the target label keeps its layout text.
                        boardReportTarget.setText(response.getResult().writer.getDisplayName());
                    }
                }
            });
        } else {
            builder = new Nc2NeApi.Builder(Api.Article);

            builder.addParams("service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias);
            builder.addParams("article_id", articleId);
            builder.setCallBack(new NeNetworkCallBack<Nc2Article>() {
                @Override
                public void onResult(NeNetworkResponse<Nc2Article> response) {
                    if (response.isSuccess()) {
                        boardReportTarget.setText(response.getResult().writer.getDisplayName());
                    }
                }
            });
        }
        // Added after the branch so both request kinds carry the board alias before the work is
        // queued.
        builder.addParams("board_alias", boardAlias);
        Ne.Companion.get().postWorkAsync(builder.toWork());
    }

    public void refreshRemainCount() {
        // Sets the remaining count to the daily limit minus today's reports: a limit of 10 with 3
        // used shows "7". On failure the text is left unchanged.
        Nc2User.ReportInfo.todayReportedCount(new Nc2ApiCallback<Nc2User.ReportInfo>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2User.ReportInfo> response) {
                if (response.isSuccess())
                    boardReportRemainCount.setText(String.valueOf(response.result.reportLimit - response.result.reportCount));
            }
        });
    }

    /**
     * Holds one grid cell: the reason label plus four separate border views that onBindViewHolder
     * shows or hides.
     */
    private static class ReportReasonViewHolder extends BViewHolder {
        View boardReportReasonBorderTop;
        View boardReportReasonBorderBottom;
        View boardReportReasonBorderLeft;
        View boardReportReasonBorderRight;
        CheckedTextView boardReportReason;

        public ReportReasonViewHolder(View itemView) {
            super(itemView);
            boardReportReasonBorderTop = itemView.findViewById(R.id.boardReportReasonBorderTop);
            boardReportReasonBorderBottom = itemView.findViewById(R.id.boardReportReasonBorderBottom);
            boardReportReasonBorderLeft = itemView.findViewById(R.id.boardReportReasonBorderLeft);
            boardReportReasonBorderRight = itemView.findViewById(R.id.boardReportReasonBorderRight);
            boardReportReason = itemView.findViewById(R.id.boardReportReason);
        }
    }

    /**
     * Lists every ReportReason in enum order and tracks a single selected position, starting at
     * NO_POSITION (nothing picked).
     */
    private static class ReportReasonAdapter extends RecyclerView.Adapter<ReportReasonViewHolder> {
        private int selected = RecyclerView.NO_POSITION;

        @Override
        public int getItemCount() {
            // One cell per enum constant, so adding a constant adds a cell with no further
            // changes.
            return ReportReason.values().length;
        }

        @Override
        public ReportReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReportReasonViewHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.board_report_reason_item, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(ReportReasonViewHolder viewHolder, final int position) {
            viewHolder.boardReportReason.setText(ReportReason.values()[position].name);
            // Bottom and right borders are always shown, so top and left are shown only on the
            // grid's outer edge to avoid doubled lines. With SPAN 4, cell 0 gets both; cells 1 to
            // 3 get top only; cells 4 and 8 get left only; the rest get neither.
            if (position == 0) {
                viewHolder.boardReportReasonBorderTop.setVisibility(View.VISIBLE);
                viewHolder.boardReportReasonBorderLeft.setVisibility(View.VISIBLE);
            } else if (position % SPAN != 0) {
                if (position < SPAN) {
                    viewHolder.boardReportReasonBorderTop.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.boardReportReasonBorderTop.setVisibility(View.GONE);
                }
                viewHolder.boardReportReasonBorderLeft.setVisibility(View.GONE);
            } else {
                viewHolder.boardReportReasonBorderTop.setVisibility(View.GONE);
                viewHolder.boardReportReasonBorderLeft.setVisibility(View.VISIBLE);
            }

            viewHolder.boardReportReasonBorderBottom.setVisibility(View.VISIBLE);
            viewHolder.boardReportReasonBorderRight.setVisibility(View.VISIBLE);

            // The two tag strings differ only in the text style key. IUTheme.apply reads the tag
            // to style the cell, so the tag must be set before that call.
            viewHolder.boardReportReason.setChecked(position == selected);
            if (position == selected) {
                viewHolder.boardReportReason.setTag("[{\"BTBackground\":\"shapeContentsTouch\"},{\"BTText\":\"textNormalBtn\"}]");
                viewHolder.boardReportReason.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                viewHolder.boardReportReason.setTag("[{\"BTBackground\":\"shapeContentsTouch\"},{\"BTText\":\"textUtilInfo\"}]");
                viewHolder.boardReportReason.setTypeface(Typeface.DEFAULT);
            }
            IUTheme.apply(viewHolder.boardReportReason);

            viewHolder.boardReportReason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous cell is rebound first to clear its check, then the new one is
                    // rebound to show it. Only these two rows change, not the whole list.
                    if (selected > RecyclerView.NO_POSITION) {
                        notifyItemChanged(selected);
                    }
                    // Uses the position captured at bind time, which is correct while the list
                    // stays fixed.
                    selected = position;
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Constant order sets grid order and the index used in onClickDone. val is the code sent to
     * the server and does not follow the ordinal, with ETC sending 0.
     */
    public enum ReportReason {
        OBSCENE(R.string.nc2_report_reason_nasty, 1),
        PLASTER(R.string.nc2_report_reason_repeated_writing, 6),
        SWEARWORD(R.string.nc2_report_reason_swear, 2),
        PRIVACY(R.string.nc2_report_reason_privacy, 7),
        AD(R.string.nc2_report_reason_commercial, 3),
        COPYRIGHT(R.string.nc2_report_reason_copyright, 8),
        CASH_TRANSACTIONS(R.string.nc2_report_reason_cash_transactions, 4),
        SLANDER(R.string.nc2_report_reason_calumny, 9),
        ILLEGAL_PROGRAM(R.string.nc2_report_reason_illegal, 5),
        ETC(R.string.nc2_report_reason_etc, 0);
        /**
         * A string resource id for the label, not text, used by onBindViewHolder through setText.
         */
        int name;
        int val;

        ReportReason(int name, int val) {
            this.name = name;
            this.val = val;
        }

    }
}
