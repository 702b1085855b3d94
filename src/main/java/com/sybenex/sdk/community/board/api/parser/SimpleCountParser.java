/*
 * Reads the top-level count field through SimpleParser's type-driven lookup.
 */
package com.sybenex.sdk.community.board.api.parser;

public class SimpleCountParser extends SimpleParser {
    public SimpleCountParser() {
        super("count");
    }
}
