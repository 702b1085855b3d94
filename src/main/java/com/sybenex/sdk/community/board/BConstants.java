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

    /** What CommunityUI.open reports; the codes are CommunityUICallback's COMMUNITY_* codes. */
    public enum BUIStatusCode {
        OPENED(20000),
        CLOSED(20001),
        HIDED(20002),
        FAIL_TO_OPEN(20003);

        private final int code;

        BUIStatusCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
