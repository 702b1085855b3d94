/*
 * Maps a YouTube video resource onto public fields: snippet, status, statistics and processing
 * details. It extends BaseYouTubeResult, so the same object also carries any error block. Nested
 * classes mirror the JSON nesting. getRemainingTimeMs and isProcessing null-check their way down
 * into processingDetails, so a response without that part reports zero time left and not
 * processing.
 */
package com.sybenex.sdk.community.youtube.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Date;

public class YouTubeVideoInfoApiResult extends BaseYouTubeResult {

    public Snippet snippet;

    public Status status;

    public String kind;

    public String id;

    public Statistics statistics;

    /**
     * Stays null when the response does not include processing details, which both helper methods
     * at the end of the class check for.
     */
    public ProcessingDetails processingDetails;

    public class Status {
        /**
         * uploadStatus : rejected
         * rejectionReason : duplicate
         * privacyStatus : private
         * embeddable : true
         * license : youtube
         * publicStatsViewable : true
         */

        public String uploadStatus;
        public String privacyStatus;
        /**
         * Primitive booleans read as false when the field is absent from the response.
         */
        public boolean embeddable;
        public String license;
        public boolean publicStatsViewable;

        @Override
        public String toString() {
            return "Status{" +
                    "embeddable=" + embeddable +
                    ", uploadStatus='" + uploadStatus + '\'' +
                    ", privacyStatus='" + privacyStatus + '\'' +
                    ", license='" + license + '\'' +
                    ", publicStatsViewable=" + publicStatsViewable +
                    '}';
        }
    }

    public class Statistics {
        /**
         * commentCount : 0
         * viewCount : 0
         * likeCount : 0
         * dislikeCount : 0
         * favoriteCount : 0
         */

        public long commentCount;
        /**
         * Absent counts stay 0, the same as a real zero, so the two cannot be told apart here.
         */
        public long viewCount;
        public long likeCount;
        public long dislikeCount;
        public long favoriteCount;

        @Override
        public String toString() {
            return "Statistics{" +
                    "commentCount=" + commentCount +
                    ", viewCount=" + viewCount +
                    ", likeCount=" + likeCount +
                    ", dislikeCount=" + dislikeCount +
                    ", favoriteCount=" + favoriteCount +
                    '}';
        }
    }

    public class Snippet {
        public String categoryId;
        public Date publishedAt;
        public String channelId;
        public String title;
        public String description;
        public Thumbnails thumbnails;
        public String channelTitle;
        public Localized localized;
        public String[] tags;

        @Override
        public String toString() {
            return "Snippet{" +
                    "categoryId='" + categoryId + '\'' +
                    ", publishedAt=" + publishedAt +
                    ", channelId='" + channelId + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", thumbnails=" + thumbnails +
                    ", channelTitle='" + channelTitle + '\'' +
                    ", tags=" + Arrays.toString(tags) +
                    ", localized=" + localized +
                    '}';
        }
    }

    public class Thumbnails {
        /**
         * "default" is a Java keyword, so the field is named _default and mapped back with
         * SerializedName; medium and high follow the same pattern. Thumbnails has no toString, so
         * Snippet.toString prints its default object form.
         */
        @SerializedName("default")
        public ThumbnailsInfo _default;
        @SerializedName("medium")
        public ThumbnailsInfo _medium;
        @SerializedName("high")
        public ThumbnailsInfo _high;

    }

    public class ThumbnailsInfo {
        public String url;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "ThumbnailsInfo{" +
                    "height=" + height +
                    ", url='" + url + '\'' +
                    ", width=" + width +
                    '}';
        }
    }

    public class Localized {
        public String description;
        public String title;

        @Override
        public String toString() {
            return "Localized{" +
                    "description='" + description + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }

    public class ProcessingDetails {
        /**
         * fileDetailsAvailability : unavailable
         * processingIssuesAvailability : unavailable
         * tagSuggestionsAvailability : unavailable
         * editorSuggestionsAvailability : unavailable
         * thumbnailsAvailability : unavailable
         * processingStatus : processing
         * processingProgress : {"partsTotal":"18255715","partsProcessed":"6800311","timeLeftMs":"5029"}
         */

        public String fileDetailsAvailability;
        public String processingIssuesAvailability;
        public String tagSuggestionsAvailability;
        public String editorSuggestionsAvailability;
        public String thumbnailsAvailability;
        /**
         * isProcessing compares this value against the exact string "processing".
         */
        public String processingStatus;
        public ProcessingProgress processingProgress;
    }

    public class ProcessingProgress {
        /**
         * partsTotal : 18255715
         * partsProcessed : 6800311
         * timeLeftMs : 5029
         */

        public long partsTotal;
        public long partsProcessed;
        public long timeLeftMs;
    }

    @Override
    public String toString() {
        // super.toString appends the inherited error block after the video fields.
        return "YouTubeVideoInfoApiResult{" +
                "id='" + id + '\'' +
                ", kind='" + kind + '\'' +
                ", snippet=" + snippet +
                ", status=" + status +
                ", statistics=" + statistics +
                ", processingDetails=" + processingDetails +
                "} " + super.toString();
    }

    /**
     * Returns timeLeftMs only when both processingDetails and processingProgress exist, otherwise
     * 0; the sample progress gives 5029. A reported 0 and a missing progress block both return 0.
     */
    public long getRemainingTimeMs() {
        if (processingDetails != null) {
            if (processingDetails.processingProgress != null) {
                return processingDetails.processingProgress.timeLeftMs;
            }
        }

        return 0;
    }

    /**
     * TextUtils.equals treats a null status as unequal, so this is true only for the exact value
     * "processing" and false for any other status or a missing one.
     */
    public boolean isProcessing() {
        if (processingDetails == null) {
            return false;
        }

        return TextUtils.equals(processingDetails.processingStatus, "processing");

    }
}
