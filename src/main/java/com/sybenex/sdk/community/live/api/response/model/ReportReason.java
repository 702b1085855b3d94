package com.sybenex.sdk.community.live.api.response.model;

/**
 * One reason a user or room can be reported for.
 */
public class ReportReason {
    public Integer reportReasonId;
    public String name;
    public String description;
}
