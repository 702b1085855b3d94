package com.sybenex.sdk.community.ui.board.common;

import java.text.DecimalFormat;

/**
 * Shared constants of the board screens: the count format and the extras of their broadcasts.
 */
public class BoardConstants {
    /** Counts with thousands separators: 12345 is "12,345". */
    public static final DecimalFormat COMMA = new DecimalFormat("#,###");

    /** Extra of an upload result handed to the page that asked for it. */
    public static final String RESULT = "result";

    /** Extra naming the user an event is about. */
    public static final String UUID = "uuid";
}
