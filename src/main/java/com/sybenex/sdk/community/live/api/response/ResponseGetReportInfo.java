package com.sybenex.sdk.community.live.api.response;

import com.sybenex.sdk.community.live.api.response.model.ReportReason;
import java.util.List;

/**
 * The reasons a user or a room can be reported for.
 */
public class ResponseGetReportInfo extends LimeResponse {
    public List<ReportReason> reportReasonList;
}
