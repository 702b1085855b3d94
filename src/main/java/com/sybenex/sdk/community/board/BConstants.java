package com.sybenex.sdk.community.board;

/**
 * Constants of the board: event states, board types and the community UI's status codes.
 */
public class BConstants {

    /** The status filter of the event (promotion) list. */
    public enum EventStatus {
        RUNNING,
        CLOSED
    }

    /** Nc2Board.boardType values that change how a board's list shows. */
    public static class BoardType {
        public static final int IMAGE = 3;
        public static final int VIDEO = 4;

        /** Image and video boards list their articles in a grid. */
        public static boolean isGridTypeBoard(int boardType) {
            return boardType == IMAGE || boardType == VIDEO;
        }

        public static boolean isVideoType(int boardType) {
            return boardType == VIDEO;
        }
    }

    /**
     * What CommunityUI.open reports to its callback; BCommunityView turns each into the matching
     * CommunityUICallback COMMUNITY_* event.
     */
    public enum BUIStatusCode {
        CLOSED(0),
        HIDED(1),
        OPENED(2),
        FAIL_TO_OPEN(3);

        private final int code;

        BUIStatusCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
